/*
 * Binds a list of thumbnail bitmaps to grid cells in a RecyclerView, giving each cell the shared
 * click listener. The methods that change the list only change the list. None of them notify the
 * RecyclerView, so callers must send the matching notify call afterwards for the grid to redraw.
 */
package mobile.smrtprojects.com.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.domain.model.view.ThumbView;
import mobile.smrtprojects.com.domain.model.view.ThumbnailViewHolder;
import mobile.smrtprojects.com.listeners.ThumbnailClickListener;

public class ImageGridAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {

    /**
     * The list is held by reference, so add and addData also change a list the caller passed in.
     */
    List<ThumbView> data;
    private ThumbnailClickListener listener;

    public ImageGridAdapter(List<ThumbView> data, ThumbnailClickListener listener) {
        // A null list becomes an empty one, so the item count starts at zero.
        this.data = (data == null ? new ArrayList<ThumbView>() : data);
        this.listener = listener;
    }

    public void setData(List<ThumbView> data) {
        this.data = data;
    }

    public void addData(List<ThumbView> data) {
        this.data.addAll(data);
    }

    public void add(ThumbView thumbView) {
        this.data.add(thumbView);
    }

    public void remove(int position){
        // Positions at or past the end are ignored instead of throwing.
        if (position < data.size()) {
            this.data.remove(position);
        }
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item, viewGroup, false);
        return new ThumbnailViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder viewHolder, int position) {
        ThumbView thumbView = this.data.get(position);
        viewHolder.image.setImageBitmap(thumbView.getThumbnail());
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    public ThumbView getItem(int position) {
        // Returns null for a position at or past the end instead of throwing.
        return position < this.data.size() ? this.data.get(position) : null;
    }

}
