/*
 * Describes one article as Gson reads it, with its parent section id, a visibility flag and an
 * order value.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Article(
    @SerializedName("id") val id: Int,
    @SerializedName("sectionId") val sectionId: Int,
    @SerializedName("name") val name: String,
    @SerializedName("visibility") val visibility: Boolean,
    @SerializedName("order") val order: Int
) : Serializable {

}
