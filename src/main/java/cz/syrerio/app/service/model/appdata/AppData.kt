/*
 * Models an app's configuration as Gson maps it from JSON, each annotated property reading the key
 * of the same name. It extends Data and is Serializable, and id, unlike the rest, is a var that
 * can be reassigned.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import cz.syrerio.app.service.model.Data
import java.io.Serializable

data class AppData(
    var id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("menuType") val menuType: Int,
    @SerializedName("headerColor") val headerColor: String?,
    @SerializedName("headerTextColor") val headerTextColor: String?,
    @SerializedName("menuColor") val menuColor: String?,
    @SerializedName("menuTextColor") val menuTextColor: String?,
    @SerializedName("contentColor") val contentColor: String?,
    @SerializedName("contentTextColor") val contentTextColor: String?,
    @SerializedName("logo") val logo: String?,
    @SerializedName("onlyLogo") val onlyLogo: Boolean,
    @SerializedName("loadingImage") val loadingImage: String?,
    @SerializedName("searchUse") val searchUse: Boolean,
    @SerializedName("photoReporterUse") val photoReporterUse: Boolean,
    @SerializedName("photoReporterEmail") val photoReporterEmail: String?,
    @SerializedName("css") val css: String?,
    @SerializedName("sections") val sections: ArrayList<Section>
) : Data(), Serializable {

    /**
     * Builds an app from its id alone: empty name, menuType 0, onlyLogo true, search and photo
     * reporter off, optional strings null and no sections.
     */
    constructor(id: Int) : this(
            id,
            "",
            0,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            true,
            null,
            false,
            false,
            null,
            null,
            ArrayList()
    )

}
