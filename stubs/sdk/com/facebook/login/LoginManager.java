// Stand-in for the Facebook login SDK's LoginManager (a sign-in service not available here).
// No Facebook session ever exists, so logging out has nothing to do.
package com.facebook.login;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
