/*
 * Shows a section's images in a RecyclerView and sets up the shared-element exit animation from
 * the tapped item. onCreateView builds the header through BaseFragment.setHeader, gives
 * GalleryAdapter the section's images and theme, and then prepares transitions. The static
 * MainActivity.currentPosition is the one value shared between the exit mapping and the
 * scroll-restore listener, and both read it only when they run. Instances must come from
 * newInstance, because getSection and getTheme are filled in BaseFragment.onCreate from the
 * arguments set there.
 */
package cz.syrerio.app.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.adapter.GalleryAdapter;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import java.util.List;
import java.util.Map;

public class GalleryFragment extends BaseFragment {

    /**
     * Number of off-screen item views kept bound, so scrolling back to nearby images reuses them
     * instead of binding them again.
     */
    private static final int ITEM_VIEW_CACHE_SIZE = 50;

    private RecyclerView mGalleryView;

    /**
     * initFragment stores the section and theme as arguments; BaseFragment.onCreate reads them
     * back before onCreateView runs.
     */
    public static GalleryFragment newInstance(Section galleryPage, Theme theme) {
        return (GalleryFragment) initFragment(new GalleryFragment(), galleryPage, theme);
    }

    @Override
    protected int getContentResId() {
        // BaseFragment.onViewCreated fades in this view and adds ad padding to it, so here that
        // view is the RecyclerView itself.
        return R.id.gallery_content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        setHeader(view);

        mGalleryView = view.findViewById(R.id.gallery_content);
        // Tells RecyclerView that adapter content changes do not change its own size, so it can
        // skip relayout of the whole view.
        mGalleryView.setHasFixedSize(true);
        mGalleryView.setNestedScrollingEnabled(false);
        mGalleryView.setItemViewCacheSize(ITEM_VIEW_CACHE_SIZE);
        mGalleryView.setDrawingCacheEnabled(true);
        mGalleryView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The adapter gets this fragment along with the images, so it can reach fragment state as
        // well as the data.
        mGalleryView.setAdapter(new GalleryAdapter(this, getSection().getImages(), getTheme()));

        // Runs during view creation, so the enter transition is postponed before the fragment is
        // first shown.
        setSharedElementTransitions();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setSharedElementTransitions() {
        prepareTransitions();
        // postponeEnterTransition is used to run the transition later,
        // as images might not be loaded when we go back
        postponeEnterTransition();
    }

    /**
     * Waits for the next layout pass and then checks the item at MainActivity.currentPosition
     * through the layout manager, scrolling to it under the condition below.
     */
    private void scrollToPosition() {
        mGalleryView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first, so the check runs on a single layout change
                // and not on every later one.
                mGalleryView.removeOnLayoutChangeListener(this);
                RecyclerView.LayoutManager layoutManager = mGalleryView.getLayoutManager();
                if (layoutManager != null) {
                    View viewAtPosition = layoutManager.findViewByPosition(MainActivity.currentPosition);
                    // Scroll to position if the view for the current position is null (not currently part of
                    // layout manager children), or it's not completely visible.
                    if (viewAtPosition == null || layoutManager
                            .isViewPartiallyVisible(viewAtPosition, false, true)) {
                        // The scroll is posted so that it runs after the current layout callback
                        // returns, not inside it.
                        mGalleryView.post(() -> layoutManager.scrollToPosition(MainActivity.currentPosition));
                    }
                }
            }
        });
    }

    /**
     * The exit transition is inflated only on API 21 and up, where the transition framework
     * exists. The shared-element callback is set on the activity, so it remaps the element each
     * time the activity's shared elements are resolved.
     */
    private void prepareTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setExitTransition(TransitionInflater.from(
                    getContext()).inflateTransition(R.transition.grid_exit_transition));
        }

        if (getActivity() != null) {
            getActivity().setExitSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Locate the ViewHolder for the clicked position.
                    RecyclerView.ViewHolder selectedViewHolder = mGalleryView
                            .findViewHolderForAdapterPosition(MainActivity.currentPosition);
                    // Returns when the holder for the position is not bound, for example after it
                    // scrolled away; sharedElements then stays as the framework passed it.
                    if (selectedViewHolder == null) {
                        return;
                    }

                    // Map the first shared element name to the child ImageView.
                    sharedElements.put(names.get(0), selectedViewHolder.itemView
                            .findViewById(R.id.card_image));
                }
            });
        }
    }

}
