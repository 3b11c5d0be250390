package mobile.smrtprojects.com.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Map;

import mobile.smrtprojects.com.R;

public class DialogUtil {

    /**
     * Create and show dialog with specified message String and Ok and Cancel buttons
     *
     * @param context - Activity where dialog is created and shown
     * @return the shown dialog
     */
    public static MaterialDialog showAlertDialogOkCancel(Context context, @Nullable String title, String msg, MaterialDialog.ButtonCallback callback) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        if (title != null) {
            builder.title(title);
        }
        builder.content(msg);
        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.ok);
        builder.callback(callback);

        return builder.show();
    }

    /**
     * Overloading <code>showAlertDialogOkCancel</code> method, to support multi-text language
     *
     * @param context  The Activity context where dialog is shown
     * @param titleRes The String Resource title
     * @param msgRes   The String Resource message
     * @param callback The callback for the button clicking
     * @return the shown dialog
     */
    public static MaterialDialog showAlertDialogOkCancel(Context context, @Nullable Integer titleRes, Integer msgRes, MaterialDialog.ButtonCallback callback) {
        String title = null;
        if (titleRes != null) {
            title = context.getString(titleRes);
        }
        String msg = context.getString(msgRes);

        return showAlertDialogOkCancel(context, title, msg, callback);
    }

    public static MaterialDialog showNotificationDialog(Context context, @Nullable String title, String msg) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        if (title != null) {
            builder.title(title);
        }
        builder.positiveText(R.string.ok);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                materialDialog.dismiss();
            }
        });

        return builder.content(msg).show();
    }

    public static MaterialDialog showNotificationDialog(Context context, @Nullable Integer titleRes, Integer msgRes) {

        String title = null;
        if (titleRes != null) {
            title = context.getString(titleRes);
        }
        String msg = context.getString(msgRes);

        return showNotificationDialog(context, title, msg);
    }

    public static MaterialDialog showNotificationDialog(Context context, @Nullable Integer titleRes, Integer msgRes, @Nullable MaterialDialog.ButtonCallback callback) {

        String title = null;
        if (titleRes != null) {
            title = context.getString(titleRes);
        }
        String msg = context.getString(msgRes);

        return showNotificationDialog(context, title, msg, callback);
    }

    public static MaterialDialog showNotificationDialog(Context context, @Nullable String title, String msg, @Nullable MaterialDialog.ButtonCallback callback) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        if (title != null) {
            builder.title(title);
        }
        builder.positiveText(R.string.ok);
        if (callback == null) {
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog materialDialog) {
                    materialDialog.dismiss();
                }
            });
        } else {
            builder.callback(callback);
        }
        return builder.content(msg).show();
    }

    public static MaterialDialog getFilterDialogSimple(Context context, MaterialDialog.ButtonCallback buttonCallback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.customView(R.layout.filter_dialog, false);// wrapInScrollView = false
        builder.neutralText(R.string.clear);
        builder.negativeText(R.string.cancel);
        builder.callback(buttonCallback);

        return builder.build();
    }


    /**
     * Show progress dialog
     *
     * @param context    the application context
     * @param titleRes   the dialog title, null to hide the title
     * @param msgRes     the dialog message to be shown
     * @param cancelable is the dialog cancelable
     */
    public static MaterialDialog showProgressDialog(Context context, @Nullable Integer titleRes, Integer msgRes, boolean cancelable) {
        String title = null;
        if (titleRes != null) {
            title = context.getString(titleRes);
        }
        String msg = context.getString(msgRes);

        return showProgressDialog(context, title, msg, cancelable);
    }

    /**
     * Show progress dialog
     *
     * @param context    the application context
     * @param title      the dialog title, null to hide the title
     * @param msg        the dialog message to be shown
     * @param cancelable is the dialog cancelable
     */
    public static MaterialDialog showProgressDialog(Context context, @Nullable String title, String msg, boolean cancelable) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        if (title != null) {
            builder.title(title);
        }

        return builder.content(msg)
                .cancelable(cancelable)
                .progress(true, 100)
                .progressIndeterminateStyle(true)
                .show();
    }

    public static MaterialDialog showSingleSelectDialog(Context context,
                                                        int labelRes,
                                                        String[] values,
                                                        @Nullable Integer selectedItem,
                                                        MaterialDialog.ListCallbackSingleChoice callback) {

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context)
                .title(labelRes)
                .items(values);

        if (selectedItem == null || selectedItem < 0) {
            selectedItem = -1;
        }

        dialog.cancelable(false);
        dialog.itemsCallbackSingleChoice(selectedItem, callback);

        return dialog.show();

    }


    /**
     * Show single select dialog using the materialdialogs
     *
     * @param context       The activity context to create de dialog
     * @param label         The Dialog Label ID
     * @param isCancelable  If the dialog should be cancelable
     * @param items         The dialog items
     * @param clickListener The item click listener
     */
    public static MaterialDialog showSingleSelectDialog(Context context, int label, boolean isCancelable,
                                                        Map<Long, String> items, MaterialDialog.ListCallback clickListener) {

        return new MaterialDialog.Builder(context)
                .backgroundColorRes(R.color.windowBackground)
                .title(label)
                .items(items.values())
                .itemsCallback(clickListener)
                .cancelable(isCancelable)
                .show();
    }

    /**
     * Shows a dialog for input
     *
     * @param context  the application context
     * @param title    the title to be shown
     * @param hint     the hint to be shown
     * @param pre      the pre-entered text to show
     * @param callback the callback to get the text value
     * @return the shown dialog
     */
    public static MaterialDialog showInputDialog(Context context, String title, @Nullable String hint, @Nullable String pre,
                                                 MaterialDialog.InputCallback callback) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .backgroundColorRes(R.color.windowBackground)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(hint, pre, callback)
                .show();
    }
}
