/*
 * RecyclerView adapter for a grid of locally stored images that opens ImagePagerActivity with a
 * shared-element transition. Each holder loads its file with Picasso and reports completion to one
 * shared listener. Once the image at MainActivity.currentPosition finishes loading, whether it
 * succeeded or not, the listener starts the fragment's postponed enter transition. A click stores
 * the clicked index in that static field, excludes the card from the exit transition, and starts
 * the pager for a result.
 */
package cz.syrerio.app.view.adapter;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.view.activity.ImagePagerActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.fragment.GalleryFragment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private final ArrayList<Image> mImages;
    private final Theme mTheme;
    private final String mImagesPath;

    private final ViewHolderListener mViewHolderListener;

    public GalleryAdapter(GalleryFragment fragment, ArrayList<Image> images, Theme theme) {
        mImages = images;
        mTheme = theme;
        // The files directory with a trailing slash, so an image whose content is "a.jpg" resolves
        // to <filesDir>/a.jpg. The fragment must be attached here, or getContext() returns null.
        mImagesPath = fragment.getContext().getFilesDir() + "/";

        // A single listener serves every holder, so its transition-started flag is shared across
        // the whole grid.
        mViewHolderListener = new ViewHolderListenerImpl(fragment);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View image = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_image, parent, false);
        return new ViewHolder(image, mImages, mTheme, mImagesPath, mViewHolderListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The holder reads its own adapter position instead of using the position argument.
        holder.onBind();
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mImage;
        private final ArrayList<Image> mImages;
        private final Theme mTheme;
        private final String mImagesPath;

        private final ViewHolderListener mViewHolderListener;

        /**
         * Static, so the click debounce is shared by all holders of every GalleryAdapter in the
         * process.
         */
        private static long sLastClickTime;

        ViewHolder(View itemView, ArrayList<Image> images, Theme theme, String imagesPath,
                          ViewHolderListener viewHolderListener) {
            super(itemView);
            mImage = itemView.findViewById(R.id.card_image);
            mImages = images;
            mTheme = theme;
            mImagesPath = imagesPath;
            mViewHolderListener = viewHolderListener;

            itemView.findViewById(R.id.card_view).setOnClickListener(this);
        }

        void onBind() {
            int adapterPosition = getAdapterPosition();
            setImage(adapterPosition);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The image content doubles as the transition name, so it must be unique within
                // the grid for the shared element to match.
                mImage.setTransitionName(mImages.get(adapterPosition).getContent());
            }
        }

        void setImage(int adapterPosition) {
            Image image = mImages.get(adapterPosition);
            String imagePath = mImagesPath + image.getContent();

            // A target height of 0 keeps the aspect ratio, so each image is scaled to 800px wide.
            Picasso.get().load("file://" + imagePath)
                    .resize(800, 0)
                    .into(mImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            mViewHolderListener.onLoadCompleted(mImage, adapterPosition);
                        }

                        @Override
                        public void onError(Exception e) {
                            Timber.e(e);
                            // Errors also report completion, so a failed load of the selected
                            // image cannot leave the postponed transition waiting forever.
                            mViewHolderListener.onLoadCompleted(mImage, adapterPosition);
                        }
                    });
        }

        @Override
        public void onClick(View view) {
            // A click within 400ms of the previous one is ignored; for example, a second tap 250ms
            // later is dropped, so the pager is not launched twice.
            if (SystemClock.elapsedRealtime() - sLastClickTime < 400) {
                return;
            }
            sLastClickTime = SystemClock.elapsedRealtime();

            mViewHolderListener.onItemClicked(mImages, mTheme, view, getAdapterPosition());
        }
    }

    private interface ViewHolderListener {
        void onLoadCompleted(ImageView imageView, int itemPosition);

        void onItemClicked(ArrayList<Image> images, Theme theme, View view, int index);
    }

    private static class ViewHolderListenerImpl implements ViewHolderListener {

        private GalleryFragment mGalleryFragment;
        private AtomicBoolean mEnterTransitionStarted;

        ViewHolderListenerImpl(GalleryFragment fragment) {
            mGalleryFragment = fragment;
            mEnterTransitionStarted = new AtomicBoolean();
        }

        @Override
        public void onLoadCompleted(ImageView view, int position) {
            // Call startPostponedEnterTransition only when the 'selected' image loading is completed.
            if (MainActivity.currentPosition != position) {
                return;
            }
            // getAndSet makes startPostponedEnterTransition run at most once per listener, even if
            // the selected image loads again after rebinding.
            if (mEnterTransitionStarted.getAndSet(true)) {
                return;
            }
            mGalleryFragment.startPostponedEnterTransition();
        }

        @Override
        public void onItemClicked(ArrayList<Image> images, Theme theme, View view, int index) {
            // Stored before launching so that later load completions compare against the clicked
            // index.
            MainActivity.currentPosition = index;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Exclude the clicked card from the exit transition (e.g. the card will disappear immediately
                // instead of fading out with the rest to prevent an overlapping animation of fade and move).
                TransitionSet transitionSet = (TransitionSet) mGalleryFragment.getExitTransition();
                if (transitionSet != null) {
                    transitionSet.excludeTarget(view, true);
                }
            }

            Intent intent = new Intent(mGalleryFragment.getContext(), ImagePagerActivity.class);
            intent.putExtra(ThemedActivity.EXTRA_THEME, theme);
            intent.putExtra(ImagePagerActivity.EXTRA_IMAGES, images);

            Bundle bundle = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ImageView cardImage = view.findViewById(R.id.card_image);
                // The clicked card's image becomes the shared element under its transition name.
                // Below Lollipop the bundle stays null and the launch is plain.
                ActivityOptions activityOptions = ActivityOptions
                        .makeSceneTransitionAnimation(mGalleryFragment.getActivity(),
                                cardImage,
                                cardImage.getTransitionName());
                bundle = activityOptions.toBundle();
            }

            startImagePagerActivity(intent, bundle);
        }

        private void startImagePagerActivity(Intent intent, Bundle bundle) {
            FragmentActivity fragmentActivity = mGalleryFragment.getActivity();
            // With a detached fragment nothing is launched, though currentPosition has already
            // been updated.
            if (fragmentActivity != null) {
                // The request code routes the result to the fragment's onActivityResult.
                fragmentActivity.startActivityFromFragment(mGalleryFragment, intent,
                        ImagePagerActivity.ACTIVITY_REQUEST_CODE, bundle);
            }
        }
    }
}
