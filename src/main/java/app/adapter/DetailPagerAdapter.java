/*
 * Pages through an array of event images, building a banner fragment for each page on demand; the
 * page count is the array length.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.model.EventImage;

import com.ralnovia.android.ui.frags.BannerSliderFragment;

public class DetailPagerAdapter extends FragmentStatePagerAdapter
{
    private EventImage[] items;



    public DetailPagerAdapter(FragmentManager fragmentManager, EventImage[] items)
    {
        // Only the visible page's fragment is resumed; the others go no further than started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = items;
    }



    // item count
    @Override
    public int getCount()
    {
        return items.length;
    }


    // fragment for the given position
    @Override
    public Fragment getItem(int i)
    {
        return BannerSliderFragment.newInstance(items[i]);
    }
}
