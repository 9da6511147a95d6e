/*
 * Renders a section as an HTML page in a WebView. The section's texts, images and videos are
 * merged and sorted by order, turned into HTML by PageParser with the theme, and loaded against
 * the app's files directory so relative file paths resolve. A touch listener treats a short tap on
 * an image as a request to open ImageDetailActivity. The WebViewClient opens other links in a
 * Custom Tab colored with the theme header and blocks URLs that end with
 * PageParser.NOT_CLICKABLE_IMAGE. The mCanOpenImageDetail latch lets one tap launch the detail
 * screen, and onResume resets it.
 */
package cz.syrerio.app.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.PageParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;

public class PageFragment extends BaseFragment {

    /**
     * One-shot latch: cleared when the image detail starts, so quick repeated taps open one
     * activity.
     */
    private boolean mCanOpenImageDetail = true;
    /**
     * Position of the last ACTION_DOWN, compared with the ACTION_UP position to tell a tap from a
     * drag.
     */
    private float startX;
    private float startY;

    public static PageFragment newInstance(Section textPage, Theme theme) {
        return (PageFragment) initFragment(new PageFragment(), textPage, theme);
    }

    @Override
    protected int getContentResId() {
        return R.id.page_content;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms image opening each time the fragment resumes, including after returning from
        // ImageDetailActivity.
        mCanOpenImageDetail = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);

        setHeader(view);
        setWebView(view.findViewById(R.id.page_webview));

        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(WebView webView) {
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        setWebViewListener(webView);
        setWebViewClient(webView);

        String pageHtml = new PageParser(getTheme(), getSectionContents(getSection())).parse();
        // When there is no context the base URL stays null, and relative image and video paths in
        // the HTML do not resolve to app files.
        String baseUrl = null;

        if (getContext() != null) {
            // With this base, a relative src such as "img.jpg" resolves to that file inside the
            // app's files directory.
            baseUrl = "file://" + getContext().getFilesDir().getAbsolutePath() + "/";
        }

        webView.loadDataWithBaseURL(baseUrl, pageHtml, "text/html",
                "utf-8", "");
    }

    /**
     * The three lists are joined and then sorted by getOrder ascending. Collections.sort is
     * stable, so items with equal order keep their place: texts, then images, then videos.
     * Example: text(2), image(1), video(2) gives image(1), text(2), video(2).
     */
    private ArrayList<SectionContent> getSectionContents(Section section) {
        ArrayList<SectionContent> sectionContents = new ArrayList<>();
        sectionContents.addAll(section.getTexts());
        sectionContents.addAll(section.getImages());
        sectionContents.addAll(section.getVideos());

        // Integer.compare is used instead of subtraction, which avoids int overflow on extreme
        // order values.
        Collections.sort(sectionContents, (c1, c2) -> Integer.compare(c1.getOrder(), c2.getOrder()));

        return sectionContents;
    }

    private void setWebViewListener(WebView webView) {
        // The listener always returns false, so the WebView still gets every event for scrolling,
        // zooming and link handling.
        webView.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    float endX = event.getX();
                    float endY = event.getY();
                    // Both points must be within the touch slop; a drag that happens to end on an
                    // image does not open it.
                    if (isAClick(startX, endX, startY, endY)) {
                        WebView touchedWebView = (WebView) view;
                        WebView.HitTestResult result = touchedWebView.getHitTestResult();

                        // Only a plain image hit matches; an image inside a link gives a different
                        // hit type and goes to URL handling.
                        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                            if (mCanOpenImageDetail) {
                                mCanOpenImageDetail = false;
                                // For IMAGE_TYPE, getExtra holds the image URL, which is passed on
                                // as the image path.
                                startImageDetailActivity(result.getExtra());
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    break;
            }

            return false;
        });
    }

    /**
     * Returning true means the WebView does not load the URL itself.
     */
    private void setWebViewClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs marked as not clickable images are not opened
                if (url.endsWith(PageParser.NOT_CLICKABLE_IMAGE)) {
                    // Images the parser marks as not clickable open nothing.
                    view.stopLoading();
                    return true;
                }

                if (getContext() != null) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ColorUtils.parseColor(getTheme().getHeaderColor()));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(getContext(), Uri.parse(url));

                    return true;
                }

                // Reached only without a context; super returns false, so the WebView loads the
                // URL in place.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * A touch counts as a click when neither axis moved more than the scaled touch slop. Example:
     * with a slop of 24 px, a move of 10 px in x and 30 px in y is not a click.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        return !(differenceX > touchSlop || differenceY > touchSlop);
    }

    /**
     * Passes the theme and the image path to the detail screen and replaces the default activity
     * animation with a fade.
     */
    private void startImageDetailActivity(String imagePath) {
        Intent intent = new Intent(getContext(), ImageDetailActivity.class);
        intent.putExtra(ThemedActivity.EXTRA_THEME, getTheme());
        intent.putExtra(ImageDetailActivity.EXTRA_IMAGE, imagePath);
        startActivity(intent);

        if (getActivity() != null) {
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

}
