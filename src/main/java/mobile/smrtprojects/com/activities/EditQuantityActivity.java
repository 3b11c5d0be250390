/*
 * Lets the user edit the quantity of one item, passed in as a parcel, and upload the change as
 * edit events. The text watcher and the plus and minus buttons keep currentValue in step with the
 * field, and displaySaveButtonIfNeeded shows Save only while it differs from originalValue. Saving
 * merges the new events with events stored in the database from earlier failed saves. The
 * background task then either deletes the stored events and finishes with RESULT_OK, or stores the
 * whole list so the next save sends it again.
 */
package mobile.smrtprojects.com.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.domain.model.events.EditEvent;
import mobile.smrtprojects.com.listeners.FieldsChangedListener;
import mobile.smrtprojects.com.services.EventServices;
import mobile.smrtprojects.com.services.impl.EventServicesImpl;
import mobile.smrtprojects.com.tasks.SaveItemChangesTask;
import mobile.smrtprojects.com.tasks.TaskListener;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.DecimalInputFilter;
import mobile.smrtprojects.com.util.DialogUtil;
import mobile.smrtprojects.com.util.WSUtil;
import mobile.smrtprojects.com.util.helpers.CredentialsHelper;
import mobile.smrtprojects.com.ws.SaveItemChangesWS;
import mobile.smrtprojects.com.ws.WSFactory;
import mobile.smrtprojects.com.ws.model.WSResult;

import org.parceler.Parcels;
import org.springframework.util.StringUtils;

public class EditQuantityActivity extends ToolbarActivity implements FieldsChangedListener {

