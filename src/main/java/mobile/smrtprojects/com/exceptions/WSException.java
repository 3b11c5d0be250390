package mobile.smrtprojects.com.exceptions;

/**
 * Unchecked, like InsufficentPermissionException; thrown when the web services are used before
 * they are configured.
 */
public class WSException extends RuntimeException {

    public WSException(String detailMessage) {
        super(detailMessage);
    }
}
