/*
 * Runs PhotoReporterActivity and feeds it a white 2400x1800 JPEG through its picture callback as
 * if the camera had taken it. The test then types a description and taps send. It checks that the
 * started intent wraps an ACTION_SEND mail to the recipient from the start intent, with text
 * starting with the description, and decodes the attached file from the files directory to check
 * its size and the stamped pixels.
 */
package cz.syrerio.app.photoreporter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import cz.syrerio.app.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoReporterTest {
    @Test
    public void sendsStampedPhotoByMail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted before setup creates the activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent start = new Intent(app, PhotoReporterActivity.class)
                .putExtra("theme_color", Color.BLUE).putExtra("email_recipient", "reports@example.com");
        PhotoReporterActivity activity = Robolectric.buildActivity(PhotoReporterActivity.class, start).setup().get();
        Bitmap picture = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        activity.mPictureCallback.onPictureTaken(jpeg.toByteArray(), null);
        ((EditText) activity.findViewById(R.id.photo_reporter_description)).setText("Broken bench");
        assertTrue(activity.findViewById(R.id.photo_reporter_send).performClick());

        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"reports@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Broken bench"));
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is read back from the files directory by the last segment of the stream
        // Uri.
        byte[] saved = Files.readAllBytes(new File(app.getFilesDir(), uri.getLastPathSegment()).toPath());
        Bitmap sent = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        // The height alone pins the scale: 1800 * 0.8 = 1440.
        assertEquals(1440, sent.getHeight());
        // Scaled to 1920x1440: the first row's box spans x 43.., y 975..1061; the top stays white.
        assertTrue(Color.red(sent.getPixel(50, 1020)) < 160);
        // The top centre lies far from the stamp, so it must still be near-white.
        assertTrue(Color.red(sent.getPixel(960, 200)) > 240);
    }
}
