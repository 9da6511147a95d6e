package cz.syrerio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import cz.syrerio.app.R;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.stubs.AppManagerStubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part shared by the tests: the stub app-manager server on the address the app's
 * setting names, the manifest's content providers, and idling the main looper while real
 * threads (Rx io, image downloads, Picasso) finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static AppManagerStubServer sServer;

    protected Context mContext;

    @Before
    public void setUpHost() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        if (sServer == null) {
            int port = Uri.parse(mContext.getString(R.string.app_manager_url)).getPort();
            sServer = AppManagerStubServer.start(port, new File("stubs/data"));
        }
        // The singleton keeps the first test's preferences; each test starts with its own.
        Field instance = SharedPreferencesManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ManifestProviders.install();
    }

    @After
    public void tearDownHost() {
        FirebaseApp.getApps(mContext).forEach(FirebaseApp::delete);
    }

    /**
     * Idles the main looper until condition holds, letting background threads run in between.
     */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Idles the main looper for a while, letting background threads run in between.
     */
    protected static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
