/*
 * Callback with separate image and remove actions, each given a View and position.
 */
package mobile.smrtprojects.com.listeners;

import android.view.View;

public interface ThumbnailClickListener {

    void onImageClick(View view, int position);

    void onRemoveClick(View view, int position);
}
