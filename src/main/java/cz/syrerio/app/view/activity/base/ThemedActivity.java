/*
 * Applies a Theme to the status bar, the toolbar and the content view; subclasses supply the
 * toolbar and the content through getToolbar and getContent. On API 21+, onCreate lets the layout
 * draw under a colored status bar. setActivityTheme then applies the theme colors, picks a dark or
 * light toolbar style from the header color, and installs the toolbar as the action bar with an up
 * button. Every setter dereferences getToolbar() or getContent(), so both must return laid-out
 * views before the theme is applied.
 */
package cz.syrerio.app.view.activity.base;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.IThemedView;

import java.io.File;

import timber.log.Timber;

public abstract class ThemedActivity extends BaseActivity implements IThemedView {

    public static final String EXTRA_THEME = "theme";

    protected Theme mTheme;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            // The layout extends under the status bar. Drawing the system bar backgrounds and
            // clearing translucency are both required for setStatusBarColor to take effect.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // and the set background color of your choice
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
        }
    }

    @Override
    public void setTheme(Theme theme) {

        // The header color drives both the status bar and the toolbar background; it is parsed
        // separately for each.
        setStatusBarColor(ColorUtils.parseColor(theme.getHeaderColor()));
        setToolbarColor(ColorUtils.parseColor(theme.getHeaderColor()));
        setToolbarTitleColor(ColorUtils.parseColor(theme.getHeaderTextColor()));

        // Both branches show the logo; only the second also makes the title view visible with the
        // theme name.
        if (theme.getOnlyLogo()) {
            setToolbarImage(theme.getLogo());
        } else {
            setToolbarImage(theme.getLogo());
            setToolbarTitle(theme.getName());
        }

        setContentColor(ColorUtils.parseColor(theme.getContentColor()));
    }

    @Override
    public void setStatusBarColor(int backgroundColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // finally change the color
            int statusbarColor = ColorUtils.mergeColors(backgroundColor, ContextCompat.getColor(this, R.color.status_bar));
            window.setStatusBarColor(statusbarColor);
        }
    }

    @Override
    public void setToolbarColor(int color) {
        getToolbar().setBackgroundColor(color);
    }

    @Override
    public void setToolbarTitle(String title) {
        // The title view is looked up inside the toolbar on each call. If the toolbar layout lacks
        // toolbar_title, this throws a NullPointerException.
        TextView toolbarTitle = getToolbar().findViewById(R.id.toolbar_title);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(title);
    }

    @Override
    public void setToolbarTitleColor(int titleColor) {
        ((TextView) getToolbar().findViewById(R.id.toolbar_title)).setTextColor(titleColor);
    }

    @Override
    public void setToolbarImage(String logoPath) {
        // The logo path is relative to the app's internal files directory, so "logo.png" resolves
        // to getFilesDir()/logo.png. A null path leaves the logo view unchanged. If the file
        // cannot be decoded, createFromPath returns null and the image is cleared.
        if (logoPath != null) {
            Drawable icon = Drawable.createFromPath(new File(getFilesDir(), logoPath).getPath());
            ImageView toolbarLogo = getToolbar().findViewById(R.id.toolbar_logo);
            toolbarLogo.setVisibility(View.VISIBLE);
            toolbarLogo.setImageDrawable(icon);
        }
    }

    @Override
    public void setContentColor(int color) {
        getContent().setBackgroundColor(color);
    }

    public void setActivityTheme(Theme theme) {
        // With a null theme nothing is applied, and the toolbar is not installed as the action
        // bar.
        if (theme != null) {
            setTheme(theme);
            setToolbarTheme(ColorUtils.parseColor(theme.getHeaderColor()));
            setSupportActionBar(getToolbar());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
    }

    public void setToolbarTheme(int toolbarColor) {
        // A dark header gets the ActionBarDark style and a light one gets ActionBarLight; the
        // brightness threshold lives in ColorUtils.isColorDark.
        if (ColorUtils.isColorDark(toolbarColor)) {
            getToolbar().getContext().setTheme(R.style.ActionBarDark);
        } else {
            getToolbar().getContext().setTheme(R.style.ActionBarLight);
        }
    }

    public void setToolbarIconMenuColor(int toolbarColor) {
        MenuItem shareItem;
        try {
            // Assumes the share item is the first menu item, so it must run after the menu is
            // inflated. With an empty menu the error is logged and the icon is left unchanged.
            shareItem = getToolbar().getMenu().getItem(0);
        } catch (IndexOutOfBoundsException e) {
            Timber.e(e);
            return;
        }
        if (ColorUtils.isColorDark(toolbarColor)) {
            // Light icon on a dark header, dark icon on a light header, so it stays visible.
            shareItem.setIcon(R.drawable.share_icon_light);
        } else shareItem.setIcon(R.drawable.share_icon_dark);
    }

    /**
     * The returned toolbar must contain the toolbar_title and toolbar_logo views used by the
     * setters above.
     */
    public abstract Toolbar getToolbar();

    public abstract View getContent();
}
