/*
 * Shows a Map's entries as list rows with a check box in multiple-choice mode or a radio button
 * otherwise, labelled with each value's toString. Entries are copied once at construction into
 * their own list, in the map's iteration order, and getCount and getItem read that list rather
 * than ArrayAdapter's storage. Selection is a separate SparseBooleanArray keyed by position. The
 * caller's row click listener is expected to call toggleSelected, and getSelectedFilters turns
 * selected positions back into keys.
 */
package mobile.smrtprojects.com.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.domain.model.view.ViewHolder;

import org.springframework.util.CollectionUtils;

/**
 * Generic adapter to allow to represent a map as a list.
 *
 * @param <KEY>   key
 * @param <VALUE> label shown
 */
public class KeyValueAdapter<KEY, VALUE> extends ArrayAdapter<Map.Entry<KEY, VALUE>> {

    /**
     * Snapshot of the map's entries; later changes to the map are not seen.
     */
    private final List<Map.Entry<KEY, VALUE>> elements;
    private LayoutInflater inflater;
    private View.OnClickListener listener;
    private boolean isMultipleChoice;
    private SparseBooleanArray selected;

    public KeyValueAdapter(Context context, Map<KEY, VALUE> map, boolean isMultipleChoice, View.OnClickListener listener) {
        // Resource 0 is passed because getView inflates its own layouts.
        super(context, 0);
        this.listener = listener;
        this.isMultipleChoice = isMultipleChoice;
        this.inflater = LayoutInflater.from(context);
        // CollectionUtils.isEmpty is true for a null or empty map, so both give an empty list.
        if (!CollectionUtils.isEmpty(map))
            this.elements = new ArrayList<Map.Entry<KEY, VALUE>>(map.entrySet());
        else {
            this.elements = new ArrayList<>();
            addAll(elements);
        }
        selected = new SparseBooleanArray(elements.size());
    }

    public KeyValueAdapter(Context context, Map<KEY, VALUE> map, boolean isMultipleChoice) {
        this(context, map, isMultipleChoice, null);
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Si la View és nova...
        if (v == null) {

            viewHolder = new ViewHolder();

            if (isMultipleChoice)
                v = inflater.inflate(R.layout.list_item_multiple_choice, null);
            else
                v = inflater.inflate(R.layout.list_item_single_choice, null);

            // Caches the three child views by id so recycled rows skip the lookups.
            viewHolder.putViewFromParent(v, R.id.layout);
            viewHolder.putViewFromParent(v, R.id.title);
            viewHolder.putViewFromParent(v, R.id.control);

            // Posem el holder com a TAG del view pare
            v.setTag(viewHolder);

            // Attached only when a view is created; recycled views already carry it.
            if(listener != null)
                v.setOnClickListener(listener);

        } else
            viewHolder = (ViewHolder) v.getTag();

        ((TextView) viewHolder.get(R.id.title)).setText(getItem(position).getValue().toString());

        // Restored on every bind because a recycled view still shows the checked state of the row
        // it showed before.
        if (isMultipleChoice)
            ((CheckBox) viewHolder.get(R.id.control)).setChecked(selected.get(position, false));
        else
            ((RadioButton) viewHolder.get(R.id.control)).setChecked(selected.get(position, false));

        ((LinearLayout) viewHolder.get(R.id.layout)).setSelected(selected.get(position, false));

        return v;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Map.Entry<KEY, VALUE> getItem(int position) {
        return elements.get(position);
    }

    public KEY getItemKey(int position) {
        // A null entry gives a null key instead of throwing.
        return elements.get(position) != null ? elements.get(position).getKey() : null;
    }

    public VALUE getItemValue(int position) {
        return elements.get(position) != null ? elements.get(position).getValue() : null;
    }

    /**
     * Flips the selection at position and updates the check box or radio button in v, if it has
     * one.
     */
    public void toggleSelected(int position, View v) {
        // Cast to CompoundButton so one path serves both the check box and the radio button
        // layouts.
        CompoundButton checkbox = (CompoundButton) v.findViewById(R.id.control);
        // Example: position 2 unset reads false, so (2, true) is stored and the control is
        // checked; a second call stores (2, false).
        if (selected.get(position, false)) {
            selected.put(position, false);
            if (checkbox != null)
                checkbox.setChecked(false);
        } else {
            selected.put(position, true);
            if (checkbox != null)
                checkbox.setChecked(true);
        }
    }

    public List<KEY> getSelectedFilters() {
        // The array keeps keys in ascending order, so with entries {0: true, 2: false, 3: true}
        // the result is the keys of entries 0 and 3, in list order.
        List<KEY> result = new ArrayList<>(selected.size());
        for (int i = 0; i < selected.size(); i++) {
            int key = selected.keyAt(i);
            // deselected entries stay in the array with a false value
            if (selected.valueAt(i))
                result.add(elements.get(key).getKey());
        }

        return result;
    }

}
