package mobile.smrtprojects.com.activities.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.SmrtApplication;
import mobile.smrtprojects.com.domain.model.view.DropDown;
import mobile.smrtprojects.com.domain.model.view.ElementView;
import mobile.smrtprojects.com.domain.model.view.TitleView;
import mobile.smrtprojects.com.listeners.DropDownClickListener;
import mobile.smrtprojects.com.listeners.FieldsChangedListener;
import mobile.smrtprojects.com.listeners.OptionSelectedListener;
import mobile.smrtprojects.com.presenters.ItemProgressPresenter;
import mobile.smrtprojects.com.presenters.impl.ItemProgressPresenterImpl;
import mobile.smrtprojects.com.presenters.interfaces.ItemProgressView;
import mobile.smrtprojects.com.util.Constants;

import org.parceler.Parcels;

/**
 * Display the progress related info like status, condition and location
 */
public class ItemProgressFragment extends Fragment implements ItemProgressView, DropDownClickListener, OptionSelectedListener, View.OnClickListener {

    private static final String LAST_SEEN = "lastSeen";
    private static final String DESCRIPTION = "description";

    /**
     * Map of {@link mobile.smrtprojects.com.domain.model.view.DropDown} acting as a dictionary between the view and the field being represented
     */
    private Map<DropDown, String> dropDownMap;

    private DropDown sublocationDropDown;

    private boolean isMultipleSelection;

    /**
     * The item being displayed in the fragment
     */
    private Map<String, Object> itemMobile;
    private FieldsChangedListener listener;

    /**
     * Map of local changes to all the fields displayed in this fragment
     */
    private Map<String, Object> localChanges;

    ItemProgressPresenter itemProgressPresenter;
    private View view;

    /**
     * The fields are set directly rather than through arguments, so after recreation they come
     * back only through onSaveInstanceState and onCreate. With exactly one item, its map is kept;
     * with more than one, itemMobile stays null and every field starts empty.
     */
    public static ItemProgressFragment newInstance(List<Map<String, Object>> itemList) {
        ItemProgressFragment progressFragment = new ItemProgressFragment();
        if (itemList.size() == 1) {
            progressFragment.itemMobile = itemList.get(0);
        }
        progressFragment.isMultipleSelection = itemList.size() > 1;
        return progressFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            itemMobile = Parcels.unwrap(savedInstanceState.getParcelable(Constants.ITEM_PARCEL));
            // After recreation, a null item is taken to mean multiple selection, so an empty list
            // passed to newInstance is restored as a multiple selection.
            isMultipleSelection = itemMobile == null;
            localChanges = Parcels.unwrap(savedInstanceState.getParcelable(Constants.ITEM_PROGRESS_CHANGES));
        } else {
            localChanges = new HashMap<>();
        }
        // Room for the three DropDown fields: status, location and sublocation.
        dropDownMap = new HashMap<>(3);
        // The parent fragment must implement FieldsChangedListener, or this cast throws a
        // ClassCastException.
        listener = (FieldsChangedListener) getParentFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // For a multiple selection this wraps a null item, which onCreate reads back as the
        // multiple-selection flag.
        outState.putParcelable(Constants.ITEM_PARCEL, Parcels.wrap(itemMobile));
        outState.putParcelable(Constants.ITEM_PROGRESS_CHANGES, Parcels.wrap(localChanges));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be assigned before the prepare methods run, because they look up their
        // layouts through it.
        view = inflater.inflate(R.layout.fragment_item_progress, container, false);
        itemProgressPresenter = new ItemProgressPresenterImpl();

