/*
 * Builds an editable form of item properties in which every configured Field becomes a title plus
 * either a drop-down or a free-text editor. Each field starts with the user's pending value if
 * there is one. Otherwise it takes the item's own value when exactly one item is being edited, or
 * an empty string for a multiple selection. Drop-down options are fetched lazily through
 * GetSuggestionTask: a tap calls beforeBuildDialog, which builds the dialog from the cache or
 * starts the request, and onPostExecute fills the cache and builds the dialog when the request
 * returns. Every accepted value goes through notifyFieldChanges, which tells the parent
 * FieldsChangedListener whether the field differs from the item's stored value. Pending values and
 * the cache are saved across recreation.
 */
package mobile.smrtprojects.com.activities.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.SmrtApplication;
import mobile.smrtprojects.com.domain.model.MobileConfig;
import mobile.smrtprojects.com.domain.model.view.DropDown;
import mobile.smrtprojects.com.domain.model.view.ElementView;
import mobile.smrtprojects.com.domain.model.view.Field;
import mobile.smrtprojects.com.domain.model.view.FreeTextEditor;
import mobile.smrtprojects.com.domain.model.view.SimpleElementView;
import mobile.smrtprojects.com.domain.model.view.TitleView;
import mobile.smrtprojects.com.listeners.DropDownClickListener;
import mobile.smrtprojects.com.listeners.FieldsChangedListener;
import mobile.smrtprojects.com.listeners.FreeTextAcceptedListener;
import mobile.smrtprojects.com.listeners.OptionSelectedListener;
import mobile.smrtprojects.com.tasks.GetSuggestionTask;
import mobile.smrtprojects.com.tasks.TaskListener;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.DialogUtil;
import mobile.smrtprojects.com.util.Preferences;
import mobile.smrtprojects.com.util.WSUtil;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;
import mobile.smrtprojects.com.ws.SuggestWS;
import mobile.smrtprojects.com.ws.WSFactory;
import mobile.smrtprojects.com.ws.model.WSResult;

