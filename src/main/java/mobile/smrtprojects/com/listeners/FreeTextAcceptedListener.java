/*
 * Callback taking the View involved and the input text string.
 */
package mobile.smrtprojects.com.listeners;

import android.view.View;

public interface FreeTextAcceptedListener {

    void onDialogAccepted(View view, String inputText);
}
