/*
 * Backs a RecyclerView list of ItemView rows where tapping a row's round image toggles that row's
 * selection and tapping the rest of the row only reports the click. Selection lives in a
 * SparseBooleanArray keyed by adapter position. The image click handler in ItemViewHolder writes
 * it, flips the image with two animations, vibrates and forwards the click to the
 * OnItemClickListener. onBindViewHolder reads the same array to restore the row background and
 * placeholder image on recycled holders. The list mutators change only the backing list and call
 * no notify method, so the caller must tell the RecyclerView about changes.
 */
package mobile.smrtprojects.com.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.domain.model.view.ItemView;
import mobile.smrtprojects.com.listeners.OnItemClickListener;

import org.springframework.util.StringUtils;

public class ItemListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener listener;
    private List<ItemView> itemList;
    /**
     * Position to selected flag; the click handler stores only true and deletes a key on deselect,
     * so its size counts selected rows unless a caller supplies an array through setSelectedItems.
     */
    private SparseBooleanArray selectedItems;

    /**
     * Loaded once and shared by every holder; a click starts toMiddle and then fromMiddle on the
     * tapped image.
     */
    private final Animation toMiddle;
    private final Animation fromMiddle;

    private Vibrator vibrator;

    public ItemListRecyclerAdapter(OnItemClickListener listener, Context context) {
        toMiddle = AnimationUtils.loadAnimation(context, R.anim.to_middle);
        fromMiddle = AnimationUtils.loadAnimation(context, R.anim.from_middle);

        this.listener = listener;
        itemList = new ArrayList<>();
        // The list is still empty here, so the initial capacity is 0 and the array grows as
        // positions are put.
        selectedItems = new SparseBooleanArray(itemList.size());

        // Used by both click handlers for a 50 ms pulse.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        ItemView itemView = itemList.get(position);
        // Set on every bind because a recycled holder would otherwise keep the previous position's
        // state.
        itemViewHolder.rowLayout.setSelected(selectedItems.get(position, false));
        itemViewHolder.mainText.setText(itemView.getText1());
        itemViewHolder.secondaryText.setText(itemView.getText2());
        itemViewHolder.tag.setText(itemView.getText3());
        // An item's own image URI takes precedence; only items without one get the selected or
        // unselected placeholder.
        if (StringUtils.hasText(itemView.getImage()))
            itemViewHolder.image.setImageURI(Uri.parse(itemView.getImage()));
        else {
            if (selectedItems.get(position, false))
                itemViewHolder.image.setImageResource(R.drawable.item_selected);
            else
                itemViewHolder.image.setImageResource(R.drawable.item);
        }
        // Only the last row goes without a divider; a recycled row gets its divider back.
        itemViewHolder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Positions are list indexes, so an out-of-range position throws like ArrayList.get.
     */
    public ItemView get(int position) {
        return itemList.get(position);
    }

    public void add(ItemView item) {
        itemList.add(item);
    }

    /**
     * Matches with equals and returns -1 when absent.
     */
    public int indexOf(ItemView item) {
        return itemList.indexOf(item);
    }

    public void addAll(List<ItemView> items) {
        for (ItemView item : items)
            itemList.add(item);
    }

    public void addAll(ItemView[] items) {
        addAll(Arrays.asList(items));
    }

    /**
     * Removes only the first equal item and returns whether one was found; selection keys are not
     * shifted.
     */
    public boolean remove(ItemView item) {
        return itemList.remove(item);
    }

    public void removeItemAt(int index) {
        itemList.remove(index);
    }

    /**
     * Clears selection too, since its position keys would point at items that no longer exist.
     */
    public void clear() {
        itemList.clear();
        selectedItems.clear();
    }

    /**
     * Returns the live array, so changes the caller makes affect what the next bind shows.
     */
    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(SparseBooleanArray selectedItems) {
        this.selectedItems = selectedItems;
    }

    public boolean hasSelected() {
        return selectedItems.size() > 0;
    }

    /**
     * Replaces the array rather than clearing it, so an array obtained earlier from
     * getSelectedItems keeps its old entries.
     */
    public void clearSelected() {
        selectedItems = new SparseBooleanArray(itemList.size());
    }

    /**
     * Inner class, so every holder reads and writes the adapter's selectedItems, vibrator,
     * animations and listener.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mainText;
        public TextView secondaryText;
        public TextView tag;
        public CircleImageView image;
        public View divider;
        private View clickableLayout;
        public RelativeLayout rowLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The image and clickable layout are null-checked below, so layouts without them get
            // only the handlers they can hold.
            clickableLayout = itemView.findViewById(R.id.clickable_layout);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.item_row_background);
            mainText = (TextView) itemView.findViewById(R.id.main_text);
            secondaryText = (TextView) itemView.findViewById(R.id.secondary_text);
            tag = (TextView) itemView.findViewById(R.id.text3);
            divider = itemView.findViewById(R.id.divider);
            image = (CircleImageView) itemView.findViewById(R.id.item_image);
            if(image != null){
                // Sets the initial drawable from the row layout's current selected state.
                paintImage();
                image.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        vibrator.vibrate(50);
                        // Cancels a flip still running from a fast earlier tap so the new one
                        // starts cleanly.
                        v.clearAnimation();
                        v.startAnimation(toMiddle);
                        image.setSelected(!image.isSelected());
                        // Toggles the current adapter position: a tap on unselected row 3 puts (3,
                        // true) and selects the layout, and a second tap deletes key 3.
                        if (selectedItems.get(getAdapterPosition(), false)) {
                            selectedItems.delete(getAdapterPosition());
                            rowLayout.setSelected(false);
                        } else {
                            selectedItems.put(getAdapterPosition(), true);
                            rowLayout.setSelected(true);
                        }
                        // Repainted after rowLayout changes, since paintImage reads rowLayout's
                        // selected state.
                        paintImage();
                        v.startAnimation(fromMiddle);
                        // Passes the image view, so the listener can tell an image tap from a row
                        // tap, which passes the clickable layout.
                        if (listener != null)
                            listener.onItemClick(image, getAdapterPosition());
                    }
                });
            }
            if (clickableLayout != null)
                clickableLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            vibrator.vibrate(50);
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }

        /**
         * Uses the same drawable mapping as onBindViewHolder's placeholder branch.
         */
        private void paintImage(){
            if(rowLayout.isSelected())
                image.setImageResource(R.drawable.item_selected);
            else
                image.setImageResource(R.drawable.item);
        }
    }
}
