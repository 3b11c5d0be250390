/*
 * Shows one or several items in child fragments for details, progress and pending changes, and
 * collects the user's edits in the changed map until they are sent. Edits arrive through
 * changedValue, removeChange, invokeAddComment and the picture methods, and the first two also ask
 * the host activity to refresh its save button. invokeSave turns the map into edit events and adds
 * the events and file paths stored earlier in the database. It uploads files first when there are
 * any, then the events, each as a background task whose listener reports through a shared progress
 * dialog. On success the stored events are deleted and the activity finishes with RESULT_OK; if
 * either upload fails, the events are written to the database for a later save.
 */
package mobile.smrtprojects.com.activities.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.SmrtApplication;
import mobile.smrtprojects.com.activities.ItemViewActivity;
import mobile.smrtprojects.com.domain.model.MobileConfig;
import mobile.smrtprojects.com.domain.model.events.EditEvent;
import mobile.smrtprojects.com.listeners.FieldsChangedListener;
import mobile.smrtprojects.com.services.EventServices;
import mobile.smrtprojects.com.services.impl.EventServicesImpl;
import mobile.smrtprojects.com.tasks.SaveItemChangesTask;
import mobile.smrtprojects.com.tasks.TaskListener;
import mobile.smrtprojects.com.tasks.UploadFilesTask;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.DialogUtil;
import mobile.smrtprojects.com.util.WSUtil;
import mobile.smrtprojects.com.util.helpers.CredentialsHelper;
import mobile.smrtprojects.com.ws.SaveItemChangesWS;
import mobile.smrtprojects.com.ws.UploadFilesWS;
import mobile.smrtprojects.com.ws.WSFactory;
import mobile.smrtprojects.com.ws.model.WSResult;

