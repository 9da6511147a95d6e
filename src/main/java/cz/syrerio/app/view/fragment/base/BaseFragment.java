/*
 * Base for section fragments. Factories pack a Section and a Theme as Serializable arguments,
 * onCreate unpacks them into fields, and the getters expose them to subclasses for setHeader and
 * content building. onViewCreated animates the subclass's content view, given by getContentResId,
 * to full opacity. When the layout has an ad view and a drawable named "ad" exists, it shows the
 * drawable, links it to AppConst.AD_URL and pads the bottom of the content by the ad's height.
 * Helpers open links in a themed Custom Tab, show one alert dialog at a time, and hide the soft
 * keyboard.
 */
package cz.syrerio.app.view.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.StringRes;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.AppConst;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.dialog.SyrerioDialogFragment;

import timber.log.Timber;

/**
 * Subclasses must be created through initFragment; otherwise mSection and mTheme stay null and
 * setHeader fails.
 */
public abstract class BaseFragment extends Fragment {

    private static final String ARG_SECTION = "section";
    private static final String ARG_THEME = "theme";

    private static final String FRAGMENT_DIALOG_TAG = "fragment_dialog";

    private Section mSection;
    private Theme mTheme;

    /**
     * Returns the fragment it was given, so subclass factories cast it back to their own type.
     */
    protected static Fragment initFragment(Fragment fragment, Section section, Theme theme) {
        Bundle args = getArguments(section, theme);
        fragment.setArguments(args);
        return fragment;
    }

    protected static Bundle getArguments(Section section, Theme theme) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SECTION, section);
        args.putSerializable(ARG_THEME, theme);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields stay null.
        if (getArguments() != null) {
            mSection = (Section) getArguments().getSerializable(ARG_SECTION);
            mTheme = (Theme) getArguments().getSerializable(ARG_THEME);
        }
    }

    /**
     * Subclasses that override this must call super, or the content fade-in and ad setup are
     * skipped.
     */
    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getContentResId must name a view in the layout from onCreateView, since content is used
        // without a null check.
        View content = view.findViewById(getContentResId());
        // Animates the content's alpha to 1 over AppConst.CONTENT_ANIMATION_DURATION.
        content.animate().setDuration(AppConst.CONTENT_ANIMATION_DURATION).alpha(1f);

        ImageView ad = view.findViewById(R.id.ad_image);
        if (ad != null) {
            if (getContext() != null) {
                // The ad drawable is looked up by name at runtime; 0 means there is none, and the
                // ad view is left untouched.
                int adDrawable = getResources().getIdentifier("ad", "drawable", getContext().getPackageName());
                if (adDrawable != 0) {
                    ad.setImageResource(adDrawable);
                    ad.setOnClickListener(adView -> openLink(AppConst.AD_URL));
                    // Measured with UNSPECIFIED before layout, so its natural height is known now
                    // and can be used for padding.
                    ad.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                    // Keeps the other paddings and reserves bottom space equal to the ad's
                    // measured height.
                    content.setPadding(
                            content.getPaddingLeft(),
                            content.getPaddingTop(),
                            content.getPaddingRight(),
                            ad.getMeasuredHeight());
                }
            }
        }
    }

    protected abstract int getContentResId();

    protected Section getSection() {
        return mSection;
    }

    protected Theme getTheme() {
        return mTheme;
    }

    /**
     * The layout must contain page_header and page_title, and the theme colors are parsed through
     * ColorUtils.
     */
    protected void setHeader(View view) {
        ViewGroup header = view.findViewById(R.id.page_header);
        TextView title = view.findViewById(R.id.page_title);
        header.setBackgroundColor(ColorUtils.parseColor(getTheme().getHeaderColor()));
        title.setTextColor(ColorUtils.parseColor(getTheme().getHeaderTextColor()));
        title.setText(getSection().getName());
    }

    /**
     * Null or empty URLs are ignored. With a context, the URL opens in a Custom Tab whose toolbar
     * uses the theme header color; otherwise a plain ACTION_VIEW intent is started.
     */
    protected void openLink(String url) {
        if (url != null && !url.equals("")) {
            if (getContext() != null) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ColorUtils.parseColor(mTheme.getHeaderColor()));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(getContext(), Uri.parse(url));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
    }

    /**
     * A resource id of 0 gives an empty string. The tag lookup shows no second dialog while one is
     * attached to the child fragment manager. Any exception from building or showing the dialog is
     * logged and swallowed.
     */
    protected void showAlertDialog(@StringRes int title, @StringRes int message) {
        try {
            FragmentManager fm = getChildFragmentManager();
            SyrerioDialogFragment alertDialog = SyrerioDialogFragment.newInstance(
                    title != 0 ? getString(title) : "",
                    message != 0 ? getString(message) : "");
            Fragment alertDialogFragment = fm.findFragmentByTag(FRAGMENT_DIALOG_TAG);

            if (alertDialogFragment == null) {
                alertDialog.show(fm, FRAGMENT_DIALOG_TAG);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Same single-dialog rule as above, with an empty title and a literal message.
     */
    protected void showAlertDialog(String message) {
        try {
            FragmentManager fm = getChildFragmentManager();
            SyrerioDialogFragment alertDialog = SyrerioDialogFragment.newInstance("", message);
            Fragment alertDialogFragment = fm.findFragmentByTag(FRAGMENT_DIALOG_TAG);

            if (alertDialogFragment == null) {
                alertDialog.show(fm, FRAGMENT_DIALOG_TAG);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Uses the focused view's window token, or a new unattached view when nothing has focus; a
     * null activity does nothing.
     */
    protected void hideKeyboard(Activity context) {
        if (context != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View currentFocusedView = context.getCurrentFocus();
            if (currentFocusedView == null) {
                currentFocusedView = new View(context);
            }

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
            }
        }
    }
}
