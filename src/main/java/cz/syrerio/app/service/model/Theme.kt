/*
 * Carries an app's display styling as a serializable value, built either field by field or copied
 * from an AppData.
 */
package cz.syrerio.app.service.model

import cz.syrerio.app.service.model.appdata.AppData
import java.io.Serializable

data class Theme(
    val name: String?,
    val headerColor: String?,
    val headerTextColor: String?,
    val contentColor: String?,
    val contentTextColor: String?,
    val logo: String?,
    val onlyLogo: Boolean,
    val css: String?
) : Serializable {

    /**
     * Copies the eight matching values from AppData; menu colors, loading image, search, photo
     * reporter and sections are left behind.
     */
    constructor(appData: AppData) : this(
        appData.name,
        appData.headerColor,
        appData.headerTextColor,
        appData.contentColor,
        appData.contentTextColor,
        appData.logo,
        appData.onlyLogo,
        appData.css
    )

}
