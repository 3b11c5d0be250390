/*
 * Shows a paged, filterable list of items from a web service and opens ItemViewActivity for one
 * tapped item or for the ticked set. invokeForItems builds a ListRequest from the current project
 * plus the user's filters and runs GetItemsTask with this activity as listener; onPostExecute
 * stores the total count, replaces or appends itemList depending on pageNumber, and turns each
 * item map into an ItemView through the configured row fields. Filter values come from the cache,
 * the local database or GetSuggestionTask, and every filter change resets pageNumber to 1 before
 * fetching again. Both tasks share the progressDialog field, and scroll callbacks slide the header
 * and the load-more bar in opposite directions.
 */
package mobile.smrtprojects.com.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.SmrtApplication;
import mobile.smrtprojects.com.activities.fragments.subfragments.FilterDialog;
import mobile.smrtprojects.com.activities.fragments.subfragments.RemoveFilterDialog;
import mobile.smrtprojects.com.adapters.ItemListRecyclerAdapter;
import mobile.smrtprojects.com.adapters.KeyValueAdapter;
import mobile.smrtprojects.com.domain.model.ListRequest;
import mobile.smrtprojects.com.domain.model.MobileConfig;
import mobile.smrtprojects.com.domain.model.preferences.Credentials;
import mobile.smrtprojects.com.domain.model.view.ElementView;
import mobile.smrtprojects.com.domain.model.view.Filter;
import mobile.smrtprojects.com.domain.model.view.ItemView;
import mobile.smrtprojects.com.domain.model.view.SimpleElementView;
import mobile.smrtprojects.com.listeners.FilterAdapterListener;
import mobile.smrtprojects.com.listeners.OnItemClickListener;
import mobile.smrtprojects.com.listeners.RemoveFilterAdapterListener;
import mobile.smrtprojects.com.services.DatabaseServices;
import mobile.smrtprojects.com.services.impl.DatabaseServicesImpl;
import mobile.smrtprojects.com.tasks.GetItemsTask;
import mobile.smrtprojects.com.tasks.GetSuggestionTask;
import mobile.smrtprojects.com.tasks.TaskListener;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.DialogUtil;
import mobile.smrtprojects.com.util.Filters;
import mobile.smrtprojects.com.util.Preferences;
import mobile.smrtprojects.com.util.WSUtil;
import mobile.smrtprojects.com.util.helpers.CredentialsHelper;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;
import mobile.smrtprojects.com.ws.GetFilterValuesWS;
import mobile.smrtprojects.com.ws.GetItemsWS;
import mobile.smrtprojects.com.ws.WSFactory;
import mobile.smrtprojects.com.ws.model.WSResult;

