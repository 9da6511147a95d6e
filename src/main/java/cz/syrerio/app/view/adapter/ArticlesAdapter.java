/*
 * Binds articles into item_article rows, filling each row with a title plus an optional
 * description and image. Description text and image are looked up by article id in shared lists
 * through ArticlesHelper. The hideImages mode picks the row shape: 1 shows no image, 2 shows an
 * image without a description, 3 shows the title only, and any other value shows the image with
 * the description. All text uses the theme's content text color.
 */
package cz.syrerio.app.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.utils.page.ArticlesHelper;

import java.util.ArrayList;

public class ArticlesAdapter extends ArrayAdapter<Article> {
    private final ArrayList<Text> mTexts;
    private final ArrayList<Image> mImages;
    private final Theme mTheme;

    private final int mHideImages;
    private final String mDefaultArticleImage;

    public ArticlesAdapter(Context context, ArrayList<Article> articles,
                           ArrayList<Text> texts, ArrayList<Image> images,
                           int hideImages, String defaultArticleImage, Theme theme) {
        // Resource id 0 is passed because getView inflates item_article itself. The article, text
        // and image lists are kept by reference.
        super(context, 0, articles);
        this.mTexts = texts;
        this.mImages = images;
        this.mHideImages = hideImages;
        this.mDefaultArticleImage = defaultArticleImage;
        this.mTheme = theme;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Article article = getItem(position);
        // Recycled rows keep the visibility, padding and max lines from their previous binding,
        // except where the branches below overwrite them.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_article, parent, false);
        }

        CardView cardImage = convertView.findViewById(R.id.item_article_card_image);
        ImageView articleImage = convertView.findViewById(R.id.item_article_image);
        TextView articleTitleView = convertView.findViewById(R.id.item_article_title);
        TextView descriptionView = convertView.findViewById(R.id.item_article_description);

        if (article != null) {
            articleTitleView.setText(article.getName());
            articleTitleView.setTextColor(ColorUtils.parseColor(mTheme.getContentTextColor()));

            // A null result means the article has no description, and the description view is
            // hidden.
            String description = ArticlesHelper.getArticleDescription(mTexts, article.getId());
            if (description == null) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                // Line breaks in the source are removed, the HTML is rendered to plain text, and
                // double newlines are collapsed; for example, a rendered "A\n\nB" becomes "A\nB".
                description = description.replaceAll("\r\n", "").trim();
                String shortDescription = Html.fromHtml(description).toString().replaceAll("\n\n", "\n");
                descriptionView.setText(shortDescription);
            }
            descriptionView.setTextColor(ColorUtils.parseColor(mTheme.getContentTextColor()));

            // Mode 1 hides the image card. The title gets 6dp of top and bottom padding only when
            // no description fills the row.
            if (mHideImages == 1) {
                cardImage.setVisibility(View.GONE);
                if (description == null) {
                    articleTitleView.setPadding(0, DimensionsUtils.pxFromDp(getContext(), 6.0F), 0,
                            DimensionsUtils.pxFromDp(getContext(), 6.0F));
                } else {
                    articleTitleView.setPadding(0, 0, 0, 0);
                }

            } else if (mHideImages == 2) {
                // Mode 2 shows a two-line title and the image, and hides the description even if
                // one was found above.
                articleTitleView.setMaxLines(2);
                cardImage.setVisibility(View.VISIBLE);
                // The image source comes from ArticlesHelper, which is given the default article
                // image; Picasso loads it asynchronously into the row.
                Picasso.get().load(ArticlesHelper.getArticleImage(getContext(), mImages, mDefaultArticleImage, article.getId()))
                        .into(articleImage);
                descriptionView.setVisibility(View.GONE);
            } else if (mHideImages == 3) {
                // Mode 3 shows only a padded two-line title.
                articleTitleView.setMaxLines(2);
                articleTitleView.setPadding(0, DimensionsUtils.pxFromDp(getContext(), 6.0F), 0,
                        DimensionsUtils.pxFromDp(getContext(), 6.0F));
                cardImage.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
            } else {
                // Any other mode, including 0, shows a one-line title and the image, and leaves
                // the description as set above.
                articleTitleView.setMaxLines(1);
                cardImage.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(ArticlesHelper.getArticleImage(getContext(), mImages, mDefaultArticleImage, article.getId()))
                        .into(articleImage);
            }
        }
        return convertView;
    }
}
