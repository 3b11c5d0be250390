/*
 * Posts a list of EditEvent objects to the save item changes service and reads back a Boolean
 * result.
 */
package mobile.smrtprojects.com.ws;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.domain.model.events.EditEvent;
import mobile.smrtprojects.com.domain.model.preferences.Credentials;
import mobile.smrtprojects.com.util.URLS;
import mobile.smrtprojects.com.ws.model.ConnectionURL;

import org.springframework.http.ResponseEntity;

/**
 * Web service that invokes the save item changes service.
 * Sends a list of edits events and retrieve a boolean result.
 *
 */
public class SaveItemChangesWS extends WebService {

    public SaveItemChangesWS(ConnectionURL connectionURL, Credentials credentials, WSClient wsClient) {
        super(connectionURL, credentials, wsClient);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResponseEntity<?> invoke(Object... params) {
        Map<String, Object> paramsMap = new HashMap<String, Object>(1);
        if (params != null) {
            // The cast is unchecked, so the element types of the list are not verified at runtime.
            List<EditEvent> events = (List<EditEvent>) params[0];
            // The JSON body is an object with a single "events" field that holds the list. With a
            // null params array the body is an empty JSON object.
            paramsMap.put("events", events);
        }
        return wsClient.invokePost(credentials, connectionURL, URLS.SAVE_ITEM_CHANGES, paramsMap, Boolean.class);
    }
}
