/*
 * Shows one Section as a PageFragment inside a themed activity. onCreate reads the theme and the
 * section from the launching intent's extras, applies the theme first, and then puts the fragment
 * into article_page_container. The toolbar and that container are exposed through the getToolbar
 * and getContent overrides. Back and Up both leave with a fast fade.
 */
package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.fragment.PageFragment;

import timber.log.Timber;

/**
 * Activity displaying pages of a one article
 */
public class ArticlePageActivity extends ThemedActivity {
    /**
     * Intent extra key for the serializable Section whose pages are shown.
     */
    public static final String EXTRA_SECTION = "section";

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_page);

        // Set up the toolbar.
        mToolbar = findViewById(R.id.toolbar);
        // Clears the title so the toolbar shows no label text of its own.
        mToolbar.setTitle("");
        // set padding to the end to compensate not having overflow menu
        int padding = (int) getResources().getDimension(R.dimen.toolbar_container_without_menu_padding_end);
        mToolbar.findViewById(R.id.toolbar_container).setPadding(0, 0, padding, 0);
        setSupportActionBar(mToolbar);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The theme is applied before the fragment is created because PageFragment receives
            // mTheme.
            mTheme = (Theme) bundle.getSerializable(EXTRA_THEME);
            setActivityTheme(mTheme);

            // If the extras carry no section, the activity stays open with an empty container
            // rather than finishing.
            Section section = (Section) bundle.getSerializable(EXTRA_SECTION);
            if (section != null) {
                setPageFragment(section);
            }
        } else {
            // Without extras there is neither a theme nor a section to show, so the activity
            // closes at once.
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed() has started the finish, so the fast fade replaces the
        // default exit animation.
        overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like back, fade included; returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public View getContent() {
        return findViewById(R.id.article_page_container);
    }

    private void setPageFragment(Section section) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = PageFragment.newInstance(section, mTheme);
        // The transaction is not added to the back stack, so back closes the activity instead of
        // removing the fragment.
        fragmentTransaction.replace(R.id.article_page_container, fragment);
        fragmentTransaction.commit();
    }
}
