package cz.syrerio.app.view;

import cz.syrerio.app.service.model.appdata.AppData;

/**
 * Interface adding LoadingActivity methods used in loading process and interaction with presenter
 */
public interface ILoadingView {
    /**
     * Sets maximum progress value
     *
     * @param value maximum progress value
     */
    void setMaxLoadingProgress(int value);

    /**
     * Sets loading progress directly
     *
     * @param value new progress value
     */
    void setLoadingProgress(int value);

    /**
     * Adds value to loading progress
     * @param value addition value
     */
    void addToLoadingProgress(int value);

    /**
     * Sets main loading text (title and description)
     *
     * @param titleResource resource id of the division title
     * @param descriptionResource resource id of the division description
     */
    void setLoadingText(int titleResource, int descriptionResource);

    /**
     * Sets path of the main loading image
     *
     * @param imagePath path to the main loading image
     */
    void setLoadingImage(String imagePath);

    /**
     * Sets loading image visibility
     *
     * @param visibility main image visibility
     */
    void setLoadingImageVisibility(int visibility);

    /**
     * Sets images loading logo visibility
     *
     * @param visibility main image logo visibility
     */
    void setLoadingLogoVisibility(int visibility);

    /**
     * Sets color of the images loading progress
     *
     * @param color new progress color
     */
    void setLoadingProgressColor(int color);

    /**
     * All the data have been downloaded so Main Activity can be started
     */
    void startMainActivity(AppData appData);

    /**
     * Called when the first download of the app data fails
     */
    void onFirstDownloadAppDataError();
}
