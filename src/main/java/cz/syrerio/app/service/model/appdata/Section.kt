/*
 * Describes one app section as Gson reads it from JSON: name, type, icon and order, optional links
 * and map coordinates, form settings, and nested lists of articles, texts, images, videos, fields
 * and field items. The secondary constructor builds a section of type "article" from one article
 * and that article's own content lists.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Section(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: String,
    @SerializedName("icon") val icon: String?,
    @SerializedName("order") val order: Int,
    @SerializedName("hideImages") val hideImages: Int,
    @SerializedName("link") val link: String?,
    @SerializedName("externalLink") val externalLink: Boolean,
    @SerializedName("rssLink") val rssLink: String?,
    @SerializedName("articles") val articles: ArrayList<Article>,
    @SerializedName("texts") val texts: ArrayList<Text>,
    @SerializedName("images") val images: ArrayList<Image>,
    @SerializedName("videos") val videos: ArrayList<Video>,
    @SerializedName("fields") val fields: ArrayList<Field>,
    @SerializedName("fieldItems") val fieldItems: ArrayList<FieldItem>,
    @SerializedName("email") val email: String?,
    @SerializedName("confirm") val confirm: String?,
    @SerializedName("gdprText") val gdprText: String?,
    @SerializedName("latitude") val latitude: String?,
    @SerializedName("longitude") val longitude: String?,
    @SerializedName("code") val code : String?
) : Serializable {

    /**
     * Copies id, name and order from the article, sets hideImages to 0 and externalLink to true,
     * and keeps the given texts, images and videos. It fills articles, fields and fieldItems with
     * new empty lists and every nullable string with null.
     */
    constructor(article: Article, articleTexts: ArrayList<Text>, articleImages: ArrayList<Image>, articleVideos: ArrayList<Video>) : this(
        article.id, article.name, "article", null, article.order,0, null, true, null, ArrayList(), articleTexts, articleImages,articleVideos, ArrayList(), ArrayList(), null, null, null, null, null, null)
}