import org.parceler.Parcels;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class ItemListActivity extends ToolbarActivity implements ObservableScrollViewCallbacks,
		TaskListener<Integer, Map>, FilterAdapterListener,
		RemoveFilterAdapterListener<String, List<String>> {

	// Key to store items: list of maps, in parcelable
	private static final String ITEMS = "items";

	/**
	 * COUNT and LIST are keys of the page response body; ID is the key of each item map and is
	 * read as a Number.
	 */
	private static final String COUNT = "count";
	private static final String ID = "id";

	private static final String LIST = "list";

	/**
	 * Tags the ItemViewActivity launch so onActivityResult can tell its result apart.
	 */
	private static final int REQUEST_CODE = 1;

	private ObservableRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private ItemListRecyclerAdapter itemListRecyclerAdapter;
	/**
	 * Holds the most recent suggestion task; it is assigned and executed in
	 * invokeGetFilterValuesWS.
	 */
	private GetSuggestionTask getSuggestionTask;

	/**
	 * Number of items in the conjunction of all filters.
	 */
	private Integer count = 0;
	/**
	 * The toolbar height is the distance the header slides when it is hidden.
	 */
	private Toolbar toolbar;

	private View headerView;
	private View loadMoreBar;
	private View removeFilterLayout;

	/**
	 * Scroll offset where the current drag started moving the header; onScrollChanged subtracts it
	 * from scrollY, and onUpOrCancelMotionEvent resets it to 0.
	 */
	private int baseTranslationY;

	/**
	 * Set by onPreExecute of either task and set to null after a successful result, so it can be
	 * null when the error callbacks read it.
	 */
	private MaterialDialog progressDialog;

	private MobileConfig mobileConfig;
	/**
	 * Field names shown for each item, in order; each one becomes one text of an ItemView.
	 */
	private List<String> row;
	/**
	 * Filter definitions keyed by field name: keys are the names used in filters, titles fill the
	 * add-filter list and isDescending orders a FilterDialog.
	 */
	private Map<String, Filter> configFilterMap;

	private Integer pageSize = 25;
	/**
	 * 1-based; page 1 replaces the shown list and any higher page appends to it.
	 */
	private Integer pageNumber = 1;
	/**
	 * Raw item maps in adapter order, so an adapter position indexes straight into this list.
	 */
	private List<Map> itemList;

	/**
	 * Selected filter values per field name.
	 */
	private Map<String, List<String>> filters;

	/**
	 * Used for storing retrieved values per key. If already retrieved, use them instead
	 * of querying again the server for each filter addition.
	 */
	private Map<String, List<String>> cache;

	/**
	 * Links each open FilterDialog to the field it edits, so onFilterDialogSelected can learn
	 * which filter changed.
	 */
	private Map<FilterDialog, String> filterDialogs;

	private Credentials credentials;
	private ActionMenuView actionMenu;

	@Override
	public void onSaveInstanceState(Bundle out) {
		// Only itemList is saved; filters, count and pageNumber return to their initial values
		// when the activity is recreated.
		super.onSaveInstanceState(out);
		if (itemList != null)
			out.putParcelable(ITEMS, Parcels.wrap(itemList));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views and the adapter are set up before the restore or query below, because
		// setItemsToAdapter writes to itemListRecyclerAdapter.
		setContentView(R.layout.activity_item_list);

		// Configure toolbar
		initToolbar();

		credentials = CredentialsHelper.getCredentials(this);

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		headerView = findViewById(R.id.toolbar_layout);
		ViewCompat.setElevation(headerView, 4f);

		loadMoreBar = findViewById(R.id.bottom_bar);
		ViewCompat.setElevation(loadMoreBar, 4f);

		removeFilterLayout = findViewById(R.id.remove_filter_layout);

		setupRecyclerView();

		SmrtApplication application = (SmrtApplication) getApplication();
		mobileConfig = application.getMobileConfig();

		row = mobileConfig.getRow();
		configFilterMap = mobileConfig.getFilters();

		// Without configured filters the filter bar is hidden.
		if (CollectionUtils.isEmpty(configFilterMap)) {
			findViewById(R.id.second_bar).setVisibility(View.GONE);
		}

		// The maps must exist before invokeForItems reads filters.
		filters = new HashMap<>();
		cache = new HashMap<>();
		filterDialogs = new HashMap<>();


		actionMenu = (ActionMenuView)findViewById(R.id.actionMenu);
		// Stays transparent until displaySaveButtonIfNeeded fades it in; its clicks go through
		// onOptionsItemSelected, so save is handled in one place.
		actionMenu.setAlpha(0f); // Start with invisible button
		actionMenu.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return onOptionsItemSelected(item);
			}
		});

		// A restored list is redrawn without a network call; otherwise the first page is fetched
		// with no user filters, only the project filter.
		if(savedInstanceState != null) {
			itemList = Parcels.unwrap(savedInstanceState.getParcelable(ITEMS));
			if(itemList != null)
				setItemsToAdapter(itemListRecyclerAdapter, row, itemList);
		} else { // If nothing has been saved, need to query
			invokeForItems(credentials, pageNumber, pageSize, filters);
		}
	}

	@Override
	public void onBackPressed() {
		// Closes without setting a result, so the caller gets no RESULT_OK.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the save menu into the in-layout actionMenu, not into the toolbar menu passed
		// in.
		getMenuInflater().inflate(R.menu.menu_single_save, actionMenu.getMenu());
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		if(item.getItemId() == R.id.action_save) {
			save();
			ret = true;
		} else
			ret = super.onOptionsItemSelected(item);
		return ret;
	}

	private void save() {
		// SparseBooleanArray keeps keys in ascending order, so reading keyAt from 0 up gives the
		// list order: ticked positions 4 and 1 are read as 1 then 4. Nothing happens when nothing
		// is ticked.
		SparseBooleanArray selected = itemListRecyclerAdapter.getSelectedItems();

		if(selected.size() > 0) {

			List<Map> selectedList = new ArrayList<>(selected.size());
			if(selected.size() == 1) {
				selectedList.add(itemList.get(selected.keyAt(0)));
			} else
				for(int i = 0; i < selected.size(); i++) // Iterate them in the correct order
					selectedList.add(itemList.get(selected.keyAt(i)));

			invokeContinue(selectedList);
		}


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from ItemViewActivity ends this screen too; any other result leaves the list
		// open.
		if(requestCode == REQUEST_CODE) { // ItemViewActivity
			if(resultCode == RESULT_OK) {
				/* If the user has saved changes to the item view activity, finalize this task
				   by returning to main activity */
				finish();
			}
		}
	}

	// OnClick
	public void invokeRemoveFilter(View view){
		// Opens only when at least one filter is set; the dialog reports back through
		// onAfterAllFiltered.
		if(!CollectionUtils.isEmpty(filters)) {
			RemoveFilterDialog dialog = new RemoveFilterDialog();
			dialog.show(this, configFilterMap, filters, this);
		}
	}

	// OnClick
	public void invokeAddFilter(View view){
		// With no configured filters the user gets a notice instead of the list.
		if(CollectionUtils.isEmpty(configFilterMap)) {
			DialogUtil.showNotificationDialog(this, R.string.filter, R.string.nothing_to_filter);
		}
		else {
			Map<String, String> filterMap = convertFiltersToMap(configFilterMap);

		// Built from the same ordered map as the dialog items, so the tapped index maps back to
		// the field key.
		final KeyValueAdapter<String, String> adapter = new KeyValueAdapter<>(this, filterMap, false);

		MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
				.title(R.string.add_filter);

		// A one-element array lets the anonymous callbacks write the choice, which a plain final
		// local can't.
		final String[] selected = new String[1];

		builder.backgroundColorRes(R.color.windowBackground);
		builder.items(filterMap.values());
		builder.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
				selected[0] = adapter.getItemKey(which);
				dialog.dismiss();
			}
		});
		builder.cancelable(true);
		// The filter dialog opens from the dismiss listener, so it appears after the list closes;
		// a cancel leaves selected[0] null and nothing opens.
		builder.dismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(selected[0] != null)
					showFilterDialog(selected[0]);
			}
		});
		builder.show();
		}
	}

	// OnClick
	public void invokeLoadMore(View view) {
		// pageCount is count divided by pageSize, rounded up: count 60 with pageSize 25 gives 60 %
		// 25 = 10, so 2 + 1 = 3 pages.
		int pageCount;
		if(count % pageSize == 0)
			pageCount = count / pageSize;
		else
			pageCount = count / pageSize + 1;
		if(pageNumber <= pageCount) {
			pageNumber++;
			invokeForItems(credentials, pageNumber, pageSize, filters);
		} else { // Hide load more
			// Once pageNumber is past the page count, no request is made and the bar is hidden.
			loadMoreBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// Works only while the finger drags; snapping after release is done in
		// onUpOrCancelMotionEvent.
		if (dragging) {
			int toolbarHeight = toolbar.getHeight();
			if (firstScroll) {
				float currentHeaderTranslationY = headerView.getTranslationY();
				// At the start of a drag, if the header isn't fully hidden, the base becomes the
				// current scroll so the header moves from where it stands.
				if (-toolbarHeight < currentHeaderTranslationY) {
					baseTranslationY = scrollY;
				}
			}
			// Clamped to [-toolbarHeight, 0]: with height 56 and base 100, scrollY 130 gives -30
			// and scrollY 200 gives -100, clamped to -56.
			float headerTranslationY = ScrollUtils.getFloat(-(scrollY - baseTranslationY), -toolbarHeight, 0f);
			// Running animations are cancelled so they don't fight the manual translation.
			headerView.animate().cancel();
			headerView.setTranslationY(headerTranslationY);
			loadMoreBar.animate().cancel();
			// The bar moves by the opposite amount, sliding down as the header slides up.
			loadMoreBar.setTranslationY(-headerTranslationY);
		}
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// On release the header snaps fully in or out: down shows it, and up hides it only once
		// the list has scrolled past the toolbar height.
		baseTranslationY = 0;
		if (scrollState == ScrollState.DOWN) {
			showToolbarAndLoadMoreBar();
		} else if (scrollState == ScrollState.UP) {
			int toolbarHeight = toolbar.getHeight();
			int scrollY = recyclerView.getCurrentScrollY();
			if (toolbarHeight <= scrollY) {
				hideToolbarAndLoadMoreBar();
			} else {
				showToolbarAndLoadMoreBar();
			}
		} else {
			// Even if onScrollChanged occurs without scrollY changing, toolbar should be adjusted
			if (!toolbarIsShown() && !toolbarIsHidden()) {
				// Toolbar is moving but doesn't know which to move:
				// you can change this to hideToolbarAndLoadMoreBar()
				showToolbarAndLoadMoreBar();
			}
		}
	}

	@Override
	public void onCancelled() {
		// The progress dialog is closed only when the user closes the notice; the field keeps its
		// reference.
		final MaterialDialog notification = DialogUtil.showNotificationDialog(this, R.string.error, R.string.action_cancelled);

		notification.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onCancelled(WSResult<Map> result) {
		onCancelled();
	}

	/**
	 * When it is the first set of items [first page], then replace them. Otherwise just
	 * add them to the list.
	 */
	@Override
	public void onPostExecute(WSResult<Map> result) {
		// A failed result shows its message and leaves itemList and count unchanged.
		if (result.isOk()) {

			// Take the map and populate the data
			Map<String, Object> pageResponse = result.getBody();

			if(!CollectionUtils.isEmpty(pageResponse)) {
				// The cast expects COUNT to be an Integer; the bottom bar is updated before the
				// list.
				count = (Integer)pageResponse.get(COUNT);
				displayBottomBarIfNeeded(count, pageSize, pageNumber);

				List<Map> itemList = (List<Map>) pageResponse.get(LIST);
				if (!CollectionUtils.isEmpty(itemList)) { // If the list is present
					// Page 1 replaces the list and the adapter; later pages append to both.
					if (pageNumber == 1) {
						this.itemList = itemList;
						setItemsToAdapter(itemListRecyclerAdapter, row, itemList);
					}
					else {
						this.itemList.addAll(itemList);
						addItemsToAdapter(itemListRecyclerAdapter, row, itemList);
					}
				}
				// Reset adapter
				else {
					// On any page, an empty or missing list replaces the shown items with an empty
					// list.
					this.itemList = new ArrayList<>(0);
					setItemsToAdapter(itemListRecyclerAdapter, row, this.itemList);
				}
			}

			// Runs even when the body was empty; the try keeps a null or already closed dialog
			// from throwing, and the field is then cleared.
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception t) {
			}
		}
		else {
			final MaterialDialog notification = DialogUtil.showNotificationDialog(this, getString(R.string.error), result.getMessage());

			notification.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			});
		}
	}

	@Override
	public void onPreExecute() {
		// Each request opens a new progress dialog and overwrites the previous reference.
		progressDialog = DialogUtil.showProgressDialog(this, R.string.wait, R.string.retrieving_items, true);
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		if (progressDialog != null) {
			// Only the first progress value is passed to setContent.
			progressDialog.setContent(values[0]);
		}
	}

	@Override
	public void onAfterAllFiltered(Map<String, List<String>> filters) {
		// Create the get request with all the filters selected

		if(CollectionUtils.isEmpty(filters))
			this.filters.clear();
		else
			this.filters = filters;

		showHideRemoveFilterButton();
		// A new filter set starts again from the first page
		pageNumber = 1;
		invokeForItems(credentials, pageNumber, pageSize, filters);
	}

	@Override
	public void onFilterDialogSelected(FilterDialog sender, List<ElementView> selected) {
		// A sender not in filterDialogs is ignored.
		String name = filterDialogs.get(sender);
		if(name != null) {
			// An empty selection drops the field's filter; otherwise the keys, as strings, replace
			// its earlier values.
			if(CollectionUtils.isEmpty(selected))
				filters.remove(name);
			else {
				List<String> values = new ArrayList<>(selected.size());
				for(ElementView elem : selected)
					values.add(elem.getKey().toString());
				filters.put(name, values);
			}

			showHideRemoveFilterButton();
			// Make the get request again, starting from the first page
			pageNumber = 1;
			invokeForItems(credentials, pageNumber, pageSize, filters);

		}
	}

	/**
	 * Invokes the item view activity.
	 * Useful for inspecting every selected item and, if changes applied, it sets a result. If
	 * no changes applied, nothing happens.
	 *
	 * @param selectedItems list of maps that were/were not selected in the item activity recycler
	 *                      view
	 */
	private void invokeContinue(List<Map> selectedItems) {
		// The selected maps travel as one parcel; the result comes back to onActivityResult under
		// REQUEST_CODE.
		Intent intent = new Intent(this, ItemViewActivity.class);
		intent.putExtra(Constants.ITEMS_PARCEL, Parcels.wrap(selectedItems));
		startActivityForResult(intent, REQUEST_CODE);
	}

	private Map<String, String> convertFiltersToMap(Map<String, Filter> configFilterMap) {
		// LinkedHashMap keeps the config map's order, so list positions match keys in
		// invokeAddFilter.
		Map<String, String> map = new LinkedHashMap<>();
		for(Map.Entry<String, Filter> entry : configFilterMap.entrySet())
			map.put(entry.getKey(), entry.getValue().getTitle());
		return map;
	}

	private void showFilterDialog(String fieldName) {
		// Values come from the cache first, then the local database for business fields, else from
		// the web service, whose reply calls showFilterDialog later.
		if(cache.containsKey(fieldName))
			showFilterDialog(fieldName, cache.get(fieldName));
		else if(isBusinessFilter(fieldName)) {
			// Retrieve business values only if they haven't been previously retrieved
			List<String> values = retrieveBusinessValues(fieldName);
			// Business values are cached even when empty, so the database is read once per field.
			cache.put(fieldName, values);
			showFilterDialog(fieldName, values);
		}
		else
			invokeGetFilterValuesWS(fieldName);
	}

	/*
	* Invoke the service to retrieve the field values.
	* This will work only for non-business filter [i.e from props].
	* */
	private void invokeGetFilterValuesWS(String fieldName) {
		// With no stored project id nothing is requested and no dialog opens; any exception while
		// starting the task is caught and nothing is shown.
		try { // Project ID is only present when the preferences are set
			Long projectId = PreferencesHelper.readPreferenceLong(this, Preferences.P_PROJECT_ID, null);
			if (projectId != null) {
				WSUtil.initWS(this);
				getSuggestionTask = new GetSuggestionTask(WSFactory.getInstance(GetFilterValuesWS.class), new TaskListener<Integer, Map>() {

					@Override
					public void onCancelled() {
						final MaterialDialog notification = DialogUtil.showNotificationDialog(ItemListActivity.this, R.string.error, R.string.action_cancelled);

						notification.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
					}

					@Override
					public void onCancelled(WSResult<Map> result) {
						onCancelled();
					}

					@Override
					public void onPostExecute(WSResult result) {
						if (result.isOk()) {
							// The body is an entry from field name to values; its key, not the
							// requested name, picks the dialog's field.
							Map.Entry<String, List<String>> entry = (Map.Entry<String, List<String>>) result.getBody();
							if(entry != null)  {
								String key = entry.getKey();
								List<String> values = entry.getValue();
								// Only non-empty lists are cached, so a field with no values is
								// asked for again next time.
								if(!CollectionUtils.isEmpty(values))
									cache.put(key, values);
								showFilterDialog(key, values);
							}

							try {
								progressDialog.dismiss();
								progressDialog = null;
							} catch (Exception t) {
							}
						} else {
							final MaterialDialog notification = DialogUtil.showNotificationDialog(ItemListActivity.this, getString(R.string.error), result.getMessage());

							notification.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}
							});
						}
					}

					@Override
					public void onPreExecute() {
						progressDialog = DialogUtil.showProgressDialog(ItemListActivity.this, R.string.wait, R.string.retrieving_possible_values, true);
					}

					@Override
					public void onProgressUpdate(Integer... values) {
						if (progressDialog != null) {
							progressDialog.setContent(values[0]);
						}
					}
				});

				// Arguments are the field name, then the project id as a string.
				getSuggestionTask.execute(fieldName, projectId.toString());
			}
		}
		catch(Exception e) {
		}
	}

	private List<String> retrieveBusinessValues(String fieldName) {

		List<String> list;

		DatabaseServices databaseServices = DatabaseServicesImpl.getInstance(this);
		// The name is lowercased before matching; condition gets a fixed True/False pair and names
		// with no case get an empty list, which showFilterDialog reports as no values.
		switch (fieldName.toLowerCase()) {
			case Filters.F_SUBLOCATION:
				list = new ArrayList<>(databaseServices.getSimpleSublocationList().values());
				break;
			case Filters.F_LOCATION:
				list = new ArrayList<>(databaseServices.getSimpleLocationList().values());
				break;
			case Filters.F_STATUS:
				list = new ArrayList<>(databaseServices.getSimpleStatusMap().values());
				break;
			case Filters.F_CONDITION:
				list = new ArrayList<>(2);
				list.add("True");
				list.add("False");
				break;
			default:
				list = new ArrayList<>();
				break;
		}

		return list;
	}

	/**
	 * Display only the allowed filter values.
	 *
	 * @param values list of values
	 */
	private void showFilterDialog(String name, List<String> values) {
		// Empty values only show a notice; otherwise the new dialog is registered before showing
		// so its callback can find the field.
		if (CollectionUtils.isEmpty(values)) {
			DialogUtil.showNotificationDialog(this, R.string.filter, R.string.no_values_to_filter);
		}
		else {
			FilterDialog<String, String> dialog = new FilterDialog<>();
			filterDialogs.put(dialog, name);

			// Expects name to be a configured filter key.
			boolean descending = configFilterMap.get(name).isDescending();
			dialog.show(this, transformToElementViews(values), true, this, descending);
		}
	}

	/**
	 * Each value serves as both key and label, unselected; empty input returns null.
	 */
	private List<ElementView<String, String>> transformToElementViews(List<String> values) {
		List<ElementView<String, String>> res = null;
		if(!CollectionUtils.isEmpty(values)) {
			res = new ArrayList<>(values.size());
			for(String val : values)
				res.add(new SimpleElementView<>(val, val, false));
		}
		return res;
	}

	private boolean isBusinessFilter(String fieldName) {
		boolean isBusiness = true;
		// Matches the name exactly, case included, unlike retrieveBusinessValues, which lowercases
		// first.
		switch(fieldName) {
			case Filters.F_STATUS:
			case Filters.F_LOCATION:
			case Filters.F_TAG:
			case Filters.F_CONDITION:
			case Filters.F_PROJECT:
			case Filters.F_BUSINESS_ID:
				break;
			default:
				isBusiness = false;
				break;
		}
		return isBusiness;
	}

	/**
	 * Invoke web service for the item retrievals. At first, it should not have
	 * filters and the maximum items shown should be n [constant]. If needed,
	 * a "load more" button should be present.
	 */
	private void invokeForItems(Credentials credentials, int pageNumber, int pageSize,
								Map<String, List<String>> filters) {

		// The callbacks return to this activity; an error while starting the task is written into
		// the progress dialog, if one is open.
		ListRequest request = new ListRequest(pageNumber, pageSize);
		prepareFilters(request, filters);

		try {
			WSUtil.initWS(this, credentials);
			GetItemsTask getItemsTask = new GetItemsTask(WSFactory.getInstance(GetItemsWS.class), this);
			getItemsTask.execute(request);
		} catch (Exception e) {
			if (progressDialog != null) {
				progressDialog.setContent(e.getMessage());
			}
		}
	}

	/**
	 * Filter only for the current project.
	 *
	 * @param request which to add filters
	 */
	private void prepareFilters(ListRequest request, Map<String, List<String>> filters) {
		// First, filter to the current project
		List<String> projectList = new ArrayList<>();
		// The project filter comes from the stored project preference.
		projectList.add(PreferencesHelper.readPreference(this, Preferences.P_PROJECT, ""));

		request.getFilters().put(Filters.F_PROJECT, projectList);

		// putAll runs after the project filter, so a user filter under F_PROJECT would replace it.
		if(!CollectionUtils.isEmpty(filters)) {
			/* Then, add the filters */
			request.getFilters().putAll(filters);
		}
	}

	private void setItemsToAdapter(ItemListRecyclerAdapter adapter,
								   List<String> row, List<Map> itemList) {
		// Clearing first makes this a full replace; addItemsToAdapter notifies the adapter once.
		adapter.clear();
		addItemsToAdapter(adapter, row, itemList);
	}

	private void addItemsToAdapter(ItemListRecyclerAdapter adapter,
								   List<String> row, List<Map> itemList) {

		for(Map itemMobile : itemList) {
			// Each map becomes one ItemView: row [name, color] with {id: 7, name: "Desk", props:
			// {color: "red"}} gives id 7 and texts ["Desk", "red"].
			Long id = ((Number)itemMobile.get(ID)).longValue();
			String[] texts = new String[row.size()];

			// Add the texts
			String value;
			for(int i = 0; i < texts.length; i++) {

				// Get values from business-facing fields
				value = (String)itemMobile.get(row.get(i));

				// If not present, look in props
				if(!StringUtils.hasText(value) && itemMobile.get(Constants.ITEM_PROPERTIES) != null)
					value = (String) ((Map)itemMobile.get(Constants.ITEM_PROPERTIES)).get(row.get(i));
				texts[i] = value;
			}
			ItemView itemView = new ItemView(id, null, texts);
			adapter.add(itemView);
		}
		adapter.notifyDataSetChanged();
	}

	private void setupRecyclerView() {
		recyclerView = (ObservableRecyclerView) findViewById(R.id.recycler);
		recyclerView.setScrollViewCallbacks(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(ItemListActivity.this));
		recyclerView.setHasFixedSize(true);

		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		itemListRecyclerAdapter = new ItemListRecyclerAdapter(new OnItemClickListener() {
			// If the check box is checked or unchecked, programmatically invoke the menu
			// [pencil]

			@Override
			public void onItemClick(View view, int position) {
				// A tap on the row body opens just that item; a tap on the avatar changes the
				// selection and may show or hide the save button.
				if(view.getId() == R.id.clickable_layout) {
					List<Map> selectedList = new ArrayList<>(1);
					selectedList.add(itemList.get(position));
					invokeContinue(selectedList);
				}
				else if(view instanceof CircleImageView) { // The item has been selected
					// TODO: a better approach to check if items have been selected or not
					SparseBooleanArray selected = itemListRecyclerAdapter.getSelectedItems();
					displaySaveButtonIfNeeded(selected.size());
				}
			}
		}, this);
		recyclerView.setAdapter(itemListRecyclerAdapter);
	}

	private boolean toolbarIsShown() {
		// Exact comparisons, so a header mid-way counts as neither shown nor hidden.
		return headerView.getTranslationY() == 0;
	}

	private boolean toolbarIsHidden() {
		return headerView.getTranslationY() == -toolbar.getHeight();
	}

	private void showToolbarAndLoadMoreBar() {
		float headerTranslationY = headerView.getTranslationY();

		// Header and bar animate together over 200 ms, only when the header isn't already at rest.
		if(headerTranslationY != 0) {
			headerView.animate().cancel();
			headerView.animate().translationY(0).setDuration(200).start();

			loadMoreBar.animate().cancel();
			loadMoreBar.animate().translationY(0).setDuration(200).start();
		}
	}

	private void hideToolbarAndLoadMoreBar() {
		float headerTranslationY = headerView.getTranslationY();
		int toolbarHeight = toolbar.getHeight();

		if(headerTranslationY != -toolbarHeight) {
			headerView.animate().cancel();
			headerView.animate().translationY(-toolbarHeight).setDuration(200).start();

			loadMoreBar.animate().cancel();
			// The bar drops by its own height while the header rises by the toolbar height.
			loadMoreBar.animate().translationY(loadMoreBar.getHeight()).setDuration(200).start();
		}
	}

	private void displayBottomBarIfNeeded(Integer count, Integer pageSize, Integer pageNumber) {
		// The bar shows while items remain past the loaded pages: count 60 and pageSize 25 give 60
		// > 50 on page 2 (shown) and 60 > 75 false on page 3 (hidden).
		if(count > pageNumber * pageSize) {
			if(loadMoreBar.getVisibility() == View.GONE)
				loadMoreBar.setVisibility(View.VISIBLE);
		} else {
			loadMoreBar.setVisibility(View.GONE);
		}
	}

	private void showHideRemoveFilterButton() {
		// The remove-filter button is visible exactly when at least one filter is set.
		if(CollectionUtils.isEmpty(filters)) {
			if(removeFilterLayout.getVisibility() == View.VISIBLE)
				removeFilterLayout.setVisibility(View.GONE);
		} else {
			if(removeFilterLayout.getVisibility() == View.GONE)
				removeFilterLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows or hides the save button with an animation.
	 *
	 * @param size number of items selected
	 */
	private void displaySaveButtonIfNeeded(int size) {
		// Alpha is compared exactly with 0 and 1, so no new animation starts mid-fade; hiding
		// slides the menu right by its own width.
		if(size > 0 && actionMenu.getAlpha() == 0f) {
			actionMenu.animate().cancel();
			actionMenu.animate().translationX(0f).alpha(1f).setDuration(200).start();
		} else if(size == 0 && actionMenu.getAlpha() == 1f) {
			actionMenu.animate().cancel();
			actionMenu.animate().translationX(actionMenu.getWidth()).alpha(0f).setDuration(200).start();
		}
	}
}
