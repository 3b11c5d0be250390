/*
 * Tests the item list screen and supplies the list helpers other tests import. openList taps the
 * main screen's first entry, starts the list activity and waits for its first page. rows and row
 * reach the recycler and a laid-out row. tagsOpened reads the tags of the items sent to the next
 * item view.
 */
package mobile.smrtprojects.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.activities.ItemListActivity;
import mobile.smrtprojects.com.activities.ItemViewActivity;
import mobile.smrtprojects.com.activities.MainActivity;

public class ItemListTest extends AppTest {

    static ItemListActivity openList(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_layout)).getChildAt(0).performClick();
        ItemListActivity list = next(main, ItemListActivity.class);
        // The first page loads in the background, so the row count is polled before any row is
        // touched.
        waitUntil("the first page", () -> rows(list).getAdapter().getItemCount() > 0);
        return list;
    }

    static RecyclerView rows(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    static View row(Activity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out. Callers
        // therefore use positions that are on screen.
        return rows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> tagsOpened(Activity from) {
        // ITEMS_PARCEL holds a Parceler-wrapped list of item maps. Their "tag" values give the
        // items in the order they were handed over.
        List<Map<String, Object>> items = Parcels.unwrap((Parcelable) nextIntent(from, ItemViewActivity.class.getName()).getExtras().get("ITEMS_PARCEL"));
        List<String> tags = new ArrayList<>();
        for (Map<String, Object> item : items) {
            tags.add((String) item.get("tag"));
        }
        return tags;
    }

    @Test
    public void pagesThroughTheProjectsItemsWithTheConfiguredColumns() {
        ItemListActivity list = openList(startSignedIn());
        // A page holds 25 rows. Pressing load more brings the total to 31, and after that the bar
        // is hidden.
        assertEquals(25, rows(list).getAdapter().getItemCount());
        assertEquals("TAG-001", ((TextView) row(list, 0).findViewById(R.id.main_text)).getText().toString());
        assertEquals("B-001", ((TextView) row(list, 0).findViewById(R.id.secondary_text)).getText().toString());
        assertEquals("Green", ((TextView) row(list, 0).findViewById(R.id.text3)).getText().toString());

        View loadMore = list.findViewById(R.id.bottom_bar);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        ((ViewGroup) loadMore).getChildAt(0).performClick();
        waitUntil("the second page", () -> rows(list).getAdapter().getItemCount() == 31);
        assertEquals(View.GONE, loadMore.getVisibility());
    }

    @Test
    public void aRowOpensItsItemAndSelectedRowsOpenInListOrder() {
        ItemListActivity list = openList(startSignedIn());
        // Tapping clickable_layout opens that single item. Tapping item_image only selects the
        // row.
        row(list, 1).findViewById(R.id.clickable_layout).performClick();
        assertEquals(java.util.Collections.singletonList("TAG-002"), tagsOpened(list));

        row(list, 2).findViewById(R.id.item_image).performClick();
        row(list, 0).findViewById(R.id.item_image).performClick();
        assertTrue(row(list, 0).isSelected());
        pressAction(list, R.id.action_save);
        // Rows selected as position 2 and then position 0 still open as TAG-001 before TAG-003,
        // which is list order.
        assertEquals(java.util.Arrays.asList("TAG-001", "TAG-003"), tagsOpened(list));
    }
}
