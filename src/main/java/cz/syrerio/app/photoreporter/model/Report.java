/*
 * Holds one report's values, set once in the constructor and exposed only through getters.
 * PhotoReporterActivity builds it when Send is pressed and passes it to BitmapProcessing.process.
 */
package cz.syrerio.app.photoreporter.model;

import android.graphics.Bitmap;
import android.location.Location;

import java.util.Date;

/**
 * One photo report: the taken picture and the data stamped on it. The location may be null.
 */
public class Report {

    /**
     * The photo as decoded by the picture callback; the other fields are captured at send time.
     */
    private Bitmap mBitmap;
    private Location mLocation;
    private Date mDate;
    private String mAddress;
    private String mDescription;

    public Report(Bitmap bitmap, Location location, Date date, String address, String description) {
        mBitmap = bitmap;
        mLocation = location;
        mDate = date;
        mAddress = address;
        mDescription = description;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Location getLocation() {
        return mLocation;
    }

    public Date getDate() {
        return mDate;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getDescription() {
        return mDescription;
    }
}
