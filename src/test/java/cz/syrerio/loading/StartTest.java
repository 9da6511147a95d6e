/*
 * Runs the launcher activity twice under Robolectric and checks the intent it forwards: it must
 * finish itself, start LoadingActivity with app code 520, the settings extra and the caller's own
 * extras, save the code in shared preferences, and mark only the first start as new.
 */
package cz.syrerio.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.LoadingActivity;
import cz.syrerio.endemit.MainActivity;
import cz.syrerio.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J1: the launcher stores the app code and starts LoadingActivity, new only the first time.
 */
public class StartTest extends AppTestBase {
    /**
     * Builds the launcher with a "message" extra; setup() runs its creation, and the helper
     * returns the one intent that creation started.
     */
    private Intent start() {
        Intent launch = new Intent(mContext, MainActivity.class).putExtra("message", "hi");
        Activity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void firstAndSecondStart() {
        Intent first = start();
        assertEquals(LoadingActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(520, first.getIntExtra(LoadingActivity.EXTRA_APP_CODE, 0));
        // The default of 5 makes a missing extra fail instead of passing as 0, the value a first
        // start must send.
        assertEquals(0, first.getIntExtra(LoadingActivity.EXTRA_I_AM_NEW, 5));
        assertTrue(first.hasExtra(LoadingActivity.EXTRA_APP_SETTINGS));
        assertEquals("hi", first.getStringExtra("message"));
        assertEquals(520, SharedPreferencesManager.getInstance(mContext).getAppCode());
        // This runs in the same test, so the code saved by the first start is still in the
        // preferences and the second start is marked -1.
        assertEquals(-1, start().getIntExtra(LoadingActivity.EXTRA_I_AM_NEW, 5));
    }
}
