/*
 * Shows the pending attachment changes for an item, meaning picked image files and a comment, and
 * reports their removal to the parent fragment. All of this state lives in localChanges.
 * addPicture and setComment write to it, the adapter and the views mirror it, and
 * onSaveInstanceState/onCreate carry it across recreation. onCreateView rebuilds the thumbnails
 * and comment from it. addPicture, setComment and every other path that touches view need
 * onCreateView to have run first. The whole fragment view is hidden whenever localChanges holds no
 * key.
 */
package mobile.smrtprojects.com.activities.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.activities.FullScreenImageActivity;
import mobile.smrtprojects.com.adapters.ImageGridAdapter;
import mobile.smrtprojects.com.domain.model.view.ThumbView;
import mobile.smrtprojects.com.listeners.FieldsChangedListener;
import mobile.smrtprojects.com.listeners.ThumbnailClickListener;
import mobile.smrtprojects.com.util.Constants;

import org.parceler.Parcels;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class ItemChangesFragment extends Fragment implements ThumbnailClickListener {

    private RecyclerView recyclerGallery;
    private RecyclerView.LayoutManager layoutManager;
    private ImageGridAdapter adapter;
    private View view;
    private FieldsChangedListener listener;
    /**
     * Holds up to two keys: Constants.FILES maps to a List<String> of image paths in the same
     * order as the adapter, and Constants.COMMENT maps to a String. Each key is removed as soon as
     * its value becomes empty, so size() tells showHideViewIfNecessary whether anything is
     * pending.
     */
    private Map<String, Object> localChanges;

    public ItemChangesFragment() {
        // Required empty public constructor
    }

    public static ItemChangesFragment newInstance() {
        return new ItemChangesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            // Restores the map wrapped in onSaveInstanceState, so pictures and comment survive
            // rotation.
            localChanges = Parcels.unwrap(savedInstanceState.getParcelable(Constants.ITEM_ATTACHMENTS_CHANGES));
        }else{
            localChanges = new HashMap<>();
        }
        // The parent fragment must implement FieldsChangedListener, or this cast throws a
        // ClassCastException.
        listener = (FieldsChangedListener) getParentFragment();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(Constants.ITEM_ATTACHMENTS_CHANGES, Parcels.wrap(localChanges));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_item_changes, container, false);
        recyclerGallery = (RecyclerView) view.findViewById(R.id.gallery_recycler);
        // One span laid out horizontally, so the thumbnails form a single scrolling strip.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        // The adapter starts empty on every view creation, so thumbnails are rebuilt from
        // localChanges below, whether or not a saved state came with it.
        adapter = new ImageGridAdapter(null, this);
        recyclerGallery.setAdapter(adapter);
        recyclerGallery.setLayoutManager(layoutManager);
        recyclerGallery.setMinimumHeight((int) getResources().getDimension(R.dimen.gallery_min_height));
        // setCommentOnly is used instead of setComment, so rebuilding only redraws the comment and
        // does not write to localChanges or the listener.
        if(!localChanges.isEmpty()){
            List<String> files = (List<String>) localChanges.get(Constants.FILES);
            if(!CollectionUtils.isEmpty(files)){
                for(String filePath : files){
                    addFileToAdapter(filePath);
                }
            }
            String comment = (String) localChanges.get(Constants.COMMENT);
            if(StringUtils.hasText(comment)){
                setCommentOnly(comment);
            }
        }
        showHideViewIfNecessary();
        return view;
    }


    @Override
    public void onImageClick(View view, int position) {
        // A null check guards the case where the adapter has no item at this position.
        ThumbView thumbView = adapter.getItem(position);
        if(thumbView != null){
            Intent showFSImageIntent = new Intent(getActivity(), FullScreenImageActivity.class);
            // The single path of the tapped image goes under the FILES key, as a String rather
            // than a list.
            showFSImageIntent.putExtra(Constants.FILES, thumbView.getFilePath());
            startActivity(showFSImageIntent);
        }
    }

    @Override
    public void onRemoveClick(View view, int position) {
        if(localChanges.containsKey(Constants.FILES)){
            List<String> files = (List<String>) localChanges.get(Constants.FILES);
            // Positions in files and in the adapter must line up. addPicture appends to both
            // together, and this removes from both together, and from the parent's list.
            if(files.size() > position) {
                ((ItemViewFragment) getParentFragment()).removePicture(files.remove(position));
                adapter.remove(position);
                adapter.notifyDataSetChanged();
            }
            // Once the last file is gone, the key is dropped here and in the parent, so an empty
            // list never counts as a change.
            if(files.size() == 0){
                localChanges.remove(Constants.FILES);
                listener.removeChange(Constants.FILES);
            }
            showHideViewIfNecessary();
        }
    }

    /**
     * A blank or null comment clears the text, hides the comment block and removes the COMMENT
     * change locally and in the parent. A non-blank comment is only stored locally and shown; the
     * listener is not called on this path.
     */
    public void setComment(String comment) {
        View commentLayout = view.findViewById(R.id.comments_layout);
        TextView commentTextView = (TextView) view.findViewById(R.id.comment_text);
        if(StringUtils.hasText(comment)){
            commentTextView.setText(comment);
            if(commentLayout.getVisibility() == View.GONE)
                commentLayout.setVisibility(View.VISIBLE);
            localChanges.put(Constants.COMMENT, comment);
        }else{
            commentTextView.setText("");
            if(commentLayout.getVisibility() == View.VISIBLE)
                commentLayout.setVisibility(View.GONE);
            localChanges.remove(Constants.COMMENT);
            listener.removeChange(Constants.COMMENT);
        }
        showHideViewIfNecessary();
    }


    /**
     * Creates the FILES list on first use and ignores duplicates. For example, adding "a.jpg"
     * twice leaves one entry and one thumbnail.
     */
    public void addPicture(String filePath) {
        List<String> files;
        if(localChanges.containsKey(Constants.FILES)) {
            files = (List<String>) localChanges.get(Constants.FILES);
        }else {
            files = new ArrayList<>();
            localChanges.put(Constants.FILES, files);
        }
        if(!files.contains(filePath)) {
            files.add(filePath);
            addFileToAdapter(filePath);
        }
        showHideViewIfNecessary();
    }

    private void showHideViewIfNecessary(){
        // Example: with only COMMENT set, size() is 1 and the view is shown; after that comment is
        // cleared, size() is 0 and the view is hidden.
        if(localChanges.size() > 0) {
            if (view.getVisibility() != View.VISIBLE)
                view.setVisibility(View.VISIBLE);
        }else{
            if(view.getVisibility() != View.GONE)
                view.setVisibility(View.GONE);
        }
    }

    /**
     * Display only: unlike setComment, it leaves localChanges and the listener untouched.
     */
    private void setCommentOnly(String comment){
        View commentLayout = view.findViewById(R.id.comments_layout);
        TextView commentTextView = (TextView) view.findViewById(R.id.comment_text);
        commentTextView.setText(comment);

        if(commentLayout.getVisibility() != View.VISIBLE)
            commentLayout.setVisibility(View.VISIBLE);
    }

    private void addFileToAdapter(String filePath){
        // The thumbnail is square, with each side set by the thumb_size dimension in pixels. The
        // full image is decoded on the calling thread before it is scaled down.
        int THUMBNAIL_SIZE = (int) getResources().getDimension(R.dimen.thumb_size);
        Bitmap imageBitmap = BitmapFactory.decodeFile(filePath);
        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(imageBitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        // The attachments block is only ever made visible here; nothing in this class hides it
        // again.
        View pictureLayout = view.findViewById(R.id.attachments_layout);
        if(pictureLayout.getVisibility() != View.VISIBLE)
            pictureLayout.setVisibility(View.VISIBLE);
        adapter.add(new ThumbView(filePath, ThumbImage));
        adapter.notifyDataSetChanged();
    }
}
