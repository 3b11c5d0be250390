/*
 * Shows the attachments of one item as a vertical list, each a line with its source and optional
 * date followed by its image. The item list arrives through newInstance and is parcelled into the
 * saved state, so it survives a recreate. onCreateView reads the attachments of the only item and
 * restarts the shared ImageLoader. Each image is then fetched from the download address under the
 * configured server URL.
 */
package mobile.smrtprojects.com.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.URLS;
import mobile.smrtprojects.com.util.WSUtil;
import mobile.smrtprojects.com.util.helpers.ConnectionHelper;

import org.parceler.Parcels;
import org.springframework.util.CollectionUtils;

/**
 * Second page of the item view: the attachments stored for a single item, each with its source,
 * its date and its image, downloaded from the server with the user's credentials.
 */
public class ItemAttachmentsFragment extends Fragment {

    /**
     * Set by newInstance or restored in onCreate; onCreateView only uses it when it holds exactly
     * one item.
     */
    private List<Map<String, Object>> itemList;

    public static ItemAttachmentsFragment newInstance(List<Map<String, Object>> itemList) {
        ItemAttachmentsFragment fragment = new ItemAttachmentsFragment();
        // Stored in the field, not in the fragment arguments, so onSaveInstanceState is what keeps
        // it across a recreate.
        fragment.itemList = itemList;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The list newInstance set is gone after a recreate.
            itemList = Parcels.unwrap(savedInstanceState.getParcelable(Constants.ITEMS_PARCEL));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(Constants.ITEMS_PARCEL, Parcels.wrap(List.class, itemList));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_attachments, container, false);
        LinearLayout attachmentsList = (LinearLayout) view.findViewById(R.id.attachments_list);

        List<Map<String, Object>> attachments = null;
        // A null list, an empty one or one with several items leaves attachments null, so the page
        // stays empty.
        if (itemList != null && itemList.size() == 1) {
            attachments = (List<Map<String, Object>>) itemList.get(0).get(Constants.ATTACHMENTS);
        }
        // Also skips the loader setup when the item has an empty or missing attachment list.
        if (!CollectionUtils.isEmpty(attachments)) {
            // Set up again each time, so the downloader sends the credentials of the current user
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The shared loader is destroyed before initImageLoader sets it up again.
            if (imageLoader.isInited()) {
                imageLoader.destroy();
            }
            WSUtil.initImageLoader(getActivity());
            String baseURL = ConnectionHelper.getConnectionSettings(getActivity()).getURL();

            for (Map<String, Object> attachment : attachments) {
                TextView description = new TextView(getActivity());
                Object happened = attachment.get(Constants.ATTACHMENT_HAPPENED);
                // The happened value is read as milliseconds since the epoch and formatted in the
                // device's locale; without it only the source shows. A value that does not parse
                // as a long throws NumberFormatException.
                description.setText(attachment.get(Constants.ATTACHMENT_SOURCE) + (happened == null ? ""
                        : " " + DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(happened.toString())))));
                attachmentsList.addView(description);

                ImageView image = new ImageView(getActivity());
                image.setAdjustViewBounds(true);
                // The view is added before the download starts; the loader fills it in when the
                // image arrives.
                attachmentsList.addView(image);
                // The attachment's file path is appended to the download path, and URLS.build
                // joins that to the base URL.
                imageLoader.displayImage(URLS.build(baseURL, URLS.DOWNLOAD + attachment.get(Constants.ATTACHMENT_FILEPATH)), image);
            }
        }
        return view;
    }
}
