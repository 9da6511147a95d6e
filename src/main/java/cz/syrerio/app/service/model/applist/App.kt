/*
 * Carries one app record that Gson builds from JSON, binding each field to its named key.
 */
package cz.syrerio.app.service.model.applist

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable, so instances can go through Java object serialization.
 */
data class App(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("usersApp") val usersApp: Boolean,
    @SerializedName("published") val published: Boolean
) : Serializable
