/*
 * Runs the loading screen: it makes sure app data exists locally, refreshes it from the server,
 * downloads missing images and then opens the main screen. run checks the database on an
 * AsyncTask. Stored data goes through getAppData and absent data through downloadAppData; both
 * lead to getRemoteAppData, then getLocalAppData, then downloadImages, and finally
 * saveLocalAppData, which starts the main activity. Progress is counted in units out of
 * LOADING_MAX, and the displayed percent is units divided by LOADING_PERCENT_MAX. Rx subscriptions
 * are collected in one CompositeDisposable. onDestroy disposes them and detaches the view, which
 * is why every view call first checks getView for null.
 */
package cz.syrerio.app.presenter;

import android.os.AsyncTask;
import android.view.View;

import cz.syrerio.app.R;
import cz.syrerio.app.service.image.ImageDownloadManager;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.service.repository.local.appdata.AppDataLocalRepo;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.ILoadingView;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import timber.log.Timber;

public class LoadingPresenter {
    private static final int LOADING_MAX = 10000;
    /**
     * Converts progress units to percent: 10000 / 100 gives 100.
     */
    private static final int LOADING_PERCENT_MAX = 100;
    private static final int STEP_LOADING_NEW_DATA = 1000;
    private static final int STEP_LOADING_CHECK_IMAGES = 500;
    /**
     * 10000 - 1000 - 500 = 8500 units are shared among the image downloads.
     */
    private static final int STEP_DOWNLOADING_IMAGES = LOADING_MAX - STEP_LOADING_NEW_DATA - STEP_LOADING_CHECK_IMAGES;

    private LocalDB mLocalDB;
    private CompositeDisposable mCompositeDisposable;
    private ILoadingView mLoadingView;
    /**
     * Set by onRemoteAppDataError and read by downloadImages to reject data with an empty name.
     */
    private boolean mDownloadRemoteAppDataError;
    private File mImagesPath;
    /**
     * When true, the view already shows a loading image, so the logo and the stored loading image
     * are not switched on.
     */
    private boolean mIsLoadingImageAvailable;

    public LoadingPresenter(ILoadingView loadingView, LocalDB localDB, File imagesPath, boolean isLoadingImageAvailable) {
        mLoadingView = loadingView;
        mLocalDB = localDB;
        mImagesPath = imagesPath;
        mCompositeDisposable = new CompositeDisposable();
        mIsLoadingImageAvailable = isLoadingImageAvailable;
    }

    /**
     * appCode keys both the local row and the server requests. A non-null iAmNew only triggers the
     * install registration in getRemoteAppData.
     */
    public void run(int appCode, Integer iAmNew) {
        if (getView() != null) {
            getView().setMaxLoadingProgress(LOADING_MAX);
        }

        AppDataLocalRepo localRepo = new AppDataLocalRepo(mLocalDB.appDataDao());
        // The existence check runs off the main thread; its result picks between getAppData and
        // downloadAppData.
        new AppDataAsyncTask(this, localRepo, appCode, iAmNew).execute();
    }

    public void onDestroy() {
        mCompositeDisposable.dispose();
        mLoadingView = null;
    }

    /**
     * Static, and holds the presenter through a WeakReference, so a pending check does not keep
     * the presenter or its view alive.
     */
    private static class AppDataAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<LoadingPresenter> mLoadingPresenterWeakReference;
        private AppDataLocalRepo mAppDataLocalRepo;
        private int mAppCode;
        private Integer mIAmNew;

        AppDataAsyncTask(LoadingPresenter loadingPresenter, AppDataLocalRepo appDataLocalRepo, int appCode, Integer iAmNew) {
            mLoadingPresenterWeakReference = new WeakReference<>(loadingPresenter);
            mAppDataLocalRepo = appDataLocalRepo;
            mAppCode = appCode;
            mIAmNew = iAmNew;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return mAppDataLocalRepo.appDataExist(mAppCode);
        }

