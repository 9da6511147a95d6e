/*
 * Opens the RSS section, identifier 13. Its feed from the stub server must become a list whose
 * taps open the item's link. A feed that can't be loaded must show an error dialog and leave the
 * list without an adapter.
 */
package cz.syrerio.sections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.testing.AppTestBase;

import org.junit.Test;

public class RssTest extends AppTestBase {
    /**
     * A non-null link replaces the private rssLink field of section 13 by reflection before
     * launch; null keeps the stub feed.
     */
    private MainActivity openFeed(String link) throws Exception {
        AppData appData = sampleAppData();
        for (Section section : appData.getSections()) {
            if (link != null && section.getId() == 13) {
                java.lang.reflect.Field rssLink = Section.class.getDeclaredField("rssLink");
                rssLink.setAccessible(true);
                rssLink.set(section, link);
            }
        }
        return select(launchMain(appData, null), 13);
    }

    @Test
    public void listsFeedItemsAndOpensTappedLink() throws Exception {
        MainActivity activity = openFeed(null);
        ListView list = activity.findViewById(R.id.rss_content);
        // The feed is fetched off the main thread, so the adapter appears only after some idling.
        idleUntil(() -> list.getAdapter() != null);

        String[] titles = {"Gates open on Friday", "Line-up announced", "Tickets on sale"};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.item_rss_title);
            assertEquals(titles[i], title.getText().toString());
        }

        // Row 1 opens its own link, the second item's, in another app.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news/2", intent.getDataString());
    }

    @Test
    public void unreachableOrBrokenFeedShowsError() throws Exception {
        // One link points to port 1 on localhost, the other to the stub server's broken.xml; both
        // must end in the same error dialog.
        for (String link : new String[]{"http://localhost:1/rss/news.xml", sServer.getBaseUrl() + "rss/broken.xml"}) {
            MainActivity activity = openFeed(link);
            Fragment rss = activity.getSupportFragmentManager().findFragmentByTag("13");
            idleUntil(() -> rss.getChildFragmentManager().findFragmentByTag("fragment_dialog") != null);
            assertEquals(activity.getString(R.string.rss_error), rss.getChildFragmentManager()
                    .findFragmentByTag("fragment_dialog").getArguments().getString("message"));
            // No adapter is set when loading fails.
            assertEquals(null, ((ListView) activity.findViewById(R.id.rss_content)).getAdapter());
        }
    }
}
