/*
 * Shows a splash screen while LoadingPresenter fetches app data, then hands that data to
 * MainActivity. onCreate reads the launch extras, reveals a bundled loading image if one exists,
 * and starts the presenter. The presenter reports back through the ILoadingView methods to set the
 * image, logo, progress bar and counter text. When data is ready, startMainActivity launches
 * MainActivity at once if this screen is in the foreground; otherwise it parks the data until
 * onStart runs again. A failed first download instead returns a failure result to the caller and
 * closes the screen.
 */
package cz.syrerio.app.view.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.room.Room;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.presenter.LoadingPresenter;
import cz.syrerio.app.service.model.AppSettings;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoadingView;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.io.File;

import timber.log.Timber;

public class LoadingActivity extends BaseActivity implements ILoadingView
{
    public static final String EXTRA_APP_CODE = "app_code";
    public static final String EXTRA_APP_SETTINGS = "app_settings";
    public static final String EXTRA_IS_TESTER = "is_tester";
    public static final String EXTRA_I_AM_NEW = "i_am_new";
    public static final String EXTRA_SECTION_IDENTIFIER = "section_identifier";
    public static final String APP_DATA_DOWNLOAD_FAILED = "app_data_download_failed";
    public static final String EXTRA_RESULT = "result";

    /**
     * Static foreground flag: onStop clears it, onStart sets it, and startMainActivity reads it to
     * decide whether to navigate now or wait. It starts true, so data delivered before the first
     * onStart is not deferred.
     */
    private static boolean sActivityRunning = true;

    /**
     * The presenter receives this flag when it is created, so it must be settled before
     * getPresenter is first called.
     */
    private boolean mIsLoadingImageAvailable = false;

    private ImageView mLoadingImage;
    private ImageView mLoadingLogo;
    private ProgressBar mLoadingProgress;
    private TextView mLoadingText;

    private LoadingPresenter mLoadingPresenter;

    private int mAppCode;
    private Integer mIAmNew;

    private boolean mIsTester;
    private AppSettings mAppSettings;
    private long mSectionIdentifier;
    /**
     * Data held back by startMainActivity while the activity is stopped; onStart uses it to finish
     * the deferred navigation.
     */
    private AppData mAppData;

    // OVERRIDE METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        mLoadingImage = findViewById(R.id.loading_image);
        mLoadingLogo = findViewById(R.id.loading_logo);
        mLoadingProgress = findViewById(R.id.loading_progres);
        mLoadingText = findViewById(R.id.loading_text);

        // The counter starts at 0. The text and bar stay hidden until a loading image or logo is
        // shown.
        mLoadingText.setText(getString(R.string.loading_new_data, "0"));
        mLoadingText.setVisibility(View.GONE);
        mLoadingProgress.setVisibility(View.GONE);

        // Show the bundled loading image drawable if the app has one
        int resId = getResources().getIdentifier("loading_image", "drawable", getPackageName());
        // getIdentifier returns 0 when no such drawable exists, so only builds that bundle one
        // show the image and the progress UI straight away.
        if(resId != 0)
        {
            mLoadingText.setVisibility(View.VISIBLE);
            mLoadingProgress.setVisibility(View.VISIBLE);
            mLoadingImage.setVisibility(View.VISIBLE);
            mLoadingImage.setImageResource(resId);
            mIsLoadingImageAvailable = true;
        }

        // Get data from Intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            mAppCode = bundle.getInt(EXTRA_APP_CODE);

            // -1 marks a missing extra and becomes null, so "not given" can be told apart from any
            // real value downstream.
            mIAmNew = bundle.getInt(EXTRA_I_AM_NEW, -1);
            if (mIAmNew == -1)
            {
                mIAmNew = null;
            }

            mIsTester = bundle.getBoolean(EXTRA_IS_TESTER, false);

            mAppSettings = (AppSettings) bundle.getSerializable(EXTRA_APP_SETTINGS);

            // -1 means no section was requested; MainActivity then selects the first drawer item.
            mSectionIdentifier = bundle.getLong(EXTRA_SECTION_IDENTIFIER, -1);

