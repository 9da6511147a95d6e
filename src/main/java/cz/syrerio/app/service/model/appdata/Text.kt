/*
 * Text kind of SectionContent, with no members of its own.
 */
package cz.syrerio.app.service.model.appdata

class Text : SectionContent()
