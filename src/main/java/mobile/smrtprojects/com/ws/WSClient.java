/*
 * Performs authenticated HTTP calls for the web service classes, building a new RestTemplate on
 * Apache HttpClient for every request. Each invoke method builds the full URL from a ConnectionURL
 * and a method path through URLS.build, sends the request, and throws TaskException if the
 * response is null. invokeGet turns a parameter map into query string entries, invokePost sends an
 * object as a JSON body, and invokePostMultipart sends a multipart form. The timeouts and the
 * https socket factory given to the constructor are shared by every call, while credentials arrive
 * with each call.
 */
package mobile.smrtprojects.com.ws;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.domain.model.preferences.Credentials;
import mobile.smrtprojects.com.exceptions.TaskException;
import mobile.smrtprojects.com.util.URLS;
import mobile.smrtprojects.com.ws.model.ConnectionURL;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class WSClient {

    /**
     * In the two POST methods, the port registered for http and https comes from this field, while
     * the URL comes from the connectionURL argument.
     */
    private ConnectionURL connectionURL;
    /**
     * Both timeouts are applied only when greater than zero. A value of zero or less leaves the
     * HttpClient setting untouched.
     */
    private int connectionTimeout;
    private int socketTimeout;
    /**
     * Socket factory registered for the https scheme. Plain http always uses PlainSocketFactory.
     */
    private SocketFactory socketFactory;

    public WSClient(ConnectionURL connectionURL,
                    SocketFactory socketFactory,
                    int connectionTimeout,
                    int socketTimeout) {
        this.connectionURL = connectionURL;
        this.connectionTimeout = connectionTimeout;
        this.socketTimeout = socketTimeout;
        this.socketFactory = socketFactory;
    }

    /**
     * Serialises parameters to JSON through the Jackson converter and POSTs them. The response
     * body is converted into responseClass.
     */
    public <T> ResponseEntity<T> invokePost(Credentials credentials, ConnectionURL connectionURL, String urlMethodString, Object parameters, Class<T> responseClass) throws TaskException {
        HttpHeaders requestHeaders = initHttpHeaders(MediaType.APPLICATION_JSON);
        RestTemplate restTemplate = initRestTemplate(credentials, this.connectionURL);
        String url = URLS.build(connectionURL.getURL(), urlMethodString);
        HttpEntity<Object> request = new HttpEntity<Object>(parameters, requestHeaders);

        Log.d(getClass().getSimpleName(), "Calling url " + url);

        // parameters is also passed as a URI template variable, which only has an effect if the
        // URL contains a {placeholder}.
        ResponseEntity<T> response = restTemplate.exchange(url, HttpMethod.POST, request, responseClass, parameters);

        // A null response is turned into TaskException so callers always receive a non-null
        // entity.
        if (null == response) {
            String errMsg = String.format("There response to: %s is null", url);
            throw new TaskException(errMsg);
        }

        return response;
    }

    /**
     * POSTs a multipart form. Each key of the map becomes a part name, and a key that holds
     * several values produces several parts with that name.
     */
    public <T> ResponseEntity<T> invokePostMultipart(Credentials credentials, ConnectionURL connectionURL, String urlMethodString, MultiValueMap<String, Object> multiValueMap, Class<T> responseClass) throws TaskException {
        HttpHeaders requestHeaders = new HttpHeaders();
        // The content type is set directly rather than through initHttpHeaders.
        // FormHttpMessageConverter in the template writes the map as multipart parts, including
        // file resources.
        requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
        RestTemplate restTemplate = initRestTemplate(credentials, this.connectionURL);
        String url = URLS.build(connectionURL.getURL(), urlMethodString);

        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<MultiValueMap<String, Object>>(multiValueMap, requestHeaders);

        Log.d(getClass().getSimpleName(), "Calling url " + url);
        ResponseEntity<T> response = restTemplate.exchange(url, HttpMethod.POST, request, responseClass, multiValueMap);

        if (null == response) {
            String errMsg = String.format("There response to: %s is null", url);
            throw new TaskException(errMsg);
        }

        return response;
    }

    /**
     * Unlike the POST methods, this one builds the RestTemplate from the connectionURL argument,
     * so the port and the URL come from the same object.
     */
    public <T> ResponseEntity<T> invokeGet(Credentials credentials, ConnectionURL connectionURL, String urlMethodString, Map<String, Object> parameters, Class<T> responseClass) throws TaskException, RestClientException {
        HttpHeaders requestHeaders = initHttpHeaders(MediaType.APPLICATION_JSON);
        RestTemplate restTemplate = initRestTemplate(credentials, connectionURL);
        String url = URLS.build(connectionURL.getURL(), urlMethodString);
        ResponseEntity<T> response;
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url);

        // Each entry becomes a query parameter. For example, the base URL from URLS.build with
        // {barcode=123} becomes that URL followed by ?barcode=123. An empty map adds nothing.
        if (parameters != null) {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                builder.queryParam(entry.getKey(), entry.getValue());
            }
        }

        // The URL is logged only when there are no parameters. With parameters, the URI built from
        // the builder is used instead of the bare string.
        if (parameters == null) {
            Log.d(getClass().getSimpleName(), "Calling url " + url);
            response = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<T>(requestHeaders), responseClass);
        } else {
            response = restTemplate.exchange(builder.build().toUri(), HttpMethod.GET, new HttpEntity<T>(requestHeaders), responseClass);
        }

        if (null == response) {
            String errorMsg = String.format("The response to: %s is null", url);
            throw new TaskException(errorMsg);
        }
        return response;
    }

    /**
     * A null media type falls back to JSON, so the header returned always has a content type.
     */
    public HttpHeaders initHttpHeaders(MediaType mediaType) {
        mediaType = mediaType == null ? MediaType.APPLICATION_JSON : mediaType;
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(mediaType);
        return requestHeaders;
    }

    /**
     * Assembles a RestTemplate backed by a DefaultHttpClient that has the configured timeouts, the
     * http and https schemes, and the given credentials. A thread-safe connection manager serves
     * the client.
     */
    private RestTemplate initRestTemplate(Credentials credentials, ConnectionURL connectionURLDto) {

        RestTemplate restTemplate = null;

        try {

            HttpParams httpParams = new BasicHttpParams();

            if (connectionTimeout > 0) {
                HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
            }

            if (socketTimeout > 0) {
                HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
            }

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Both schemes are registered on the same port, taken from the given ConnectionURL, so
            // a URL's scheme selects only the socket factory.
            schemeRegistry.register(new Scheme("https", socketFactory, connectionURLDto.getPort()));
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), connectionURLDto.getPort()));

            ThreadSafeClientConnManager clientMan = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();

            // The username and password apply to any host and port, so they are offered to
            // whichever server challenges the request.
            credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
                    new UsernamePasswordCredentials(credentials.getUserName(), credentials.getPassword()));

            DefaultHttpClient httpClient = new DefaultHttpClient(clientMan, httpParams);
            httpClient.setCredentialsProvider(credentialsProvider);

            ClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);

            restTemplate = new RestTemplate(requestFactory);
            // Setting this list replaces RestTemplate's default converters. It keeps String,
            // Jackson JSON, form/multipart and Resource, which together cover the JSON, multipart
            // and file payloads these calls use.
            List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
            messageConverters.add(new StringHttpMessageConverter());
            messageConverters.add(new MappingJackson2HttpMessageConverter());
            messageConverters.add(new FormHttpMessageConverter());
            messageConverters.add(new ResourceHttpMessageConverter());

            restTemplate.setMessageConverters(messageConverters);
        } catch (Exception e) {
            // Any exception during setup is only logged, and the method then returns null.
            Log.e(WSClient.class.getName(), e.getMessage(), e);
        }

        return restTemplate;
    }

    private SocketFactory createSSLSocketFactory(InputStream trustIns, InputStream keystoreIns) {
        String pwd = "KEYSTORE_PASSWORD";
        String keystore = "BKS";
        KeyStore trustKeyStore = loadStore(trustIns, pwd, keystore);
        KeyStore keyStore = loadStore(keystoreIns, pwd, keystore);

        return createFactory(keyStore, trustKeyStore, pwd);
    }

    private KeyStore loadStore(InputStream keystoreIns, String pwd, String keystore) {
        try {
            KeyStore keyStore = KeyStore.getInstance(keystore);
            keyStore.load(keystoreIns, pwd.toCharArray());
            return keyStore;
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }

        return null;
    }

    private SSLSocketFactory createFactory(KeyStore keystore, KeyStore truststore, String pwd) {
        try {
            SSLSocketFactory socketFactory = new SSLSocketFactory(keystore, pwd, truststore);
            socketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            return socketFactory;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
