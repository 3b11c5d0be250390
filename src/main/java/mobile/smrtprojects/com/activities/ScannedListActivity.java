/*
 * Collects scanned items into a list screen, one row per scanned item. The scanner is started for
 * a result as soon as the screen first opens, and each scanned item is added unless it is already
 * in the list. A material item is handled differently: if the list is empty it closes this screen
 * and hands over to a quantity editor, otherwise it is rejected. The backing list of item maps and
 * the adapter rows are kept index-aligned so that positions selected in the adapter can be removed
 * from both. Save passes the whole list to an item view screen, and a successful result there
 * closes this one.
 */
package mobile.smrtprojects.com.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.SmrtApplication;
import mobile.smrtprojects.com.adapters.ItemListRecyclerAdapter;
import mobile.smrtprojects.com.domain.model.ItemType;
import mobile.smrtprojects.com.domain.model.MobileConfig;
import mobile.smrtprojects.com.domain.model.view.ItemView;
import mobile.smrtprojects.com.listeners.OnItemClickListener;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.DialogUtil;

import org.parceler.Parcels;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Request codes GET_SCANNED_ITEM and EDIT_ITEMS tell apart results from the scanner and from the
 * item view screen in onActivityResult.
 */
public class ScannedListActivity extends ToolbarActivity {

	private static final String ITEMS = "items";
	private static final String ID = "id";

	private static final int GET_SCANNED_ITEM = 2;
    private static final int EDIT_ITEMS = 1;

    private ActionMenuView actionMenu;
    private ObservableRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private List<Map> itemList;
    private ItemListRecyclerAdapter itemListAdapter;
    private MobileConfig mobileConfig;

    /**
     * Ordered map keys that pick the column values for each row, taken from the application's
     * mobile config.
     */
    private List<String> row;

