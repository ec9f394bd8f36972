/*
 * Shows a date picker dialog and forwards the chosen date to a DateSelectListener. The dialog
 * starts at the given date, or eighteen years before today if none was given. The listener is
 * saved to instance state and restored in onCreate, which is why DateSelectListener extends
 * Serializable. newInstance registers the fragment with ScriptManager, and a SESSION_TIMED_OUT
 * event closes it. Callers set the listener after newInstance, because newInstance does not take
 * one.
 */
package com.obrito.plugin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, PlugInEventListener {

    private static String startDateKey = "afd.sypi.picker.start_date";
    private static String controlKey = "afd.sypi.picker.control";

    public static DatePickerFragment newInstance(Date startDate) {
        Bundle args = new Bundle();
        if(startDate != null){
            // A null start date omits the key, so onCreateDialog falls back to eighteen years ago.
            args.putSerializable(startDateKey, startDate);
        }

        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        // Registration happens only here. A fragment the system recreates after restore does not
        // pass through newInstance.
        ScriptManager.getInstance().addEventListener(fragment);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey(controlKey)) {
                // This restores the listener saved in onSaveInstanceState.
                listener = (DateSelectListener) savedInstanceState.getSerializable(controlKey);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Start from the given date, or eighteen years before today when none was given
        final Calendar c = Calendar.getInstance();
        int year;
        int month;
        int day;

        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey(startDateKey)){
            Date date = (Date) bundle.getSerializable(startDateKey);
            c.setTime(date);
            year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, and DatePickerDialog takes months the same way, so the
            // value passes through unchanged.
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }else{
            c.add(Calendar.YEAR, -18);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(ScriptManager.wrapWithTheme(getActivity()), this, year, month, day);
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if(null != listener){
            // The month here is also zero-based, as DatePickerDialog reports it.
            listener.onDateSelected(year, month, day);
        }
        // The dialog closes after a pick even when no listener is set.
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The hint shows each time the fragment resumes. It appears at the top, centered, offset
        // by sypi_margin.
        Toast selectDate = Toast.makeText(getActivity(), "Touch the year to change it.", Toast.LENGTH_LONG);
        selectDate.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getResources().getDimensionPixelSize(R.dimen.sypi_margin));
        selectDate.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(controlKey, listener);
    }

    private DateSelectListener listener = null;

    public void setListener(DateSelectListener listener) {
        this.listener = listener;
    }

    public interface DateSelectListener extends Serializable {

        void onDateSelected(int year, int month, int date);

    }

    @Override
    public void onEvent(PlugInEventListener.PlugInEvent event) {
        switch (event) {
            case SESSION_TIMED_OUT:
                // This variant can close the dialog even after its state has been saved.
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }
}