        SmrtApplication application = (SmrtApplication) getActivity().getApplication();
        // get the main layout
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.progress_layout);

        // Location and last seen are shown only when the mobile config enables location; the
        // condition section is always added.
        if (application.getMobileConfig().isLocation()) {
            prepareLocationLayout();
            prepareLastSeenLayout(layout);
        }

        if (application.getMobileConfig().isStatus()) {
            prepareStatusLayout();
        }

        prepareConditionLayout(layout);

        return view;
    }

    /**
     * Prepares the layout for the item condition
     */
    private void prepareConditionLayout(LinearLayout layout) {

        TitleView titleView = new TitleView(getActivity());
        titleView.setText(getString(R.string.condition));

        layout.addView(titleView);

        RelativeLayout conditionLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams conditionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        conditionLayout.setLayoutParams(conditionLayoutParams);

        layout.addView(conditionLayout);

        // prepare text view for "Damaged"
        TextView itemDamagedTextView = createConditionTextView();

        conditionLayout.addView(itemDamagedTextView);

        // prepare checkbox with registered listener
        CheckBox isDamagedCheckBox = createIsDamagedCheckBox();

        conditionLayout.addView(isDamagedCheckBox);

        // override the onClick on the parent layout so that anywhere user clicks invokes the click on the checkbox
        conditionLayout.setOnClickListener(this);

        // The listener is attached only after the initial checked state is set, so restoring the
        // state does not report a change to the parent.
        isDamagedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // if we have a single selected item and the value is the same as the one in db and if the checkbox is
                // in sync with the db
                if (!isMultipleSelection && getIsItemDamage(itemMobile) == isChecked) {
                    // remove the change that we already have
                    listener.removeChange(Constants.IS_DAMAGED);
                    localChanges.remove(Constants.IS_DAMAGED);
                } else {
                    // add the change to local changes
                    listener.changedValue(Constants.IS_DAMAGED, Boolean.toString(isChecked));
                    // The damaged flag is kept locally as a Boolean, because
                    // getCurrentItemDamagedStatus casts it back to boolean; the parent receives it
                    // as the string "true" or "false".
                    localChanges.put(Constants.IS_DAMAGED, isChecked);
                }
            }
        });
    }

    /**
     * Prepare the layout for the last scanned time of an item
     */
    private void prepareLastSeenLayout(LinearLayout layout) {

        if (itemMobile != null) {
            TitleView titleView = new TitleView(getActivity());
            titleView.setText(getString(R.string.last_seen));

            layout.addView(titleView);

            TextView lastSeenText = createLastSeenTextView();

            layout.addView(lastSeenText);
        }
    }

    /**
     * Prepare the status related layout
     */
    private void prepareStatusLayout() {

        LinearLayout statusLayout = (LinearLayout) view.findViewById(R.id.status_layout);

        statusLayout.setVisibility(View.VISIBLE);
        TitleView titleView = new TitleView(getActivity());
        titleView.setText(getString(R.string.status));

        statusLayout.addView(titleView);

        // prepare DropDown for item status
        DropDown statusDropDown = new DropDown<>((AppCompatActivity) getActivity(),
                Constants.STATUS, getCurrentFieldValue(Constants.STATUS), false);
        statusDropDown.setData(itemProgressPresenter.getStatusList(getActivity()));
        statusDropDown.setOptionSelectedListener(this);
        dropDownMap.put(statusDropDown, Constants.STATUS);

        statusLayout.addView(statusDropDown);
    }

    /**
     * Prepare the location related layout
     */
    private void prepareLocationLayout() {
        LinearLayout locationLayout = (LinearLayout) view.findViewById(R.id.location_layout);

        locationLayout.setVisibility(View.VISIBLE);

        TitleView titleView = new TitleView(getActivity());
        titleView.setText(getString(R.string.location));

        locationLayout.addView(titleView);

        // get current value of location from local cache or the item or empty value
        String locationValue = getCurrentFieldValue(Constants.LOCATION);

        // prepare DropDown for item location
        DropDown locationDropDown = new DropDown<>((AppCompatActivity) getActivity(),
                Constants.LOCATION, locationValue, false);
        locationDropDown.setData(itemProgressPresenter.getLocationList(getActivity()));
        locationDropDown.setOptionSelectedListener(this);
        dropDownMap.put(locationDropDown, Constants.LOCATION);

        locationLayout.addView(locationDropDown);

        // prepare DropDown for item sublocation
        DropDown sublocationDropDown = new DropDown<>((AppCompatActivity) getActivity(),
                Constants.SUBLOCATION, getCurrentSublocationValue(), false);

        dropDownMap.put(sublocationDropDown, Constants.SUBLOCATION);
        sublocationDropDown.setOptionSelectedListener(this);

        // The initial sublocation list is looked up by the location's display text, while later
        // reloads use the selected key.
        List<ElementView<Long, String>> sublocationList = itemProgressPresenter.getSublocationList(getActivity(), locationValue);
        sublocationDropDown.setData(sublocationList);

        locationLayout.addView(sublocationDropDown);

        this.sublocationDropDown = sublocationDropDown;
    }

    /**
     * Creates a checkbox for the isdamaged field
     */
    @NonNull
    private CheckBox createIsDamagedCheckBox() {

        CheckBox isDamagedCheckBox = new CheckBox(getActivity());
        // This tag is how onClick finds the checkbox when the surrounding layout is clicked.
        isDamagedCheckBox.setTag("checkbox");

        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        // set the checked state based on the item being edited and the existence of local changes
        isDamagedCheckBox.setChecked(getCurrentItemDamagedStatus());

        isDamagedCheckBox.setLayoutParams(checkBoxParams);
        return isDamagedCheckBox;
    }

    /**
     * Creates a text view for the isdamaged field
     */
    @NonNull
    private TextView createConditionTextView() {
        TextView itemDamagedTextView = new TextView(getActivity());
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        itemDamagedTextView.setTextColor(getResources().getColor(R.color.textColorPrimary));
        itemDamagedTextView.setLayoutParams(textViewParams);
        itemDamagedTextView.setTextAppearance(getActivity(), R.style.TextAppearance_AppCompat_Medium);
        itemDamagedTextView.setText(getString(R.string.itemDamaged));
        return itemDamagedTextView;
    }

    /**
     * Creates a text view for the last seen time of the item
     */
    @NonNull
    private TextView createLastSeenTextView() {
        TextView lastSeenText = new TextView(getActivity());
        LinearLayout.LayoutParams lastSeenParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lastSeenText.setTextColor(getResources().getColor(R.color.textColorPrimary));
        lastSeenText.setLayoutParams(lastSeenParams);
        lastSeenText.setText(getItemLastSeen(itemMobile));
        lastSeenText.setTextAppearance(getActivity(), R.style.TextAppearance_AppCompat_Medium);
        return lastSeenText;
    }

    /**
     * Gets the damage status from the local changes, or from the "damaged" key of the item
     *
     * @return the damaged status
     */
    private boolean getCurrentItemDamagedStatus() {
        // Local changes take priority; a multiple selection with no change shows unchecked.
        return localChanges.containsKey(Constants.IS_DAMAGED) ? (boolean) localChanges.get(Constants.IS_DAMAGED) :
                isMultipleSelection ? false : getIsItemDamage(itemMobile);
    }

    /**
     * Get the current value of the given item field
     */
    private String getCurrentFieldValue(String field) {

        // A multiple selection with no local change shows an empty value instead of any single
        // item's value.
        return localChanges.containsKey(field) ? (String) localChanges.get(field) :
                isMultipleSelection ? "" : getItemValueFromMap(field, itemMobile);
    }

    /**
     * Gets the current sublocation field value
     */
    private String getCurrentSublocationValue() {
        // Once the location has a local change and no sublocation has been picked since, the
        // stored sublocation belongs to the old location, so it is shown as empty.
        return localChanges.containsKey(Constants.LOCATION) && !localChanges.containsKey(Constants.SUBLOCATION) ?
                "" : getCurrentFieldValue(Constants.SUBLOCATION);
    }

    /**
     * Returns the formatted date and time of the last time the item was scanned
     */
    private String getItemLastSeen(Map<String, Object> itemMobile) {

        // prepareLastSeenLayout only calls this with a non-null item. The stored value is read as
        // epoch milliseconds; a value that fails to parse is logged and shown as an empty string.
        if (!isMultipleSelection && itemMobile.get(LAST_SEEN) != null) {
            try {
                long time = Long.parseLong(itemMobile.get(LAST_SEEN).toString());
                java.text.DateFormat sdf = DateFormat.getDateFormat(getActivity());
                // getDateTimeInstance is static, so the formatter from getDateFormat is used only
                // as the call target.
                return sdf.getDateTimeInstance().format(new Date(time));
            } catch (Exception ex) {
                Log.e(getClass().getName(), "Error parsing date", ex);
            }
        }
        return "";
    }

    /**
     * Converts the string repreesntation of the damage to boolean
     *
     * @param itemMap The item map to check the status for damaged
     * @return Damage status
     */
    private boolean getIsItemDamage(Map<String, Object> itemMap) {
        boolean value = false;
        try {
            // A null map, a missing key, or a null value throws here and is treated as not
            // damaged; any string other than "true" (case ignored) also gives false.
            value = Boolean.parseBoolean(itemMap.get(Constants.IS_DAMAGED).toString());
        } catch (Exception ex) {
        }

        return value;
    }

    /**
     * Get a value from the item's field value map to capture the previous state
     *
     * @param field   The field to check
     * @param itemMap The item map to check the locaiton for
     * @return The value of the mapping with the field
     */
    private String getItemValueFromMap(String field, Map<String, Object> itemMap) {
        // The result is empty when there is no item or the field has no description, and null when
        // the item lacks the field entirely.
        String value = null;

        if (itemMap != null) {
            Map<String, Object> fieldMap = (Map<String, Object>) itemMap.get(field);
            if (fieldMap != null) {
                value = fieldMap.get(DESCRIPTION) != null ? fieldMap.get(DESCRIPTION).toString() : "";
            }
        } else {
            value = "";
        }

        return value;
    }

    @Override
    public void beforeBuildDialog(DropDown sender) {

    }

    @Override
    public void afterValueSelected(DropDown sender, Object key, Object valueToDisplay) {

        String field = dropDownMap.get(sender);

        if (field != null) {

            // if the selection is the same as the db then remove the change if any.
            if (!isMultipleSelection && valueToDisplay.equals(getItemValueFromMap(field, itemMobile))) {
                // remove the change from the cache so that it isn't sent to update
                removeLocalChange(field);
            } else {
                // add the changed value to local changes
                addLocalChange(field, key.toString(), valueToDisplay.toString());
            }

            // if location changed then reload sublocation data
            if (Constants.LOCATION.equals(field)) {
                // The old list and any sublocation change are cleared before reloading, so a
                // sublocation from the previous location is never sent with the new one.
                sublocationDropDown.setData(null);
                removeLocalChange(Constants.SUBLOCATION);
                // get the data for sublocation
                List<ElementView<Long, String>> sublocationList = itemProgressPresenter.getSublocationList(getActivity(), (long) key);
                sublocationDropDown.setData(sublocationList);

            }
        }
    }

    @Override
    public void afterMultipleValueSelected(DropDown sender, Map objects) {

    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox;
        if (v instanceof CheckBox) {
            checkBox = (CheckBox) v;
        } else {
            // Clicks on the condition row are passed to the checkbox by flipping its state, which
            // fires the checked-change listener.
            checkBox = (CheckBox) v.findViewWithTag("checkbox");
        }
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Adds this field change to the local changes cache and lets the parent know about the field change
     */
    private void addLocalChange(String field, String key, String value) {
        // add the changed value to local changes
        listener.changedValue(field, key);
        // The cache keeps the display text rather than the key, because getCurrentFieldValue feeds
        // it straight back into the DropDown as the shown value, while the parent gets the key.
        localChanges.put(field, value);
    }

    /**
     * Removes this field change from the local changes cache and lets the parent know about the field change
     */
    private void removeLocalChange(String field) {
        // The parent is told only when a change was actually cached, so repeated removals do not
        // send extra notifications.
        if (localChanges.containsKey(field)) {
            // remove the change from the cache so that it isn't sent to update
            localChanges.remove(field);
            listener.removeChange(field);
        }
    }

}
