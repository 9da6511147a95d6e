package cz.syrerio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.mikepenz.materialdrawer.Drawer;

import cz.syrerio.app.R;
import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.LoadingActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.stubs.AppManagerStubServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        // FileProvider keeps the first test's files dir; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ManifestProviders.install();
    }

    @After
    public void tearDownHost() {
        FirebaseApp.getApps(mContext).forEach(FirebaseApp::delete);
    }

    /**
     * The stub server's AppData of app 520, as the app reads it.
     */
    protected static AppData sampleAppData() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/data/apps/520.json")), StandardCharsets.UTF_8)
                .replace("{{base}}", sServer.getBaseUrl());
        return SyrerioApp.getGson().fromJson(json, AppData.class);
    }

    /**
     * Opens the app's main screen as LoadingActivity does, with the sample images in the files
     * dir. extras may be null.
     */
    protected MainActivity launchMain(AppData appData, Bundle extras) throws Exception {
        for (File image : new File("stubs/data/images").listFiles()) {
            Files.copy(image.toPath(), new File(mContext.getFilesDir(), image.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra(LoadingActivity.EXTRA_APP_CODE, 520);
        intent.putExtra(MainActivity.EXTRA_APP_DATA, appData);
        if (extras != null) {
            intent.putExtras(extras);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static Drawer drawer(MainActivity activity) throws Exception {
        Field drawer = MainActivity.class.getDeclaredField("mDrawer");
        drawer.setAccessible(true);
        return (Drawer) drawer.get(activity);
    }

    /**
     * Picks the drawer item with the given identifier as a tap would.
     */
    protected static <A extends MainActivity> A select(A activity, long identifier) throws Exception {
        drawer(activity).setSelection(identifier, true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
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
