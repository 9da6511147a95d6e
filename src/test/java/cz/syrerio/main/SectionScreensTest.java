/*
 * Checks the screens that show content: a page section's HTML WebView with its image and link
 * taps, the gallery grid with its image pager, and the single-image detail screen, each tested for
 * sharing. Images come either from the files dir, which launchMain fills, or from the stub server.
 * Downloads from the server run on real threads and are waited for with idlePicasso. Shares are
 * read back from the chooser-style intent that wraps the share intent.
 */
package cz.syrerio.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.PageParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.activity.ImagePagerActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.testing.AppTestBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

public class SectionScreensTest extends AppTestBase {
    /**
     * The started intent carries the actual share intent in EXTRA_INTENT, as a chooser does.
     */
    static Intent shared(Activity a) {
        return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Shared local files are expected as content URIs under the app's file provider and its files
     * path.
     */
    static Uri provided(String name) {
        return Uri.parse("content://cz.syrerio.endemit.fileprovider/files/" + name);
    }

    /**
     * Picasso batches its results on the fake clock.
     */
    static void idlePicasso(BooleanSupplier loaded) throws Exception {
        // Each round also moves the main looper's clock on by 100 ms. idleUntil's plain idle runs
        // only tasks already due, so batched results would otherwise stay queued.
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return loaded.getAsBoolean();
        });
    }

    @Test
    public void pageShowsParsedHtmlAndOpensImagesAndLinks() throws Exception {
        MainActivity a = launchMain(sampleAppData(), null);
        assertEquals("Home", MainScreenTest.text(a.findViewById(R.id.page_title)));
        WebView web = a.findViewById(R.id.page_webview);
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(web).getLastLoadDataWithBaseURL();
        // The base URL is the files dir, so relative image names such as 'page1.png' in the
        // generated HTML resolve to the copied sample files.
        assertEquals("file://" + a.getFilesDir().getAbsolutePath() + "/", load.baseUrl);
        // The pattern checks order as well as content, so a change in the order of the parser's
        // output breaks it; (?s) lets .* span lines.
        assertTrue(load.data.matches("(?s).*Welcome.*'page1.png'.*M7lc1UVf-VE.*cannot be opened"
                + ".*'NOT_CLICKABLE_IMAGE'><img[^>]*'page2.png'.*See you there.*"));

        // A press and release 50 ms and 2 px apart over an image hit count as a tap, which opens
        // ImageDetailActivity with that image's full URL.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, load.baseUrl + "page1.png"));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 12, 10, 0));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(load.baseUrl + "page1.png", detail.getStringExtra(ImageDetailActivity.EXTRA_IMAGE));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The NOT_CLICKABLE_IMAGE marker URL is consumed without starting anything. Other URLs are
        // consumed too, but are opened by another app.
        assertTrue(client.shouldOverrideUrlLoading(web, load.baseUrl + PageParser.NOT_CLICKABLE_IMAGE));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/x"));
        assertEquals("https://example.com/x", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void galleryOpensPagerAtTappedImageAndSharesCurrent() throws Exception {
        MainActivity a = select(launchMain(sampleAppData(), null), 15);
        RecyclerView grid = a.findViewById(R.id.gallery_content);
        // Cell 1 must exist and have its picture before the tap, since the grid's images load
        // asynchronously.
        idlePicasso(() -> grid.findViewHolderForAdapterPosition(1) != null && ((ImageView) grid
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_image)).getDrawable() != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager images = pager.findViewById(R.id.image_pager);
        // The pager opens at the tapped position. After moving to item 2, the share sends that
        // item's file, gallery3.png, not the one first tapped.
        assertEquals(1, images.getCurrentItem());
        images.setCurrentItem(2);
        pager.onOptionsItemSelected(pager.getToolbar().getMenu().findItem(R.id.menu_share_image));
        assertEquals(provided("gallery3.png"), shared(pager).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void imageDetailShowsAndSharesFileOrUrl() throws Exception {
        File file = new File(mContext.getFilesDir(), "page1.png");
        Files.copy(Paths.get("stubs/data/images/page1.png"), file.toPath());
        Intent intent = new Intent(mContext, ImageDetailActivity.class).putExtra("theme", new Theme(sampleAppData()))
                .putExtra(ImageDetailActivity.EXTRA_IMAGE, "file://" + file);
        ImageView image = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get().findViewById(R.id.image_detail_image);
        assertNotNull(image.getDrawable());
        image.performLongClick();
        assertEquals(provided("page1.png"), shared((Activity) image.getContext()).getParcelableExtra(Intent.EXTRA_STREAM));
        // For an image on the stub server, the share sends the URL as text instead of a stream.
        String url = "http://127.0.0.1:" + sServer.getPort() + "/images/page2.png";
        ImageDetailActivity a = Robolectric.buildActivity(ImageDetailActivity.class, intent.putExtra(ImageDetailActivity.EXTRA_IMAGE, url)).setup().get();
        idlePicasso(() -> ((ImageView) a.findViewById(R.id.image_detail_image)).getDrawable() != null);
        a.onOptionsItemSelected(a.getToolbar().getMenu().findItem(R.id.menu_share_image));
        assertEquals(url, shared(a).getStringExtra(Intent.EXTRA_TEXT));
    }
}
