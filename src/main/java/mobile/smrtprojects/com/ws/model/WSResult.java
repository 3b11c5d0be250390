/*
 * Carries an operation's outcome as a success flag plus an optional message and a typed body.
 * Whichever constructor is used, any field it does not take stays null.
 */
package mobile.smrtprojects.com.ws.model;

public class WSResult<T> {

    boolean ok;
    T body;
    String message;

    public WSResult(boolean ok, String message) {
        this.ok = ok;
        this.message = message;
    }

    public WSResult(boolean ok, String message, T body) {
        this.ok = ok;
        this.message = message;
        this.body = body;
    }

    public WSResult(boolean ok, T body) {
        this.ok = ok;
        this.body = body;
    }

    public T getBody() {
        return body;
    }

    public String getMessage() {
        return message;
    }

    public boolean isOk() {
        return ok;
    }
}
