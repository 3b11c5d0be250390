/*
 * Shows a list of strings as rows with a check box in multiple-choice mode or a radio button
 * otherwise. Selection is a SparseBooleanArray keyed by position. Unlike KeyValueAdapter, the
 * controls are clickable and each bind installs a check listener that writes the row's state into
 * that array. toggleSelected lets a row click flip the same state, setAll selects or clears every
 * row and rebinds, and getSelected returns the checked strings in list order.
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

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.domain.model.view.ViewHolder;

public class SimpleAdapter extends ArrayAdapter<String> {

    /**
     * Holds the caller's list itself rather than a copy, so getCount and getItem follow changes
     * the caller makes to it.
     */
    private final List<String> elements;
    private LayoutInflater inflater;
    private View.OnClickListener listener;
    private boolean isMultipleChoice;
    private SparseBooleanArray selected;

    public SimpleAdapter(Context context, List<String> data, boolean isMultipleChoice, View.OnClickListener listener) {
        super(context, 0, data);
        this.elements = data;
        this.isMultipleChoice = isMultipleChoice;
        // Capacity hint only; positions are put as rows are toggled.
        this.selected = new SparseBooleanArray(data.size());
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public SimpleAdapter(Context context, List<String> data, boolean isMultipleChoice) {
        this(context, data, isMultipleChoice, null);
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

            // Attached only when a view is created; recycled views keep it.
            if (listener != null)
                v.setOnClickListener(listener);

        } else
            viewHolder = (ViewHolder) v.getTag();


        ((TextView) viewHolder.get(R.id.title)).setText(getItem(position));

        // The state is set after this position's listener, so a recycled view does not report it to
        // the position it showed before.
        if (isMultipleChoice) {
            ((CheckBox) viewHolder.get(R.id.control)).setClickable(true);
            ((CheckBox) viewHolder.get(R.id.control)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Records false as well as true, so unchecked positions stay in the array and
                    // getSelected must test the values.
                    selected.put(position, isChecked);
                }
            });
            ((CheckBox) viewHolder.get(R.id.control)).setChecked(selected.get(position, false));
        } else {
            ((RadioButton) viewHolder.get(R.id.control)).setClickable(true);
            ((RadioButton) viewHolder.get(R.id.control)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selected.put(position, isChecked);
                }
            });
            ((RadioButton) viewHolder.get(R.id.control)).setChecked(selected.get(position, false));
        }

        ((LinearLayout) viewHolder.get(R.id.layout)).setSelected(selected.get(position, false));

        return v;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public String getItem(int position) {
        return elements.get(position);
    }

    public void toggleSelected(int position, View v) {
        // Calling setChecked on the control also fires the check listener installed in getView,
        // which writes the same value again when v is the row bound to position.
        CompoundButton checkbox = (CompoundButton) v.findViewById(R.id.control);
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

    public List<String> getSelected() {
        // With entries {1: true, 4: false, 5: true} this returns the strings at positions 1 and 5,
        // in ascending key order.
        List<String> result = new ArrayList<>(selected.size());
        for (int i = 0; i < selected.size(); i++) {
            int key = selected.keyAt(i);
            if (selected.valueAt(i))
                result.add(elements.get(key));
        }
        return result;
    }

    public void setAll(boolean allSelected) {
        // True stores every index 0 to size minus 1; false drops every entry, which reads the same
        // as all false.
        if (allSelected) {
            for (int i = 0; i < elements.size(); i++) {
                selected.put(i, true);
            }
        } else {
            selected.clear();
        }
        // Visible rows rebind, so their controls and highlights show the new state.
        notifyDataSetChanged();
    }

}
