package com.obrito.plugin.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The plug-in's text input layout, as its layouts name it; the screens use what TextInputLayout
 * gives (the edit text, helper text).
 */
public class WorkaroundTextInputLayout extends TextInputLayout
{
    public WorkaroundTextInputLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
