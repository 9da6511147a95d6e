package cz.syrerio.app.service.image;

import android.os.Handler;
import android.os.Looper;

import cz.syrerio.app.R;
import cz.syrerio.app.SyrerioApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Singleton that downloads images from the app manager into local files. Tasks run one after
 * another on a single background thread; callbacks arrive on the main thread.
 */
public class ImageDownloadManager {
    private static ImageDownloadManager sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ImageDownloadManager() {
    }

    public static synchronized ImageDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageDownloadManager();
        }
        return sInstance;
    }

    /**
     * Queues the task. Each name is fetched from images/{name} and saved as {path}/{name}.
     */
    public void addTask(ImageDownloadTask task) {
        String baseUrl = SyrerioApp.getInstance().getString(R.string.app_manager_url);
        mExecutor.execute(() -> runTask(task, baseUrl));
    }

    private void runTask(ImageDownloadTask task, String baseUrl) {
        for (String name : task.mNames) {
            try {
                download(baseUrl + "images/" + name, new File(task.mPath, name));
                mMainHandler.post(() -> task.mCallback.onNext(name));
            } catch (IOException e) {
                Timber.w(e, "Image download failed: %s", name);
                ImageSaveFailureReason reason = new ImageSaveFailureReason(name, e);
                mMainHandler.post(() -> task.mCallback.onFailure(reason));
            }
        }
        mMainHandler.post(() -> task.mCallback.onSuccess(task));
    }

    /**
     * Writes to a temporary file first and renames it, so a half-written image never takes the
     * final name.
     */
    private void download(String url, File file) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            File tempFile = new File(file.getPath() + ".part");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                tempFile.delete();
                throw e;
            }
            if (!tempFile.renameTo(file)) {
                tempFile.delete();
                throw new IOException("Cannot rename " + tempFile + " to " + file);
            }
        }
    }

    public enum Task {
        DOWNLOAD
    }

    public interface Callback {
        void onNext(String name);

        /**
         * Called once after every name was tried, whether or not all of them were saved.
         */
        void onSuccess(ImageDownloadTask task);

        void onFailure(ImageSaveFailureReason reason);
    }

    public static class ImageDownloadTask {
        private Object mOwner;
        private Task mTask;
        private ArrayList<String> mNames;
        private String mPath;
        private Callback mCallback;

        public ImageDownloadTask(Object owner, Task task, ArrayList<String> names, String path, Callback callback) {
            mOwner = owner;
            mTask = task;
            mNames = names;
            mPath = path;
            mCallback = callback;
        }
    }

    /**
     * The image that could not be fetched or saved, and why.
     */
    public static class ImageSaveFailureReason {
        private String mImageName;
        private Throwable mError;

        public ImageSaveFailureReason(String imageName, Throwable error) {
            mImageName = imageName;
            mError = error;
        }
    }
}
