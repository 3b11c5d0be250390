package mobile.smrtprojects.com.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that would leave more decimals than allowed after the decimal point. A refused
 * edit keeps the text it would have replaced.
 */
public class DecimalInputFilter implements InputFilter {

    private final int decimals;

    public DecimalInputFilter(int decimals) {
        this.decimals = decimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        if (point >= 0 && result.length() - point - 1 > decimals) {
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
