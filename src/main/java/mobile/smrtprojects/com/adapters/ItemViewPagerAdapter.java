/*
 * Supplies a two-page ViewPager with fragment instances handed in by the caller: position 0 shows
 * the item details fragment and position 1 the attachments fragment. Page titles come from string
 * resources through the stored Context. getItem and getPageTitle map positions with matching
 * switches and return null for any position other than 0 or 1.
 */
package mobile.smrtprojects.com.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.activities.fragments.ItemAttachmentsFragment;
import mobile.smrtprojects.com.activities.fragments.ItemViewFragment;

public class ItemViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must match the cases handled in getItem and getPageTitle, or the pager would ask for a page
     * those methods return null for.
     */
    private static final int NUM_PAGES = 2;

    private Context context;
    private ItemViewFragment itemViewFragment;
    private ItemAttachmentsFragment itemAttachmentFragment;

    public ItemViewPagerAdapter(
            Context context, FragmentManager fm,
            ItemViewFragment itemViewFragment,
            ItemAttachmentsFragment itemAttachmentFragment
    ) {
        super(fm);
        this.context = context;
        this.itemViewFragment = itemViewFragment;
        this.itemAttachmentFragment = itemAttachmentFragment;
    }

    @Override public int getCount() {
        return NUM_PAGES;
    }

    @Override public Fragment getItem(int position)
    {
        // Stays null for positions outside 0 and 1.
        Fragment fragment = null;

        switch(position)
        {
            case 0: fragment = itemViewFragment; break;
            case 1: fragment = itemAttachmentFragment; break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        String title = null;

        switch(position)
        {
            // Resolved on each call, so titles follow the Context's current resources.
            case 0: title = context.getString(R.string.title_fragment_item_view); break;
            case 1: title = context.getString(R.string.title_fragment_item_attachments); break;
        }

        return title;
    }

}