        @Override
        protected void onPostExecute(Boolean exists) {
            LoadingPresenter loadingPresenter = mLoadingPresenterWeakReference.get();
            // The presenter is gone when the screen was destroyed during the check.
            if (loadingPresenter == null) {
                return;
            }
            if (exists) {
                loadingPresenter.getAppData(mAppCode, mIAmNew);
            } else {
                loadingPresenter.downloadAppData(mAppCode, mIAmNew);
            }
        }
    }

    /**
     * Inserts a new AppData keyed by appCode before fetching from the server. If the insert fails,
     * the error is only logged and loading does not continue.
     */
    private void downloadAppData(int appCode, Integer iAmNew) {
        if ((getView() != null) && (!mIsLoadingImageAvailable)) {
            getView().setLoadingLogoVisibility(View.VISIBLE);
        }

        AppData appData = new AppData(appCode);
        AppDataLocalRepo localRepo = new AppDataLocalRepo(mLocalDB.appDataDao());
        // subscribeOn puts the insert on the io scheduler wherever it appears in the chain;
        // results arrive on the main thread.
        mCompositeDisposable.add(Completable.fromAction(() -> localRepo.addAppData(appData))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> getRemoteAppData(appCode, iAmNew),
                        e -> onAddNewLocalAppDataError(e, appCode)
                ));
    }

    /**
     * Before the server fetch, tints the progress bar with the stored menu color and shows the
     * stored loading image. A local read error ends loading through onLocalAppDataError.
     */
    private void getAppData(int appCode, Integer iAmNew) {
        AppDataLocalRepo localRepo = new AppDataLocalRepo(mLocalDB.appDataDao());
        mCompositeDisposable.add(localRepo.getAppData(appCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        appData -> {
                            if (getView() != null) {
                                getView().setLoadingProgressColor(ColorUtils.parseColor(appData.getMenuColor()));
                                if (!mIsLoadingImageAvailable) {
                                    getView().setLoadingImageVisibility(View.VISIBLE);
                                    getView().setLoadingImage(appData.getLoadingImage());
                                }
                            }
                            getRemoteAppData(appCode, iAmNew);
                        },
                        e -> onLocalAppDataError(e, null)
                ));
    }

    /**
     * Runs alongside the app-data fetch; both its response and its errors are only logged, so a
     * failure here does not stop loading.
     */
    private void addNewAppInstall(int appCode) {
        AppManagerRemoteRepo appManagerRemoteRepo = new AppManagerRemoteRepo();
        mCompositeDisposable.add(appManagerRemoteRepo.addNewAppInstall(appCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        this::checkAppInstallResponse,
                        e -> onAddNewAppInstallError(e, appCode)
                ));
    }

    private void checkAppInstallResponse(ApiResponse<Info> infoApiResponse) {
        if (infoApiResponse.data != null) {
            Timber.i("New app install: %s", infoApiResponse.data.getMessage());
        }
    }

    private void getRemoteAppData(int appCode, Integer iAmNew) {
        if (iAmNew != null) {
            addNewAppInstall(appCode);
        }

        AppManagerRemoteRepo appManagerRemoteRepo = new AppManagerRemoteRepo();
        mCompositeDisposable.add(appManagerRemoteRepo.getAppData(appCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        apiResponse -> getLocalAppData(appCode, apiResponse.data),
                        e -> onRemoteAppDataError(e, appCode)
                ));
    }

    /**
     * Adds 1000 units, shown as 10%. The local read has to succeed in both branches, because a
     * local error ends loading even when server data is present. Server data, when present,
     * replaces the stored data for the image step.
     */
    private void getLocalAppData(int appCode, AppData remoteAppData) {
        if (getView() != null) {
            getView().addToLoadingProgress(STEP_LOADING_NEW_DATA);
            getView().setLoadingText(R.string.loading_new_data, STEP_LOADING_NEW_DATA / LOADING_PERCENT_MAX);
        }

        AppDataLocalRepo localRepo = new AppDataLocalRepo(mLocalDB.appDataDao());
        Observable<AppData> appDataObservable = localRepo.getAppData(appCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Disposable disposable;
        if (remoteAppData == null) {
            disposable = appDataObservable
                    .subscribe(appData -> downloadImages(appCode, appData),
                            e -> onLocalAppDataError(e, remoteAppData));
        } else {
            disposable = appDataObservable
                    .subscribe(appData -> downloadImages(appCode, remoteAppData),
                            e -> onLocalAppDataError(e, remoteAppData));
        }

        mCompositeDisposable.add(disposable);
    }

    /**
     * Whether the save succeeds or fails, the flow continues to onSaveLocalAppData and the main
     * activity.
     */
    private void saveLocalAppData(AppData remoteAppData) {
        AppDataLocalRepo localRepo = new AppDataLocalRepo(mLocalDB.appDataDao());
        mCompositeDisposable.add(Completable.fromAction(() -> localRepo.addAppData(remoteAppData))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> onSaveLocalAppData(remoteAppData),
                        e -> onSaveLocalAppDataError(e, remoteAppData)
                ));
    }

    private void downloadImages(int appCode, AppData appData) {
        // Puts the appCode key on the data, so server data is saved under the same key as the
        // stored row.
        appData.setId(appCode);
        // After a server failure, data with an empty name cannot be used, so the view gets the
        // first-download error and no images are fetched.
        if (mDownloadRemoteAppDataError) {
            if (appData.getName().equals("")) {
                if (getView() != null) {
                    getView().onFirstDownloadAppDataError();
                }
                return;
            }
        }

        if (getView() != null) {
            getView().addToLoadingProgress(STEP_LOADING_CHECK_IMAGES);
            // By now 1000 + 500 = 1500 units, shown as 15%.
            getView().setLoadingText(R.string.loading_check_images, (STEP_LOADING_NEW_DATA + STEP_LOADING_CHECK_IMAGES) / LOADING_PERCENT_MAX);
        }

        ArrayList<String> images = getImagesToDownload(appData, false);
        Timber.i("Images to download: %s", images.size());
        // With 4 images each one adds 8500 / 4 = 2125 units. With 3 images the integer step is
        // 2833, which leaves 1 unit short; onSuccess closes that gap by setting the full
        // LOADING_MAX. With no images the step is the whole 8500.
        final int imageStep = images.size() != 0 ? STEP_DOWNLOADING_IMAGES / images.size() : STEP_DOWNLOADING_IMAGES;
        ImageDownloadManager.getInstance().addTask(new ImageDownloadManager.ImageDownloadTask(this,
                ImageDownloadManager.Task.DOWNLOAD,
                images,
                mImagesPath.getPath(),
                new ImageDownloadManager.Callback() {
                    // Mirrors the units already added, so that the text can show a percent. After
                    // the first of 4 images it is 3625, shown as 36%.
                    int progress = STEP_LOADING_NEW_DATA + STEP_LOADING_CHECK_IMAGES;

                    @Override
                    public void onNext(String imageName) {
                        Timber.i("Downloaded: %s", imageName);
                        if (getView() != null) {
                            getView().addToLoadingProgress(imageStep);
                            // Advanced only while a view is attached, because it feeds nothing but
                            // the text.
                            progress += imageStep;
                            getView().setLoadingText(R.string.loading_new_images, progress / LOADING_PERCENT_MAX);
                        }
                    }

                    @Override
                    public void onSuccess(ImageDownloadManager.ImageDownloadTask imageDownloadTask) {
                        Timber.i("Downloading images finished");
                        if (getView() != null) {
                            getView().setLoadingProgress(LOADING_MAX);
                            getView().setLoadingText(R.string.loading_start_app, 100);
                        }
                        // Data is saved only after all images have finished, and saving then opens
                        // the main screen.
                        saveLocalAppData(appData);
                    }

                    @Override
                    public void onFailure(ImageDownloadManager.ImageSaveFailureReason reason) {
                        // not used
                    }
                })
        );
    }

    private void onAddNewAppInstallError(Throwable e, int appCode) {
        Timber.e(e);
    }

    private void onAddNewLocalAppDataError(Throwable e, int appCode) {
        Timber.e(e);
    }

    /**
     * Falls back to the stored data; the flag makes downloadImages refuse it when its name is
     * empty.
     */
    private void onRemoteAppDataError(Throwable e, int appCode) {
        mDownloadRemoteAppDataError = true;
        getLocalAppData(appCode, null);
    }

    /**
     * Every failed local read ends loading with the first-download error view.
     */
    private void onLocalAppDataError(Throwable e, AppData appData) {
        Timber.e(e);
        if (getView() != null) {
            getView().onFirstDownloadAppDataError();
        }
    }

    /**
     * The downloaded data is still shown; only the stored copy stays as it was.
     */
    private void onSaveLocalAppDataError(Throwable e, AppData appData) {
        Timber.e(e);
        onSaveLocalAppData(appData);
    }

    /**
     * The last step of loading, reached from both a successful and a failed save.
     */
    private void onSaveLocalAppData(AppData appData) {
        Timber.i("Starting app: %s", appData.getName());
        if (getView() != null) {
            getView().startMainActivity(appData);
        }
    }

    /**
     * Collects the file names to fetch: the logo, the loading image and each section image's
     * content name. Null and empty names are skipped, and so are files already present in
     * mImagesPath unless forceDownload is set. Duplicates are not removed, so a name used twice is
     * listed twice. The only call in this class passes false.
     */
    private ArrayList<String> getImagesToDownload(AppData appData, boolean forceDownload) {
        ArrayList<String> images = new ArrayList<>();

        if (appData.getLogo() != null) {
            if ((!new File(mImagesPath, appData.getLogo()).exists()) || (forceDownload)) {
                if (!appData.getLogo().equals("")) {
                    images.add(appData.getLogo());
                }
            }
        }

        if (appData.getLoadingImage() != null) {
            if ((!new File(mImagesPath, appData.getLoadingImage()).exists()) || (forceDownload)) {
                if (!appData.getLoadingImage().equals("")) {
                    images.add(appData.getLoadingImage());
                }
            }
        }

        ArrayList<Section> sections = appData.getSections();
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);

            for (int j = 0; j < section.getImages().size(); j++) {
                Image image = section.getImages().get(j);
                if (forceDownload) {
                    if (image.getContent() != null) {
                        if (!image.getContent().equals("")) {
                            images.add(image.getContent());
                        }
                    }
                } else {
                    if (image.getContent() != null && ((!new File(mImagesPath, image.getContent()).exists()) || (forceDownload))) {
                        if (image.getContent() != null && !image.getContent().equals("")) {
                            images.add(image.getContent());
                        }
                    }
                }
            }
        }

        return images;
    }

    /**
     * Returns null after onDestroy, so callers check for null before each use.
     */
    private ILoadingView getView() {
        return mLoadingView;
    }
}
