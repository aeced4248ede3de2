package com.torroro.shadow.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * InputFilter for a decimal EditText: digits and one point only, at most POINTER_LENGTH decimals,
 * and a value no larger than MAX_VALUE. Returning "" rejects the edit.
 */
public class EditInputFilter implements InputFilter {
    public static final int MAX_VALUE = 300;//最大输入值,视项目而定
    private static final String POINTER = ".";
    public static final int POINTER_LENGTH = 2;//小数的位数
    Pattern pattern;

    public EditInputFilter() {
        // Matches any run of digits and points. A single point is enforced by the checks in
        // filter and by parsing the result, not by this pattern.
        pattern = Pattern.compile("([0-9]|\\" + POINTER + ")*");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();

        // An empty source means a deletion. When the first character of text like "5.3" is
        // deleted, "0" is put back so the text becomes "0.3" instead of ".3".
        if (TextUtils.isEmpty(sourceText)) {
            if (dstart == 0 && destText.indexOf(POINTER) == 1) {
                return "0";
            }
            return "";
        }

        Matcher matcher = pattern.matcher(source);
        if (destText.contains(POINTER)) {
            if (!matcher.matches()) {
                return "";
            } else {
                // A second point is refused once the text already contains one.
                if (POINTER.contentEquals(source)) {
                    return "";
                }
                int index = destText.indexOf(POINTER);
                // This counts the point plus the digits after it that the edit keeps. For "1.25",
                // index is 1 and length is 3, which is more than 2, so a further digit after the
                // point is refused; typing over a selected "25" leaves length 1.
                int length = destText.trim().length() - (dend - dstart) - index;
                if (length > POINTER_LENGTH && dstart > index) {
                    return "";
                }
            }
        }else{
            if (!matcher.matches()) {
                return "";
            } else {
                // A point typed first becomes "0.", so the text never starts with a bare point.
                if (POINTER.contentEquals(source) && dstart == 0) {
                    return "0.";
                }
                // A leading zero is refused at position 0.
                if ("0".contentEquals(source) && dstart == 0) {
                    return "";
                }
            }
        }

        // This builds the text as it would look after the edit, the replaced span left out, so
        // the whole value can be checked against MAX_VALUE.
        String tempString = destText.substring(0, dstart) + sourceText + destText.substring(dend);
        // A value over the limit keeps the replaced span unchanged, so the edit has no effect.
        // Text that is no number, such as a pasted "1.2.3", is refused.
        try {
            if (Double.parseDouble(tempString) > MAX_VALUE) {
                return dest.subSequence(dstart, dend);
            }
        } catch (NumberFormatException e) {
            return "";
        }
        // The new text takes the replaced span's place.
        return sourceText;
    }

}
