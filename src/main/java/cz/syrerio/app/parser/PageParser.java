/*
 * Renders the text, image and video sections of a page into one HTML document in list order,
 * inside the theme wrapper from BaseParser. Images become full-width img tags with device-sized
 * padding and rounded corners. Videos become YouTube embed iframes. Sections of unknown type are
 * logged and left out.
 */
package cz.syrerio.app.parser;

import android.content.Context;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;
import cz.syrerio.app.parser.base.BaseParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.service.model.appdata.Video;
import cz.syrerio.app.utils.DimensionsUtils;

import java.util.ArrayList;

import timber.log.Timber;

public class PageParser extends BaseParser {

    /**
     * Non-clickable images are wrapped in a link whose href is this value.
     */
    public static final String NOT_CLICKABLE_IMAGE = "NOT_CLICKABLE_IMAGE";
    private final int mImagePaddingTop;
    private final int mImagePaddingBottom;
    private final int mImageRadius;

    public PageParser(Theme theme, ArrayList<SectionContent> contents) {
        super(theme, contents);
        Context context = SyrerioApp.getInstance().getApplicationContext();
        // The paddings and the radius are computed once at construction and reused for every image
        // this parser renders.
        mImagePaddingTop = DimensionsUtils.pxFromDp(context, 2.0F);
        mImagePaddingBottom = DimensionsUtils.pxFromDp(context, 2.0F);
        // getDimension returns pixels as a float, and the cast drops the fraction, so 8.75 becomes
        // 8.
        mImageRadius = (int) context.getResources().getDimension(R.dimen.image_radius);
    }

    @Override
    public String parse() {
        StringBuilder content = new StringBuilder();

        for (SectionContent sectionContent : getSectionContents()) {
            if (sectionContent instanceof Text) {
                content.append(getTextContent(sectionContent));
            }
            else if (sectionContent instanceof Image) {
                content.append(getImageContent(sectionContent));
            }
            else if (sectionContent instanceof Video) {
                content.append(getVideoContent(sectionContent));
            }
            else {
                Timber.e("Unknown Section content: %s", sectionContent);
            }
        }

        return getStartHtml() + content + getEndHtml();
    }

    @Override
    protected String getTextContent(SectionContent data) {
        return (data.getContent() == null) ? "" : data.getContent();
    }

    @Override
    protected String getImageContent(SectionContent data) {
        if (data.getContent() == null) {
            return "";
        }
        else{

            String stringBegin = "";
            String stringEnd = "";
            // Only non-clickable images get the anchor wrapper; clickable ones are emitted as a
            // bare img tag.
            if( !data.getClickable() ){
                stringBegin = "<a href='" + NOT_CLICKABLE_IMAGE + "'>";
                stringEnd = "</a>";
            }

            // The section content is inserted verbatim as the image src.
            return stringBegin + "<img style='width:100%; padding-top:" + mImagePaddingTop + "px; padding-bottom:" + mImagePaddingBottom + "px; border-radius:" + mImageRadius + "px;' src='" + data.getContent() + "' />" + stringEnd;
        }
    }

    @Override
    protected String getVideoContent(SectionContent data) {
        if (data.getContent() == null) {
            return "";
        } else {
            // The content is treated as a YouTube video id and appended to the embed URL, and the
            // frame height is fixed at 220 pixels.
            return "<iframe style='padding-top: 7px; padding-bottom: 7px' width='100%' height='220' src='https://www.youtube.com/embed/" + data.getContent() + "' frameborder='0' allow='autoplay; encrypted-media'></iframe>";
        }
    }

}
