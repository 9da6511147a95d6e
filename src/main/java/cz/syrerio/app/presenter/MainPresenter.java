/*
 * Turns AppData into the main screen's theme, navigation drawer and search suggestions. setTheme
 * passes a Theme, the menu color and the drawer items to the view, but only while a view is
 * attached. The drawer has one item and one divider per section in their order, then an About
 * entry when any section exists. Icons come from the "icons/" assets folder and are tinted with
 * the menu text color; when an icon file is missing, the About icon is used instead.
 */
package cz.syrerio.app.presenter;

import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;
import cz.syrerio.app.service.model.SearchSuggestionItem;
import cz.syrerio.app.service.model.SectionType;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.AppConst;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.IMainView;
import cz.syrerio.app.view.drawer.CustomDividerDrawerItem;
import cz.syrerio.app.view.drawer.CustomPrimaryDrawerItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class MainPresenter {
    /**
     * Used both as the About entry's icon and as the fallback for missing section icons.
     */
    private static final String ICON_ABOUT = "ic_question_circle_o.png";
    private IMainView mMainView;
    private AssetManager mAssetManager;
    private AppData mAppData;

    public MainPresenter(IMainView mainView, AssetManager assetManager, AppData appData) {
        mMainView = mainView;
        mAssetManager = assetManager;
        mAppData = appData;
    }

    public void onDestroy() {
        mMainView = null;
    }

    public void setTheme() {
        setAppTheme(mAppData);
    }

    /**
     * Only visible articles with non-empty names in ARTICLES sections are included, each keyed by
     * section id and article id. The result is empty when no such article exists.
     */
    public ArrayList<SearchSuggestionItem> getSearchSuggestionItems() {
        ArrayList<SearchSuggestionItem> searchSuggestionItems = new ArrayList<>();
        for (Section section : mAppData.getSections()) {
            if (section.getType().equals(SectionType.ARTICLES)) {
                for (Article article : section.getArticles()) {
                    String title = article.getName();
                    if (article.getVisibility()) {
                        if (!title.equals("")) {
                            searchSuggestionItems.add(new SearchSuggestionItem(section.getId(), article.getId(), title));
                        }
                    }
                }
            }
        }

        return searchSuggestionItems;
    }

    private void setAppTheme(AppData appData) {
        if (getView() != null) {
            Theme theme = new Theme(appData);
            getView().setTheme(theme);
            getView().setMenuColor(ColorUtils.parseColor(appData.getMenuColor()));
            getView().setMenuItems(getDrawerItems(appData));
        }
    }

    private List<IDrawerItem> getDrawerItems(AppData appData) {
        List<IDrawerItem> menuItems = new ArrayList<>();

        ArrayList<Section> sections = appData.getSections();
        // Sorts the list returned by getSections in place, in ascending order.
        Collections.sort(sections, (s1, s2) -> Integer.compare(s1.getOrder(), s2.getOrder()));
        int menuTextColor = ColorUtils.parseColor(appData.getMenuTextColor());

        for (Section section : sections) {
            CustomPrimaryDrawerItem drawerItem = getCustomPrimaryDrawerItem(
                    section.getId(),
                    section.getName(),
                    menuTextColor,
                    getMenuIcon(section.getIcon(), menuTextColor));

            // The LINK case falls through to GPS when the link is external, so external links and
            // GPS items cannot be selected, while internal links stay selectable.
            switch (section.getType()) {
                case SectionType.LINK:
                    if (!section.getExternalLink()) {
                        break;
                    }
                case SectionType.GPS:
                    drawerItem.withSelectable(false);
                    break;
                default:
                    break;
            }
            menuItems.add(drawerItem);
            menuItems.add(getCustomDividerDrawerItem(menuTextColor));
        }

        // The About entry, with identifier 1, and its divider are added only when at least one
        // section produced an item.
        if (menuItems.size() > 0) {
            menuItems.add(getCustomPrimaryDrawerItem(
                    1,
                    SyrerioApp.getInstance().getString(R.string.about),
                    menuTextColor,
                    getMenuIcon(ICON_ABOUT, menuTextColor)
            ).withSelectable(false));
            menuItems.add(getCustomDividerDrawerItem(menuTextColor));
        }

        return menuItems;
    }

    private CustomPrimaryDrawerItem getCustomPrimaryDrawerItem(int id, String name, int color, Drawable icon) {
        return (CustomPrimaryDrawerItem) new CustomPrimaryDrawerItem()
                .withIdentifier(id)
                .withName(name)
                .withTextColor(color)
                .withSelectedColorRes(R.color.drawer_selected_background)
                .withSelectedTextColor(color)
                .withIcon(icon);
    }

    private CustomDividerDrawerItem getCustomDividerDrawerItem(int color) {
        return new CustomDividerDrawerItem()
                .withColor(ColorUtils.getColorWithAlpha(color, AppConst.DRAWER_DIVIDER_ALPHA));
    }

    /**
     * FileNotFoundException has to be caught before IOException, its superclass, or the fallback
     * to the About icon would never run. Other I/O errors are only logged and return a null icon.
     */
    private Drawable getMenuIcon(String iconName, int menuTextColor) {
        Drawable menuIcon = null;
        try {
            menuIcon = getIcon(iconName, menuTextColor);
        } catch (FileNotFoundException e) {
            try {
                menuIcon = getIcon(ICON_ABOUT, menuTextColor);
            } catch (IOException ioe) {
                Timber.e(ioe);
            }
        } catch (IOException e) {
            Timber.e(e);
        }

        return menuIcon;
    }

    /**
     * The stream is closed by try-with-resources. SRC_IN paints the menu color over the icon's
     * opaque pixels and keeps its alpha shape.
     */
    private Drawable getIcon(String name, int color) throws IOException {
        try (InputStream stream = mAssetManager.open("icons/" + name)) {
            Drawable drawable = Drawable.createFromStream(stream, null);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            return drawable;
        }
    }

    private IMainView getView() {
        return mMainView;
    }
}