    private int baseTranslationY;
    private View headerView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanned_list);

		initToolbar();

		// Must run before invokeKeepScanning or the restore below, since both use itemListAdapter.
		setupRecyclerView();

		headerView = findViewById(R.id.toolbar_layout);
		ViewCompat.setElevation(headerView, 4);

        //get the mobile config from the application
        SmrtApplication application = (SmrtApplication) getApplication();
        mobileConfig = application.getMobileConfig();
        row = mobileConfig.getRow();

        //set up action bar
        actionMenu = (ActionMenuView) findViewById(R.id.actionMenu);
        actionMenu.setOnMenuItemClickListener(
            new ActionMenuView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return ScannedListActivity.this.onOptionsItemSelected(item);
                }
            }
        );

        itemList = new ArrayList<>();

		// A recreated activity gets a new, empty adapter, so its rows are rebuilt from the saved
		// list instead of starting a new scan.
		if(savedInstanceState != null) {
            itemList = Parcels.unwrap(savedInstanceState.getParcelable(ITEMS));
            if(itemList != null) {
                setItemsToAdapter(itemListAdapter, row, itemList);
            }
		} else {
            invokeKeepScanning(null);
		}
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(itemList != null) {
            outState.putParcelable(ITEMS, Parcels.wrap(itemList));
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with scanned items asks for confirmation first; either way the caller receives
        // RESULT_CANCELED.
        if(!CollectionUtils.isEmpty(itemList)) {
            DialogUtil.showAlertDialogOkCancel(this,
                    R.string.wait,
                    R.string.changes_not_saved,
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            ScannedListActivity.this.setResult(RESULT_CANCELED);
                            ScannedListActivity.this.finish();
                        }
                    }
            );
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items go into the toolbar's ActionMenuView rather than the framework menu passed in.
        getMenuInflater().inflate(R.menu.menu_save_delete, actionMenu.getMenu());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        // Save is consumed here and returns true; delete removes the selection and then also goes
        // through the superclass handler.
        if (item.getItemId() == R.id.action_save) {
            invokeItemView();
        } else {
            if (item.getItemId() == R.id.action_delete) {
                removeSelectedItems();
            }
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful scan with no extras or no item parcel closes this screen, as does an item
        // parcel that unwraps to null.
        if (requestCode == GET_SCANNED_ITEM) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if(extras != null && extras.get(Constants.ITEM_PARCEL) != null) {
                    Parcelable itemParcel = (Parcelable) extras.get(Constants.ITEM_PARCEL);
                    Map<String, Object> itemMobile = Parcels.unwrap(itemParcel);
                    if(itemMobile != null) {
                        if(isMaterial(itemMobile)) {
                            if(itemList.size() == 0) {
                                invokeQuantityActivity(itemMobile);
                            } else {
                                notifyAndIgnore();
                            }
                        } else {
                            // Uses the map's equals, so an identical scanned item is ignored
                            // rather than listed twice.
                            if(!itemList.contains(itemMobile)) {
                                // Kept only when its row could be built, so list and rows stay in step
                                int rows = itemListAdapter.getItemCount();
                                addItemToAdapter(itemListAdapter, row, itemMobile);
                                if(itemListAdapter.getItemCount() > rows) {
                                    itemList.add(itemMobile);
                                }
                                itemListAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling the scanner while nothing has been collected leaves nothing to show,
                // so the screen closes.
                if(itemList.size() == 0) {
                    finish();
                }
            }
        } else if(requestCode == EDIT_ITEMS) {
            // The item view screen finished the job with the whole list, so this screen closes
            // too.
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * The scanned material is not added; the dialog only informs the user.
     */
    private void notifyAndIgnore() {
        MaterialDialog materialDialog = DialogUtil.showNotificationDialog(this, getString(R.string.error), getString(R.string.wrong_material_scanned));
        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * A missing or blank type counts as not a material.
     */
    private boolean isMaterial(Map<String, Object> itemMobile) {
        String receivedType = (String) itemMobile.get(Constants.TYPE);
        return StringUtils.hasText(receivedType) && receivedType.equals(ItemType.MATERIAL.toString());
    }

    private void invokeQuantityActivity(Map<String, Object> itemMobile) {
        Intent intent = new Intent(this, EditQuantityActivity.class);
        intent.putExtra(Constants.ITEM_PARCEL, Parcels.wrap(itemMobile));
        // This screen closes before the quantity screen starts, so that screen replaces it instead
        // of returning a result here.
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.anim_in_bottom_right, R.anim.stay);
    }

	/**
	 * The view argument is not read, which lets onCreate call this with null.
	 */
	public void invokeKeepScanning(View view) {
		Intent intent = new Intent(this, ScanHolderActivity.class);
		intent.putExtra(Constants.START_SIGNAL, true);
        // Passes the number of rows currently selected in the adapter under QUANTITY.
        intent.putExtra(Constants.QUANTITY, itemListAdapter.getSelectedItems().size());
		startActivityForResult(intent, GET_SCANNED_ITEM);
		overridePendingTransition(R.anim.anim_in_bottom_right, R.anim.stay);
	}

    private void removeSelectedItems() {
        SparseBooleanArray selected = itemListAdapter.getSelectedItems();
        if(selected.size() > 0) {
            // SparseBooleanArray keys are kept in ascending order, so walking from the last key
            // removes the highest positions first and lower positions stay valid; for example,
            // selecting 1 and 3 removes 3 and then 1 without anything shifting in between.
            for (int i = selected.size() - 1; i >= 0; i--) {
                int pos = selected.keyAt(i);
                itemList.remove(pos);
                itemListAdapter.removeItemAt(pos);
            }
            itemListAdapter.clearSelected();
            itemListAdapter.notifyDataSetChanged();
        }
        // Deleting every row closes the screen; otherwise the selection is now empty and the save
        // action comes back.
        if(itemList.size() == 0) {
        	finish();
        } else {
        	displayDeleteButtonIfNeeded(0);
		}
    }

    private void invokeItemView() {
        Intent intent = new Intent(this, ItemViewActivity.class);
        intent.putExtra(Constants.ITEMS_PARCEL, Parcels.wrap(itemList));
        intent.putExtra(Constants.ITEM_UPDATE_LOCATION, true);
        startActivityForResult(intent, EDIT_ITEMS);
		overridePendingTransition(R.anim.anim_in_bottom_right, R.anim.stay);
    }

    private void setupRecyclerView() {
        recyclerView = (ObservableRecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        itemListAdapter = new ItemListRecyclerAdapter(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only taps on a row's CircleImageView change the selection, so only those update
                // the toolbar actions.
                if(view.getId() != R.id.clickable_layout && view instanceof CircleImageView) {
                	SparseBooleanArray selected = itemListAdapter.getSelectedItems();
                	displayDeleteButtonIfNeeded(selected.size());
                }
            }
        }, this);
		recyclerView.setAdapter(itemListAdapter);
    }

	private void setItemsToAdapter(ItemListRecyclerAdapter adapter, List<String> row, List<Map> itemList) {
		adapter.clear();
        for (Map itemMobile : itemList) {
            addItemToAdapter(adapter, row, itemMobile);
        }
        adapter.notifyDataSetChanged();
	}

    /**
     * Builds one cell per column key in row: for example, with row ["code","color"] and item
     * {code:"A1", properties:{color:"red"}} the cells are ["A1","red"]. The id is read as Number
     * so any numeric type works, and a missing id gives a null id. Any exception, such as a
     * non-String column value, is logged and the item gets no row.
     */
    private void addItemToAdapter(ItemListRecyclerAdapter adapter, List<String> row, Map<String, Object> itemMobile) {
        try {
            Number idNumber = (Number) itemMobile.get(ID);
            String[] itemRow = new String[row.size()];
            for(int i=0; i<itemRow.length; i++) {
                String colValue = (String) itemMobile.get(row.get(i));
                // fall back to the item's extra properties
                if(!StringUtils.hasText(colValue) && itemMobile.get(Constants.ITEM_PROPERTIES) != null) {
                    colValue = ((Map<String, String>) itemMobile.get(Constants.ITEM_PROPERTIES)).get(row.get(i));
                }
                itemRow[i] = colValue;
            }
            ItemView item = new ItemView(idNumber != null ? idNumber.longValue() : null, null, itemRow);
            adapter.add(item);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }
    }

    /**
     * Save and delete are never shown together: save shows while nothing is selected, and delete
     * while something is.
     */
    private void displayDeleteButtonIfNeeded(int sizeSelected) {
        final Menu menu = actionMenu.getMenu();
        menu.findItem(R.id.action_save).setVisible(sizeSelected == 0);
        menu.findItem(R.id.action_delete).setVisible(sizeSelected != 0);
    }

}
