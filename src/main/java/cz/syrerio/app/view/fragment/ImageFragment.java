package cz.syrerio.app.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;

import timber.log.Timber;

public class ImageFragment extends Fragment {

    private static final String ARG_IMAGE_PATH = "image_path";

    public static ImageFragment newInstance(String imagePath) {
        ImageFragment imageFragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_PATH, imagePath);
        imageFragment.setArguments(args);
        return imageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        String imagePath = null;
        String mediaPath = null;

        if (getArguments() != null) {
            imagePath = getArguments().getString(ARG_IMAGE_PATH);
            if (getContext() != null) {
                // For example, imagePath "img/a.jpg" becomes "<filesDir>/img/a.jpg".
                mediaPath = getContext().getFilesDir() + "/" + imagePath;
            }
        }

        PhotoView photoView = view.findViewById(R.id.image);

        // Set the transition name to the image path, so that the shared
        // image animates together with the gallery item
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Must equal the transition name of the gallery item's image, or the shared element
            // finds no match.
            photoView.setTransitionName(imagePath);
        }

        // Load the image with Picasso
        Picasso.get().load("file://" + mediaPath).into(photoView, new Callback() {
            @Override
            public void onSuccess() {
                // Launch postponed transition here to ensure the rest of the View hierarchy
                // is ready
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                    // The postponed transition belongs to the hosting activity, so it is started
                    // there and not on this fragment.
                    getActivity().startPostponedEnterTransition();
                }
            }

            @Override
            public void onError(Exception e) {
                Timber.e(e);
                // Launch postponed transition here to ensure the rest of the View hierarchy
                // is ready
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                    getActivity().startPostponedEnterTransition();
                }
            }
        });

        return view;
    }
}
