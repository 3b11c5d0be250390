/*
 * Lists the applied filter values, grouped under their filter titles, and hands the ones still
 * chosen to a RemoveFilterAdapterListener when OK is pressed. show stores the applied filters, the
 * filter configuration and the listener, then adds the fragment. onCreateDialog builds one title
 * and one SimpleAdapter-backed list per filter key and keeps the adapters in adapterMap. The
 * button callbacks and prepareFilters later read those adapters: Clear resets them, and OK
 * collects their selections into a map for the listener.
 */
package mobile.smrtprojects.com.activities.fragments.subfragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.adapters.SimpleAdapter;
import mobile.smrtprojects.com.domain.model.view.Filter;
import mobile.smrtprojects.com.domain.model.view.NonScrollListView;
import mobile.smrtprojects.com.domain.model.view.TitleView;
import mobile.smrtprojects.com.listeners.RemoveFilterAdapterListener;

import org.springframework.util.CollectionUtils;

public class RemoveFilterDialog extends DialogFragment implements View.OnClickListener {

    private static final String CONFIG_MAP = "configMap";
    private static final String FILTERS = "filters";

    /**
     * Filter key to its list of applied values. Each key also needs an entry in configFilterMap,
     * because its title is fetched from there without a null check.
     */
    private Map<String, List<String>> filters;
    private Map<String, Filter> configFilterMap;
    private RemoveFilterAdapterListener listener;
    /**
     * Filter key to the adapter showing its values. It is filled in onCreateDialog and read by the
     * button callbacks and prepareFilters.
     */
    private Map<String, SimpleAdapter> adapterMap;
    private boolean mustDismiss;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.remove_filter_dialog, null);
        Dialog dialog;
        // Saved state yields a bare dialog, since the maps from show are held only in fields.
        if (savedInstanceState != null) {
            mustDismiss = true;
            dialog = new MaterialDialog.Builder(getActivity()).build();
        } else {
            mustDismiss = false;
            LinearLayout layout = (LinearLayout) customView.findViewById(R.id.remove_filter_layout);
            // Spring's CollectionUtils.isEmpty treats a null map and an empty map alike, so with
            // no applied filters no title or list rows are added.
            if (!CollectionUtils.isEmpty(filters)) {
                adapterMap = new HashMap<>(filters.size());
                for (String key : filters.keySet()) {
                    String title = configFilterMap.get(key).getTitle();
                    TitleView titleView = new TitleView(getActivity());
                    titleView.setText(title);
                    layout.addView(titleView);
                    List<String> values = filters.get(key);
                    NonScrollListView listView = new NonScrollListView(getActivity());
                    // Each list starts with setAll(true), and this dialog is the click listener
                    // passed in, whose onClick does nothing.
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), values, true, this);
                    adapter.setAll(true);
                    listView.setAdapter(adapter);
                    layout.addView(listView);
                    adapterMap.put(key, adapter);
                }
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .backgroundColorRes(R.color.windowBackground)
                    .title(R.string.remove_filter)
                    .customView(customView, false)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .neutralText(R.string.clear)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            // Clear calls setAll(false) on every list but leaves the dialog open.
                            // Nothing is reported until OK.
                            if (!CollectionUtils.isEmpty(adapterMap)) {
                                for (String key : adapterMap.keySet()) {
                                    adapterMap.get(key).setAll(false);
                                }
                            }
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            if (listener != null) {
                                // The listener receives the map from prepareFilters, which can be
                                // null.
                                listener.onAfterAllFiltered(prepareFilters());
                            }
                            dialog.dismiss();
                        }
                    })
                    .autoDismiss(false);
            dialog = builder.build();
        }
        return dialog;
    }

    /**
     * Builds a map from filter key to selected values by asking each adapter for its selection.
     * Keys whose adapter has nothing selected are left out. The result is null, not empty, when
     * adapterMap is null or empty. For example, keys colour and size with selections only under
     * size give a one-entry map.
     */
    private Map prepareFilters() {
        Map filters = null;
        if (!CollectionUtils.isEmpty(adapterMap)) {
            filters = new HashMap(adapterMap.size());
            for (String filterName : adapterMap.keySet()) {
                SimpleAdapter adapter = adapterMap.get(filterName);
                if (adapter.getSelected() != null && adapter.getSelected().size() > 0) {
                    filters.put(filterName, adapter.getSelected());
                }
            }
        }
        return filters;
    }

    /**
     * Always adds a new fragment under the tag REMOVE_FILTER. The arguments are stored first
     * because onCreateDialog reads them.
     */
    public void show(AppCompatActivity context, Map<String, Filter> configFilterMap, Map filters, RemoveFilterAdapterListener listener) {
        this.configFilterMap = configFilterMap;
        this.filters = filters;
        this.listener = listener;
        show(context.getSupportFragmentManager(), "REMOVE_FILTER");
    }

    @Override
    public void onClick(View v) {
        // do nothing
    }

}
