package cz.syrerio.app.utils.timber;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * Timber logger tree used only in RELEASE variant. It logs all warnings and errors to Crashlytics.
 */
public class ReleaseTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Only WARN and ERROR reach Crashlytics. When a throwable is present, only the exception
        // is sent and the message is dropped.
        if (priority == Log.ERROR || priority == Log.WARN) {
            if (t == null) {
                Crashlytics.log(priority, tag, message);
            } else {
                Crashlytics.logException(t);
            }
        }
    }
}
