package mobile.smrtprojects.com.domain.model.view;

import android.content.Context;
import android.widget.ListView;

/**
 * A ListView that takes the full height of its rows, for lists inside a scrolling dialog.
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeight);
    }
}
