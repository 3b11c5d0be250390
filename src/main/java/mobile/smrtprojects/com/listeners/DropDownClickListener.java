package mobile.smrtprojects.com.listeners;

import mobile.smrtprojects.com.domain.model.view.DropDown;

/**
 * Callback invoked with the clicked drop-down before its dialog is built.
 */
public interface DropDownClickListener {

    void beforeBuildDialog(DropDown sender);
}
