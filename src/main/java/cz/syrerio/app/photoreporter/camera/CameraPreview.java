/*
 * Binds a legacy android.hardware.Camera preview to a SurfaceView's holder and follows the surface
 * lifecycle. When the surface is created, a camera is opened only if none was passed in. When the
 * surface changes, the preview is stopped, display orientation and picture rotation are set from
 * the screen rotation, and the preview is restarted. When the surface is destroyed, the camera is
 * released. The context must be a PhotoReporterActivity, because the rotation step and the error
 * recovery cast it to one.
 */
package cz.syrerio.app.photoreporter.camera;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import cz.syrerio.app.photoreporter.activity.PhotoReporterActivity;

import java.io.IOException;

import timber.log.Timber;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private Context mContext;

    public CameraPreview(Context context) {
        super(context);
    }

    /**
     * Registers the callback on the holder of the given view, not on this view's own holder, so
     * lifecycle events follow that surface.
     */
    public CameraPreview(Context context, Camera camera, SurfaceView surfaceView) {
        super(context);
        mContext = context;
        mCamera = camera;
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            // A camera passed to the constructor is not attached to the display here;
            // surfaceChanged attaches it.
            if (mCamera == null) {
                mCamera = Camera.open();
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }

        } catch (IOException exception) {
            Timber.d(exception);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                // The preview is stopped and its callbacks are cleared before release. The field
                // is then set to null, so a later surfaceCreated opens a new camera.
                mCamera.setPreviewCallback(null);
                holder.removeCallback(this);
                mCamera.release();
                mCamera = null;
            } catch (Exception exception) {
                Timber.d(exception);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            mCamera.stopPreview();
        } catch (Exception exception) {
            // ignore: tried to stop a non-existent preview
            Timber.d(exception);
        }

        try {
            // make any resize, rotate or reformatting changes here
            setRotationParams((PhotoReporterActivity) mContext);
        } catch (Exception exception) {
            Timber.d(exception);

            // restart the activity when the camera cannot be configured
            PhotoReporterActivity activity = (PhotoReporterActivity) mContext;
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
        }

        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception exception) {
            Timber.d(exception);
        }
    }

    private void setRotationParams(PhotoReporterActivity activity) {
        // Orientation is always read for camera id 0, whichever camera is in use.
        int camId = 0;
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(camId, camInfo);

        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int surfaceRotation = display.getRotation();
        int surfaceRotationDegrees = 0;

        switch (surfaceRotation) {
            case Surface.ROTATION_0:
                surfaceRotationDegrees = 0;
                mCamera.setDisplayOrientation(90);
                break;
            case Surface.ROTATION_90:
                surfaceRotationDegrees = 90;
                mCamera.setDisplayOrientation(0);
                break;
            case Surface.ROTATION_180:
                surfaceRotationDegrees = 180;
                mCamera.setDisplayOrientation(270);
                break;
            case Surface.ROTATION_270:
                surfaceRotationDegrees = 270;
                mCamera.setDisplayOrientation(180);
                break;
        }

        // Example: a sensor mounted at 90 degrees with the screen at ROTATION_90 gives (90 - 90 +
        // 360) % 360 = 0. Adding 360 keeps the value non-negative before the modulo.
        int desiredRotation = (camInfo.orientation - surfaceRotationDegrees + 360) % 360;
        Camera.Parameters param = mCamera.getParameters();
        // This sets the rotation recorded for captured pictures; the on-screen preview is set
        // separately by setDisplayOrientation above.
        param.setRotation(desiredRotation);
        mCamera.setParameters(param);
    }
}
