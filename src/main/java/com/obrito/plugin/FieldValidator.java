package com.obrito.plugin;

import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FieldValidator {

    /**
     * A missing EditText counts as empty text, which always fails.
     */
    public static boolean validateLayoutFromConfig(PlugInConfig config, TextInputLayout input, String regexKey, String errorKey, String helperKey) {
        EditText editText = input.getEditText();
        return validateTextFromConfig(config, editText != null ? editText.getText().toString() : "", input, regexKey, errorKey, helperKey);
    }

    public static boolean validateTextFromConfig(PlugInConfig config, String text, TextInputLayout input, String regexKey, String errorKey, String helperKey) {

        // Without a configured pattern, any non-empty text with no line breaks passes.
        String validationRex = config.getString(regexKey, ".+");
        String validationError = config.getString(errorKey);
        String helperText = config.getString(helperKey);

        return validateText(text, input, validationRex, validationError, helperText);
    }

    public static boolean validateLayout(TextInputLayout input, String regex, String errorMessage, String helperMessage) {
        EditText editText = input.getEditText();

        return validateText(editText != null ? editText.getText().toString() : "", input, regex, errorMessage, helperMessage);
    }

    public static boolean validateText(String text, TextInputLayout input, String regex, String errorMessage, String helperMessage) {
        // Empty text fails without touching the error, so an earlier error message stays shown.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);

        // matches() requires the whole text to fit the pattern, not just a part of it.
        if (!matcher.matches()) {
            input.setError(errorMessage);
            return false;
        } else {
            // The error is cleared here only when there is no helper text to show.
            if (TextUtils.isEmpty(helperMessage)) {
                input.setError(null);
            }
            input.setHelperText(helperMessage);
        }

        return true;
    }

    /**
     * Only input2 gets the error. The comparison is on content and case-sensitive. An empty second
     * field or a missing EditText returns false without changing errors.
     */
    public static boolean validateMatchingFields(TextInputLayout input1, TextInputLayout input2, String errorMessage){
        EditText editText1 = input1.getEditText();
        EditText editText2 = input2.getEditText();

        if(editText1 != null && editText2 !=null){

            if(TextUtils.isEmpty(editText2.getText())){
                return false;
            }

            if(!TextUtils.equals(editText1.getText(), editText2.getText())){
                input2.setError(errorMessage);
                return false;
            }

            input2.setError(null);
            return true;
        }

        return false;
    }
}
