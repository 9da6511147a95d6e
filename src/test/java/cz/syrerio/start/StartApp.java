/*
 * Runs the whole start sequence under Robolectric as a developer tool rather than as a check. The
 * launcher starts LoadingActivity, which talks to the stub server and then starts MainActivity.
 * Each step is built from the intent the previous activity started, so the steps must run in this
 * order. The finished main window is drawn with native graphics at xxhdpi into a 1080 by 1920 PNG,
 * and its title and named drawer items are printed.
 */
package cz.syrerio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import cz.syrerio.app.R;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.testing.AppTestBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this host (not a test of its own: run it with the README's start command).
 * Launches the launcher activity as Android would, lets loading finish against the stub server,
 * writes target/main-screen.png and prints the screen's title and drawer items.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(cz.syrerio.endemit.MainActivity.class).setup().get();
        Intent loading = shadowOf(launcher).getNextStartedActivity();
        // Loads the activity class named by the intent, so whichever activity the launcher chose
        // to start is the one that runs.
        Activity loadingActivity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(loading.getComponent().getClassName()).asSubclass(Activity.class), loading).setup().get();
        // The one-element array lets the lambda store the intent it finds.
        Intent[] main = new Intent[1];
        // Loading works on background threads; idleUntil polls until it starts the main screen, or
        // fails after ten seconds.
        idleUntil(() -> (main[0] = shadowOf(loadingActivity).getNextStartedActivity()) != null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        // One more second of idling lets posted work and image loads finish before drawing.
        idleFor(1000);

        View root = activity.getWindow().getDecorView();
        // No real window exists, so the decor view is measured and laid out by hand at the exact
        // bitmap size before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen: " + png.getAbsolutePath());
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        for (IDrawerItem item : drawer(activity).getDrawerItems()) {
            // Only items with names are printed.
            if (item instanceof Nameable) {
                System.out.println("Drawer item: " + ((Nameable) item).getName().getText());
            }
        }
    }
}
