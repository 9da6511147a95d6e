package cz.syrerio.app.view.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.view.activity.base.ThemedImageActivity;

import timber.log.Timber;

/**
 * Activity displaying full size image.
 */
public class ImageDetailActivity extends ThemedImageActivity {
    public static final String EXTRA_IMAGE = "image";

    private PhotoView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        initToolbar();

        mImage = findViewById(R.id.image_detail_image);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mTheme = (Theme) bundle.getSerializable(EXTRA_THEME);
            setActivityTheme(mTheme);

            String imageName = bundle.getString(EXTRA_IMAGE);
            if (imageName != null) {
                setImage(imageName);

                // The listener returns false, so the long press is not reported as consumed after
                // sharing starts.
                mImage.setOnLongClickListener(view -> {
                    shareImage(view.getContentDescription().toString());
                    return false;
                });
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Overriden to replace the default animation with a plain fade
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public View getContent() {
        return findViewById(R.id.image_detail_image);
    }

    @Override
    public void shareImageImpl() {
        shareImage(mImage.getContentDescription().toString());
    }

    private void setImage(String image) {
        if (Patterns.WEB_URL.matcher(image).matches()) {
            mImage.setContentDescription(image);
            Picasso.get().load(image).into(mImage);
        } else {
            // strip the "file://" prefix to get the local path
            String path = image.substring(7);
            Drawable drawable = Drawable.createFromPath(path);
            mImage.setContentDescription(path);
            mImage.setImageDrawable(drawable);
        }
    }
}
