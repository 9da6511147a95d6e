/*
 * Pairs an admin flag with the parsed app entries as a Data subtype.
 */
package cz.syrerio.app.service.model.applist

import com.google.gson.annotations.SerializedName

import cz.syrerio.app.service.model.Data

import java.io.Serializable
import java.util.ArrayList

/**
 * apps is a mutable ArrayList, so holders can still change it after parsing.
 */
data class AppList(
    val admin: Boolean,
    @SerializedName("apps") val apps: ArrayList<App>
) : Data(), Serializable
