/*
 * Shared base for parsers that turn a theme and a list of section contents into a single HTML
 * document. Subclasses walk the sections and call the text, image and video hooks. They then put
 * the result between getStartHtml and getEndHtml. getStartHtml opens the document with the theme's
 * custom CSS, a rule that forces tables to full width, and body colours from the theme.
 */
package cz.syrerio.app.parser.base;

import cz.syrerio.app.parser.IParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.SectionContent;

import java.util.ArrayList;

public abstract class BaseParser implements IParser {

    private Theme mTheme;
    private ArrayList<SectionContent> mSectionContents;

    protected BaseParser(Theme theme, ArrayList<SectionContent> contents) {
        mTheme = theme;
        mSectionContents = contents;
    }

    protected Theme getTheme() {
        return mTheme;
    }

    protected ArrayList<SectionContent> getSectionContents() {
        return mSectionContents;
    }

    /**
     * Text content parser
     */
    abstract protected String getTextContent(SectionContent sectionContent);

    /**
     * Image content parser
     */
    abstract protected String getImageContent(SectionContent sectionContent);

    /**
     * Video content parser
     */
    abstract protected String getVideoContent(SectionContent sectionContent);

    protected String getStartHtml() {
        // A null or empty CSS value becomes an empty string, so the style block never contains the
        // word null.
        String customCss = (getTheme().getCss() != null && !getTheme().getCss().equals("")) ? getTheme().getCss() : "";
        String tableToFullWidth = " table { width: 100% !important; }";
        return "<html><head><style>" + customCss + tableToFullWidth + "</style></head><body style='background-color: " + getTheme().getContentColor() + "; color: " + getTheme().getContentTextColor() + ";'>";
    }

    protected String getEndHtml() {
        return "</body></html>";
    }

}
