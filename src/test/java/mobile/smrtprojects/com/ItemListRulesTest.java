/*
 * Checks list rules mostly without a server. FilterableRecylcerAdapter is built directly from
 * plain string elements to test text filtering, selection, ordering and row dividers. One test
 * swaps in a mobile config without filters and checks the filter bar on a freshly built
 * ItemListActivity.
 */
package mobile.smrtprojects.com;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobile.smrtprojects.com.activities.ItemListActivity;
import mobile.smrtprojects.com.adapters.FilterableRecylcerAdapter;
import mobile.smrtprojects.com.domain.model.MobileConfig;
import mobile.smrtprojects.com.domain.model.view.ElementView;
import mobile.smrtprojects.com.domain.model.view.RecyclerViewHolder;
import mobile.smrtprojects.com.domain.model.view.SimpleElementView;

public class ItemListRulesTest extends AppTest {

    /**
     * Each element passes the same string as both of its first two arguments, so assertions can
     * compare values using the names the test typed.
     */
    private static FilterableRecylcerAdapter<String, String> adapter(boolean descending, String... values) {
        FilterableRecylcerAdapter<String, String> adapter = new FilterableRecylcerAdapter<>(null, true, descending);
        List<ElementView> elements = new ArrayList<>();
        for (String value : values) {
            elements.add(new SimpleElementView<>(value, value, false));
        }
        adapter.addData(elements);
        return adapter;
    }

    /**
     * Collects element values so whole lists can be compared with one assertEquals.
     */
    private static List<Object> values(List<ElementView> elements) {
        List<Object> values = new ArrayList<>();
        for (ElementView element : elements) {
            values.add(element.getValue());
        }
        return values;
    }

    @Test
    public void filterDialogKeepsTheChosenValueWhileTheTextNarrowsOrWidens() {
        FilterableRecylcerAdapter<String, String> adapter = adapter(false, "Red", "Blue", "Grey", "Green");
        // The filter " G", leading space included, matches Green and Grey. With descending false
        // they come in ascending order, so Green is at index 0 and Grey at 1.
        adapter.setFilter(" G");
        assertEquals(Arrays.asList("Green", "Grey"), values(Arrays.asList(adapter.getItem(0), adapter.getItem(1))));
        adapter.toggleSelected(1);
        // Widening the text back to empty keeps Grey selected, while flushFilter clears the
        // selection.
        adapter.setFilter("");
        assertEquals(Collections.singletonList("Grey"), values(adapter.getSelected()));
        adapter.flushFilter();
        assertEquals(Collections.emptyList(), adapter.getSelected());

        // With descending true, Red sorts ahead of Green and Blue.
        assertEquals("Red", adapter(true, "Blue", "Red", "Green").getItem(0).getValue());
    }

    @Test
    public void onlyTheLastValueGoesWithoutADivider() {
        FilterableRecylcerAdapter<String, String> adapter = adapter(false, "Red", "Blue");
        // One holder is rebound to two positions, so the divider must be set both ways on each
        // bind. The last position (1) hides it and position 0 shows it.
        RecyclerViewHolder row = (RecyclerViewHolder) adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.getDivider().getVisibility());
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.getDivider().getVisibility());
    }

    @Test
    public void withoutConfiguredFiltersThereIsNothingToFilter() {
        // Signing in first stores the credentials and project. The config is then replaced with
        // one that has only a row view and no filters, before the list activity is built.
        startSignedIn();
        ((SmrtApplication) app).setMobileConfig(new MobileConfig(Collections.singletonMap("views",
                Collections.singletonMap("row", Arrays.asList("tag")))));
        ItemListActivity list = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        View filterBar = list.findViewById(R.id.second_bar);
        assertEquals(View.GONE, filterBar.getVisibility());
        ((ViewGroup) filterBar).getChildAt(0).performClick();
        assertEquals(list.getString(R.string.nothing_to_filter), dialog().getContentView().getText().toString());
    }
}
