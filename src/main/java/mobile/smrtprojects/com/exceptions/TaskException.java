package mobile.smrtprojects.com.exceptions;

/**
 * Unchecked, like InsufficentPermissionException; thrown when a web service call gives no
 * response.
 */
public class TaskException extends RuntimeException {

    public TaskException(String detailMessage) {
        super(detailMessage);
    }
}
