/*
 * Unchecked exception whose four constructors pass an optional detail message and cause straight
 * to RuntimeException, so throwing it needs no throws clause.
 */
package mobile.smrtprojects.com.exceptions;

public class InsufficentPermissionException extends RuntimeException {

    public InsufficentPermissionException() {
    }

    public InsufficentPermissionException(String detailMessage) {
        super(detailMessage);
    }

    public InsufficentPermissionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InsufficentPermissionException(Throwable throwable) {
        super(throwable);
    }
}
