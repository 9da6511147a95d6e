/*
 * Pages through a list of Image items, one fragment per image supplied by ImagePagerAdapter. It
 * starts at the static MainActivity.currentPosition and writes every page change back to it, so
 * sharing and the transition callback act on the image now shown. With shared element transitions
 * enabled, it sets a fade enter transition, an inflated shared element transition and a callback
 * that maps the transition name to the current page's image view. On first creation the enter
 * transition is postponed.
 */
package cz.syrerio.app.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.utils.AppConst;
import cz.syrerio.app.view.activity.base.ThemedImageActivity;
import cz.syrerio.app.view.adapter.ImagePagerAdapter;
import cz.syrerio.app.view.view.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Activity displaying array of images in a ViewPager
 */
public class ImagePagerActivity extends ThemedImageActivity {
    /**
     * Intent extra key for the serializable ArrayList of Image items.
     */
    public static final String EXTRA_IMAGES = "images";

    public static final int ACTIVITY_REQUEST_CODE = 1;
    /**
     * Keeps up to 10 pages on each side of the current one alive, so nearby page fragments and
     * their image views are not destroyed while swiping.
     */
    public static final int OFF_SCREEN_PAGE_LIMIT = 10;

    private ViewPagerFixed mViewPager;
    private ArrayList<Image> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        initToolbar();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mTheme = (Theme) bundle.getSerializable(EXTRA_THEME);
            setActivityTheme(mTheme);

            // If the extra is missing, neither the pager nor the transitions are set up.
            mImages = (ArrayList<Image>) bundle.getSerializable(EXTRA_IMAGES);
            if (mImages != null) {
                setupViewPager();
                setSharedElementTransitions(savedInstanceState);
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public View getContent() {
        return findViewById(R.id.image_pager);
    }

    @Override
    public void shareImageImpl() {
        // Bounds check on the shared index: with 3 images and currentPosition 3, nothing is
        // shared.
        if (mImages.size() > MainActivity.currentPosition) {
            // Image content is a file name relative to the app files directory, so the full path
            // is built here.
            shareImage(getFilesDir() + "/" + mImages.get(MainActivity.currentPosition).getContent());
        }
    }

    // region Images

    private void setupViewPager() {
        mViewPager = findViewById(R.id.image_pager);
        mViewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), mImages));
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
        // Opens on the image chosen by the caller, read from the shared static position.
        mViewPager.setCurrentItem(MainActivity.currentPosition);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Records each swipe, so shareImageImpl and the shared element callback use the
                // page now shown.
                MainActivity.currentPosition = position;
            }
        });
    }

    // endregion Images

    // region transitions

    private void setSharedElementTransitions(Bundle savedInstanceState) {
        if (AppConst.SHARED_ELEMENT_TRANSITIONS_ENABLED) {
            // Delay transition until right moment
            makeEnterTransition();
            prepareSharedElementTransition();

            // Postponed only on first creation and not when restored from saved state;
            // postponeEnterTransition needs API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && savedInstanceState == null) {
                postponeEnterTransition();
            }
        }
    }

    private void prepareSharedElementTransition() {
        // Window transitions exist only from API 21, but the androidx callback below is registered
        // on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition =
                    TransitionInflater.from(this)
                            .inflateTransition(R.transition.image_shared_element_transition);
            getWindow().setSharedElementEnterTransition(transition);
        }

        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // Locate the fragment for the current position.
                PagerAdapter adapter = mViewPager.getAdapter();
                if (adapter != null) {
                    // instantiateItem is used to look up the fragment at the current position; the
                    // cast relies on the adapter handing out Fragments.
                    Fragment selectedFragment = (Fragment) adapter.instantiateItem(mViewPager, MainActivity.currentPosition);
                    View view = selectedFragment.getView();
                    if (view == null) {
                        // If the page's view does not exist yet, the map is left untouched.
                        return;
                    }

                    // Only the first transition name is mapped, to the page's image view, so the
                    // transition targets the image shown even after swiping.
                    sharedElements.put(names.get(0), view.findViewById(R.id.image));
                }
            }
        });
    }

    public void makeEnterTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fade fade = new Fade();
            // Excluding the system bar backgrounds keeps them from fading along with the content.
            fade.excludeTarget(android.R.id.navigationBarBackground, true);
            fade.excludeTarget(android.R.id.statusBarBackground, true);

            getWindow().setEnterTransition(fade);
        }
    }

    // endregion transitions
}
