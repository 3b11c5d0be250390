/*
 * Holds a host address with an optional port and SSL flag, and turns them into a URL string on
 * demand. Any field may be left null through the constructors or setters. getURL checks the fields
 * only when it is called, so the address must be set by then.
 */
package mobile.smrtprojects.com.ws.model;

import android.util.Log;

import org.springframework.util.StringUtils;

public class ConnectionURL {

    private static final String HTTPS = "https://";
    private static final String HTTP = "http://";

    private String address;
    private Integer port;
    private Boolean ssl;

    public ConnectionURL() {
    }

    public ConnectionURL(String address, Integer port, Boolean ssl) {
        this.address = address;
        this.port = port;
        this.ssl = ssl;
    }

    public ConnectionURL(String address, Integer port) {
        this.address = address;
        this.port = port;
    }

    public ConnectionURL(String address) {
        this.address = address;
    }

    public ConnectionURL(String address, Boolean ssl) {
        this.address = address;
        this.ssl = ssl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Boolean getSsl() {
        return ssl;
    }

    public void setSsl(Boolean ssl) {
        this.ssl = ssl;
    }

    public String getURL() {
        if (!StringUtils.hasText(address)) {
            throw new RuntimeException("There is no address defined in ConnectionURLDto, unable to generate URL String");
        }

        // An unset ssl flag means plain http
        String returnURL = HTTP;
        if (Boolean.TRUE.equals(ssl)) {
            returnURL = HTTPS;
        }

        returnURL += address;
        // A null, zero or negative port is left out, so the scheme's default port applies.
        if (port != null && port > 0) {
            returnURL += ":" + port;
        }

        Log.d(getClass().getName(), "URL: " + returnURL);

        return returnURL;
    }
}
