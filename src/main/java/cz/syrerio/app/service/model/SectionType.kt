/*
 * Groups string constants for section kinds; as const values they are inlined at compile time and
 * fit when branches.
 */
package cz.syrerio.app.service.model

class SectionType {
    companion object {
        const val LINK = "link"
        const val PAGE = "page"
        const val ARTICLES = "articles"
        const val RSS = "rss"
        const val GPS = "gps"
        const val FORM = "form"
        const val CUSTOM = "custom"
        const val GALLERY = "gallery"
    }
}
