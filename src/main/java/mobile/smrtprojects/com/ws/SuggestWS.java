/*
 * Asks the suggest service for suggestions that match a barcode key within a project, sending both
 * as GET query parameters, and returns the body parsed into a List.
 */
package mobile.smrtprojects.com.ws;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.domain.model.preferences.Credentials;
import mobile.smrtprojects.com.util.URLS;
import mobile.smrtprojects.com.ws.model.ConnectionURL;

import org.springframework.http.ResponseEntity;

/**
 * Web service that invokes the suggest service.
 * Sends a key of a barcode and retrieve a list of suggestions.
 *
 */
public class SuggestWS extends WebService {

    public SuggestWS(ConnectionURL connectionURL, Credentials credentials, WSClient wsClient) {
        super(connectionURL, credentials, wsClient);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResponseEntity<?> invoke(Object... params) {
        Map<String, Object> paramsMap = new HashMap<String, Object>(1);
        if (params != null) {
            String barcode = (String) params[0];
            // The value goes through toString and then parseLong, so a Long, an Integer or a
            // numeric String all work. A non-numeric value throws NumberFormatException.
            long projectId = Long.parseLong(params[1].toString());
            // The barcode is sent under the query name "key". For example, ("ABC", 42) yields
            // key=ABC and projectId=42.
            paramsMap.put("key", barcode);
            paramsMap.put("projectId", projectId);
        }
        return wsClient.invokeGet(credentials, connectionURL, URLS.SUGGEST, paramsMap, List.class);
    }
}
