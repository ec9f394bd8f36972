/*
 * Describes a navigation request as an ordered, immutable array of operations, each an op code
 * plus the flow, screen factory and tag it acts on. Callers chain Builder methods, each of which
 * checks its arguments and appends one Operation. They then call build to freeze the list, or
 * execute to build it and hand it to the script's view through showItem. toString prints the list
 * for logging, one indexed line per operation.
 */
package com.obrito.plugin;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public final class NavigationOperations {
    enum OpCode {
        BACK,
        TO_VIEW_CONTROL,
        TO_SECTION,
        POP_TO_TAG,
        POP_TO_ROOT,
        POP_ALL_THEN_VC,
        POP_ALL,
    }

    /**
     * Index order matches the order of the Builder calls that added each entry.
     */
    final Operation operations[];

    @Override
    public String toString() {
        StringBuilder      sb = new StringBuilder();
        // The Formatter writes into sb, so formatted output and the direct appends land in call
        // order; Locale.US fixes how %d renders digits.
        Formatter formatter = new Formatter(sb, Locale.US);

        sb.append("Begin Operation List\n");
        if(operations!=null) {
            for(int i=0; i< operations.length; i++) {
                Operation op = operations[i];
                if(op!=null) {
                    // Example: a BACK operation with a section prints "[0] Op: BACK Section: "
                    // plus the section's simple class name, followed by the newline that
                    // Operation.toString adds.
                    formatter.format("[%d] %s", i, op.toString());
                }
            }
        }

        sb.append("End Operation List\n..");
        return sb.toString();

    }

    static final class Operation {
        final OpCode opCode;
        final FlowType section;
        final ScreenFactory viewControl;
        final String tag;

        Operation(OpCode opCode, FlowType section, ScreenFactory viewControl, String tag){
            // Only the op code is checked here; which of section, viewControl and tag must be set
            // is enforced by the Builder methods instead.
            if(opCode == null)
                throw new IllegalArgumentException("OpCode can not be null");
            this.opCode = opCode;
            this.section = section;
            this.viewControl = viewControl;
            this.tag = tag;
        }

        @Override
        public String toString() {

            StringBuilder      sb = new StringBuilder();
            Formatter formatter = new Formatter(sb, Locale.US);

            formatter.format("Op: %s", opCode.name());
            if(section!=null) {
                // Only the simple class name of the flow and the screen factory is printed, not
                // their state.
                formatter.format(" Section: %s", section.getClass().getSimpleName());
            }
            if(viewControl!=null) {
                formatter.format(" ViewControl: %s", viewControl.getClass().getSimpleName());
            }
            if(tag!=null) {
                formatter.format(" Tag: %s", tag);
            }

            sb.append("\n");
            return sb.toString();
        }
    }

    public static final class Builder {
        private final List<Operation> operations = new ArrayList<Operation>();
        public Builder(){}

        public Builder addBack(FlowType section){
            if(section==null)
                throw new IllegalArgumentException("ViewSection can not be null");
            operations.add(
                    new Operation(OpCode.BACK, section, null, null));
            return this;
        }
        public Builder addToViewControl(FlowType section, ScreenFactory viewControl){
            if(section==null)
                throw new IllegalArgumentException("ViewSection can not be null");
            // addToViewControl is the only builder method that also requires a screen factory.
            if(viewControl==null)
                throw new IllegalArgumentException("ViewControl can not be null");
            operations.add(
                    new Operation(OpCode.TO_VIEW_CONTROL, section, viewControl, null));
            return this;
        }
        public Builder addToSection(FlowType section){
            if(section==null)
                throw new IllegalArgumentException("ViewSection can not be null");
            operations.add(
                    new Operation(OpCode.TO_SECTION, section, null, null));
            return this;
        }
        public Builder addPopToRoot(FlowType section){
            if(section==null)
                throw new IllegalArgumentException("ViewSection can not be null");
            operations.add(
                    new Operation(OpCode.POP_TO_ROOT, section, null, null));
            return this;
        }
        public Builder addPopAll(FlowType section){
            if(section==null)
                throw new IllegalArgumentException("ViewSection can not be null");
            operations.add(
                    new Operation(OpCode.POP_ALL, section, null, null));
            return this;
        }

        /**
         * Each call builds a fresh NavigationOperations from the current list; the Builder keeps
         * its operations, so calling execute twice sends the same steps again.
         */
        public void execute(ScriptManager script) {
            script.getView().showItem(build());
        }

        public NavigationOperations build(){
            // Copies the list into a new array, so later Builder calls do not change an instance
            // that was already built.
            return new NavigationOperations(
                    operations.toArray(new Operation[0]));

        }
    }

    private NavigationOperations(Operation[] ops){
        this.operations = ops;
    }

}
