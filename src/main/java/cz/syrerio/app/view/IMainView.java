/*
 * Implemented by the main screen; sets its theme, drawer menu colour and the drawer items to show.
 */
package cz.syrerio.app.view;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import cz.syrerio.app.service.model.Theme;

import java.util.List;

/**
 * Main screen methods used by MainPresenter
 */
public interface IMainView {
    void setTheme(Theme theme);

    void setMenuColor(int color);

    void setMenuItems(List<IDrawerItem> drawerItems);
}
