/*
 * Base for image-viewing screens, with a toolbar that has up navigation and a share menu item.
 * Subclasses call initToolbar after setting their content view, and implement shareImageImpl,
 * which the share item triggers. Sharing sends a web address as plain text or a local file as a
 * FileProvider content URI. In landscape the toolbar is hidden and the window goes fullscreen.
 */
package cz.syrerio.app.view.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;
import cz.syrerio.app.utils.ColorUtils;

import java.io.File;

import timber.log.Timber;

public abstract class ThemedImageActivity extends ThemedActivity {

    private Toolbar mToolbar;

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_detail, menu);
        // mTheme must be set before the menu is created or this throws a NullPointerException. The
        // share icon variant is chosen from the header color.
        setToolbarIconMenuColor(ColorUtils.parseColor(mTheme.getHeaderColor()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share_image) {
            shareImageImpl();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    protected void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        // The built-in title is blanked because text is shown through the custom toolbar_title
        // view instead.
        mToolbar.setTitle("");

        // getDimension returns pixels as a float, which is truncated to int for the end padding.
        int maxShrinkSize = (int) getResources().getDimension(R.dimen.toolbar_container_shrink_padding_end);
        mToolbar.findViewById(R.id.toolbar_container).setPadding(0, 0, maxShrinkSize, 0);
        // Landscape hides the toolbar and sets fullscreen; portrait reverses both, so the state
        // follows the orientation at each call.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getToolbar().setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getToolbar().setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void shareImage(String imagePath) {
        // Any failure, such as a file outside the FileProvider's configured paths, is logged and
        // the share silently does nothing.
        try {
            share(imagePath);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void share(String imagePathOrUrl) {
        Intent share;
        // Patterns.WEB_URL decides the branch: matching strings are shared as text, and everything
        // else is treated as a file path.
        if (Patterns.WEB_URL.matcher(imagePathOrUrl).matches()) {
            share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, imagePathOrUrl);

            startActivity(Intent.createChooser(share, getString(R.string.share_image)));
        } else {
            File file = new File(imagePathOrUrl);
            Uri imageUri = FileProvider.getUriForFile(this, SyrerioApp.getInstance().getFileProviderAuthority(), file);

            share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, imageUri);

            startActivity(Intent.createChooser(share, getString(R.string.share_image)));
        }
    }

    public abstract void shareImageImpl();
}
