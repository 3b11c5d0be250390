/*
 * Shows a searchable list of ElementView entries in a Material dialog and reports the chosen ones
 * to a FilterAdapterListener. A caller first calls show, which stores the values, selection mode,
 * sort direction and listener in fields. onCreateDialog then builds a FilterableRecylcerAdapter
 * from those fields, wires the text box to its setFilter, and wires the buttons to its selection.
 * In single-choice mode a row click reports at once and closes the dialog. In multiple-choice mode
 * the OK button reports and Clear resets. A dialog recreated from saved state is replaced by an
 * empty one, which onActivityCreated dismisses.
 */
package mobile.smrtprojects.com.activities.fragments.subfragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.adapters.FilterableRecylcerAdapter;
import mobile.smrtprojects.com.domain.model.view.ElementView;
import mobile.smrtprojects.com.listeners.FilterAdapterListener;
import mobile.smrtprojects.com.listeners.OnItemClickListener;

public class FilterDialog<K, V> extends DialogFragment implements OnItemClickListener {

    /**
     * Fields filled by show. They live only in this instance, so a fragment rebuilt by the
     * framework has none of them.
     */
    private List<ElementView<K, V>> values;
    private boolean isMultipleChoice;
    private FilterAdapterListener listener;
    /**
     * Set in onCreateDialog and read in onActivityCreated, which runs after it, to close the
     * placeholder dialog.
     */
    private boolean mustDismiss;
    private FilterableRecylcerAdapter recyclerAdapter;
    private RecyclerView recyclerView;
    private EditText filterEditText;
    private boolean isDescending;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.filter_dialog, null);
        Dialog dialog;
        // Saved state means the framework rebuilt this fragment, so the values and listener from
        // show are absent. An empty dialog is built instead and marked for dismissal.
        if (savedInstanceState != null) {
            mustDismiss = true;
            dialog = new MaterialDialog.Builder(getActivity()).build();
        } else {
            mustDismiss = false;
            filterEditText = (EditText) customView.findViewById(R.id.filter_text);
            filterEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //do nothing
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke refilters with the whole current text, not just the changed
                    // part.
                    recyclerAdapter.setFilter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    //do nothing
                }
            });

            recyclerView = (RecyclerView) customView.findViewById(R.id.dialog_recycler);
            // The adapter takes isMultipleChoice and isDescending here, so show must have set them
            // before the dialog is created.
            recyclerAdapter = new FilterableRecylcerAdapter(this, isMultipleChoice, isDescending);
            recyclerView.setAdapter(recyclerAdapter);
            // Null values give an empty list rather than an error.
            if (values != null) {
                recyclerAdapter.addData(values);
            } else {
                recyclerAdapter.clearData();
            }
            recyclerAdapter.notifyDataSetChanged();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.backgroundColorRes(R.color.windowBackground);
            builder.customView(customView, false);
            // OK and Clear appear only in multiple-choice mode. In single-choice mode a row click
            // itself selects and closes.
            if (isMultipleChoice) {
                builder.positiveText(R.string.ok);
                builder.neutralText(R.string.clear);
            }
            builder.negativeText(R.string.cancel);
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNeutral(MaterialDialog dialog) {
                    // Clear drops the selection and shows every element again. Emptying the text
                    // box afterwards also passes an empty query to setFilter when the text
                    // actually changes.
                    recyclerAdapter.flushFilter();
                    if (filterEditText != null) {
                        filterEditText.setText("");
                    }
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    if (listener != null) {
                        listener.onFilterDialogSelected(FilterDialog.this, recyclerAdapter.getSelected());
                    }
                    dialog.dismiss();
                }
            });
            // With auto-dismiss off, the buttons do not close the dialog themselves, which lets
            // Clear leave it open. Cancel and OK therefore call dismiss explicitly.
            builder.autoDismiss(false);
            dialog = builder.build();
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mustDismiss) {
            dismiss();
        }
    }

    public void show(AppCompatActivity context, List<ElementView<K, V>> values, boolean isMultipleSelect, FilterAdapterListener listener, boolean isDescending) {
        this.values = values;
        this.isMultipleChoice = isMultipleSelect;
        this.listener = listener;
        this.isDescending = isDescending;
        // Reusing this instance reopens its existing dialog. The new arguments are stored, but the
        // adapter built earlier keeps its old data.
        if (getDialog() != null) {
            getDialog().show();
        } else {
            show(context.getSupportFragmentManager(), "FILTER");
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The click position indexes the filtered list, which is what toggleSelected works on.
        recyclerAdapter.toggleSelected(position);
        // Single choice reports the toggled element at once and closes. Multiple choice waits for
        // OK.
        if (!isMultipleChoice) {
            if (listener != null) {
                listener.onFilterDialogSelected(FilterDialog.this, recyclerAdapter.getSelected());
            }
            dismiss();
        }
    }

}
