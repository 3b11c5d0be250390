/*
 * A button that shows a piece of free text and edits it in a MaterialDialog text-input dialog. A
 * click opens the dialog prefilled with the last accepted text. When the input is confirmed,
 * InnerCallback stores the text, shows it on the button and notifies the FreeTextAcceptedListener
 * if one is set. getText returns the last accepted value.
 */
package mobile.smrtprojects.com.domain.model.view;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.listeners.FreeTextAcceptedListener;

public class FreeTextEditor extends LinearLayout implements View.OnClickListener {
    private String acceptedText;
    private Button button;
    private FreeTextAcceptedListener freeTextAcceptedListener;
    private final String title;
    private MaterialDialog.InputCallback dialogCallback;

    public FreeTextEditor(Context context, String title, String fieldText) {
        super(context);
        inflate(context, R.layout.freetext_layout, this);
        button = (Button) findViewById(R.id.button);
        button.setText(fieldText);
        // The initial field text counts as accepted, so getText returns it before any dialog has
        // been confirmed.
        acceptedText = fieldText;
        this.title = title;
        button.setOnClickListener(this);
        // One callback instance is created here and shared by every dialog this view opens.
        dialogCallback = new InnerCallback();
    }

    public void setFreeTextAcceptedListener(FreeTextAcceptedListener freeTextAcceptedListener) {
        this.freeTextAcceptedListener = freeTextAcceptedListener;
    }

    @Override public void onClick(View view) {
        new MaterialDialog.Builder(getContext())
            .title(title)
            .inputType(InputType.TYPE_CLASS_TEXT)
            .input(null, acceptedText, dialogCallback)
            .show();
    }

    public String getText() {
        return acceptedText;
    }

    private class InnerCallback implements MaterialDialog.InputCallback {
        @Override public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
            // The text is stored before the listener is called, so a listener that calls getText
            // already sees the new value.
            acceptedText = charSequence.toString();
            button.setText(acceptedText);
            if(freeTextAcceptedListener != null) {
                freeTextAcceptedListener.onDialogAccepted(FreeTextEditor.this, acceptedText);
            }
        }
    }
}
