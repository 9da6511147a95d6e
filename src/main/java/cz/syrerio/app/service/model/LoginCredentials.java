package cz.syrerio.app.service.model;

/**
 * Tester login. Either field may be null when nothing is stored.
 */
public class LoginCredentials {
    private String mEmail;
    private String mPassword;

    public LoginCredentials(String email, String password) {
        mEmail = email;
        mPassword = password;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPassword() {
        return mPassword;
    }
}
