/*
 * Wraps alert dialogs in a DialogFragment. newInstance stores a dialog factory in the fragment's
 * arguments, and onCreateDialog asks that factory to build the dialog. newInstance also registers
 * the fragment for plug-in events, so a session timeout dismisses it. Factories that fail a trial
 * serialization are flagged so the dialog closes on pause. The two nested builders produce a
 * yes/no confirm dialog that reports through DialogEventBus and a plain message dialog with an OK
 * button.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/**
 * An alert dialog with at most 2 buttons and a message
 */
public class MessageDialogFragment extends DialogFragment implements PlugInEventListener {

    /**
     * Read from the arguments in onCreateDialog, and false until then.
     */
    boolean dismissOnPause = false;

    /**
     * @param message the dialog message
     * @param otherLabel label for the button that represents "no"
     * @param okLabel label for the button that represents "yes"
     * @return non-null dialog fragment
     */
    public static MessageDialogFragment newConfirmDialog(CharSequence message,
                                                         CharSequence otherLabel,
                                                         CharSequence okLabel) {
        return newInstance(new ConfirmDialogBuilder(message, otherLabel, okLabel));
    }

    /**
     * A null title gives a dialog with no title; see SimpleMessageDialogBuilder.
     */
    public static MessageDialogFragment newSimpleMessageDialog(CharSequence message) {
        return newInstance(new SimpleMessageDialogBuilder(message, null));
    }

    public static MessageDialogFragment newTitledMessageDialog(CharSequence message, CharSequence title) {
        return newInstance(new SimpleMessageDialogBuilder(message, title));
    }

    public static MessageDialogFragment newInstance(DialogEventBus.DialogFactory dialogFactory) {
        MessageDialogFragment f = new MessageDialogFragment();

        Bundle args = new Bundle();

        // Checked after the Bundle is created but before anything is stored, so a null factory
        // never reaches the arguments.
        if (dialogFactory == null) {
            throw new IllegalArgumentException("Arguments can't be null");
        }

        args.putSerializable("sypi.dialog.builder.key", dialogFactory);
        f.setArguments(args);

        // a factory that can't be serialized can't survive a restore, so dismiss it on pause
        try {
            // The bytes are discarded; the write only tests whether the factory, with every field
            // it holds, can be serialized.
            ObjectOutputStream oos = new ObjectOutputStream(new ByteArrayOutputStream());
            oos.writeObject(dialogFactory);
            oos.close();
        } catch (Throwable t) {
            Logger2.logWarning("SypiDialog", "Improper Serialization");
            args.putBoolean("sypi.dialog.dismiss.onPause", true);
        }

        // Registered with the shared ScriptManager, so onEvent receives the session timeout below.
        ScriptManager.getInstance().addEventListener(f);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.sypi_BaseTheme);
    }

    @Override
    public void onPause() {
        super.onPause();
        // True only for factories that failed the serialization test in newInstance.
        if (dismissOnPause) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Without arguments, or with no factory stored, the default DialogFragment dialog is used.
        if (args == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        this.dismissOnPause = args.getBoolean("sypi.dialog.dismiss.onPause", false);

        if (args.containsKey("sypi.dialog.builder.key")) {
            DialogEventBus.DialogFactory factory = (DialogEventBus.DialogFactory) args.getSerializable("sypi.dialog.builder.key");
            if (factory != null) {
                // The activity context is wrapped with the plug-in theme before the factory builds
                // with it.
                return factory.create(ScriptManager.wrapWithTheme(getActivity()));
            }
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onEvent(PlugInEventListener.PlugInEvent event) {
        // Only a session timeout dismisses the dialog; every other event is ignored.
        // dismissAllowingStateLoss does not throw if the activity has already saved its state.
        switch (event) {
            case SESSION_TIMED_OUT:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a confirm dialog that cannot be cancelled by the back button or an outside touch.
     * Each of its two buttons publishes success or cancel on DialogEventBus with no data, then
     * dismisses the dialog.
     */
    static class ConfirmDialogBuilder implements DialogEventBus.DialogFactory {
        final CharSequence message;
        final CharSequence negativeLabel;
        final CharSequence positiveLabel;

        ConfirmDialogBuilder(CharSequence _message, CharSequence _negativeLabel, CharSequence _positiveLabel) {
            message = _message;
            negativeLabel = _negativeLabel;
            positiveLabel = _positiveLabel;
        }

        @Override
        @NonNull
        public Dialog create(Context cx) {
            // Wraps the given context with the theme itself, so the builder is themed even when it
            // is called with a plain context.
            AlertDialog.Builder builder = new AlertDialog.Builder(ScriptManager.wrapWithTheme(cx));

            builder.setCancelable(false)
                    .setMessage(message);

            builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogEventBus.notifyListeners(DialogEventBus.DialogResult.DIALOG_SUCCESS, null);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogEventBus.notifyListeners(DialogEventBus.DialogResult.DIALOG_CANCEL, null);
                    dialog.dismiss();
                }
            });

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    static class SimpleMessageDialogBuilder implements DialogEventBus.DialogFactory {
        final CharSequence message;
        final CharSequence title;

        SimpleMessageDialogBuilder(CharSequence _message, CharSequence _title) {
            message = _message;
            title = _title;
        }

        @Override
        @NonNull
        public Dialog create(Context cx) {
            // Unlike the confirm builder, this uses the context as given.
            AlertDialog.Builder builder = new AlertDialog.Builder(cx);
            builder.setCancelable(false)
                    .setMessage(message)
                    .setNeutralButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // A null or empty title is left off, giving an untitled dialog.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }


}
