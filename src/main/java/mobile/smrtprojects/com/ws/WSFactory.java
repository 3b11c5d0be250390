/*
 * Holds one static configuration of connection URL, credentials and WSClient, and builds
 * WebService instances that share it. configure must run before getInstance, which otherwise
 * throws WSException. getInstance creates a new object on every call by invoking, through
 * reflection, the subclass constructor that takes (ConnectionURL, Credentials, WSClient). Calling
 * configure again affects only instances created afterwards, because existing ones keep the
 * references they were built with.
 */
package mobile.smrtprojects.com.ws;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import mobile.smrtprojects.com.domain.model.preferences.Credentials;
import mobile.smrtprojects.com.exceptions.WSException;
import mobile.smrtprojects.com.ws.model.ConnectionURL;

public class WSFactory {

    private static Credentials credentials;
    private static ConnectionURL connectionURL;
    private static WSClient wsClient;
    /**
     * Set to true by configure and never reset here.
     */
    private static boolean isInit = false;

    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int SOCKET_TIMEOUT = 0;

    public static boolean isInit() {
        return isInit;
    }

    public static void configure(ConnectionURL conn, Credentials cred, WSClient wsClient) {
        credentials = cred;
        connectionURL = conn;
        WSFactory.wsClient = wsClient;
        isInit = true;
    }

    /**
     * The class must declare a public constructor taking exactly (ConnectionURL, Credentials,
     * WSClient), since getConstructor finds only public ones. Any reflection failure, including an
     * exception thrown by that constructor, is logged, and the method returns null.
     */
    public static WebService getInstance(Class<? extends WebService> clazz) {
        checkInit();

        try {
            Constructor<? extends WebService> constructor = clazz.getConstructor(ConnectionURL.class, Credentials.class, WSClient.class);
            return constructor.newInstance(connectionURL, credentials, wsClient);
        } catch (InstantiationException e) {
            Log.e("WSFactory", "Exception getting WS instance of: " + clazz.getName(), e);
        } catch (IllegalAccessException e) {
            Log.e("WSFactory", "Exception getting WS instance of: " + clazz.getName(), e);
        } catch (InvocationTargetException e) {
            Log.e("WSFactory", "Exception getting WS instance of: " + clazz.getName(), e);
        } catch (NoSuchMethodException e) {
            Log.e("WSFactory", "Exception getting WS instance of: " + clazz.getName(), e);

        }

        return null;
    }

    private static void checkInit() {
        if (!isInit) {
            throw new WSException("The WSFactory has not been initialised. Invoke configure before getting Web Services");
        }
    }

}
