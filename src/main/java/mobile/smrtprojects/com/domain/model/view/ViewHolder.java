package mobile.smrtprojects.com.domain.model.view;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the views of a list row by id, so they are looked up once per inflated row.
 */
public class ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    public void putViewFromParent(View parent, int id) {
        views.put(id, parent.findViewById(id));
    }

    public View get(int id) {
        return views.get(id);
    }
}
