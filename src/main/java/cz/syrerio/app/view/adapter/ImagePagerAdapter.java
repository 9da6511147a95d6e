/*
 * Supplies one ImageFragment per image to a ViewPager, each built from the image's content value.
 * FragmentStatePagerAdapter may destroy off-screen pages and save their state. The page count
 * follows the list size, so the list must not change without notifying the adapter.
 */
package cz.syrerio.app.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.view.fragment.ImageFragment;

import java.util.ArrayList;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Image> mImages;

    public ImagePagerAdapter(FragmentManager fm, ArrayList<Image> images) {
        super(fm);
        mImages = images;
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment on each call; the pager adapter decides when to call it.
        return ImageFragment.newInstance(mImages.get(position).getContent());
    }

    @Override
    public int getCount() {
        return mImages.size();
    }
}
