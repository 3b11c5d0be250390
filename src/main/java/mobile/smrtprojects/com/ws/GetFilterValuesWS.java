/*
 * Asks the filter values service for the values of one property within one project, sending both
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
 * Web service that invokes the get filter values service.
 *
 */
public class GetFilterValuesWS extends WebService {

    public GetFilterValuesWS(ConnectionURL connectionURL, Credentials credentials, WSClient wsClient) {
        super(connectionURL, credentials, wsClient);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResponseEntity<?> invoke(Object... params) {
        Map<String, Object> paramsMap = new HashMap<String, Object>(1);
        // The arguments are positional: params[0] is the property and params[1] is the project id.
        // Both are cast to String, so passing a Long as the project id throws ClassCastException.
        if (params != null) {
            String property = (String) params[0];
            String projectId = (String) params[1];
            paramsMap.put("property", property);
            paramsMap.put("projectId", projectId);
        }
        return wsClient.invokeGet(credentials, connectionURL, URLS.GET_FILTER_VALUES, paramsMap, List.class);
    }
}