    /**
     * The key in the item map whose value is passed to getEventsForTag.
     */
    private static final String TAG = "tag";
    /**
     * The key of the nested map that holds the item's editable values. It is also the prefix of
     * the changed-field key sent on save.
     */
    private static final String PROPS = "props";
    private EventServices eventServices;
    private Map<String, Object> material;
    private List<EditEvent> eventList;
    private Toolbar toolbar;
    private ActionMenuView actionMenu;
    /**
     * The text now in the field. Comparing it with originalValue decides whether Save is shown and
     * whether leaving the screen asks for confirmation.
     */
    private String currentValue;
    private String originalValue;
    private TextView titleTextView;
    private EditText quantityEditText;
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_quantity);

        initToolbar();
        actionMenu = (ActionMenuView) findViewById(R.id.actionMenu);
        actionMenu.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onOptionsItemSelected(menuItem);
            }
        });

        eventServices = new EventServicesImpl();
        titleTextView = (TextView) findViewById(R.id.title_text);
        quantityEditText = (EditText) findViewById(R.id.quantity_editText);
        // Each typed character goes through DecimalInputFilter(2) before it reaches the field.
        quantityEditText.setFilters(new InputFilter[] { new DecimalInputFilter(2) });

        quantityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A cleared field is refilled with "0.00". The append runs this watcher again with
                // non-empty text, so currentValue ends up as "0.00".
                if (!StringUtils.hasText(s.toString())) {
                    quantityEditText.append("0.00");
                    currentValue = "0.00";
                } else {
                    currentValue = s.toString();
                }
                displaySaveButtonIfNeeded();
            }
        });

        // This must run after the watcher is attached, because the watcher sets currentValue from
        // the text placed in the field.
        retrieveMaterialFromPreviousActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items go into the toolbar's ActionMenuView, not into the menu passed in. Their
        // clicks come back through onOptionsItemSelected by way of the listener set in onCreate.
        getMenuInflater().inflate(R.menu.menu_single_save, actionMenu.getMenu());
        // The Save item exists only from this point, so visibility is set again here for the value
        // loaded in onCreate.
        displaySaveButtonIfNeeded();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_save:
                invokeSave();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes need confirmation. Both ways out report RESULT_CANCELED.
        if (!currentValue.equals(originalValue)) {
            DialogUtil.showAlertDialogOkCancel(this, R.string.wait, R.string.changes_not_saved, new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Subtracts one but never goes below zero. For example, "2.5" becomes 1.5, shown as "1.50".
     * "0.5" and "1" both become "0.00", and text that can't be parsed also gives "0.00".
     */
    public void minusQuantity(View view) {
        String quantityValue = quantityEditText.getText().toString();
        BigDecimal quantity;
        try {
            // The text goes through a double, and setScale below rounds the binary value back to
            // two places.
            quantity = new BigDecimal(Double.parseDouble(quantityValue));
            if (quantity.compareTo(BigDecimal.ONE) > 0){
                quantity = quantity.subtract(BigDecimal.ONE);
            } else {
                quantity = new BigDecimal(0.0d);
            }
        } catch (NumberFormatException e) {
            quantity = new BigDecimal(0.0d);
        }
        changeText(quantity.setScale(2, RoundingMode.HALF_EVEN).toString());
    }

    /**
     * Adds one and shows two decimals, so "2.5" becomes "3.50". Text that can't be parsed resets
     * to "0.00" instead of adding one.
     */
    public void plusQuantity(View view) {
        String quantityValue = quantityEditText.getText().toString();
        BigDecimal quantity;
        try {
            quantity = new BigDecimal(Double.parseDouble(quantityValue));
            quantity = quantity.add(BigDecimal.ONE);
        } catch (NumberFormatException e) {
            quantity = new BigDecimal(0.0d);
        }
        changeText(quantity.setScale(2, RoundingMode.HALF_EVEN).toString());
    }

    @Override
    public void changedValue(String param, String newValue) {
        // Nothing to do here
    }

    @Override
    public void removeChange(String fieldName) {
        // Nothing to do here
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Closes the screen when ITEM_PARCEL is missing. The field shows Double.toString, so "12"
     * appears as "12.0", and a missing or unparsable value shows "0.0". originalValue is that
     * shown text, so opening an item is no change.
     */
    private void retrieveMaterialFromPreviousActivity() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.get(Constants.ITEM_PARCEL) != null) {
            material = Parcels.unwrap((Parcelable) bundle.get(Constants.ITEM_PARCEL));
            String businessId = (String) material.get(Constants.BUSINESS_ID);
            if (StringUtils.hasText(businessId)) {
                titleTextView.setText(businessId);
            }
            Double quantity = 0.0d;
            currentValue = getItemValueFromProps(Constants.QUANTITY, material);
            if (StringUtils.hasText(currentValue)) {
                try {
                    quantity = Double.parseDouble(currentValue);
                } catch (NumberFormatException e) {
                    quantity = 0.0d;
                }
            }
            // setText runs the watcher, which sets currentValue to this shown text. That is why
            // originalValue is assigned afterwards.
            quantityEditText.setText(quantity.toString());
            originalValue = currentValue;
        } else {
            finish();
        }
    }

    /**
     * Builds events for the change under the "props.QUANTITY" key, appends events stored earlier,
     * and uploads them all. If reading the stored events fails, the error is shown and nothing is
     * sent, since a success would delete the stored events unsent.
     */
    private void invokeSave() {
        currentValue = quantityEditText.getText().toString();
        // An empty field is saved as "0.00".
        if (!StringUtils.hasText(currentValue)) { currentValue = "0.00"; }

        WSUtil.initWS(this);
        Map<String, Object> changedMap = new HashMap<>(1);
        // The key has the form "props.QUANTITY", naming the QUANTITY value inside the props map.
        changedMap.put(PROPS + ".QUANTITY", currentValue);
        // The events are kept in a field so that the failure path of the upload can store the same
        // list.
        eventList = eventServices.getEventsForTag((String) material.get(TAG), changedMap, CredentialsHelper.getCredentials(this).getUserName());
        try {
            List<EditEvent> eventsFromDB = eventServices.getEventsFromDB(this);
            // Earlier unsent events go after the new ones, so a single upload sends both.
            eventList.addAll(eventsFromDB);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error retrieving list of old events", e);
            DialogUtil.showNotificationDialog(this, getString(R.string.error), e.getMessage());
            return;
        }

        uploadEventsToServer(eventList);
    }

    private void uploadEventsToServer(List<EditEvent> eventList) {
        // The task reports progress as Integer and returns a WSResult<Boolean>. Every callback
        // runs against this activity's fields.
        SaveItemChangesTask saveItemChangesTask = new SaveItemChangesTask(WSFactory.getInstance(SaveItemChangesWS.class), new TaskListener<Integer, Boolean>() {
            @Override
            public void onCancelled() {
                // The progress dialog is closed only when the user dismisses the error notice.
                MaterialDialog notification = DialogUtil.showNotificationDialog(EditQuantityActivity.this, R.string.error, R.string.action_cancelled);
                notification.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onCancelled(WSResult<Boolean> booleanWSResult) {
                onCancelled();
            }

            @Override
            public void onPostExecute(WSResult<Boolean> booleanWSResult) {
                // On success the stored events are deleted before the screen closes. If the delete
                // throws, the screen stays open and the progress dialog shows the error.
                if (booleanWSResult.isOk()) {
                    try {
                        eventServices.deleteOldEvents(EditQuantityActivity.this);
                        dismissProgressDialog();
                        setResult(Activity.RESULT_OK);
                        finish();
                    } catch (Exception e) {
                        Log.e(EditQuantityActivity.this.getClass().getName(), "Error Deleting events. ", e);
                        if (progressDialog != null) {
                            progressDialog.setContent(e.getMessage());
                        }
                    }
                } else {
                    MaterialDialog notification = DialogUtil.showNotificationDialog(EditQuantityActivity.this, getString(R.string.error), booleanWSResult.getMessage());
                    notification.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismissProgressDialog();
                        }
                    });
                    try {
                        // On failure the merged list, old and new events together, is stored for
                        // the next save. The next save's getEventsFromDB reads it back.
                        eventServices.persistEditEvents(EditQuantityActivity.this.eventList, EditQuantityActivity.this);
                    } catch (SQLException e) {
                        DialogUtil.showNotificationDialog(EditQuantityActivity.this, getString(R.string.error), e.getMessage());
                    }
                }
            }

            @Override
            public void onPreExecute() {
                progressDialog = DialogUtil.showProgressDialog(EditQuantityActivity.this, R.string.wait, R.string.saving_changes, true);
            }

            @Override
            public void onProgressUpdate(Integer... progress) {
                if (progressDialog != null) {
                    // progress[0] is passed as the dialog content.
                    progressDialog.setContent(progress[0]);
                }
            }
        });
        saveItemChangesTask.execute(eventList);
    }

    /**
     * Reads a field from the nested props map as text. Returns null when the item has no props
     * map, and "" when the field is absent or null.
     */
    private String getItemValueFromProps(String field, Map<String, Object> itemMap) {
        String value = null;

        Map<String, Object> props = (Map<String, Object>) itemMap.get(PROPS);
        if (props != null) {
            if (props.get(field) != null) {
                value = props.get(field).toString();
            } else {
                value = "";
            }
        }


        return value;
    }

    private void displaySaveButtonIfNeeded() {
        MenuItem saveBtn = actionMenu.getMenu().findItem(R.id.action_save);
        // The Save item is missing until onCreateOptionsMenu inflates the menu, and the watcher
        // can fire before that.
        if (saveBtn != null) {
            // Visibility is changed only when it differs from the wanted state.
            if (!currentValue.equals(originalValue) && !saveBtn.isVisible()) {
                saveBtn.setVisible(true);
            } else if (currentValue.equals(originalValue) && saveBtn.isVisible()) {
                saveBtn.setVisible(false);
            }
        }
    }

    /**
     * Updates currentValue and the field together, then shows or hides Save.
     */
    private void changeText(String newText){
        if (!StringUtils.hasText(newText)) {
            quantityEditText.setText("0.00d");
            currentValue = "0.00d";
        } else {
            currentValue = newText;
        }
        // setText also runs the watcher, which sets currentValue again from the text.
        quantityEditText.setText(currentValue);
        displaySaveButtonIfNeeded();
    }
}
