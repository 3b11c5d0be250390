/*
 * A RecyclerView row holder for a choice list that shows a title and either a CheckBox (multiple
 * choice) or a RadioButton (single choice) in the same R.id.control slot. The row layout's
 * selected flag holds the selection, and the control is always set to mirror it. Clicking the row
 * or the control toggles that flag and reports the adapter position to the OnItemClickListener.
 * setSelected lets the binding code set the state directly.
 */
package mobile.smrtprojects.com.domain.model.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.listeners.OnItemClickListener;

public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private CheckBox check;
    private RadioButton radio;
    private View divider;
    private LinearLayout layout;
    private OnItemClickListener listener;
    private TextView title;
    private boolean isMultipleChoice;

    public RecyclerViewHolder(View itemView, OnItemClickListener listener, boolean isMultipleChoice) {
        super(itemView);
        this.listener = listener;
        this.isMultipleChoice = isMultipleChoice;

        layout = (LinearLayout) itemView.findViewById(R.id.layout);
        title = (TextView) itemView.findViewById(R.id.title);
        divider = itemView.findViewById(R.id.divider);

        // The mode is fixed for the holder's life, so only one of check and radio is ever
        // assigned, and the other stays null.
        if(isMultipleChoice) {
            check = (CheckBox) itemView.findViewById(R.id.control);
            check.setChecked(layout.isSelected());
            check.setOnClickListener(this);
        }
        else {
            radio = (RadioButton) itemView.findViewById(R.id.control);
            radio.setChecked(layout.isSelected());
            radio.setOnClickListener(this);
        }
        // The row and the control share this handler, so a tap on either toggles the same state.
        layout.setOnClickListener(this);
    }

    public String getText() {
        return title != null? title.getText().toString(): null;
    }

    public void setText(String text) {
        if(title != null) {
            title.setText(text);
        }
    }

    /**
     * Sets the layout flag and the control together, so a reused holder shows the state of the
     * item bound to it.
     */
    public void setSelected(boolean selected) {
        layout.setSelected(selected);
        if(isMultipleChoice) {
            check.setChecked(selected);
        }
        else {
            radio.setChecked(selected);
        }
    }

    public View getDivider() {
        return divider;
    }

    @Override public void onClick(View v) {
        // This toggles the layout flag, then overwrites whatever state the control gave itself on
        // click, so the control always follows the flag. Tapping a checked radio row therefore
        // unchecks it, and this holder changes only its own row.
        layout.setSelected(!layout.isSelected());
        if(isMultipleChoice) {
            check.setChecked(layout.isSelected());
        }
        else {
            radio.setChecked(layout.isSelected());
        }
        if(listener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the holder is no longer
            // bound.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