import org.parceler.Parcels;
import org.springframework.util.CollectionUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class ItemDetailsFragment extends Fragment implements TaskListener, OptionSelectedListener<String, String>,
        DropDownClickListener, FreeTextAcceptedListener{

    /**
     * Key of the nested map inside an item map that holds its property values by field name.
     */
    private static final String PROPS = "props";
    private LinearLayout detailsLayout;
    /**
     * Keyed by the component view itself, so a listener's sender can be mapped straight back to
     * its Field.
     */
    private Map<LinearLayout, Field> componentMap;
    private boolean isMultipleSelection;
    private List<Integer> itemIds;
    private Map<String, String> localChanges;
    private FieldsChangedListener listener;
    private MobileConfig mobileConfig;
    /**
     * Suggestion values per field name; only non-empty lists are stored, so an empty answer is
     * fetched again on the next tap.
     */
    private Map<String, List<String>> cache;
    private MaterialDialog waitDialog;
    private Map<String, Object> itemMobile;
    private GetSuggestionTask getSuggestionTask;
    private Map<String, Field> properties;
    private View view;

    public ItemDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * itemMobile is set only when the list holds exactly one item. With two or more items it stays
     * null and isMultipleSelection is true.
     */
    public static ItemDetailsFragment newInstance(Map<String, Field> properties, List<Map<String, Object>> itemList) {
        ItemDetailsFragment fragment = new ItemDetailsFragment();
        if(itemList.size() == 1)
            fragment.itemMobile = itemList.get(0);

        fragment.isMultipleSelection = itemList.size() > 1;
        fragment.properties = properties;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null) {
            itemMobile = Parcels.unwrap(savedInstanceState.getParcelable(Constants.ITEM_PARCEL));
            // On restore, multiple selection is inferred from itemMobile being null, matching how
            // newInstance set them.
            isMultipleSelection = itemMobile == null;
            localChanges = Parcels.unwrap(savedInstanceState.getParcelable(Constants.ITEM_DETAILS_CHANGES));
            cache = Parcels.unwrap(savedInstanceState.getParcelable(Constants.CACHE));
        }else{
            localChanges = new HashMap<>();
            cache = new HashMap<>();
        }
        componentMap = new HashMap<>(3);
        listener = (FieldsChangedListener) getParentFragment();

        mobileConfig = ((SmrtApplication)getActivity().getApplication()).getMobileConfig();
        // This replaces whatever properties newInstance stored with the properties from the
        // application's MobileConfig.
        properties = mobileConfig.getProperties();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(Constants.ITEM_PARCEL, Parcels.wrap(itemMobile));
        outState.putParcelable(Constants.ITEM_DETAILS_CHANGES, Parcels.wrap(localChanges));
        outState.putParcelable(Constants.CACHE, Parcels.wrap(cache));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_item_details, container, false);

        detailsLayout = (LinearLayout) view.findViewById(R.id.details_layout);

        if(!CollectionUtils.isEmpty(properties)) {
            // A fresh map is made on each view creation, so components from an earlier view are
            // not kept as keys.
            componentMap = new HashMap<>(properties.size());
            for (Field field : properties.values()) {
                generateField(field);
            }
        }
        return view;
    }

    /**
     * The component is registered in componentMap even if detailsLayout is null, so listener
     * lookups still work.
     */
    private void generateField(Field field) {
        TitleView title = new TitleView(getActivity());
        title.setText(field.getTitle());
        LinearLayout component;
        if(!field.isFreeText()) {
            component = getDropDown(field);
        }else {
            component = getFreeText(field);
            ((FreeTextEditor)component).setFreeTextAcceptedListener(this);
        }
        componentMap.put(component, field);
        if(detailsLayout != null) {
            detailsLayout.addView(title);
            detailsLayout.addView(component);
        }
    }

    private FreeTextEditor getFreeText(Field field) {
        return new FreeTextEditor(getActivity(), field.getTitle(), getCurrentFieldValue(field.getName()));
    }

    @NonNull
    private DropDown getDropDown(Field field) {
        DropDown component = new DropDown(
                (AppCompatActivity) getActivity(),
                field.getTitle(),
                getCurrentFieldValue(field.getName()),
                field.isDescending());

        component.setClickListener(this);
        component.setOptionSelectedListener(this);
        return component;
    }

    /**
     * Sends the field name and the project id read from preferences to the suggestion service. Any
     * exception thrown while setting this up is caught and dropped, so no request starts and no
     * wait dialog appears.
     */
    private void invokeForSuggestions(String name){

        try {
            Long projectId = PreferencesHelper.readPreferenceLong(getActivity(), Preferences.P_PROJECT_ID, null);
            WSUtil.initWS(getActivity());
            getSuggestionTask = new GetSuggestionTask(WSFactory.getInstance(SuggestWS.class), this);
            getSuggestionTask.execute(name, projectId.toString());
        }catch(Exception e){

        }
    }


    @Override
    public void onCancelled() {

    }

    @Override
    public void onCancelled(WSResult result) {

    }


    /**
     * The body is expected to be a Map.Entry from field name to values. The dialog is built even
     * when the values list is null or empty. The wait dialog is dismissed whatever the result.
     */
    @Override
    public void onPostExecute(WSResult result) {
        if(result.isOk()){
            Map.Entry<String, List<String>> entry = (Map.Entry<String, List<String>>)result.getBody();
            if(entry != null) {
                String fieldName = entry.getKey();
                List<String> values = entry.getValue();
                if(!CollectionUtils.isEmpty(values))
                    cache.put(fieldName, values);
                DropDown dropDown = getDropDownByName(fieldName);
                Field field = properties.get(fieldName);
                dropDown.buildDialog((AppCompatActivity) getActivity(), transformToMap(values), field.isDescending());
            }
        }
        if(waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Each value serves as both the key and the label of an unselected option. A null input
     * returns null instead of an empty list.
     */
    private List<ElementView<String, String>> transformToMap(List<String> values) {
        List<ElementView<String, String>> res = null;
        if(values != null) {
            res = new ArrayList<>(values.size());
            for (String value : values) {
                res.add(new SimpleElementView(value, value, false));
            }
        }

        return res;
    }

    /**
     * Linear scan by field name; returns null when no field has that name or when the field's
     * component is a free-text editor.
     */
    private DropDown getDropDownByName(String value){

        for(Map.Entry<LinearLayout, Field> entry : componentMap.entrySet()){
            if(entry.getValue().getName().equals(value)){
                LinearLayout component = entry.getKey();
                DropDown dropDown = null;
                if(component instanceof DropDown)
                    dropDown = (DropDown)component;
                return dropDown;
            }
        }

        return null;
    }



    /**
     * Shows a wait dialog while the suggestion request runs; onPostExecute dismisses it.
     */
    @Override
    public void onPreExecute() {
        waitDialog = DialogUtil.showProgressDialog(getActivity(),
                R.string.wait,
                R.string.retrieving_possible_values,
                true);
        waitDialog.show();
    }

    @Override
    public void onProgressUpdate(Object[] values) {

    }

    /**
     * On a cache hit the dialog is built right away. On a miss it is built later in onPostExecute,
     * once the request returns.
     */
    @Override
    public void beforeBuildDialog(DropDown sender) {
        String name = componentMap.get(sender).getName();
        if(cache.containsKey(name)){
            Field field = properties.get(name);
            sender.buildDialog((AppCompatActivity) getActivity(),transformToMap(cache.get(name)), field.isDescending());
        }
        else {
            invokeForSuggestions(name);
        }
    }


    @Override
    public void afterValueSelected(DropDown sender, String key, String value) {
        notifyFieldChanges(sender, value);
    }

    /**
     * Returns null when the item has no props map, an empty string when the field has no value in
     * it, and otherwise the value's toString().
     */
    private String getItemValueFromProps(String field, Map<String, Object> itemMap){
        String description = null;
        Map<String, Object> map = (Map<String, Object>) itemMap.get(PROPS);
        if (map != null) {
            if(map.get(field)!=null)
                description = map.get(field).toString();
            else
                description = "";
        }
        return description;
    }

    /**
     * Precedence: pending local change first, then the item's stored value for a single item, then
     * an empty string. Example: with no local change and props {status=Open}, the field "status"
     * starts as "Open".
     */
    private String getCurrentFieldValue(String fieldName){
        return localChanges.containsKey(fieldName) ?
                localChanges.get(fieldName) : !isMultipleSelection ?
                getItemValueFromProps(fieldName, itemMobile) : "";
    }

    @Override
    public void afterMultipleValueSelected(DropDown sender, Map<String, String> selected) {

    }

    @Override
    public void onDialogAccepted(View sender, String value) {
        notifyFieldChanges(sender, value);
    }

    /**
     * The parent is told using field.getKey(), while localChanges is keyed by field.getName().
     * Example: if an item stored "Open" and the user picks "Open" again, the change is removed
     * rather than recorded. With a multiple selection every accepted value counts as a change.
     */
    private void notifyFieldChanges(View sender, String value) {
        Field field = componentMap.get(sender);
        if(field != null) {
            if(!isMultipleSelection && value.equals(getItemValueFromProps(field.getName(), itemMobile))){
                listener.removeChange(field.getKey());
                localChanges.remove(field.getName());
            }else {
                listener.changedValue(field.getKey(), value);
                localChanges.put(field.getName(), value);
            }
        }
    }


}
