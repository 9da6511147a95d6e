/*
 * Implemented by screens that apply a Theme, either whole or piece by piece: status bar, toolbar
 * colour, title and logo, and content colour.
 */
package cz.syrerio.app.view;

import cz.syrerio.app.service.model.Theme;

/**
 * Screen coloured and titled from a Theme
 */
public interface IThemedView {
    void setTheme(Theme theme);

    void setStatusBarColor(int backgroundColor);

    void setToolbarColor(int color);

    void setToolbarTitle(String title);

    void setToolbarTitleColor(int titleColor);

    void setToolbarImage(String logoPath);

    void setContentColor(int color);
}
