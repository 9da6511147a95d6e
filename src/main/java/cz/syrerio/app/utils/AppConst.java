package cz.syrerio.app.utils;

/**
 * Holds app-wide constants. AD_URL is the only non-final field and stays null until something
 * assigns it. All other values are compile-time constants, so changing them requires a rebuild.
 */
public final class AppConst {
    /**
     * URL of the advertisement
     */
    public static String AD_URL;

    // app constants ------------------------

    /**
     * App suffix used in {@link androidx.core.content.FileProvider} authority
     */
    public static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider";

    /**
     * Enables shared element transitions between fragments/activities.
     */
    public static final boolean SHARED_ELEMENT_TRANSITIONS_ENABLED = true;

    /**
     * Gallery images are loaded in a background thread
     */
    public static final boolean GALLERY_ASYNC_LOADING_IMAGES = true;

    /**
     * Pager images are loaded in a background thread
     */
    public static final boolean IMAGE_PAGER_ASYNC_LOADING_IMAGE = true;

    /**
     * Time out between first and second back press is needed to exit the application
     */
    public static final int BACK_PRESS_TIMEOUT = 2000; // ms

    /**
     * Duration of content (gallery, article, ...) slide transitions in milliseconds
     */
    public static final int CONTENT_ANIMATION_DURATION = 300;

    /**
     * Alpha value of drawer elements
     */
    public static final float DRAWER_ALPHA = 0.8f;

    /**
     * Alpha value of drawer divider
     */
    public static final float DRAWER_DIVIDER_ALPHA = 0.2f;
}
