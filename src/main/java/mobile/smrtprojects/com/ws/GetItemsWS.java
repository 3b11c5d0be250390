/*
 * Posts a ListRequest to the get items service as the JSON request body and returns the response
 * parsed into a Map.
 */
package mobile.smrtprojects.com.ws;

import java.util.Map;

import mobile.smrtprojects.com.domain.model.ListRequest;
import mobile.smrtprojects.com.domain.model.preferences.Credentials;
import mobile.smrtprojects.com.util.URLS;
import mobile.smrtprojects.com.ws.model.ConnectionURL;

import org.springframework.http.ResponseEntity;

public class GetItemsWS extends WebService {

    public GetItemsWS(ConnectionURL connectionURL, Credentials credentials, WSClient wsClient) {
        super(connectionURL, credentials, wsClient);
    }

    @Override
    public ResponseEntity<?> invoke(Object... params) {
        // No null check is made here, so the caller must pass at least one argument, and the first
        // must be a ListRequest.
        ListRequest listRequest = (ListRequest) params[0];
        return wsClient.invokePost(credentials, connectionURL, URLS.GET_ITEMS, listRequest, Map.class);
    }
}
