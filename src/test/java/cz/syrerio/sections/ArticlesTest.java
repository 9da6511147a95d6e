/*
 * Tests the article list section, identifier 12, of the sample app: the rows it shows, how its
 * hide-images mode picks row views, and the toolbar search that finds an article and opens it.
 * Every path ends in ArticlePageActivity, which articleHtml builds from the intent the list
 * started and reads back as the HTML its WebView loaded.
 */
package cz.syrerio.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.view.activity.ArticlePageActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.adapter.ArticlesAdapter;
import cz.syrerio.app.view.view.SyrerioSearchView;
import cz.syrerio.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ArticlesTest extends AppTestBase {
    /**
     * Fails unless the intent targets ArticlePageActivity, then runs that activity so its WebView
     * receives the article's HTML.
     */
    private static String articleHtml(Intent intent) {
        assertEquals(ArticlePageActivity.class.getName(), intent.getComponent().getClassName());
        ArticlePageActivity page = Robolectric.buildActivity(ArticlePageActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.page_webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void listsVisibleArticlesAndOpensTappedOne() throws Exception {
        MainActivity activity = launchMain(sampleAppData(), null);
        // Selecting directly and then idling does what select does.
        drawer(activity).setSelection(12, true);
        shadowOf(activity.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.articles_content);
        // Only the articles shown in the list count, two in the sample.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Line-up announced", ((TextView) row.findViewById(R.id.item_article_title)).getText().toString());
        assertEquals("Twelve bands on two stages.", ((TextView) row.findViewById(R.id.item_article_description)).getText().toString().trim());

        // Tapping row 1 opens the second article. Its page must hold its own text and image and
        // nothing from the first article.
        list.performItemClick(null, 1, 1);
        String html = articleHtml(shadowOf(activity).getNextStartedActivity());
        assertTrue(html, html.contains("The gates open on Friday at noon.") && html.contains("Bring a raincoat.")
                && html.contains("src='article1.png'"));
        assertFalse(html, html.contains("Twelve bands") || html.contains("article2.png"));
    }

    @Test
    public void hideImagesModePicksRowViews() throws Exception {
        AppData appData = sampleAppData();
        Section section = null;
        for (Section s : appData.getSections()) {
            if (s.getId() == 12) {
                section = s;
            }
        }
        // card image and description visible, per mode 0..3
        boolean[][] expected = {{true, true}, {false, true}, {true, false}, {false, false}};
        // The expected table reads as two flags: mode 1 hides the card image, mode 2 the
        // description, and mode 3 both.
        for (int mode = 0; mode < 4; mode++) {
            // Each mode gets a fresh adapter; the FrameLayout serves only as a parent for
            // inflating row 0.
            View row = new ArticlesAdapter(mContext, section.getArticles(), section.getTexts(), section.getImages(),
                    mode, "logo.png", new Theme(appData)).getView(0, null, new FrameLayout(mContext));
            assertEquals("mode " + mode, expected[mode][0], row.findViewById(R.id.item_article_card_image).getVisibility() == View.VISIBLE);
            assertEquals("mode " + mode, expected[mode][1], row.findViewById(R.id.item_article_description).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void searchOffersArticleAndOpensIt() throws Exception {
        MainActivity activity = launchMain(sampleAppData(), null);
        MenuItem item = activity.getToolbar().getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        SyrerioSearchView search = (SyrerioSearchView) item.getActionView();
        // The query "UP ANN" matches "Line-up announced", so matching ignores case and looks
        // inside titles, not only at their start.
        search.setQuery("UP ANN", false);
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(1, search.getSuggestionsAdapter().getCount());
        // Column 1 of the suggestion cursor holds the article title.
        assertEquals("Line-up announced", ((Cursor) search.getSuggestionsAdapter().getItem(0)).getString(1));
        AutoCompleteTextView text = search.findViewById(androidx.appcompat.R.id.search_src_text);
        // Calls the suggestion list's click listener directly, as a tap on the first suggestion
        // would.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        shadowOf(activity.getMainLooper()).idle();

        // Choosing a suggestion switches the drawer to section 12 and opens that article's page.
        assertEquals(12, drawer(activity).getCurrentSelection());
        String html = articleHtml(shadowOf(activity).getNextStartedActivity());
        assertTrue(html, html.contains("Twelve bands on two stages."));
    }
}
