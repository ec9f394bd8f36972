/*
 * Builds a dialog sheet pinned to the bottom of the screen that lists text items and reports which
 * one is tapped. Builder collects items and a title. newInstance stores them with colours in the
 * fragment's argument bundle, and onCreateDialog reads that bundle back into a SheetView. A tapped
 * item is posted to DialogEventBus and closes the sheet, and a downward fling closes it too.
 * onStart then makes the window full width at the bottom edge with a transparent background.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.obrito.plugin.widget.SheetView;

import java.util.LinkedHashMap;
import java.util.Map;

public class BottomSheetFragment extends DialogFragment implements GestureDetector.OnGestureListener, View.OnTouchListener
{
    private GestureDetector gestureDetector;

    public static class Builder
    {
        /**
         * Keeps labels in insertion order, so the sheet lists them as they were added; adding a
         * label twice keeps one entry at its first position.
         */
        LinkedHashMap<String, Integer> items = new LinkedHashMap<>();
        String title;
        /**
         * The Builder has no setters for these colours, so every built sheet uses these defaults.
         */
        int          titleColor      = Color.GRAY;
        int          textColor       = Color.BLACK;
        int          backgroundColor = Color.WHITE;

        /**
         * Each item is stored with the value 0, which onCreateDialog passes to SheetView.addItem
         * together with the label.
         */
        public Builder addItem(String item)
        {
            items.put(item, 0);
            return this;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public BottomSheetFragment build()
        {
            return newInstance(items, title, titleColor, textColor, backgroundColor);
        }
    }

    private static BottomSheetFragment newInstance(LinkedHashMap<String, Integer> items, String title, int titleColor,
            int textColor, int backgroundColor)
    {
        BottomSheetFragment fragment = new BottomSheetFragment();
        Bundle args = new Bundle();

        // A text or background colour of 0, which is Color.TRANSPARENT, is rejected like a null
        // map; titleColor and title are not checked.
        if (items == null || textColor == 0 || backgroundColor == 0)
            throw new IllegalArgumentException("Arguments can't be null");

        fragment.gestureDetector = new GestureDetector(fragment.getContext(), fragment);

        // The map is stored as Serializable, which is why onCreateDialog casts it back to
        // LinkedHashMap using the same key.
        args.putSerializable("sypi.bottom.sheet.items.key", items);
        args.putInt("sypi.bottom.sheet.text.color.key", textColor);
        args.putInt("sypi.bottom.sheet.background.color.key", backgroundColor);
        args.putString("sypi.bottom.sheet.title.text.key", title);
        args.putInt("sypi.bottom.sheet.title.text.color.key", titleColor);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle arguments = getArguments();
        // A fragment created without arguments gets the default dialog from super instead of the
        // sheet.
        if (arguments != null)
        {
            SheetView sheetView = new SheetView(getContext());
            sheetView.setTitleText(arguments.getString("sypi.bottom.sheet.title.text.key"));
            sheetView.setTitleColor(arguments.getInt("sypi.bottom.sheet.title.text.color.key"));
            sheetView.setTextColor(arguments.getInt("sypi.bottom.sheet.text.color.key"));
            sheetView.setBackgroundColor(arguments.getInt("sypi.bottom.sheet.background.color.key"));

            LinkedHashMap<String, Integer> items = (LinkedHashMap<String, Integer>)arguments.getSerializable
                    ("sypi.bottom.sheet.items.key");

            if (items != null)
            {
                for (Map.Entry<String, Integer> entry : items.entrySet())
                    sheetView.addItem(entry.getKey(), entry.getValue());
            }

            Dialog dialog = new Dialog(
                    ScriptManager.wrapWithTheme(getActivity()), R.style.sypi_LoginBottomSheetDialog);

            // requestFeature must run before setContentView, because Android throws once content
            // has been added to the window.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(sheetView);
            sheetView.setOnTouchListener(this);
            // The detector is rebuilt here, where the fragment has a context, and shared with the
            // SheetView so both feed the same instance.
            gestureDetector = new GestureDetector(getContext(), this);
            sheetView.setGestureDetector(gestureDetector);
            sheetView.setOnItemClickListener(new SheetView.OnItemClickListener()
            {
                @Override
                public void onClick(SheetView sheetView, SheetView.Item item)
                {
                    // The tapped item goes to DialogEventBus listeners with a null second
                    // argument, and then the sheet closes.
                    DialogEventBus.notifyListeners(item, null);
                    dismiss();
                }
            });

            return dialog;
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        final Dialog dialog = getDialog();

        if (dialog != null)
        {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
                    .WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Example: a fling from y=100 to y=180 gives deltaY 80, which is over the 50-pixel
        // threshold, so the sheet is dismissed. An upward fling gives a negative delta and is
        // ignored.
        float deltaY = e2.getY() - e1.getY();
        float threshold = 50.0f;

        // A downward swipe closes the sheet
        if (deltaY > threshold)
        {
            dismiss();
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning true claims the whole gesture, so the later move and up events also reach the
        // detector and onFling can fire.
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