import org.parceler.Parcels;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class ItemViewFragment extends Fragment implements FieldsChangedListener {

    /**
     * Keys into an item map: TAG holds the item's tag and ID its numeric id. ID is also the key of
     * the id inside a location or sublocation map.
     */
    private static final String TAG = "tag";
    private static final String ID = "id";

    /**
     * Tags under which the child fragments are added, saved in onSaveInstanceState and found again
     * in initFragments, so all three must stay distinct.
     */
    private static final String ITEM_DETAILS_FRAGMENT = "itemDetailsFragment";
    private static final String ITEM_PROGRESS_FRAGMENT = "itemProgressFragment";
    private static final String ITEM_CHANGES_FRAGMENT = "itemChangesFragment";

    private ItemViewActivity activity;
    private MobileConfig mobileConfig;
    private List<Map<String,Object>> itemList;
    private ItemDetailsFragment itemDetailsFragment;
    private ItemProgressFragment itemProgressFragment;
    private ItemChangesFragment itemChangesFragment;
    private View view;
    /**
     * Pending edits map a field name to a String value, except Constants.FILES, which maps to a
     * list of absolute picture paths. This map is what invokeSave sends and what is kept across a
     * restore.
     */
    private Map<String, Object> changed;
    private EventServices eventServices;
    /**
     * Shared by both task listeners: the upload listener shows it and dismisses it on success, and
     * the save listener then shows a new one.
     */
    private MaterialDialog progressDialog;
    /**
     * Filled by saveChanges before any task starts, and read again by the listeners, which send it
     * or store it on failure.
     */
    private List<EditEvent> eventList;

    public ItemViewFragment() {
        // Required empty public constructor
    }

    /**
     * The objects are handed over through fields rather than an arguments bundle, and changed
     * starts empty.
     */
    public static ItemViewFragment newInstance(ItemViewActivity itemViewActivity, MobileConfig mobileConfig, List<Map<String, Object>> itemList) {
        ItemViewFragment fragment = new ItemViewFragment();

        fragment.activity = itemViewActivity;
        fragment.mobileConfig = mobileConfig;
        fragment.itemList = itemList;
        fragment.changed = new HashMap<String, Object>();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventServices = new EventServicesImpl();

        // Stays null on a first start, which tells initFragments to create the children instead of
        // looking them up.
        List<String> fragmentTags = null;
        if (savedInstanceState!=null){
            changed = Parcels.unwrap(savedInstanceState.getParcelable(Constants.CHANGES_PARCEL));
            fragmentTags = Parcels.unwrap(savedInstanceState.getParcelable(Constants.FRAGMENTS_PARCEL));
            // What newInstance set is gone too: the items come back from the saved state, the
            // activity and the config from the host.
            activity = (ItemViewActivity) getActivity();
            mobileConfig = ((SmrtApplication) activity.getApplication()).getMobileConfig();
            itemList = Parcels.unwrap(savedInstanceState.getParcelable(Constants.ITEMS_PARCEL));
        }

        initFragments(mobileConfig, fragmentTags);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_item_view, container, false);

        // Must run after the inflate, because setTitleText looks the title view up in view.
        initFragmentView();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All three tags are always saved, so after any restore initFragments looks up the
        // children the child fragment manager restored rather than adding a second set. A details
        // fragment that was never added is then found as null.
        outState.putParcelable(Constants.CHANGES_PARCEL, Parcels.wrap(Map.class, changed));
        outState.putParcelable(Constants.ITEMS_PARCEL, Parcels.wrap(List.class, itemList));
        List<String> fragmentTags = new ArrayList<String>(3);
        fragmentTags.add(ITEM_DETAILS_FRAGMENT);
        fragmentTags.add(ITEM_PROGRESS_FRAGMENT);
        fragmentTags.add(ITEM_CHANGES_FRAGMENT);
        outState.putParcelable(Constants.FRAGMENTS_PARCEL, Parcels.wrap(List.class, fragmentTags));
    }

    /**
     * Opens a text dialog prefilled with the current comment. Input with text becomes the COMMENT
     * change, while empty or blank input such as "  " removes it. The changes fragment always gets
     * the raw input, and then the activity scrolls to it.
     */
    public void invokeAddComment() {
        final String defaultValue = (String)changed.get(Constants.COMMENT);
        DialogUtil.showInputDialog(getActivity(), getString(R.string.comment), null, defaultValue, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog materialDialog, CharSequence edittextInput) {
                if (StringUtils.hasText(edittextInput)) {
                    changedValue(Constants.COMMENT, edittextInput.toString());
                } else {
                    removeChange(Constants.COMMENT);
                }
                itemChangesFragment.setComment(edittextInput.toString());
                activity.scrollToChanges();
            }
        });
    }

    /**
     * Records a picture by absolute path in the FILES list and creates that list in changed on
     * first use. A path already listed is ignored, so adding the same file twice leaves one entry
     * and one picture. The changes fragment is only told when it exists.
     */
    public void addImageToFragment(File image){
        List<String> files = null;
        if (changed.containsKey(Constants.FILES)){
            files = (List<String>) changed.get(Constants.FILES);
        }
        else{
            files = new ArrayList<>();
            changed.put(Constants.FILES, files);
        }
        if (!files.contains(image.getAbsolutePath())) {
            files.add(image.getAbsolutePath());
            if (itemChangesFragment != null) {
                itemChangesFragment.addPicture(image.getAbsolutePath());
            }
        }
    }

    /**
     * Removes the path from the pending list only; the changes fragment is not told here.
     */
    public void removePicture(String filePath) {
        if (changed.containsKey(Constants.FILES)) {
            ((List<String>) changed.get(Constants.FILES)).remove(filePath);
        }
    }

    /**
     * True as soon as changed holds any key, including an emptied FILES list.
     */
    public boolean hasChanges() {
        return !CollectionUtils.isEmpty(changed);
    }

    /**
     * Does nothing when no change is pending. WSUtil.initWS runs with the activity before any task
     * obtains its service from WSFactory.
     */
    public void invokeSave() {
        if (changed.size()>0){
            WSUtil.initWS(activity);
            removeRedundantLocationChanges(changed);
            saveChanges();
        }
    }

    public ItemChangesFragment getItemChangesFragment() {
        return itemChangesFragment;
    }

    /**
     * Replaces changed with a new map, which drops every earlier edit, including pictures and
     * comment. It then records the first item's sublocation id, or its location id when there is
     * no sublocation. An item with neither leaves changed empty, and a null or empty item list
     * leaves changed untouched.
     */
    public void updateLocation() {
        if (itemList != null && itemList.size()>0){
            changed = new HashMap<String, Object>();
            Map<String, Object> item = itemList.get(0);
            if (item.get(Constants.SUBLOCATION)!=null){
                changedValue(Constants.SUBLOCATION, getIdFromObjectMap(item.get(Constants.SUBLOCATION)));
            }
            else if (item.get(Constants.LOCATION)!=null){
                changedValue(Constants.LOCATION, getIdFromObjectMap(item.get(Constants.LOCATION)));
            }
        }
    }

    /**
     * Overwrites any earlier value for the field, then asks the activity to recheck whether its
     * save button should show.
     */
    public void changedValue(String field, String value) {
        changed.put(field, value);
        activity.displaySaveButtonIfNeeded();
    }

    public void removeChange(String field) {
        if (changed.containsKey(field)) {
            changed.remove(field);
        }
        activity.displaySaveButtonIfNeeded();
    }

    /**
     * Expects a map with a non-null ID entry; for example {id=7} gives "7". Anything else throws a
     * ClassCastException or a NullPointerException.
     */
    private String getIdFromObjectMap(Object objectMap){
        return ((Map<String, Object>)objectMap).get(ID).toString();
    }

    /**
     * Builds the events, then merges in the files and events held in the database, where the
     * failure paths below store them, before starting a task. With files, the upload runs first
     * and its listener sends the events; without files, the events go out at once.
     */
    private void saveChanges() {
        // The list held in changed; the stored files are added below to a copy, so they stay out
        // of changed.
        List<String> filePaths = (List<String>) changed.get(Constants.FILES);

        eventList = processChangesToEvents();

        //Find possible old events to be saved for upload to the server
        try {
            List<String> filePathsInDB = eventServices.findFilesInEventsFromDB(activity);
            if (CollectionUtils.isEmpty(filePaths)) {
                filePaths = new ArrayList<>();
            } else {
                filePaths = new ArrayList<>(filePaths);
            }
            if (!CollectionUtils.isEmpty(filePathsInDB)) {
                // A file both pending and stored is uploaded once.
                filePathsInDB.removeAll(filePaths);
                filePaths.addAll(filePathsInDB);
            }
            List<EditEvent> eventsFromDB = eventServices.getEventsFromDB(activity);
            eventList.addAll(eventsFromDB);
        } catch (SQLException e) {
            Log.e(getClass().getName(),"Error retrieving list of old events", e);
            DialogUtil.showNotificationDialog(activity, getString(R.string.error), e.getMessage());
            // Sending without them would delete them unsent on success.
            return;
        }

        // checkForFilesToUpload drops paths whose files are gone, so the upload task may receive
        // an empty list.
        if (!CollectionUtils.isEmpty(filePaths)){
            List<File> filesToUpload = checkForFilesToUpload(filePaths);
            UploadFilesTask uploadFilesTask = new UploadFilesTask(WSFactory.getInstance(UploadFilesWS.class), new UploadFilesTaskListener());
            uploadFilesTask.execute(filesToUpload);
        }
        else{
            uploadEventsToServer(eventList);
          
        }
    }

    /**
     * A single item is matched by its tag if it has one, else by its id as a long, and a single
     * item with neither gives an empty list. Zero items, several items or a null list go to
     * getEventsForMultipleItems. The user name from the stored credentials is passed to each of
     * these calls.
     */
    private List<EditEvent> processChangesToEvents() {
        List<EditEvent> eventsList = new ArrayList<>();
        String userName = CredentialsHelper.getCredentials(activity).getUserName();
        if (!CollectionUtils.isEmpty(itemList) && itemList.size()==1) {
            Map<String, Object> itemMobile = itemList.get(0);
            if (itemMobile.get(TAG)!=null){
                eventsList = eventServices.getEventsForTag((String) itemMobile.get(TAG), changed, userName);
            }
            else if (itemMobile.get(ID)!=null){
                eventsList = eventServices.getEventsForId(((Number) itemMobile.get(ID)).longValue(), changed, userName);
            }
        } else {
            eventsList = eventServices.getEventsForMultipleItems(itemList, changed, userName);
        }
        return eventsList;
    }

    /**
     * Its listener stores the field eventList, not this argument, when the save fails.
     */
    private void uploadEventsToServer(List<EditEvent> eventList) {
        SaveItemChangesTask saveItemChangesTask = new SaveItemChangesTask(WSFactory.getInstance(SaveItemChangesWS.class), new SaveItemChangesTaskListener());
        saveItemChangesTask.execute(eventList);
    }

    private void dismissProgressDialog() {
        if (progressDialog!=null) progressDialog.dismiss();
    }

     /**
      * Listens to the task that sends the events. Success deletes the stored events, which were
      * sent along, and finishes the activity; failure shows the error and stores eventList in the
      * database.
      */
     private class SaveItemChangesTaskListener implements TaskListener<Integer, Boolean>{

         @Override
         public void onCancelled() {
             // The progress dialog is only dismissed once the user dismisses this notice.
             MaterialDialog notification = DialogUtil.showNotificationDialog(activity, R.string.error, R.string.action_cancelled);
             notification.setOnDismissListener(new DialogInterface.OnDismissListener() {
                 @Override
                 public void onDismiss(DialogInterface dialog) {
                     dismissProgressDialog();
                 }
             });
         }

         @Override
         public void onCancelled(WSResult<Boolean> result) {
             onCancelled();
         }

         @Override
         public void onPostExecute(WSResult<Boolean> result) {
             if (result.isOk()){
                 try {
                     // Deletion must succeed before the activity finishes. If it throws, the error
                     // text goes into the progress dialog and the screen stays open.
                     eventServices.deleteOldEvents(getActivity());
                     dismissProgressDialog();
                     activity.setResult(Activity.RESULT_OK);
                     activity.finish();
                 } catch (Exception e) {
                     Log.e(activity.getClass().getName(), "Error Deleting events. ", e);
                    if (progressDialog != null) progressDialog.setContent(e.getMessage());
                 }
             }
             else {
                 MaterialDialog notification = DialogUtil.showNotificationDialog(getActivity(), getString(R.string.error), result.getMessage());
                 notification.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface dialog) {
                         dismissProgressDialog();
                     }
                 });
                 try {
                     // Stores the whole list, including the events loaded from the database, so
                     // the next saveChanges picks them up again.
                     eventServices.persistEditEvents(eventList, activity);
                 } catch (SQLException e) {
                     DialogUtil.showNotificationDialog(activity, getString(R.string.error), e.getMessage());
                 }
             }
         }

         @Override
         public void onPreExecute() {
             progressDialog = DialogUtil.showProgressDialog(activity, R.string.wait, R.string.saving_changes, true);
         }

         @Override
         public void onProgressUpdate(Integer ... values) {
            if (progressDialog != null) progressDialog.setContent(values[0]);
         }
     }

    /**
     * Listens to the picture upload that runs before the events are sent.
     */
    private class UploadFilesTaskListener implements TaskListener<Integer, Boolean>{

        @Override
        public void onCancelled() {
            MaterialDialog notification = DialogUtil.showNotificationDialog(activity, R.string.error, R.string.action_cancelled);
            notification.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismissProgressDialog();
                }
            });
        }

        @Override
        public void onCancelled(WSResult<Boolean> result) {
            onCancelled();
        }

        @Override
        public void onPostExecute(WSResult<Boolean> result) {
            if (result.isOk()){
                dismissProgressDialog();

                //cleaning files uploaded
                File tempDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (tempDir!=null && tempDir.isDirectory()) {
                    File uploadedFiles[] = tempDir.listFiles();
                    for (File uploadedFile : uploadedFiles) {
                        uploadedFile.delete();
                    }
                }
                uploadEventsToServer(eventList);
            }
            else {
                MaterialDialog notification = DialogUtil.showNotificationDialog(getActivity(), getString(R.string.error), result.getMessage());
                notification.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissProgressDialog();
                    }
                });

                try {
                    // The files stay on disk and the events go to the database, so the next
                    // saveChanges finds their paths through the stored events.
                    eventServices.persistEditEvents(eventList, getActivity());
                } catch (SQLException e) {
                    DialogUtil.showNotificationDialog(getActivity(), getString(R.string.error), e.getMessage());
                }
            }
        }

        @Override
        public void onPreExecute() {
            progressDialog = DialogUtil.showProgressDialog(getActivity(), R.string.wait, R.string.uploading_files, false);
        }

        @Override
        public void onProgressUpdate(Integer ... values) {
            if (progressDialog != null) progressDialog.setContent(values[0]);
        }
    }

    /**
     * A sublocation wins over a location: {LOCATION=2, SUBLOCATION=5} becomes {SUBLOCATION=5}, and
     * either key alone stays.
     */
    private void removeRedundantLocationChanges(Map<String, Object> changed) {
        if (changed.containsKey(Constants.SUBLOCATION) && changed.containsKey(Constants.LOCATION)){
            changed.remove(Constants.LOCATION);
        }
    }

    /**
     * Keeps the paths whose files still exist, in the same order; for example, three paths with
     * one deleted file give two files.
     */
    private List<File> checkForFilesToUpload(List<String> filePaths) {
        List<File> res = new ArrayList<File>(filePaths.size());
        for (String filePath : filePaths) {
            File file = new File(filePath);
            if (file.exists()) {
                res.add(file);
            }
        }
        return res;
    }


    /**
     * With no saved tags, creates the children and adds them to the same container in one
     * transaction, in the order details, progress, changes. The details fragment is added only
     * when the config has properties, so itemDetailsFragment may stay null. With saved tags, the
     * child fragment manager has already restored the children, and they are only looked up.
     */
    private void initFragments(MobileConfig mobileConfig, List<String> fragmentTags) {
        FragmentManager fragmentManager = getChildFragmentManager();

        if (CollectionUtils.isEmpty(fragmentTags)){
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (!CollectionUtils.isEmpty(mobileConfig.getProperties())) {
                itemDetailsFragment = ItemDetailsFragment.newInstance(mobileConfig.getProperties(), itemList);
                fragmentTransaction.add(R.id.fragment_container, itemDetailsFragment, ITEM_DETAILS_FRAGMENT);
            }

            itemProgressFragment = ItemProgressFragment.newInstance(itemList);
            fragmentTransaction.add(R.id.fragment_container, itemProgressFragment, ITEM_PROGRESS_FRAGMENT);

            itemChangesFragment = ItemChangesFragment.newInstance();
            fragmentTransaction.add(R.id.fragment_container, itemChangesFragment, ITEM_CHANGES_FRAGMENT);

            fragmentTransaction.commit();
        }
        else{
            itemDetailsFragment = (ItemDetailsFragment) fragmentManager.findFragmentByTag(ITEM_DETAILS_FRAGMENT);
            itemProgressFragment = (ItemProgressFragment) fragmentManager.findFragmentByTag(ITEM_PROGRESS_FRAGMENT);
            itemChangesFragment = (ItemChangesFragment) fragmentManager.findFragmentByTag(ITEM_CHANGES_FRAGMENT);
        }
    }

    /**
     * For one item, the title is the item's value under the field the config names as main title,
     * when both exist. For several items, the title is a count message; for example, 3 items pass
     * "3". For an empty or null list, the title is left as inflated.
     */
    private void initFragmentView() {
        if (!CollectionUtils.isEmpty(itemList) && itemList.size()==1){
            Map<String,Object> itemMobile = itemList.get(0);
            String mainTitleName = mobileConfig.getMainTitle();
            if (StringUtils.hasText(mainTitleName) && itemMobile.containsKey(mainTitleName)){
                setTitleText((String) itemMobile.get(mainTitleName));
            }
        }
        else if (!CollectionUtils.isEmpty(itemList) && itemList.size()>1){
            setTitleText(getString(R.string.multiple_items, "" + itemList.size()));
        }
    }

    private void setTitleText(String titleText){
        TextView textView = (TextView) view.findViewById(R.id.title_text);
        textView.setText(titleText);
    }

}
