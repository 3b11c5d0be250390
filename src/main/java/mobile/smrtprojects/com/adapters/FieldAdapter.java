/*
 * Feeds a list of Field objects to an AdapterView, showing each field's title in a row inflated
 * from md_listitem_singlechoice. getView inflates a row once and caches its title TextView in a
 * ViewHolder stored as the row's tag. A reused row gets its holder back from the tag instead of
 * searching the views again. getCount and getItem read the same list that was given to the
 * superclass.
 */
package mobile.smrtprojects.com.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.domain.model.view.Field;
import mobile.smrtprojects.com.domain.model.view.ViewHolder;

public class FieldAdapter extends ArrayAdapter<Field> {

    /**
     * The list given to the constructor; size and item lookups go through it directly.
     */
    private final List<Field> elements;

    public FieldAdapter(Context context, List<Field> elements) {
        super(context, R.layout.md_listitem_singlechoice, elements);
        this.elements = elements;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.md_listitem_singlechoice, null);
            viewHolder.putViewFromParent(convertView, R.id.title);

            convertView.setTag(viewHolder);
        } else {
            // A reused row was created by this method, so its tag holds the ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TextView textView = (TextView) viewHolder.get(R.id.title);
        textView.setText(getItem(position).getTitle());
        return convertView;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Field getItem(int position) {
        return elements.get(position);
    }
}
