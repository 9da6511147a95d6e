/*
 * Stand-in for the Toasty library (es.dmoral:toasty), which no registry here serves: only the
 * members the app calls. Info toasts are plain Toasts in the configured info and text colours.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Unlike the library, info gives a plain system Toast tinted by a colour filter, with no icon or
 * custom layout; the error and warning colours are kept but never drawn.
 */
public class Toasty {
    private static int sInfoColor = 0xFF3F51B5;
    private static int sErrorColor = 0xFFD50000;
    private static int sWarningColor = 0xFFFFA900;
    private static int sTextColor = 0xFFFFFFFF;

    public static Toast info(Context context, CharSequence message, int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        View view = toast.getView();
        if (view != null) {
            view.getBackground().setColorFilter(sInfoColor, PorterDuff.Mode.SRC_IN);
            TextView text = view.findViewById(android.R.id.message);
            if (text != null) {
                text.setTextColor(sTextColor);
            }
        }
        return toast;
    }

    public static class Config {
        private int mInfoColor = sInfoColor;
        private int mErrorColor = sErrorColor;
        private int mWarningColor = sWarningColor;
        private int mTextColor = sTextColor;

        public static Config getInstance() {
            return new Config();
        }

        public Config setInfoColor(int color) {
            mInfoColor = color;
            return this;
        }

        public Config setErrorColor(int color) {
            mErrorColor = color;
            return this;
        }

        public Config setWarningColor(int color) {
            mWarningColor = color;
            return this;
        }

        public Config setTextColor(int color) {
            mTextColor = color;
            return this;
        }

        public void apply() {
            sInfoColor = mInfoColor;
            sErrorColor = mErrorColor;
            sWarningColor = mWarningColor;
            sTextColor = mTextColor;
        }
    }
}
