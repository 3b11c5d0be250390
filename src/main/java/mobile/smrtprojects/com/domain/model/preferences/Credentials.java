package mobile.smrtprojects.com.domain.model.preferences;

/**
 * User name and password of the signed-in user, as stored in the preferences.
 */
public class Credentials {

    private String userName;
    private String password;

    public Credentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
