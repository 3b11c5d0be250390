/*
 * Backs a RecyclerView with ElementView rows that can be narrowed by a text query and selected
 * singly or in groups. All loaded elements sit in one sorted list, and the rows on screen sit in a
 * second sorted list. setFilter and flushFilter rebuild the second list from the first, and
 * addData loads the first and then flushes. Selection is kept in a sparse array keyed by position
 * in the on-screen list, so every rebuild resets or remaps it, and getSelected maps those
 * positions back to elements. Both lists sort by ElementView order, reversed when isDescending is
 * set.
 */
package mobile.smrtprojects.com.adapters;

import android.support.annotation.NonNull;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.domain.model.view.ElementView;
import mobile.smrtprojects.com.domain.model.view.ElementViewWrapper;
import mobile.smrtprojects.com.domain.model.view.RecyclerViewHolder;
import mobile.smrtprojects.com.listeners.OnItemClickListener;

import org.springframework.util.StringUtils;

public class FilterableRecylcerAdapter<K, V> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Every loaded element, wrapped and sorted; the source for each refilter.
     */
    private SortedList<ElementViewWrapper> elements;
    /**
     * Maps a position in filtered to its selected flag. An entry can hold false after a toggle.
     */
    private SparseBooleanArray selected;
    /**
     * Rows currently shown. Every position argument in this class indexes this list.
     */
    private SortedList<ElementViewWrapper> filtered;
    private OnItemClickListener listener;
    private boolean isMultipleChoice;
    private final boolean isDescending;

    public FilterableRecylcerAdapter(OnItemClickListener listener, boolean isMultipleChoice, boolean isDescending) {
        this.listener = listener;
        elements = initSortedList();
        selected = new SparseBooleanArray(elements.size());
        filtered = initSortedList();
        this.isDescending = isDescending;
        this.isMultipleChoice = isMultipleChoice;
    }

    @NonNull
    private SortedList<ElementViewWrapper> initSortedList() {
        return new SortedList<ElementViewWrapper>(ElementViewWrapper.class,
                new SortedList.Callback<ElementViewWrapper>() {
                    @Override
                    public int compare(ElementViewWrapper o1, ElementViewWrapper o2) {
                        // isDescending is read on each comparison, so the lists created in the
                        // constructor before that field is assigned still sort in the chosen
                        // direction.
                        return isDescending ? o2.getElementView().compareTo(o1.getElementView()) : o1.getElementView().compareTo(o2.getElementView());
                    }

                    @Override
                    public void onInserted(int position, int count) {
                        notifyItemRangeInserted(position, count);
                    }

                    @Override
                    public void onRemoved(int position, int count) {
                        notifyItemRangeRemoved(position, count);
                    }

                    @Override
                    public void onMoved(int fromPosition, int toPosition) {
                        notifyItemMoved(fromPosition, toPosition);
                    }

                    @Override
                    public void onChanged(int position, int count) {
                        notifyItemRangeChanged(position, count);
                    }

                    @Override
                    public boolean areContentsTheSame(ElementViewWrapper oldItem, ElementViewWrapper newItem) {
                        return oldItem.getElementView().equals(newItem.getElementView()) &&
                                oldItem.getElementView().isSelected() == newItem.getElementView().isSelected();
                    }

                    @Override
                    public boolean areItemsTheSame(ElementViewWrapper item1, ElementViewWrapper item2) {
                        return item1.getElementView().equals(item2.getElementView());
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (isMultipleChoice) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multiple_choice, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_single_choice, parent, false);
        }
        return new RecyclerViewHolder(view, listener, isMultipleChoice);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder rvh = (RecyclerViewHolder) holder;
        ElementView<K, V> element = filtered.get(position).getElementView();
        // The lookup defaults to false, so rows never touched show as unselected.
        rvh.setSelected(selected.get(position, false));
        String value = "";
        // The value's text wins when it has a non-whitespace character, then the key, then an
        // empty string. For example, a value of "  " with key 7 shows as 7.
        if (element.getValue() != null && StringUtils.hasText(element.getValue().toString())) {
            value = element.getValue().toString();
        } else if (element.getKey() != null) {
            value = element.getKey().toString();
        }
        rvh.setText(value);
        // Only the last row goes without a divider; a recycled row gets its divider back.
        rvh.getDivider().setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    /**
     * Shows every element again and drops all selections, since positions change.
     */
    public void flushFilter() {
        this.filtered = initSortedList();
        selected.clear();
        for (int i = 0; i < elements.size(); i++) {
            // Each element goes into a fresh list, which places it with the same comparator.
            filtered.addAll(elements.get(i));
        }
        notifyDataSetChanged();
    }

    public void setFilter(String queryText) {
        // Selection is kept by element, since positions in the old filtered list differ from
        // indexes in elements.
        List<ElementView> previouslySelected = getSelected();
        filtered = initSortedList();
        SparseBooleanArray newSelected = new SparseBooleanArray();
        // The query is lowercased and trimmed, so " Ab " becomes "ab" and matches a value "CAB".
        queryText = queryText.toLowerCase().trim();
        for (int i = 0; i < elements.size(); i++) {
            ElementView elem = elements.get(i).getElementView();
            boolean wasSelected = previouslySelected.contains(elem);
            // Values match case-insensitively. An element with no value falls back to its key
            // text, which is compared unchanged against the lowercased query.
            if (elem.getValue() != null && elem.getValue().toString().toLowerCase().contains(queryText)) {
                // Walking elements in its own sorted order and inserting with the same comparator
                // puts each match, among elements that compare unequal, at the end of filtered.
                // That makes filtered.size() - 1 its position.
                filtered.add(ElementViewWrapper.wrap(elem));
                newSelected.put(filtered.size() - 1, wasSelected);
            } else if (elem.getValue() == null && elem.getKey() != null && elem.getKey().toString().contains(queryText)) {
                filtered.add(ElementViewWrapper.wrap(elem));
                newSelected.put(filtered.size() - 1, wasSelected);
            }
        }
        selected = newSelected;
        this.notifyDataSetChanged();
    }

    public List<ElementView> getSelected() {
        // SparseBooleanArray keeps keys ascending, so the result comes back in on-screen order.
        List<ElementView> result = new ArrayList<>(selected.size());
        for (int i = 0; i < selected.size(); i++) {
            // deselected positions stay in the array with a false value
            if (!selected.valueAt(i)) {
                continue;
            }
            int position = selected.keyAt(i);
            result.add(filtered.get(position).getElementView());
        }
        return result;
    }

    public SortedList getFiltered() {
        return filtered;
    }

    public ElementView getItem(int position) {
        return filtered.get(position).getElementView();
    }

    /**
     * Replaces, rather than appends to, the loaded data. The flush at the end also clears any
     * selection.
     */
    public void addData(List<ElementView> data) {
        clearData();
        for (final ElementView elem : data) {
            elements.add(ElementViewWrapper.wrap(elem));
        }
        flushFilter();
        this.notifyDataSetChanged();
    }

    /**
     * Sends no change notification; callers such as addData follow with their own.
     */
    public void clearData() {
        elements.clear();
        filtered.clear();
        selected.clear();
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public void toggleSelected(int position) {
        ElementView elem = filtered.get(position).getElementView();
        // Both the element's own flag and the position entry are flipped, so the two record the
        // same state.
        elem.setSelected(!elem.isSelected());
        // get without a default returns false for an absent position, so the first toggle selects.
        if (selected.get(position)) {
            selected.put(position, false);
        } else {
            selected.put(position, true);
        }
    }

}
