/*
 * Stamps a report photo with a caption block. It works on a mutable copy of the photo and
 * downscales that copy when it has more pixels than MAX_RESOLUTION. It then derives text size and
 * spacing from the copy's final dimensions and draws four rows (date, location, address,
 * description) on filled rectangles near the bottom-left corner. The layout values are static
 * fields that every call to process rewrites, so they are shared state rather than per-call
 * locals.
 */
package cz.syrerio.app.photoreporter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.DateFormat;

import androidx.core.content.ContextCompat;

import cz.syrerio.app.R;
import cz.syrerio.app.photoreporter.model.Report;

import java.util.ArrayList;
import java.util.List;

public class BitmapProcessing {
    /**
     * Equals 1920 * 1080 pixels; only the product of width and height is compared with it.
     */
    public static final int MAX_RESOLUTION = 2073600;
    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1080;
    /**
     * process overwrites these values before it reads them, so the initializers never reach the
     * drawing.
     */
    private static int TEXT_SIZE = 50;
    private static int PADDING_TEXT_LEFT = 50;
    private static int PADDING_FROM_BOTTOM = 325;
    private static int SPACE_BETWEEN_ROWS = 10;
    private static int MARGIN_TEXT = 15;


    public static Bitmap process(Context context, Report report) {
        Bitmap.Config bmConfig = report.getBitmap().getConfig();
        if (bmConfig == null) {
            bmConfig = Bitmap.Config.ARGB_8888;
        }

        // Canvas needs a mutable bitmap, hence the copy with mutable set to true; the report's own
        // bitmap is left undrawn.
        Bitmap alteredBitmap = report.getBitmap().copy(bmConfig, true);
        if (alteredBitmap.getWidth() * alteredBitmap.getHeight() > MAX_RESOLUTION) {
            alteredBitmap = resizeBitmap(alteredBitmap);
        }

        // Example at 1920x1080: 2073600 / 50000 = 41, plus 10 gives a text size of 51. The margin
        // is 17, the left padding 64 and the row gap 10.
        TEXT_SIZE = (alteredBitmap.getWidth() * alteredBitmap.getHeight()) / 50000 + 10;
        MARGIN_TEXT = TEXT_SIZE / 3;
        PADDING_TEXT_LEFT = alteredBitmap.getWidth() / 30;
        SPACE_BETWEEN_ROWS = alteredBitmap.getHeight() / 100;

        // Sized for five text heights, four margins and four gaps: 255 + 68 + 40 = 363 for the
        // 1920x1080 example.
        PADDING_FROM_BOTTOM = (TEXT_SIZE * 5) + (MARGIN_TEXT * 4) + (SPACE_BETWEEN_ROWS * 4);


        Canvas canvas = new Canvas(alteredBitmap);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(context, R.color.bitmap_text_color));
        textPaint.setTextSize(TEXT_SIZE);
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.bitmap_background_color));

        String latitude = "-";
        String longitude = "-";
        String accuracy = "-";
        if (report.getLocation() != null) {
            // Rounds to five decimals, e.g. 50.0875123 * 100000 rounds to 5008751, and dividing by
            // 100000.0 gives 50.08751.
            latitude = String.valueOf(Math.round(report.getLocation().getLatitude() * 100000) / 100000.0);
        }
        if (report.getLocation() != null) {
            longitude = String.valueOf(Math.round(report.getLocation().getLongitude() * 100000) / 100000.0);
        }
        if (report.getLocation() != null) {
            // Accuracy is truncated to whole meters.
            accuracy = String.valueOf((int) report.getLocation().getAccuracy());
        }

        List<String> rows = new ArrayList<>();

        rows.add(context.getString(R.string.report_date) + DateFormat.format("dd.MM.yyyy HH:mm", report.getDate()).toString());
        if (report.getLocation() == null) {
            rows.add(context.getString(R.string.report_location) + "---");
        } else {
            rows.add(context.getString(R.string.report_location) + latitude + ", " + longitude + " (" + accuracy + "m)");
        }
        rows.add(context.getString(R.string.report_address) + report.getAddress());
        rows.add(context.getString(R.string.report_description) + report.getDescription());

        int paddingFromBottom = PADDING_FROM_BOTTOM;
        for (String text : rows) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            int xPosition = PADDING_TEXT_LEFT;
            // The y position is the text baseline. With a height of 1080 and a padding of 363, the
            // first baseline is 1080 + 51 - 363 = 768. Each row then lowers the padding by 51 + 17
            // + 10 = 78, so the later baselines are 846, 924 and 1002.
            int yPosition = alteredBitmap.getHeight() + (int) textPaint.getTextSize() - paddingFromBottom;
            paddingFromBottom -= (int) textPaint.getTextSize() + MARGIN_TEXT + SPACE_BETWEEN_ROWS;
            // The background reaches one text size above the baseline and one margin below it, and
            // one margin beyond the text on each side.
            canvas.drawRect(xPosition - MARGIN_TEXT, yPosition - textPaint.getTextSize(), xPosition + textPaint.measureText(text) + MARGIN_TEXT, yPosition + MARGIN_TEXT, backgroundPaint);
            canvas.drawText(text, xPosition, yPosition, textPaint);
        }

        return alteredBitmap;
    }

    private static Bitmap resizeBitmap(Bitmap alteredBitmap) {
        int width;
        int height;
        // Whichever side is longer is scaled to 1920. Portrait 3000x4000 uses a scale of 0.48 and
        // becomes 1440x1920; landscape 4000x3000 becomes 1920x1440.
        if (alteredBitmap.getHeight() > alteredBitmap.getWidth()) {
            float scale = (float) MAX_WIDTH / alteredBitmap.getHeight();
            height = MAX_WIDTH;
            width = (int) (alteredBitmap.getWidth() * scale);
        } else {
            float scale = (float) MAX_WIDTH / alteredBitmap.getWidth();
            width = MAX_WIDTH;
            height = (int) (alteredBitmap.getHeight() * scale);
        }

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(alteredBitmap, width, height, true);
        // The bitmap passed in is recycled here, so callers must keep only the returned one.
        alteredBitmap.recycle();
        return resizedBitmap;
    }
}