            // Runs after the loading-image check above, so getPresenter builds the presenter with
            // the correct flag.
            getPresenter().run(mAppCode, mIAmNew);
        }
        else
        {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Coming back to the foreground with parked data: the flag is set first so that
        // startMainActivity takes the navigation branch instead of parking the data again.
        if(!sActivityRunning)
        {
            if(mAppData != null)
            {
                sActivityRunning = true;
                startMainActivity(mAppData);
            }
        }
        sActivityRunning = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        sActivityRunning = false;
    }

    /**
     * Blocks back navigation while loading
     */
    @Override
    public void onBackPressed()
    {
    }

    /**
     * Destroys presenter
     */
    @Override
    protected void onDestroy()
    {
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void setLoadingImage(String fileName)
    {
        // The image is read from the app's private files directory; for example, name "splash.png"
        // becomes a file URI under getFilesDir().
        String filePath = "file://" + getFilesDir() + "/" + fileName;
        Picasso.get().load(filePath).into(mLoadingImage, new Callback()
        {
            // Both callbacks reveal the text and bar, so progress is shown even when the image
            // file cannot be loaded.
            @Override
            public void onSuccess()
            {
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e)
            {
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setLoadingImageVisibility(int visibility)
    {
        mLoadingImage.setVisibility(visibility);
    }

    @Override
    public void setLoadingLogoVisibility(int visibility)
    {
        // The text and bar become visible whatever visibility is requested for the logo.
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingProgress.setVisibility(View.VISIBLE);
        mLoadingLogo.setVisibility(visibility);
    }

    @Override
    public void setLoadingProgressColor(int color)
    {
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        // Tint lists exist only from API 21, so on older versions the bar keeps its default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mLoadingProgress.setProgressTintList(colorStateList);
        }
    }

    @Override
    public void setMaxLoadingProgress(int maxProgress)
    {
        mLoadingProgress.setMax(maxProgress);
    }

    @Override
    public void setLoadingProgress(int progress)
    {
        mLoadingProgress.setProgress(progress);
    }

    @Override
    public void addToLoadingProgress(int addition)
    {
        // Relative step; ProgressBar clamps the sum to 0..max, so at 95 of 100, adding 10 gives
        // 100.
        mLoadingProgress.setProgress(mLoadingProgress.getProgress() + addition);
    }

    @Override
    public void setLoadingText(int resId, int number)
    {
        // The number is passed as a string to fill the resource's format argument, as onCreate
        // does with "0".
        mLoadingText.setText(getString(resId, String.valueOf(number)));
    }

    @Override
    public void startMainActivity(AppData appData)
    {
        // Starting an activity while this one is stopped is deferred: the data is stored and
        // onStart repeats this call.
        if(sActivityRunning)
        {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtra(EXTRA_APP_CODE, mAppCode);
            mainIntent.putExtra(EXTRA_I_AM_NEW, mIAmNew);
            mainIntent.putExtra(EXTRA_IS_TESTER, mIsTester);
            mainIntent.putExtra(EXTRA_APP_SETTINGS, mAppSettings);
            mainIntent.putExtra(EXTRA_SECTION_IDENTIFIER, mSectionIdentifier);
            mainIntent.putExtra(MainActivity.EXTRA_APP_DATA, appData);
            // FORWARD_RESULT makes a result set by MainActivity go to whoever started this
            // activity for a result, since this activity finishes right away.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            // Copies the launching intent's extras last, so its values replace same-named extras
            // put above.
            mainIntent.putExtras(getIntent());
            startActivity(mainIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
        else
        {
            mAppData = appData;
        }
    }

    @Override
    public void onFirstDownloadAppDataError()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_RESULT, APP_DATA_DOWNLOAD_FAILED);
        // The result code is RESULT_OK even on failure; the caller reads the reason from
        // EXTRA_RESULT.
        setResult(RESULT_OK, returnIntent);

        // Non-testers lose the stored app code and must confirm a dialog before the screen closes;
        // testers return immediately.
        if(!mIsTester)
        {
            SharedPreferencesManager.getInstance(this).deleteAppCode();
            showAlertDialog(R.string.error_title, R.string.app_data_download_failed_error).setOnButtonClickListener(this::finish);
        }
        else
        {
            finish();
        }
    }

    // PRIVATE METHODS

    private LoadingPresenter getPresenter()
    {
        if (mLoadingPresenter == null)
        {
            // Room database "database_app". When a schema version has no migration, its tables are
            // dropped and rebuilt instead of the build failing.
            LocalDB db = Room.databaseBuilder(getApplicationContext(), LocalDB.class, "database_app").fallbackToDestructiveMigration().build();

            File appDir = getFilesDir();

            mLoadingPresenter = new LoadingPresenter(this, db, appDir, mIsLoadingImageAvailable);
        }

        return mLoadingPresenter;
    }
}
