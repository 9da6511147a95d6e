/*
 * Starts LoadingActivity for an app code and idles until it starts another activity or, when told
 * not to wait for main, until a dialog appears. The tests check the outcome against the stub
 * server's install count per app code and against the Room database "database_app", opened through
 * a fresh LocalDB. They also make saving fail with a SQLite trigger and preload stored data for
 * app codes 998 and 999.
 */
package cz.syrerio.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.room.Room;

import cz.syrerio.app.R;
import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.service.repository.local.appdata.AppDataLocalRepo;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.LoadingActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.testing.AppTestBase;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * J2, J3: LoadingActivity against the stub server, the server failing and an unknown app.
 */
public class LoadingTest extends AppTestBase {
    private LoadingActivity mActivity;

    /**
     * Each call builds a new Room instance on the same database file. Main-thread queries are
     * allowed because the tests call blocking methods directly.
     */
    private LocalDB db() {
        return Room.databaseBuilder(mContext, LocalDB.class, "database_app").allowMainThreadQueries().build();
    }

    private AppDataLocalRepo repo() {
        return new AppDataLocalRepo(db().appDataDao());
    }

    private Intent load(int appCode, boolean waitForMain) throws Exception {
        Intent intent = new Intent(mContext, LoadingActivity.class)
                .putExtra(LoadingActivity.EXTRA_APP_CODE, appCode).putExtra(LoadingActivity.EXTRA_I_AM_NEW, 0);
        mActivity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        // A one-element array lets the lambda record the started intent.
        Intent[] next = new Intent[1];
        // Without waitForMain, a dialog also ends the wait, and the method then returns null if no
        // activity was started.
        idleUntil(() -> (next[0] = shadowOf(mActivity).getNextStartedActivity()) != null
                || (!waitForMain && ShadowDialog.getLatestDialog() != null));
        return next[0];
    }

    @Test
    public void loadsAppData() throws Exception {
        // The count is taken before loading so the new install report can be measured against it.
        int installs = sServer.getInstallCount(520);
        Intent main = load(520, true);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        AppData appData = (AppData) main.getSerializableExtra(MainActivity.EXTRA_APP_DATA);
        assertEquals("Endemit", appData.getName());
        assertEquals(SyrerioApp.getGson().toJson(appData),
                SyrerioApp.getGson().toJson(repo().getAppData(520).blockingFirst()));
        // These images must have been downloaded into the files directory.
        for (String image : new String[]{"logo.png", "loading.png", "page1.png", "gallery3.png", "article2.png"}) {
            assertTrue(image, new File(mContext.getFilesDir(), image).isFile());
        }
        ProgressBar progress = mActivity.findViewById(R.id.loading_progres);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals(mActivity.getString(R.string.loading_start_app, "100"),
                ((TextView) mActivity.findViewById(R.id.loading_text)).getText().toString());
        // The install report may arrive after MainActivity starts. The extra 300ms idle then
        // checks that exactly one report was made, not more.
        idleUntil(() -> sServer.getInstallCount(520) > installs);
        idleFor(300);
        assertEquals(installs + 1, sServer.getInstallCount(520));
    }

    @Test
    public void failedSaveStillOpensMain() throws Exception {
        repo().addAppData(new AppData(520));
        db().getOpenHelper().getWritableDatabase()
                .execSQL("CREATE TRIGGER no_save BEFORE INSERT ON app_data BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        AppData appData = (AppData) load(520, true).getSerializableExtra(MainActivity.EXTRA_APP_DATA);
        assertEquals("Endemit", appData.getName());
        assertEquals("", repo().getAppData(520).blockingFirst().getName());
    }

    @Test
    public void unknownAppUsesStoredDataElseFails() throws Exception {
        AppData stored = sampleAppData();
        stored.setId(998);
        repo().addAppData(stored);
        // Data stored for 998 is enough to open MainActivity.
        AppData appData = (AppData) load(998, true).getSerializableExtra(MainActivity.EXTRA_APP_DATA);
        assertEquals("Endemit", appData.getName());

        // For 999 nothing is stored: no activity starts, the saved app code is reset to -1, and
        // pressing the dialog's positive button finishes the activity.
        SharedPreferencesManager.getInstance(mContext).setAppCode(999);
        assertNull(load(999, false));
        assertEquals(-1, SharedPreferencesManager.getInstance(mContext).getAppCode());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
        assertTrue(mActivity.isFinishing());
    }
}
