package cz.syrerio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.scottyab.aescrypt.AESCrypt;

import cz.syrerio.app.service.model.LoginCredentials;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Singleton class manages all related application shared preferences
 */
public final class SharedPreferencesManager {
    private static final String PREF_FILE = "syrerio_prefs";
    private static final String APP_CODE = "app_code";
    private static final String TESTER_EMAIL_KEY = "syrerio_tester_email";
    private static final String TESTER_PASSWORD_KEY = "syrerio_tester_password";
    private static final String TESTER_SECRET = "TESTER_SECRET_PLACEHOLDER";

    // singleton
    private static SharedPreferencesManager instance = null;
    /**
     * Created once and shared by every caller for the life of the process.
     */
    private SharedPreferences mSharedPreferences;

    private SharedPreferencesManager(Context context) {
        // applicational context is retrieved so there is no run risk of memory leak
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns singleton class instance
     */
    public static synchronized SharedPreferencesManager getInstance(Context context) {
        // The first caller's context creates the instance, and contexts passed later are ignored.
        // Only the application context is kept, so any context is fine here.
        if (instance == null) {
            instance = new SharedPreferencesManager(context);
        }
        return instance;
    }

    /**
     * Stores application code
     *
     * @param appCode application code
     */
    public void setAppCode(int appCode) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(APP_CODE, appCode);
        editor.apply();
    }

    /**
     * Return application code or -1 if not set
     */
    public int getAppCode() {
        // -1 means unset, so a stored code of -1 cannot be told apart from no code.
        return mSharedPreferences.getInt(APP_CODE, -1);
    }

    /**
     * Deletes application code
     */
    public void deleteAppCode() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(APP_CODE);
        editor.apply();
    }

    /**
     * Stores login credentials. Password is encrypted.
     *
     * @param loginCredentials credentials to store
     */
    public void setLoginCredentials(LoginCredentials loginCredentials) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TESTER_EMAIL_KEY, loginCredentials.getEmail());
        // If encryption fails, an empty string is stored as the password.
        editor.putString(TESTER_PASSWORD_KEY, encryptPassword(loginCredentials.getPassword()));
        // apply() writes to disk asynchronously, but reads through this instance see the new
        // values at once.
        editor.apply();
    }

    /**
     * Gets stored login credentials.
     * If there are any, it return them, otherwise returns null in fields.
     */
    public LoginCredentials getLoginCredentials() {
        // Never returns null. A missing email or password becomes a null field instead.
        String email = mSharedPreferences.getString(TESTER_EMAIL_KEY, null);
        String encryptedPassword = mSharedPreferences.getString(TESTER_PASSWORD_KEY, null);
        String password = encryptedPassword;
        // Only a stored value is decrypted, so a missing password stays null rather than becoming
        // "".
        if (encryptedPassword != null) {
            password = decryptPassword(encryptedPassword);
        }
        return new LoginCredentials(email, password);
    }

    /**
     * Deletes all login credentials
     */
    public void deleteLoginCredentials() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(TESTER_EMAIL_KEY);
        editor.remove(TESTER_PASSWORD_KEY);
        editor.apply();
    }

    /**
     * Stores string to Shared Preferences
     */
    public void setString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Retrieves string from Shared Preferences
     */
    public String getString(Context context, String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    /**
     * Prints all shared preferences. It should be used only in DEBUG mode
     */
    public void printPreferences() {
        // Logs every entry at debug level. Each supported type is formatted as "key : value", and
        // any other type logs an empty string.
        Map<String, ?> allEntries = mSharedPreferences.getAll();
        for (String key : allEntries.keySet()) {
            Object pref = allEntries.get(key);

            String printVal = "";
            if (pref instanceof Boolean) {
                printVal = key + " : " + pref;
            }
            if (pref instanceof Float) {
                printVal = key + " : " + pref;
            }
            if (pref instanceof Integer) {
                printVal = key + " : " + pref;
            }
            if (pref instanceof Long) {
                printVal = key + " : " + pref;
            }
            if (pref instanceof String) {
                printVal = key + " : " + pref;
            }
            if (pref instanceof Set<?>) {
                printVal = key + " : " + pref;
            }

            Timber.d(printVal);
        }
    }

    // crypto methods -----------------------------------------

    private String encryptPassword(String password) {
        // Returns "" on any GeneralSecurityException, so callers cannot tell a failure from an
        // empty password.
        try {
            return AESCrypt.encrypt(TESTER_SECRET, password);
        } catch (GeneralSecurityException e) {
            // Fail silently
            return "";
        }
    }

    /**
     * Returns "" on failure, so a corrupted stored value reads back as an empty password.
     */
    private String decryptPassword(String encryptedPassword) {
        try {
            return AESCrypt.decrypt(TESTER_SECRET, encryptedPassword);
        } catch (GeneralSecurityException e) {
            // Fail silently
            return "";
        }
    }
}
