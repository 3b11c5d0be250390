/*
 * Shows the connection settings (server URL, port, SSL) and a language choice, each prefilled from
 * the stored preferences. The controls write no preference themselves. Each user edit is reported
 * to the host activity, which must implement FieldsChangedListener: changedValue when the value
 * differs from the stored one, removeChange when it matches again. notifyInvalid lets the host
 * mark the URL or port field as required.
 */
package mobile.smrtprojects.com.activities.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.listeners.FieldsChangedListener;
import mobile.smrtprojects.com.util.Preferences;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;

import org.springframework.util.StringUtils;

public class SettingsFragment extends Fragment {

    private View view;
    /**
     * The host activity, taken in onCreateView; a host that is not a FieldsChangedListener makes
     * that cast throw.
     */
    private FieldsChangedListener listener;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);

        listener = (FieldsChangedListener) getActivity();

        // These must run after the inflate, because each one looks its views up in view.
        initLanguageSpinner();
        initTextViews();
        initCheckboxes();

        return view;
    }

    /**
     * Each field is filled before its watcher is added, so the prefill reports nothing. The
     * comparison trims and ignores case: with "8080" stored, typing "8080 " gives removeChange and
     * "8081" gives changedValue(P_PORT, "8081"). With nothing stored, clearing a field also counts
     * as unchanged.
     */
    private void initTextViews() {

        final EditText url = (EditText) view.findViewById(R.id.url_edit_text);
        final String initUrlText = PreferencesHelper.readPreference(getActivity(), Preferences.P_CONNECTION_URL, "");
        if (StringUtils.hasText(initUrlText)) {
            url.setText(initUrlText);
        }
        url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String currentText = s.toString().trim();
                if (currentText.equalsIgnoreCase(initUrlText)){
                    listener.removeChange(Preferences.P_CONNECTION_URL);
                } else {
                    listener.changedValue(Preferences.P_CONNECTION_URL, currentText);
                }
            }
        });

        final EditText port = (EditText) view.findViewById(R.id.port_edit_text);
        final String initPortText = PreferencesHelper.readPreference(getActivity(), Preferences.P_PORT, "");
        if (StringUtils.hasText(initPortText)) {
            port.setText(initPortText);
        }
        port.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String currentText = s.toString().trim();
                if (currentText.equalsIgnoreCase(initPortText)){
                    listener.removeChange(Preferences.P_PORT);
                } else {
                    listener.changedValue(Preferences.P_PORT, currentText);
                }
            }
        });
    }

    /**
     * The spinner is optional in the layout. The starting language is the stored one or, if none
     * is stored, the device locale's display language. The loop selects the matching entry, the
     * last one if several match; with no match the spinner stays on its first entry.
     */
    private void initLanguageSpinner() {
        Spinner languageSpinner = (Spinner) view.findViewById(R.id.language_spinner);

        if (languageSpinner!=null) {
            final String[] languageList = getResources().getStringArray(R.array.languages);
            SpinnerAdapter languageAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, languageList);
            languageSpinner.setAdapter(languageAdapter);
            String initLanguage = PreferencesHelper.readPreference(getActivity(), Preferences.P_LANGUAGE, "");
            if (!StringUtils.hasText(initLanguage)) {
                initLanguage = getResources().getConfiguration().locale.getDisplayLanguage();
            }
            for (int i=0; i<languageAdapter.getCount(); i++){
                String itemText = languageAdapter.getItem(i).toString();
                if (itemText.equalsIgnoreCase(initLanguage)){
                    languageSpinner.setSelection(i);
                }
            }
            // Copied into a final local so the listener can read it. first is a one-element array
            // for the same reason, since the listener also has to change it.
            final String finalInitLanguage = initLanguage;
            // The first selection event comes from the initial setSelection and is ignored
            final boolean[] first = {true};
            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (first[0]){
                        first[0] = false;
                    } else {
                        // The comparison is against the starting language, so when nothing was
                        // stored, picking the device language counts as unchanged.
                        if (finalInitLanguage.equalsIgnoreCase(languageList[position])){
                            listener.removeChange(Preferences.P_LANGUAGE);
                        } else {
                            listener.changedValue(Preferences.P_LANGUAGE, languageList[position]);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    private void initCheckboxes(){
        initCheckbox(view.findViewById(R.id.ssl_checkBox_layout), (CheckBox) view.findViewById(R.id.ssl_checkBox), Preferences.P_SSL);
    }

    /**
     * Wires one checkbox to a preference only when its row exists and is visible. The stored value
     * defaults to "false", and only "true" in any case checks the box.
     */
    private void initCheckbox(View checkboxLayout, final CheckBox checkbox, final String preference){
        if (checkboxLayout!=null && checkboxLayout.getVisibility() == View.VISIBLE) {
            checkboxLayout.setClickable(true);
            if (checkbox != null) {
                final String initValue = PreferencesHelper.readPreference(getActivity(), preference, Boolean.FALSE.toString());
                if (initValue.equalsIgnoreCase(Boolean.TRUE.toString())) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }
                View.OnClickListener checkListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click on the row toggles the box by hand, while a click on the box
                        // itself has already toggled it. The state is compared as text: with
                        // "true" stored, unchecking the box gives changedValue(preference,
                        // "false").
                        if (! (v instanceof CheckBox)){
                            checkbox.setChecked(!checkbox.isChecked());
                        }
                        if (initValue.equalsIgnoreCase(""+checkbox.isChecked())){
                            listener.removeChange(preference);
                        } else {
                            listener.changedValue(preference, ""+checkbox.isChecked());
                        }
                    }
                };
                checkboxLayout.setOnClickListener(checkListener);
                checkbox.setOnClickListener(checkListener);
            }
        }
    }

    /**
     * Marks the URL or port field with a required error; any other preference is ignored.
     */
    public void notifyInvalid(String preference){
        switch (preference){
            case Preferences.P_CONNECTION_URL: {
                EditText url = (EditText) view.findViewById(R.id.url_edit_text);
                url.setError(getString(R.string.required));
                break;
            }
            case Preferences.P_PORT: {
                EditText port = (EditText) view.findViewById(R.id.port_edit_text);
                port.setError(getString(R.string.required));
                break;
            }
            default:
                break;
        }
    }
}
