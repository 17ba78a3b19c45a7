/*
 * Input filter that lets an edit through only if the whole resulting text parses as an integer
 * from 1 to 65535; any other result is blocked.
 */
package app.server.util;

import android.text.InputFilter;
import android.text.Spanned;

public class PortInputFilter implements InputFilter {

    // The bounds are fixed to the valid port range 1-65535
    public PortInputFilter(int min, int max){
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        try {
            // Splices the new characters into the current text to test the value it would have, so
            // typing "0" after "6553" gives 65530, which passes.
            int newVal = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (newVal >= 1 && newVal <= 0xFFFF)
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }
}
