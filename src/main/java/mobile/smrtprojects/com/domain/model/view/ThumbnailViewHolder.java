package mobile.smrtprojects.com.domain.model.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.listeners.ThumbnailClickListener;

/**
 * A thumbnail in the grid: a click on the image opens it, a click on the remove control drops it.
 */
public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

    public ImageView image;

    public ThumbnailViewHolder(View itemView, final ThumbnailClickListener listener) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(v, getAdapterPosition());
            }
        });
        itemView.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemoveClick(v, getAdapterPosition());
            }
        });
    }
}
