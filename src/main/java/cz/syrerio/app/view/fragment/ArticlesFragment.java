/*
 * Shows a section's articles as a list and opens one in ArticlePageActivity, either on tap or at
 * creation when an article id is passed. Section and theme are stored by initFragment; this class
 * adds the article id and default image to the same arguments Bundle. onCreate reads those and may
 * open the article at once. onCreateView filters and sorts the visible articles, then binds them
 * to an ArticlesAdapter along with the section's texts, images and theme.
 */
package cz.syrerio.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.page.ArticlesHelper;
import cz.syrerio.app.view.activity.ArticlePageActivity;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.adapter.ArticlesAdapter;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * List of the section's visible articles. A tapped article opens in ArticlePageActivity.
 */
public class ArticlesFragment extends BaseFragment {

    /**
     * Keys in the fragment's arguments Bundle.
     */
    private static final String ARG_ARTICLE_ID = "article_id";
    private static final String ARG_DEFAULT_ARTICLE_IMAGE = "default_article_image";

    /**
     * Null when setDefaultArticleImage was never called; passed to the adapter as it is.
     */
    private String mDefaultArticleImage;

    /**
     * An articleId other than -1 opens that article as soon as the fragment is created.
     */
    public static ArticlesFragment newInstance(Section section, Theme theme, int articleId) {
        ArticlesFragment fragment = (ArticlesFragment) initFragment(new ArticlesFragment(), section, theme);
        // Depends on initFragment having set an arguments Bundle; without one this throws.
        fragment.getArguments().putInt(ARG_ARTICLE_ID, articleId);
        return fragment;
    }

    /**
     * Image shown for articles without one. Kept in the arguments, read in onCreate, so it
     * survives fragment recreation.
     */
    public void setDefaultArticleImage(String image) {
        // Takes effect only when called before onCreate reads it.
        getArguments().putString(ARG_DEFAULT_ARTICLE_IMAGE, image);
    }

    @Override
    protected int getContentResId() {
        // The articles ListView serves as the content view.
        return R.id.articles_content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mDefaultArticleImage = getArguments().getString(ARG_DEFAULT_ARTICLE_IMAGE);

            // Only on first creation: a recreated fragment must not open the article again.
            int articleId = getArguments().getInt(ARG_ARTICLE_ID, -1);
            if (savedInstanceState == null && articleId != -1) {
                // Looks in all of the section's articles, hidden ones included; a null result
                // means no article has that id, and nothing opens.
                Article article = ArticlesHelper.getArticle(getSection().getArticles(), articleId);
                if (article != null) {
                    startArticlePageActivity(article);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_articles, container, false);

        setHeader(view);

        Section section = getSection();
        // The same list is given to the adapter and captured by the click listener, so a click's
        // position indexes into it.
        ArrayList<Article> articles = getVisibleArticles(section);
        ListView listView = view.findViewById(R.id.articles_content);
        listView.setAdapter(new ArticlesAdapter(getContext(), articles, section.getTexts(),
                section.getImages(), section.getHideImages(), mDefaultArticleImage, getTheme()));
        listView.setOnItemClickListener((parent, itemView, position, id) ->
                startArticlePageActivity(articles.get(position)));

        return view;
    }

    /**
     * Articles with visibility set, ascending by order.
     */
    private ArrayList<Article> getVisibleArticles(Section section) {
        ArrayList<Article> articles = new ArrayList<>();
        for (Article article : section.getArticles()) {
            // Articles whose visibility is false are left out of the list.
            if (article.getVisibility()) {
                articles.add(article);
            }
        }

        // Integer.compare avoids the overflow that subtracting orders could cause. Example: orders
        // 3, 1, 2 become 1, 2, 3; Collections.sort is stable, so equal orders keep their list
        // order.
        Collections.sort(articles, (a1, a2) -> Integer.compare(a1.getOrder(), a2.getOrder()));

        return articles;
    }

    /**
     * The article is wrapped as a Section holding only its own texts, images and videos.
     */
    private void startArticlePageActivity(Article article) {
        Section section = getSection();
        int articleId = article.getId();
        // Each helper filters the whole section's items by the article's id.
        Section articleSection = new Section(article,
                ArticlesHelper.getArticleTexts(section.getTexts(), articleId),
                ArticlesHelper.getArticleImages(section.getImages(), articleId),
                ArticlesHelper.getArticleVideos(section.getVideos(), articleId));

        Intent intent = new Intent(getContext(), ArticlePageActivity.class);
        // The theme is passed along so the article page uses the same colours as this list.
        intent.putExtra(ThemedActivity.EXTRA_THEME, getTheme());
        // An Intent extra, so the Section is carried in serialized form rather than shared.
        intent.putExtra(ArticlePageActivity.EXTRA_SECTION, articleSection);
        startActivity(intent);
    }
}
