/*
 * Callback that receives a View and an integer position.
 */
package mobile.smrtprojects.com.listeners;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
