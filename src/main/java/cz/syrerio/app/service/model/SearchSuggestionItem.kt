/*
 * Pairs suggestion text with the section and article ids it refers to.
 */
package cz.syrerio.app.service.model

data class SearchSuggestionItem(
    val sectionId: Int,
    val articleId: Int,
    val text: String
)
