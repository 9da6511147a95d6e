package cz.syrerio.app.utils.page;

import android.content.Context;

import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.service.model.appdata.Video;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Static Class containing article handling methods
 */
public final class ArticlesHelper {
    /**
     * Finds article with given id from list of articles
     *
     * @param articles list of articles to search in
     * @param articleId id of the article to retrieve
     * @return article with given id or null if article was not found
     */
    public static Article getArticle(ArrayList<Article> articles, int articleId) {
        // A null list returns null. If ids repeat, the first matching article wins.
        if (articles != null) {
            for (Article article : articles) {
                if (article.getId() == articleId) {
                    return article;
                }
            }
        }
        return null;
    }

    /**
     * Gets description text of a given article id
     *
     * @param articleTexts list of all texts to chose from
     * @param articleId id of the article to retrieve description for
     * @return article description or null if article has no descriptions in texts
     */
    public static String getArticleDescription(ArrayList<Text> articleTexts, int articleId) {
        // Texts come back sorted by order, so index 0 is the text with the lowest order.
        ArrayList<Text> texts = getArticleTexts(articleTexts, articleId);
        if (texts.size() == 0) {
            return null;
        }

        return texts.get(0).getContent();
    }

    /**
     * Gets Image representing given article
     *
     * @param context Android context needed for getting application file path
     * @param articleImages list of all images to chose from
     * @param articleId id of the article to retrieve image for
     * @return image uri of the article, if article does not have any images it will return default placeholder
     */
    public static String getArticleImage(Context context, ArrayList<Image> articleImages,
                                         String defaultImagePlaceholder, int articleId) {
        ArrayList<Image> images = getArticleImages(articleImages, articleId);
        String imageName;
        if (images.size() == 0) {
            imageName = defaultImagePlaceholder;
        } else {
            imageName = images.get(0).getContent();
        }

        // uri path to the specific app directory
        return "file://" + context.getFilesDir() + "/" + imageName;
    }

    /**
     * Returns all texts having given article id sorted according to order
     *
     * @param articleTexts list of all available article texts
     * @param articleId id of the article whose text we want to retrieve
     *
     * @return all texts belonging to given article id
     */
    public static ArrayList<Text> getArticleTexts(ArrayList<Text> articleTexts, int articleId) {
        // Never returns null: a null input list gives an empty list. Integer.compare avoids the
        // overflow that subtracting orders could cause. Collections.sort is stable, so texts with
        // equal order keep their input order.
        ArrayList<Text> texts = new ArrayList<>();
        if (articleTexts != null) {
            for (Text text : articleTexts) {
                if (text.getArticleId() == articleId) {
                    texts.add(text);
                }
            }
        }

        // sort according to order
        Collections.sort(texts, (text1, text2) ->
                Integer.compare(text1.getOrder(), text2.getOrder()));

        return texts;
    }

    /**
     * Finds all images belonging to the given article id
     *
     * @param articleImages list of all images to chose from
     * @param articleId id of the article whose images we want to retrieve
     * @return all images belonging to given article id
     */
    public static ArrayList<Image> getArticleImages(ArrayList<Image> articleImages, int articleId) {
        // Same rules as getArticleTexts: empty list for null input, stable sort by order.
        ArrayList<Image> images = new ArrayList<>();
        if (articleImages != null) {
            for (Image image : articleImages) {
                if (image.getArticleId() == articleId) {
                    images.add(image);
                }
            }
        }

        // sort according to order
        Collections.sort(images, (image1, image2) ->
                Integer.compare(image1.getOrder(), image2.getOrder()));

        return images;
    }

    /**
     * Finds all videos belonging to the given article id
     *
     * @param articleVideos list of all videos to chose from
     * @param articleId id of the article whose videos we want to retrieve
     * @return all video belonging to given article id
     */
    public static ArrayList<Video> getArticleVideos(ArrayList<Video> articleVideos, int articleId) {
        // Same rules as getArticleTexts: empty list for null input, stable sort by order.
        ArrayList<Video> videos = new ArrayList<>();
        if (articleVideos != null) {
            for (Video video : articleVideos) {
                if (video.getArticleId() == articleId) {
                    videos.add(video);
                }
            }
        }

        // sort according to order
        Collections.sort(videos, (video1, video2) ->
                Integer.compare(video1.getOrder(), video2.getOrder()));

        return videos;
    }
}
