package cz.syrerio.app.service.model

import java.io.Serializable

/**
 * Common base of the data payloads, such as AppData and AppList.
 */
open class Data : Serializable
