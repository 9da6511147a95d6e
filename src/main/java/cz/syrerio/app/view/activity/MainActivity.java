/*
 * Hosts a loaded app: a themed toolbar, a navigation drawer listing the app's sections, and one
 * container that shows one section at a time. onCreate takes AppData from the intent sent by
 * LoadingActivity, then sets up the toolbar, drawer, MainPresenter and toast colors, and finally
 * shows any notification message. Drawer clicks and search results resolve a Section by id and
 * switch on its type. Depending on the type, the activity swaps in a fragment tagged with the
 * section id, opens a link, starts navigation or broadcasts a custom code. Refresh hands control
 * back to LoadingActivity with the current section, so the reload returns to it.
 */
package cz.syrerio.app.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;
import cz.syrerio.app.firebase.MyFirebaseMessagingService;
import cz.syrerio.app.photoreporter.activity.PhotoReporterActivity;
import cz.syrerio.app.presenter.MainPresenter;
import cz.syrerio.app.service.model.AppSettings;
import cz.syrerio.app.service.model.SearchSuggestionItem;
import cz.syrerio.app.service.model.SectionType;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.AppConst;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.IMainView;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.fragment.ArticlesFragment;
import cz.syrerio.app.view.fragment.FormFragment;
import cz.syrerio.app.view.fragment.GalleryFragment;
import cz.syrerio.app.view.fragment.LinkFragment;
import cz.syrerio.app.view.fragment.PageFragment;
import cz.syrerio.app.view.fragment.RSSFragment;
import cz.syrerio.app.view.view.SyrerioSearchView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MainActivity extends ThemedActivity implements IMainView, SyrerioSearchView.OnSearchListener
{
    public static final String NON_EXISTING_APP = "non_existing_app";
    public static final String EXTRA_APP_DATA = "app_data";

    public static int currentPosition;
    private MainPresenter mMainPresenter;
    /**
     * Set by the first back press and cleared after AppConst.BACK_PRESS_TIMEOUT; a second press
     * while it is set exits.
     */
    private boolean mDoubleBackToExit = false;

    private int mAppCode;
    private boolean mIsTester;
    /**
     * Kept only to be passed back to LoadingActivity on refresh.
     */
    private AppSettings mAppSettings;
    /**
     * Section to select once the drawer items arrive; -1 means select the first item.
     */
    private long mSectionIdentifier;
    private AppData mAppData;
    /**
     * Filled only when search is enabled. It is handed to the search view in onCreateOptionsMenu,
     * which the framework calls after onCreate.
     */
    private ArrayList<SearchSuggestionItem> mSearchSuggestionItems;

    private Toolbar mToolbar;
    private Drawer mDrawer;

    private SyrerioSearchView mSearchView;

    // OVERRIDE METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        // Get data from Intent
        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            mAppCode = bundle.getInt(LoadingActivity.EXTRA_APP_CODE);
            mIsTester = bundle.getBoolean(LoadingActivity.EXTRA_IS_TESTER, false);
            mAppSettings = (AppSettings) bundle.getSerializable(LoadingActivity.EXTRA_APP_SETTINGS);
            mSectionIdentifier = bundle.getLong(LoadingActivity.EXTRA_SECTION_IDENTIFIER, -1);
            mAppData = (AppData) bundle.getSerializable(EXTRA_APP_DATA);

            // Without app data nothing below is set up, so the drawer and presenter stay null.
            if(mAppData != null)
            {
                // An empty name marks an app that does not exist, so the caller gets
                // NON_EXISTING_APP instead of a screen.
                if(!mAppData.getName().equals(""))
                {
                    // Toolbar padding follows which menu items will show: refresh for testers,
                    // photo reporter and search. With both photo reporter and search, a start
                    // padding is set. With none of the three, an end padding is set. Other
                    // combinations keep the layout's padding.
                    if(mIsTester || mAppData.getPhotoReporterUse() || mAppData.getSearchUse())
                    {
                        if(mAppData.getPhotoReporterUse() && mAppData.getSearchUse())
                        {
                            int paddingStart = (int) getResources().getDimension(R.dimen.toolbar_container_with_menu_padding_start);
                            mToolbar.findViewById(R.id.toolbar_container).setPadding(paddingStart, 0, 0, 0);
                        }
                    }
                    else
                    {
                        int paddingEnd = (int) getResources().getDimension(R.dimen.toolbar_container_without_menu_padding_end);
                        mToolbar.findViewById(R.id.toolbar_container).setPadding(0, 0, paddingEnd, 0);
                    }

                    setToolbarTheme(ColorUtils.parseColor(mAppData.getHeaderColor()));

                    // The drawer is built before the presenter is used because setMenuColor and
                    // setMenuItems dereference mDrawer.
                    mDrawer = getDrawer();

                    getPresenter().setTheme();

                    if(mAppData.getSearchUse())
                    {
                        mSearchSuggestionItems = getPresenter().getSearchSuggestionItems();
                    }

                    setToasty(ColorUtils.parseColor(mAppData.getHeaderColor()));
                    // Shows a message carried in the launch intent, if any, after the screen is
                    // set up.
                    processIntent(getIntent());
                }
                else
                {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(LoadingActivity.EXTRA_RESULT, NON_EXISTING_APP);
                    // This result reaches LoadingActivity's caller, because LoadingActivity
                    // started this activity with FORWARD_RESULT and finished.
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        }
        else
        {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        if ( mDrawer != null && mDrawer.isDrawerOpen()) // Close Drawer on back pressed if is open
        {
            mDrawer.closeDrawer();
        }
        else
        {
            if (mDoubleBackToExit) // Exit if double back
            {
                super.onBackPressed();
            }
            else
            {
                mDoubleBackToExit = true;
                Toasty.info(this, getString(R.string.exit_text), Toast.LENGTH_SHORT).show();
                // The Handler posts to the calling thread's looper, so the flag is reset on the UI
                // thread once the timeout passes; a second press before then exits.
                new Handler().postDelayed(() -> mDoubleBackToExit = false, AppConst.BACK_PRESS_TIMEOUT);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Each item is only switched on here; items left untouched keep the visibility given by
        // the menu resource.
        if(mIsTester)
        {
            menu.findItem(R.id.menu_refresh).setVisible(true);
        }

        if(mAppData != null && mAppData.getPhotoReporterUse())
        {
            menu.findItem(R.id.menu_photo_reporter).setVisible(true);
        }

        if(mAppData != null && mAppData.getSearchUse())
        {
            MenuItem searchItem = menu.findItem(R.id.menu_search).setVisible(true);
            mSearchView = (SyrerioSearchView) searchItem.getActionView();
            // Null when suggestions were not loaded; the view then gets no suggestions but still
            // reports searches.
            if(mSearchSuggestionItems != null)
            {
                mSearchView.setSearchSuggestionItems(mSearchSuggestionItems);
            }
            mSearchView.setOnSearchListener(this);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_refresh)
        {
            // Passes the drawer's current selection identifier, so the reloaded app reopens the
            // same section.
            refreshAppData(mAppCode, mDrawer.getCurrentSelection());
            return true;
        }

        if(item.getItemId() == R.id.menu_photo_reporter)
        {
            runPhotoReporter();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        // No presenter exists when onCreate ended without app data.
        if (getPresenter() != null)
        {
            getPresenter().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public Toolbar getToolbar()
    {
        return mToolbar;
    }

    @Override
    public View getContent()
    {
        return findViewById(R.id.main_container);
    }

    @Override
    public void setMenuColor(int color)
    {
        // The drawer background uses the given color combined with AppConst.DRAWER_ALPHA.
        color = ColorUtils.getColorWithAlpha(color, AppConst.DRAWER_ALPHA);

        mDrawer.getSlider().setBackgroundColor(color);
    }

    @Override
    public void setMenuItems(List<IDrawerItem> pDrawerItems)
    {
        mDrawer.setItems(pDrawerItems);
        // setSelection fires the drawer's click listener, so the chosen section opens through
        // setSection just as if it were tapped.
        if(mSectionIdentifier != -1)
        {
            mDrawer.setSelection(mSectionIdentifier);
        }
        else
        {
            mDrawer.setSelectionAtPosition(0);
        }
    }

    @Override
    public void onSearch(int menuItemId, int detailId, String query)
    {
        // The false argument keeps the click listener from firing, so setSection does not also
        // open the section; the articles fragment below is opened with detailId instead.
        mDrawer.setSelection(menuItemId, false);
        Section section = getSectionForPage(menuItemId);
        Theme theme = new Theme(mAppData);

        setArticlesFragment(section, theme, detailId);

        // Collapses the expanded search view once the result is shown.
        mToolbar.collapseActionView();
    }

    // PROTECTED

    protected void processIntent(Intent intent)
    {
        // Null in ordinary launches, in which case no dialog is shown.
        String message = intent.getStringExtra(MyFirebaseMessagingService.EXTRA_NOTIFICATION_MESSAGE);

        if (message != null)
        {
            showAlertDialog(message);
        }
    }

    // PRIVATE METHODS

    private void setToasty(@ColorInt int color)
    {
        // A dark header color gets light toast text and a light one gets dark text, so toasts stay
        // readable.
        int textColorResource = ColorUtils.isColorDark(color) ? R.color.toasty_text_light : R.color.toasty_text_dark;
        int textColor =  ContextCompat.getColor(this, textColorResource);

        // Stored app-wide, so toasts shown anywhere use these colors.
        SyrerioApp.getInstance().setToastyConfig(color, textColor);
    }

    private Drawer getDrawer()
    {
        return new DrawerBuilder().withActivity(this)
                .withDrawerWidthRes(R.dimen.drawer_width)
                .withRootView((ViewGroup) findViewById(R.id.main_drawer))
                .withToolbar(mToolbar)
                .withDisplayBelowStatusBar(false)
                .withActionBarDrawerToggleAnimated(true)
                .withShowDrawerUntilDraggedOpened(true)
                .withOnDrawerItemClickListener((view, position, drawerItem) -> {
                    if (drawerItem != null)
                    {
                        // Identifier 1 is the About item
                        if(drawerItem.getIdentifier() == 1L)
                        {
                            startAboutActivity();
                        }
                        else
                        {
                            setSection(drawerItem.getIdentifier());
                        }
                    }

                    // Returning false leaves the drawer's default click handling in place.
                    return false;
                })
                .build();
    }

    private void setSection(long identifier)
    {
        Section section = getSectionForPage(identifier);
        if(section != null)
        {
            // setFragment tags each fragment with its section id, so a visible match means the
            // section is already on screen and is not rebuilt.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(section.getId()));
            if(fragment == null || !fragment.isVisible())
            {
                switch (section.getType())
                {
                    // Each displaying case builds a fresh Theme from mAppData; GPS and CUSTOM need
                    // none.
                    case SectionType.PAGE:
                        {
                            Theme theme = new Theme(mAppData);
                            setPageFragment(section, theme);
                        }
                        break;
                    case SectionType.ARTICLES:
                        {
                            Theme theme = new Theme(mAppData);
                            setArticlesFragment(section, theme);
                        }
                        break;
                    case SectionType.RSS:
                        {
                            Theme theme = new Theme(mAppData);
                            setRSSFragment(section, theme);
                        }
                        break;
                    case SectionType.FORM:
                        {
                            Theme theme = new Theme(mAppData);
                            setFormFragment(section, theme);
                        }
                        break;
                    case SectionType.GALLERY:
                        {
                            Theme theme = new Theme(mAppData);
                            setGalleryFragment(section, theme);
                        }
                        break;
                    case SectionType.LINK:
                        {
                            Theme theme = new Theme(mAppData);
                            openLink(section, theme);
                        }
                        break;
                    case SectionType.GPS:
                        openNavigate(section.getLatitude(), section.getLongitude());
                        break;
                    case SectionType.CUSTOM:
                        openCustomSection(section.getCode());
                        break;
                    default:
                        Timber.e("Non-existing Section: %s", section.getType());
                        break;
                }
            }
        }
        else
        {
            Timber.e("Empty section for id: %s", identifier);
        }
    }

    private Section getSectionForPage(long identifier)
    {
        if (mAppData != null)
        {
            // Linear scan returning the first section whose int id equals the long identifier. It
            // returns null when there is no app data or no match.
            for (Section section: mAppData.getSections())
            {
                if (section.getId() == identifier)
                {
                    return section;
                }
            }
        }

        return null;
    }

    private void setPageFragment(@NonNull Section section, Theme theme)
    {
        PageFragment pageFragment = PageFragment.newInstance(section, theme);
        int id = section.getId();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setFragment(fragmentTransaction, pageFragment, id);
    }

    private void setArticlesFragment(@NonNull Section section, Theme theme)
    {
        // -1 asks for no particular article; onSearch passes a real detail id through the overload
        // below.
        setArticlesFragment(section, theme, -1);
    }

    private void setArticlesFragment(@NonNull Section section, Theme theme, int id)
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        ArticlesFragment fragment = ArticlesFragment.newInstance(section, theme, id);
        // The app logo is used as the image for articles that have none of their own.
        fragment.setDefaultArticleImage(mAppData.getLogo());
        setFragment(fragmentTransaction, fragment, section.getId());
    }

    private void setRSSFragment(@NonNull Section section, Theme theme)
    {
        RSSFragment rssFragment = RSSFragment.newInstance(section, theme);
        int id = section.getId();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setFragment(fragmentTransaction, rssFragment, id);
    }

    private void setFormFragment(@NonNull Section section, Theme theme)
    {
        FormFragment formFragment = FormFragment.newInstance(section, theme);
        int id = section.getId();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setFragment(fragmentTransaction, formFragment, id);
    }

    private void setGalleryFragment(@NonNull Section section, Theme theme)
    {
        GalleryFragment galleryFragment = GalleryFragment.newInstance(section, theme);
        int id = section.getId();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setFragment(fragmentTransaction, galleryFragment, id);
    }

    private void setLinkFragment(@NonNull Section section, Theme theme)
    {
        LinkFragment linkFragment = LinkFragment.newInstance(section, theme);
        int id = section.getId();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setFragment(fragmentTransaction, linkFragment, id);
    }

    private void setFragment(@NonNull FragmentTransaction pFragmentTransaction, @Nullable Fragment pFragment, int id)
    {
        // replace drops whatever the container held. The tag is the section id that setSection
        // looks up.
        pFragmentTransaction.replace(R.id.main_container, pFragment, String.valueOf(id));
        // commit is asynchronous, so the swap happens on a later pass of the main thread.
        pFragmentTransaction.commit();
    }

    private void openNavigate(String pLatitude, String pLongitude)
    {
        if (pLatitude != null && pLongitude != null)
        {
            // Builds a navigation URI such as "google.navigation:q=50.08, 14.42"; nothing happens
            // if either coordinate is null.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + pLatitude + ", " + pLongitude));
            startActivity(intent);
        }
    }

    private void openLink(Section section, Theme theme)
    {
        String url = section.getLink();
        boolean isExternal = section.getExternalLink();

        // A null or empty link is logged as a warning and reported with a toast.
        if(url != null && !url.equals(""))
        {
            // External links open in a Custom Tab colored like the header; internal ones load in
            // LinkFragment inside the main container.
            if (isExternal)
            {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                builder.setToolbarColor(ColorUtils.parseColor(mAppData.getHeaderColor()));

                CustomTabsIntent customTabsIntent = builder.build();

                customTabsIntent.launchUrl(this, Uri.parse(url));
            }
            else
            {
                setLinkFragment(section, theme);
            }
        }
        else
        {
            Timber.w("Error in opening url: %s", url);
            Toasty.info(this, getString(R.string.open_url_error ), Toast.LENGTH_SHORT).show();
        }
    }

    private void openCustomSection(String code)
    {
        Intent intent = new Intent(ACTION_CUSTOM);
        intent.putExtra(EXTRA_CUSTOM_CODE, code);
        // Sent through LocalBroadcastManager, so only receivers registered with it in this app's
        // process get the section code.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void startAboutActivity()
    {
        Intent aboutIntent = new Intent(this, AboutActivity.class);
        startActivity(aboutIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void refreshAppData(int appCode, long sectionIdentifier)
    {
        // Reloads data through LoadingActivity. sectionIdentifier returns as
        // EXTRA_SECTION_IDENTIFIER and reselects the same drawer item. EXTRA_I_AM_NEW is not sent,
        // so LoadingActivity reads it as absent (null). This activity finishes so it does not
        // remain under the new one.
        Intent intent = new Intent(this, LoadingActivity.class);

        intent.putExtra(LoadingActivity.EXTRA_APP_CODE, appCode);
        intent.putExtra(LoadingActivity.EXTRA_IS_TESTER, mIsTester);
        intent.putExtra(LoadingActivity.EXTRA_APP_SETTINGS, mAppSettings);
        intent.putExtra(LoadingActivity.EXTRA_SECTION_IDENTIFIER, sectionIdentifier);

        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void runPhotoReporter()
    {
        Intent photoReporterIntent = new Intent(this, PhotoReporterActivity.class);
        // The photo reporter receives the menu color as its theme and the address its reports are
        // sent to.
        photoReporterIntent.putExtra("theme_color", ColorUtils.parseColor(mAppData.getMenuColor()));
        photoReporterIntent.putExtra("email_recipient", mAppData.getPhotoReporterEmail());
        startActivity(photoReporterIntent);
    }

    private MainPresenter getPresenter()
    {
        // Created lazily and only when app data exists; otherwise this returns null, which
        // onDestroy checks.
        if (mMainPresenter == null && mAppData != null)
        {
            mMainPresenter = new MainPresenter(this, getAssets(), mAppData);
        }

        return mMainPresenter;
    }
}
