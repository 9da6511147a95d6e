/*
 * Builds an HTML page from only the text sections of its content list, wrapping the joined text in
 * the theme's start and end HTML from BaseParser. Sections of any other type are logged as errors
 * and left out. The image and video hooks return null, and parse never calls them.
 */
package cz.syrerio.app.parser;

import cz.syrerio.app.parser.base.BaseParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.service.model.appdata.Text;

import java.util.ArrayList;

import timber.log.Timber;

public class ArticlesTextParser extends BaseParser {

    public ArticlesTextParser(Theme theme, ArrayList<SectionContent> contents) {
        super(theme, contents);
    }

    @Override
    public String parse() {
        StringBuilder content = new StringBuilder();

        for (SectionContent sectionContent : getSectionContents()) {
            if (sectionContent instanceof Text) {
                content.append(getTextContent(sectionContent));
            }
            else {
                Timber.e("Unknown Section content: %s", sectionContent);
            }
        }

        return getStartHtml() + content + getEndHtml();
    }

    @Override
    protected String getTextContent(SectionContent data) {
        // A text section with no content adds nothing, instead of the string "null".
        return (data.getContent() == null) ? "" : data.getContent();
    }

    @Override
    protected String getImageContent(SectionContent data) {
        return null;
    }

    @Override
    protected String getVideoContent(SectionContent data) {
        return null;
    }

}
