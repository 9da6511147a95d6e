/*
 * Shows dialogs, relays in-app custom codes to subclasses, and launches the loading screen for a
 * chosen app id. While the activity is resumed, a local broadcast receiver forwards each custom
 * code to the overridable onCustomSection hook. startApp subscribes to a messaging topic for the
 * app, records the app code in shared preferences, and then hands off to LoadingActivity and
 * finishes.
 */
package cz.syrerio.app.view.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;

import cz.syrerio.app.firebase.MyFirebaseMessagingService;
import cz.syrerio.app.service.model.AppSettings;
import cz.syrerio.app.utils.AppConst;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.LoadingActivity;
import cz.syrerio.app.view.dialog.SyrerioDialogFragment;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {

    protected static final String ACTION_CUSTOM = "android.intent.action.CUSTOM";
    protected static final String EXTRA_CUSTOM_CODE = "code";

    private final static String LOGIN_DIALOG_TAG = "login_fragment_dialog";

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so custom codes only reach an activity in
        // the foreground. The two calls must stay paired so that each resume registers the
        // receiver once.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCustomCodeReceiver,
                new IntentFilter(ACTION_CUSTOM));
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCustomCodeReceiver);
    }

    /**
     * Resolves both string resources before showing the dialog. The dialog is returned even when
     * showDialog skipped it because a dialog with the same tag was already present.
     */
    protected SyrerioDialogFragment showAlertDialog(int msgId, int btnTextId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SyrerioDialogFragment dialog = SyrerioDialogFragment.newInstance(getString(msgId), getString(btnTextId));
        showDialog(fragmentManager, dialog);

        return dialog;
    }

    protected void showAlertDialog(String msg) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SyrerioDialogFragment dialog = SyrerioDialogFragment.newInstance(null, msg);
        showDialog(fragmentManager, dialog);
    }

    private void showDialog(FragmentManager fragmentManager, SyrerioDialogFragment dialog) {
        // Only one dialog under this tag can be added through this path; a second request while
        // one is present is dropped silently. Exceptions from show(), such as committing after the
        // state was saved, are logged and swallowed.
        if (fragmentManager.findFragmentByTag(LOGIN_DIALOG_TAG) == null) {
            try {
                dialog.show(fragmentManager, LOGIN_DIALOG_TAG);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    protected void startApp(int appId) {
        // The topic name is the prefix followed by the app id, so id 42 gives TOPIC_PREFIX + "42".
        // Subscribing is asynchronous, and a failure is only logged and does not stop the launch.
        FirebaseMessaging.getInstance().subscribeToTopic(MyFirebaseMessagingService.TOPIC_PREFIX + appId)
                .addOnFailureListener(Timber::e);

        int iAmNew;

        SharedPreferencesManager sp = SharedPreferencesManager.getInstance(this);
        // A stored code of -1 means no app code was saved before, so the flag sent on is 0 for a
        // first launch and -1 otherwise. This must be read before setAppCode overwrites the stored
        // value.
        if (sp.getAppCode() == -1) {
            iAmNew = 0;
        } else {
            iAmNew = -1;
        }
        sp.setAppCode(appId);
        startLoadingActivity(appId, iAmNew);
    }

    protected void setAdUrl(String adUrl) {
        // Writes a static field, so the value is seen by all code that reads AppConst.AD_URL, not
        // just this activity.
        AppConst.AD_URL = adUrl;
    }

    protected AppSettings getAppSettings() {
        // Default settings passed to the loading screen; subclasses may override this to supply
        // their own.
        return new AppSettings();
    }

    /**
     * Empty hook called by the receiver with the broadcast's code, which is null when the extra is
     * absent.
     */
    protected void onCustomSection(String section) {

    }

    private void startLoadingActivity (int appId, int iAmNew) {
        Intent loadingIntent = new Intent(this, LoadingActivity.class);
        loadingIntent.putExtra(LoadingActivity.EXTRA_APP_CODE, appId);
        loadingIntent.putExtra(LoadingActivity.EXTRA_I_AM_NEW, iAmNew);
        loadingIntent.putExtra(LoadingActivity.EXTRA_IS_TESTER, false);
        loadingIntent.putExtra(LoadingActivity.EXTRA_APP_SETTINGS, getAppSettings());
        // Copies this activity's incoming extras after the values above are set, so an incoming
        // extra with the same key replaces them.
        loadingIntent.putExtras(getIntent());
        startActivity(loadingIntent);
        // Finishing removes this activity so that back navigation from the loading screen does not
        // return here.
        finish();
    }

    private BroadcastReceiver mCustomCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra(EXTRA_CUSTOM_CODE);
            BaseActivity.this.onCustomSection(code);
        }
    };
}
