/*
 * Shows the items of the section's RSS link in a list and opens an item's link when it is tapped.
 * The download runs off the main thread: readFeed fetches the URL with a shared OkHttpClient and
 * parseItems walks the XML pull events, collecting title, link, description and pubDate for each
 * item element. The resulting list reaches the main thread and becomes the ListView's RssAdapter.
 * The subscription is held in mCompositeDisposable, which is cleared when the view is destroyed so
 * that a late result or error is dropped instead of reaching the old list.
 */
package cz.syrerio.app.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Items of the section's RSS 2.0 feed, in feed order. A tapped item opens its link.
 */
public class RSSFragment extends BaseFragment {

    /**
     * A single static client serves every instance, so its connection pool and threads are reused
     * across loads.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private ListView mRssView;

    public static RSSFragment newInstance(Section rssPage, Theme theme) {
        return (RSSFragment) initFragment(new RSSFragment(), rssPage, theme);
    }

    @Override
    protected int getContentResId() {
        return R.id.rss_content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rss, container, false);

        setHeader(view);

        mRssView = view.findViewById(R.id.rss_content);
        mRssView.setOnItemClickListener((parent, itemView, position, id) ->
                openLink(((RssItem) parent.getItemAtPosition(position)).link));
        // Must run after mRssView is assigned, because the success callback sets the adapter on
        // it.
        loadFeed(getSection().getRssLink());

        return view;
    }

    @Override
    public void onDestroyView() {
        // clear, not dispose: a view created again later still adds its own load.
        mCompositeDisposable.clear();
        super.onDestroyView();
    }

    /**
     * The feed is downloaded and parsed on the io scheduler. Any failure leaves the list empty
     * and shows an error dialog.
     */
    private void loadFeed(String url) {
        // fromCallable turns the checked exceptions thrown by readFeed into the error callback. A
        // successful load builds a new adapter and parses the theme colour at the moment the list
        // arrives.
        mCompositeDisposable.add(Single.fromCallable(() -> readFeed(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        items -> mRssView.setAdapter(new RssAdapter(getContext(), items,
                                ColorUtils.parseColor(getTheme().getContentTextColor()))),
                        e -> {
                            Timber.e(e, "RSS feed not loaded: %s", url);
                            showAlertDialog(R.string.error_title, R.string.rss_error);
                        }
                ));
    }

    private static List<RssItem> readFeed(String url) throws IOException, XmlPullParserException {
        Request request = new Request.Builder().url(url).build();
        // Try-with-resources closes the response after parsing. Parsing must finish inside this
        // block because the byte stream belongs to the response.
        try (Response response = HTTP_CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx reply, e.g. 404, becomes an IOException and ends in the error dialog.
                throw new IOException("Unexpected HTTP code " + response.code());
            }

            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take it from the XML declaration.
            parser.setInput(response.body().byteStream(), null);
            return parseItems(parser);
        }
    }

    /**
     * Reads every item element. Other elements, such as the channel's own title, are skipped.
     */
    private static List<RssItem> parseItems(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<RssItem> items = new ArrayList<>();
        RssItem item = null;

        // Starts at the parser's current event, START_DOCUMENT, and reads events until
        // END_DOCUMENT.
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("item".equals(name)) {
                    item = new RssItem();
                } else if (item != null) {
                    switch (name) {
                        case "title":
                            // nextText consumes the element's text and leaves the parser on its
                            // END_TAG, which the next() at the bottom of the loop then moves past.
                            // An element with child tags makes nextText throw, which fails the
                            // whole load.
                            item.title = parser.nextText().trim();
                            break;
                        case "link":
                            item.link = parser.nextText().trim();
                            break;
                        case "description":
                            // Descriptions usually carry HTML; only its text is shown.
                            item.description = Html.fromHtml(parser.nextText()).toString().trim();
                            break;
                        case "pubDate":
                            item.date = parser.nextText().trim();
                            break;
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG && "item".equals(name) && item != null) {
                items.add(item);
                item = null;
            }
            eventType = parser.next();
        }

        return items;
    }

    /**
     * Any field stays null when the item lacks that element.
     */
    private static class RssItem {
        String title;
        String link;
        String description;
        String date;
    }

    private static class RssAdapter extends ArrayAdapter<RssItem> {
        private final int mTextColor;

        RssAdapter(Context context, List<RssItem> items, int textColor) {
            // The resource id is 0 because getView inflates item_rss itself and never uses the
            // superclass's view.
            super(context, 0, items);
            mTextColor = textColor;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only new rows are inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_rss, parent, false);
            }

            RssItem item = getItem(position);
            setText(convertView.findViewById(R.id.item_rss_title), item.title);
            setText(convertView.findViewById(R.id.item_rss_date), item.date);
            setText(convertView.findViewById(R.id.item_rss_description), item.description);

            return convertView;
        }

        /**
         * Missing or empty values hide their view.
         */
        private void setText(TextView textView, String text) {
            textView.setText(text);
            textView.setTextColor(mTextColor);
            // Visibility is set in both directions because a recycled row may have been hidden for
            // an earlier item, e.g. one without a pubDate.
            textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
