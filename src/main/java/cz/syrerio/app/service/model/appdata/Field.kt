/*
 * Describes one form field in a section: it links to its section by sectionId and carries a type,
 * a required flag and an order.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Field (
    @SerializedName("id") val id: Int,
    @SerializedName("sectionId") val sectionId: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("type") val type: String,
    @SerializedName("required") val required: Boolean,
    @SerializedName("order") val order: Int
): Serializable
