/*
 * Holds one content entry of a section or article. All setters are private, so values come only
 * from the defaults or from Gson's reflective field writes.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class SectionContent : Serializable {
    @SerializedName("articleId")
    var articleId: Int = 0
        private set

    @SerializedName("content")
    var content: String? = null
        private set

    @SerializedName("id")
    var id: Int = 0
        private set

    @SerializedName("order")
    var order: Int = 0
        private set

    @SerializedName("sectionId")
    var sectionId: Int = 0
        private set

    /**
     * The no-argument constructor runs this initializer, so clickable is true unless JSON supplies
     * it.
     */
    @SerializedName("clickable")
    val clickable: Boolean = true
}
