/*
 * Base type for each service call. It carries the connection URL, the credentials and the shared
 * WSClient. Subclasses implement invoke, reading their arguments by position from params.
 */
package mobile.smrtprojects.com.ws;

import mobile.smrtprojects.com.domain.model.preferences.Credentials;
import mobile.smrtprojects.com.ws.model.ConnectionURL;

import org.springframework.http.ResponseEntity;

/**
 * Abstract class that contains general features of a ws.
 *
 */
public abstract class WebService {

    protected ConnectionURL connectionURL;
    protected Credentials credentials;
    protected WSClient wsClient;

    public WebService(ConnectionURL connectionURL, Credentials credentials, WSClient wsClient) {
        this.connectionURL = connectionURL;
        this.credentials = credentials;
        this.wsClient = wsClient;
    }

    public abstract ResponseEntity<?> invoke(Object... params);
}
