/*
 * Sends one barcode to the check barcode service as a GET query parameter named "barcode" and
 * returns the response body parsed into a Map.
 */
package mobile.smrtprojects.com.ws;

import java.util.HashMap;
import java.util.Map;

import mobile.smrtprojects.com.domain.model.preferences.Credentials;
import mobile.smrtprojects.com.util.URLS;
import mobile.smrtprojects.com.ws.model.ConnectionURL;

import org.springframework.http.ResponseEntity;

/**
 * Web service that invokes the check barcode service.
 *
 */
public class CheckBarcodeWS extends WebService {

    public CheckBarcodeWS(ConnectionURL connectionURL, Credentials credentials, WSClient wsClient) {
        super(connectionURL, credentials, wsClient);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResponseEntity<?> invoke(Object... params) {
        Map<String, Object> paramsMap = new HashMap<String, Object>(1);
        // With a null params array the map stays empty, so the request goes out with no query
        // string. Otherwise params[0] must exist and be a String, or the cast fails.
        if (params != null) {
            String barcode = (String) params[0];
            paramsMap.put("barcode", barcode);
        }
        return wsClient.invokeGet(credentials, connectionURL, URLS.CHECK_BARCODE, paramsMap, Map.class);
    }
}
