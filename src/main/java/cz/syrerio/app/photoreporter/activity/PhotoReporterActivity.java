/*
 * Captures a photo with the device camera, shows it, and on send stamps it with the typed
 * description and address, the current date and the last known location before sharing it as a
 * JPEG through a send chooser. The camera opens in onResume or after the permission result, and is
 * released in onPause. CameraPreview is attached to the surface view to drive the live preview.
 * The picture callback stores the decoded photo in mPhoto, which sendReport wraps in a Report and
 * hands to BitmapProcessing. The theme colour and e-mail recipient come from the launching Intent.
 */
package cz.syrerio.app.photoreporter.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cz.syrerio.app.R;
import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.photoreporter.camera.CameraPreview;
import cz.syrerio.app.photoreporter.model.Report;
import cz.syrerio.app.photoreporter.utils.BitmapProcessing;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import timber.log.Timber;

/**
 * Takes a photo, stamps the date, location, address and description on it and sends it by e-mail.
 */
public class PhotoReporterActivity extends BaseActivity {

    /**
     * Request code matched in onRequestPermissionsResult; one request covers the camera and both
     * location permissions.
     */
    private static final int PERMISSIONS_REQUEST = 1;

    private SurfaceView mSurfaceView;
    private ImageView mPreview;
    private EditText mDescription;
    private EditText mAddress;
    private Button mSendButton;

    /**
     * Null whenever the camera is closed; openCamera and releaseCamera set or clear mCamera and
     * mCameraPreview together.
     */
    private Camera mCamera;
    private CameraPreview mCameraPreview;
    /**
     * Set by the picture callback; each new photo replaces the previous one.
     */
    private Bitmap mPhoto;
    /**
     * Read from the "email_recipient" extra, so it is null when the launching Intent lacks it.
     */
    private String mEmailRecipient;

    /**
     * Decodes the taken JPEG, shows it and enables sending.
     */
    final Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            mPhoto = BitmapFactory.decodeByteArray(data, 0, data.length);
            mPreview.setImageBitmap(mPhoto);
            mPreview.setVisibility(View.VISIBLE);
            mSendButton.setEnabled(true);
            // takePicture stops the preview; restarted so another photo can be taken.
            if (mCamera != null) {
                mCamera.startPreview();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_reporter);

        mSurfaceView = findViewById(R.id.photo_reporter_surface);
        mPreview = findViewById(R.id.photo_reporter_preview);
        mDescription = findViewById(R.id.photo_reporter_description);
        mAddress = findViewById(R.id.photo_reporter_address);
        mSendButton = findViewById(R.id.photo_reporter_send);
        Button captureButton = findViewById(R.id.photo_reporter_capture);

        // A missing "theme_color" extra gives ColorUtils.FALLBACK_COLOR, which is gray.
        findViewById(R.id.photo_reporter_bar).setBackgroundColor(
                getIntent().getIntExtra("theme_color", ColorUtils.FALLBACK_COLOR));
        mEmailRecipient = getIntent().getStringExtra("email_recipient");

        captureButton.setOnClickListener(view -> takePicture());
        mSendButton.setOnClickListener(view -> sendReport());

        // Location is only requested here, so when the camera is already granted no location
        // request is made and getLastLocation may return null.
        if (!isGranted(Manifest.permission.CAMERA)) {
            // Location is asked for together with the camera; the camera opens once granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSIONS_REQUEST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so on a launch with the permission already granted the camera
        // opens here.
        if (isGranted(Manifest.permission.CAMERA)) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Released on every pause; the next onResume reopens it because mCamera is null again.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera grant is checked here; the location grants are read later by
        // getLastLocation at send time.
        if (requestCode == PERMISSIONS_REQUEST && isGranted(Manifest.permission.CAMERA)) {
            openCamera();
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing when the camera is already open.
     */
    private void openCamera() {
        if (mCamera != null) {
            return;
        }

        try {
            // Camera.open throws RuntimeException when the camera is busy or unavailable; that is
            // logged and leaves mCamera null.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Timber.e(e);
        }

        // open() gives null when there is no back-facing camera.
        if (mCamera != null) {
            // releaseCamera later removes this object from the holder's callbacks.
            mCameraPreview = new CameraPreview(this, mCamera, mSurfaceView);
            // An already existing surface sends no new callbacks, so the preview is started here.
            SurfaceHolder holder = mSurfaceView.getHolder();
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                // For example, after a pause and resume the surface still exists at its size, so
                // this call with the view's current width and height restarts the preview.
                mCameraPreview.surfaceChanged(holder, PixelFormat.UNKNOWN, mSurfaceView.getWidth(), mSurfaceView.getHeight());
            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Unhooked first, so the preview does not touch the released camera when the surface
            // is destroyed or recreated.
            mSurfaceView.getHolder().removeCallback(mCameraPreview);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            mCameraPreview = null;
        }
    }

    private void takePicture() {
        // Taps while the camera is closed, such as without permission or after a failed open, are
        // ignored.
        if (mCamera != null) {
            // Null shutter and raw callbacks: only the JPEG callback is used.
            mCamera.takePicture(null, null, mPictureCallback);
        }
    }

    /**
     * Last known location from GPS, else from the network; null without a location permission.
     */
    private Location getLastLocation() {
        boolean fine = isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!fine && !isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider needs the fine permission.
        Location location = fine ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (location == null) {
            // Still null when neither provider has a cached fix; Report accepts a null location.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    private void sendReport() {
        String description = mDescription.getText().toString();
        String address = mAddress.getText().toString();
        // Location and date are taken at send time, not when the photo was captured.
        Report report = new Report(mPhoto, getLastLocation(), new Date(), address, description);
        Bitmap stamped = BitmapProcessing.process(this, report);

        // The timestamped name gives each report its own file in app-private storage; this method
        // does not delete it.
        File file = new File(getFilesDir(), "report_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90 out of 100.
            stamped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Timber.e(e);
            // A failed write ends here, so no share Intent is started.
            return;
        }
        // FileProvider gives a content URI so the receiving app can read the private file under
        // the read grant added below.
        Uri uri = FileProvider.getUriForFile(this, SyrerioApp.getInstance().getFileProviderAuthority(), file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // EXTRA_EMAIL expects a String array, even for one recipient.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mEmailRecipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.photo_reporter_subject));
        // The address is also written into the body after the report_address label.
        intent.putExtra(Intent.EXTRA_TEXT, description + "\n" + getString(R.string.report_address) + address);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.photo_reporter_send)));
    }
}
