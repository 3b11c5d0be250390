/*
 * A button-style view that opens a FilterDialog over the element list passed to setData, unless a
 * DropDownClickListener is set, in which case the click is handed to it. The dialog reports back
 * through onFilterDialogSelected, because this view passes itself as the dialog's
 * FilterAdapterListener. That method puts the chosen value or values on the button and forwards
 * them to the OptionSelectedListener.
 */
package mobile.smrtprojects.com.domain.model.view;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.activities.fragments.subfragments.FilterDialog;
import mobile.smrtprojects.com.listeners.DropDownClickListener;
import mobile.smrtprojects.com.listeners.FilterAdapterListener;
import mobile.smrtprojects.com.listeners.OptionSelectedListener;

public class DropDown<K,V> extends LinearLayout implements FilterAdapterListener {
    private final String buttonText;
    private DropDownClickListener clickListener;
    private List<ElementView<K,V>> data;
    private OptionSelectedListener<K,V> optionSelectedListener;
    private String fieldName;

    private Button button;

    public DropDown(AppCompatActivity context, String fieldName, String buttonText, boolean isDescending) {
        super(context);
        this.fieldName = fieldName;
        inflate(context, R.layout.drondron_layout, this);
        button = (Button) findViewById(R.id.button);
        button.setText(buttonText);
        this.buttonText = buttonText;
        // isDescending and context are captured from the constructor, so every dialog opened from
        // this click uses them, and it uses whatever list setData stored last.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a click listener is set, no dialog is built here; the listener gets this
                // view and can call buildDialog itself with values of its choosing.
                if(clickListener != null) {
                    clickListener.beforeBuildDialog(DropDown.this);
                }
                else {
                    buildDialog(context, data, isDescending);
                }
            }
        });
    }

    public void buildDialog(AppCompatActivity context, List<ElementView<K,V>> values, boolean isDescending) {
        FilterDialog<K,V> filterDialog = new FilterDialog<K,V>();
        filterDialog.show(context, values, false, this, isDescending);
    }

    /**
     * A null list blanks the button text and disables the button, so it can't be clicked until
     * non-null data arrives.
     */
    public void setData(List<ElementView<K,V>> data) {
        this.data = data;
        if(this.data == null) {
            button.setText("");
            button = (Button) this.findViewById(R.id.button);
            button.setEnabled(false);
        }
        else {
            button.setEnabled(true);
        }
    }

    public void setOptionSelectedListener(OptionSelectedListener<K,V> optionSelectedListener) {
        this.optionSelectedListener = optionSelectedListener;
    }

    public void setClickListener(DropDownClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onFilterDialogSelected(FilterDialog sender, List<ElementView> selected) {
        // Nothing happens without an OptionSelectedListener, and not even the button text changes.
        if(optionSelectedListener != null && selected != null) {
            // Exactly one element goes to afterValueSelected as a key and value pair, and every
            // other size goes to afterMultipleValueSelected as a map.
            if(selected.size() == 1) {
                button.setText(selected.get(0).getValue().toString());
                optionSelectedListener.afterValueSelected(this, (K)selected.get(0).getKey(), (V)selected.get(0).getValue());
            }
            else {
                int size = selected.size();
                // LinkedHashMap keeps the dialog's selection order; a repeated key keeps its first
                // position but takes the later value.
                Map<K,V> res = new LinkedHashMap<K,V>(size);
                StringBuilder text = new StringBuilder("");
                for(ElementView<K,V> elementView: selected) {
                    res.put(elementView.getKey(), elementView.getValue());
                    if(text.length() > 0) {
                        text.append(", ");
                    }
                    text.append(elementView.getValue().toString());
                }
                button.setText(text);
                optionSelectedListener.afterMultipleValueSelected(this, res);
            }
        }
    }
}
