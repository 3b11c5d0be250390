/*
 * A compound view that inflates title_layout and shows text in its R.id.title TextView. The text
 * comes from the titleText XML attribute when the view is inflated from a layout, or from the
 * setters later. Every accessor looks the TextView up again instead of keeping a reference.
 */
package mobile.smrtprojects.com.domain.model.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobile.smrtprojects.com.R;

public class TitleView extends LinearLayout {
    private String text;

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleView(Context context) {
        // Passing null attrs makes init skip attribute reading, so a view built in code starts
        // with the layout's default text.
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.title_layout, this);
        TextView title = (TextView)findViewById(R.id.title);

        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
            final int N = typedArray.getIndexCount();
            // Only the attributes actually set in XML are visited, so titleText is applied only
            // when present.
            for (int i = 0; i < N; i++) {
                final int attr = typedArray.getIndex(i);
                switch (attr) {
                    case R.styleable.TitleView_titleText:
                        text = typedArray.getString(attr);
                        title.setText(text);
                        break;
                }
            }
            // The TypedArray must be recycled after use to return it to the framework's pool.
            typedArray.recycle();
        }
    }

    public void setText(String text) {
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(text);
    }

    /**
     * The int is taken as a string resource id, as TextView.setText(int) expects, not as a number
     * to display.
     */
    public void setText(int intText) {
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(intText);
    }

    public String getText() {
        TextView title = (TextView)findViewById(R.id.title);
        return title.getText().toString();
    }
}
