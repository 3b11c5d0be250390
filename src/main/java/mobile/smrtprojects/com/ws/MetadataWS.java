/*
 * Fetches data from the get data service with a plain GET that takes no arguments, returning the
 * body parsed into a Map.
 */
package mobile.smrtprojects.com.ws;

import java.util.Map;

import mobile.smrtprojects.com.domain.model.preferences.Credentials;
import mobile.smrtprojects.com.util.URLS;
import mobile.smrtprojects.com.ws.model.ConnectionURL;

import org.springframework.http.ResponseEntity;

public class MetadataWS extends WebService {

    public MetadataWS(ConnectionURL connectionURL, Credentials credentials, WSClient wsClient) {
        super(connectionURL, credentials, wsClient);
    }

    @Override
    public ResponseEntity<?> invoke(Object... params) {
        // Passing null parameters makes invokeGet use the bare URL and log it.
        return wsClient.invokeGet(credentials, connectionURL, URLS.GET_DATA, null, Map.class);
    }
}
