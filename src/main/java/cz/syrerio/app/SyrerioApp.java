/*
 * Application base class that stores itself as a process-wide singleton when created. On creation
 * it plants a logging tree and applies toast colours taken from resources. Subclasses supply the
 * application id, the version name and the activity opened by default, and the id is used to build
 * the file-provider authority. getGson builds Gson with a custom deserializer for JsonString and
 * the API date pattern.
 */
package cz.syrerio.app;

import android.app.Application;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.syrerio.app.utils.AppConst;
import cz.syrerio.app.utils.DateHelper;
import cz.syrerio.app.utils.gson.JsonString;
import cz.syrerio.app.utils.gson.JsonStringDeserializer;
import cz.syrerio.app.utils.timber.ReleaseTree;

import es.dmoral.toasty.Toasty;

import timber.log.Timber;

public abstract class SyrerioApp extends Application {

    private static SyrerioApp sInstance;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first in onCreate so that getInstance returns this object to code such as the
        // parsers and the messaging service. It is null until onCreate runs.
        sInstance = this;
        initTimber();
        setToastyConfig(
                ContextCompat.getColor(getApplicationContext(), R.color.toasty_info_background),
                ContextCompat.getColor(getApplicationContext(), R.color.toasty_error_background),
                ContextCompat.getColor(getApplicationContext(), R.color.toasty_warning_background),
                ContextCompat.getColor(getApplicationContext(), R.color.toasty_text_light)
        );
    }

    public static SyrerioApp getInstance() {
        return sInstance;
    }

    abstract protected String getApplicationId();

    abstract public String getVersionName();

    /**
     * Builds a new Gson instance on every call. Lenient mode also accepts JSON that strict parsing
     * would reject.
     */
    public static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(JsonString.class, new JsonStringDeserializer())
                .setDateFormat(DateHelper.API_DATE_PATTERN)
                .setLenient()
                .create();
    }

    abstract public Class getDefaultActivityClass();

    public String getFileProviderAuthority() {
        // For example, an application id of cz.syrerio.app gives cz.syrerio.app.fileprovider.
        return getApplicationId() + AppConst.FILE_PROVIDER_AUTHORITY_SUFFIX;
    }

    public void setToastyConfig(int infoColor, int errorColor, int warningColor, int textColor) {
        Toasty.Config.getInstance()
                .setInfoColor(infoColor)
                .setErrorColor(errorColor)
                .setWarningColor(warningColor)
                .setTextColor(textColor)
                .apply();
    }

    /**
     * Gives info, error and warning toasts the same background colour.
     */
    public void setToastyConfig(int commonColor, int textColor) {
        setToastyConfig(commonColor, commonColor, commonColor, textColor);
    }

    private void initTimber() {
        Timber.plant(new ReleaseTree());
    }
}
