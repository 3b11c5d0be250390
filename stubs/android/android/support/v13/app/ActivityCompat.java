/*
 * Stand-in for support-v13's ActivityCompat: com.android.support:support-v13 is served by no
 * registry. It hands everything on to support-v4's ActivityCompat, whose static methods
 * (requestPermissions among them) it inherits.
 */
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
}
