/*
 * Exercises the item list's filters through the UI. A filter is added from the second bar by
 * choosing one of the config's filters, then a value in the value dialog, then confirming. Filters
 * are removed through the remove-filter bar. Row counts are polled, because the list reloads in
 * the background against the server.
 */
package mobile.smrtprojects.com;

import static mobile.smrtprojects.com.ItemListTest.openList;
import static mobile.smrtprojects.com.ItemListTest.rows;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import mobile.smrtprojects.com.activities.ItemListActivity;

public class ItemFilterTest extends AppTest {

    /** Adds the filter at this position of the config's filters, choosing one value. */
    private static void addFilter(ItemListActivity list, int filter, String value) {
        ((ViewGroup) list.findViewById(R.id.second_bar)).getChildAt(0).performClick();
        // choose picks the filter by its position in the config's filter list. chooseValue picks
        // the value, and the positive button applies both.
        choose(filter);
        chooseValue(value);
        press(DialogAction.POSITIVE);
    }

    private static void waitForCount(ItemListActivity list, int count) {
        waitUntil(count + " rows", () -> rows(list).getAdapter().getItemCount() == count);
    }

    @Test
    public void filtersByAStatusFromTheDatabaseAndRemovesTheFilter() {
        ItemListActivity list = openList(startSignedIn());
        addFilter(list, 2, "Planned");
        // With the Planned status filter, 11 rows remain. While a filter is active, the load-more
        // bar is hidden and the remove-filter bar is shown.
        waitForCount(list, 11);
        assertEquals(View.GONE, list.findViewById(R.id.bottom_bar).getVisibility());
        View removeBar = list.findViewById(R.id.remove_filter_layout);
        assertEquals(View.VISIBLE, removeBar.getVisibility());

        ((ViewGroup) removeBar).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The remove dialog lists the active filter's values in child 1 of its layout. Clicking
        // row 0's control and confirming drops the filter, so the unfiltered first page of 25 rows
        // returns.
        ListView statusValues = (ListView) ((ViewGroup) dialog().getCustomView().findViewById(R.id.remove_filter_layout)).getChildAt(1);
        statusValues.getAdapter().getView(0, null, statusValues).findViewById(R.id.control).performClick();
        press(DialogAction.POSITIVE);
        waitForCount(list, 25);
        assertEquals(View.GONE, removeBar.getVisibility());
    }

    @Test
    public void filtersByAPropertyWhoseValuesComeFromTheServer() {
        ItemListActivity list = openList(startSignedIn());
        // The values for filter 0 come from the server. Choosing Grey leaves exactly one row,
        // MAT-001.
        addFilter(list, 0, "Grey");
        waitForCount(list, 1);
        assertEquals("MAT-001", ((TextView) ItemListTest.row(list, 0).findViewById(R.id.main_text)).getText().toString());
    }
}
