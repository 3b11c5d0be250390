/*
 * Shows a list of items on two pager pages, an item view and an attachments page, and lets the
 * user add comments, gallery images or camera photos. Images come back through onActivityResult
 * and are processed by PictureServices before the item fragment gets them. Save and the
 * unsaved-changes check both rely on itemViewFragment.hasChanges(). After a recreate,
 * itemViewFragment is switched to the restored fragment so that the edits survive. The attachments
 * bar slides in and out on each attach action.
 */
package mobile.smrtprojects.com.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.SmrtApplication;
import mobile.smrtprojects.com.activities.fragments.ItemAttachmentsFragment;
import mobile.smrtprojects.com.activities.fragments.ItemViewFragment;
import mobile.smrtprojects.com.adapters.ItemViewPagerAdapter;
import mobile.smrtprojects.com.domain.model.MobileConfig;
import mobile.smrtprojects.com.services.PictureServices;
import mobile.smrtprojects.com.services.impl.PictureServicesImpl;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.DialogUtil;

import org.parceler.Parcels;

public class ItemViewActivity extends ToolbarActivity {

    /**
     * The bundle key for the pager page in the saved instance state.
     */
    private static final String PAGER_POSITION = "PAGER_POSITION";
    private static final String PACKAGE = "mobile.smrtprojects.com";
    /**
     * The two codes tell apart the results of the camera and the gallery in onActivityResult.
     */
    private static final int PHOTO_REQUEST_CODE = 1;
    private static final int GALLERY_REQUEST_CODE = 2;
    private ViewPager pager;
    private ItemViewFragment itemViewFragment;
    private ItemAttachmentsFragment itemAttachmentsFragment;
    private ActionMenuView actionMenu;
    private LinearLayout attachBar;
    private PictureServices pictureServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_view);
        initToolbar();

        attachBar = (LinearLayout) findViewById(R.id.attachments_bar);
        attachBar.setVisibility(View.GONE);
        // This runs before the menu and pager exist, so only attachBar may be used here.
        showAttachBarIfNecessary();
        actionMenu = (ActionMenuView) findViewById(R.id.actionMenu);
        actionMenu.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onOptionsItemSelected(menuItem);
            }
        });
        pictureServices = new PictureServicesImpl(this);

        List<Map<String, Object>> itemList = retrieveItemsFromPreviousActivity();
        // Without an items parcel there is nothing to show, so the screen closes before any
        // fragment is built.
        if (itemList == null) {
            finish();
            return;
        }

        SmrtApplication application = (SmrtApplication) getApplication();
        MobileConfig mobileConfig = application.getMobileConfig();
        itemViewFragment = ItemViewFragment.newInstance(this, mobileConfig, itemList);
        // A location update is requested only when the caller passed Boolean true under
        // ITEM_UPDATE_LOCATION.
        if (locationUpdateRequired()) {
            itemViewFragment.updateLocation();
        }
        itemAttachmentsFragment = ItemAttachmentsFragment.newInstance(itemList);
        int pagerPosition;
        if (savedInstanceState == null) {
            pagerPosition = 0;
        } else {
            // A restored activity returns to the page it was on, and a new one starts on page 0.
            pagerPosition = savedInstanceState.getInt(PAGER_POSITION);
        }
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ItemViewPagerAdapter(this, getSupportFragmentManager(), itemViewFragment, itemAttachmentsFragment));
        if (savedInstanceState != null) {
            // The pager shows the page restored with the activity, not the one made above, and
            // that one holds the edits.
            pager.getAdapter().startUpdate(pager);
            itemViewFragment = (ItemViewFragment) pager.getAdapter().instantiateItem(pager, 0);
            pager.getAdapter().finishUpdate(pager);
        }
        pager.setCurrentItem(pagerPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item_view, actionMenu.getMenu());
        displaySaveButtonIfNeeded();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item handled here consumes the click. Only other ids go to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_attach:
                showAttachBarIfNecessary();
                break;
            case R.id.action_save:
                itemViewFragment.invokeSave();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        if (itemViewFragment.hasChanges()) {
            // Confirming runs the superclass back action, which skips this check. Cancelling only
            // closes the dialog.
            DialogUtil.showAlertDialogOkCancel(this, R.string.wait, R.string.changes_not_saved, new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    dialog.dismiss();
                    ItemViewActivity.super.onBackPressed();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final File finalFile;
        Uri uri;
        if (requestCode == GALLERY_REQUEST_CODE) {
            // A gallery result must carry a content Uri in its data. A cancelled pick does
            // nothing.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                uri = data.getData();
                try {
                    finalFile = pictureServices.processImage(uri);
                    addImageToFragment(finalFile);
                } catch (IOException e) {
                    Log.e(getClass().getName(), "Error retrieving image from Gallery", e);
                    DialogUtil.showNotificationDialog(this, getString(R.string.error), e.getMessage());
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CODE){
            // The camera wrote to the file given in EXTRA_OUTPUT, so the photo is read from the
            // temporary file and not from data.
            if (resultCode == RESULT_OK) {
                // The photo was taken, so process it and remove the temporary file
                try {
                    File fileToFind = getTempFile();
                    uri = Uri.fromFile(fileToFind);
                    finalFile = pictureServices.processImage(uri);

                    // The temporary file is deleted only after processImage has returned the final
                    // file. A failed delete is logged, and the image is still added.
                    boolean isDeleted = fileToFind.delete();
                    if (!isDeleted) {
                        Log.e(getClass().getName(), String.format("Could not delete file at path: %s", fileToFind));
                    }

                    addImageToFragment(finalFile);
                } catch (IOException e) {
                    Log.e(getClass().getName(), e.getMessage(), e);
                    DialogUtil.showNotificationDialog(this, getString(R.string.error), e.getMessage());
                }
            }
        }
        // The changes section is shown after any successful result, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            scrollToChanges();
        }
    }

    /**
     * Each of the three attach actions also toggles the attachments bar. Since the buttons live in
     * the bar, this normally hides it again.
     */
    public void invokeAddComment(View view) {
        itemViewFragment.invokeAddComment();
        showAttachBarIfNecessary();
    }

    public void invokeAddFromGallery(View view) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick any app that returns an image of any type.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), GALLERY_REQUEST_CODE);
        showAttachBarIfNecessary();
    }

    public void invokeAddPhoto(View view) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match the FileProvider declared for this app. Every capture targets
        // the same image.tmp.
        Uri photoUri = FileProvider.getUriForFile(
                this,
                PACKAGE,
                getTempFile());
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(takePictureIntent, PHOTO_REQUEST_CODE);
        showAttachBarIfNecessary();
    }

    public void scrollToChanges() {
        pager.setCurrentItem(0);
        // The scroll runs only if the changes fragment and its view exist. Otherwise only the page
        // is switched.
        if (itemViewFragment.getItemChangesFragment() != null && itemViewFragment.getItemChangesFragment().getView() != null) {
            ObservableScrollView scroll = (ObservableScrollView) findViewById(R.id.scroll);
            scroll.scrollVerticallyTo(itemViewFragment.getItemChangesFragment().getView().getTop());
        }
    }

    /**
     * Shows Save only while the item fragment reports changes, and changes visibility only when it
     * differs.
     */
    public void displaySaveButtonIfNeeded() {
        MenuItem saveBtn = actionMenu.getMenu().findItem(R.id.action_save);
        if (saveBtn != null) {
            boolean hasChanges = itemViewFragment.hasChanges();
            if (hasChanges && !saveBtn.isVisible()) {
                saveBtn.setVisible(true);
            } else if (!hasChanges && saveBtn.isVisible()) {
                saveBtn.setVisible(false);
            }
        }
    }

    private List<Map<String, Object>> retrieveItemsFromPreviousActivity() {
        List<Map<String, Object>> itemList = null;
        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.get(Constants.ITEMS_PARCEL) != null) {
            itemList = Parcels.unwrap((Parcelable) bundle.get(Constants.ITEMS_PARCEL));
        }

        return itemList;
    }

    private boolean locationUpdateRequired() {
        Bundle bundle = getIntent().getExtras();
        // equals(true) compares with Boolean.TRUE, so a String "true" extra does not count.
        return bundle != null && bundle.get(Constants.ITEM_UPDATE_LOCATION) != null && bundle.get(Constants.ITEM_UPDATE_LOCATION).equals(true);
    }

    private void addImageToFragment(File finalFile) {
        itemViewFragment.addImageToFragment(finalFile);
        displaySaveButtonIfNeeded();
    }

    // Returns the temporary file used for captured photos
    private File getTempFile() {
        // Create the pictures folder if it does not exist
        File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!path.exists()) { path.mkdir(); }
        return new File(path, "image.tmp");
    }

    private void showAttachBarIfNecessary() {
        // Cancelling first keeps an unfinished animation from ending on top of the new one.
        attachBar.animate().cancel();
        // The bar counts as hidden only at alpha 0. Any other alpha, including one cut short by
        // cancel, makes this call hide it.
        if(attachBar.getAlpha() == 0){
            attachBar.setVisibility(View.VISIBLE);
            attachBar.animate()
                    .alpha(1f)
                    .translationY(0)
                    .setDuration(200)
                    .start();
        } else {
            // Hiding slides the bar up by its own height plus the toolbar's and fades it out. Its
            // visibility stays VISIBLE after the first time it is shown.
            attachBar.animate()
                    .translationY(-(attachBar.getHeight() + toolbar.getHeight()))
                    .alpha(0f)
                    .setDuration(200)
                    .start();
        }

    }
}
