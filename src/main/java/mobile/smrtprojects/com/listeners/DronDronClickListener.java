package mobile.smrtprojects.com.listeners;

import mobile.smrtprojects.com.domain.model.view.DronDron;

/**
 * Callback invoked with the root element before its dialog is built.
 */
public interface DronDronClickListener {

    void beforeBuildDialog(DronDron root);
}
