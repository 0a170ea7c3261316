// Stand-in for the Twitter SDK core: the session manager whose active session the app clears on sign-out.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;
    private final SessionManager sessionManager = new SessionManager();

    public static TwitterCore getInstance() {
        // Needs no initialize call here, unlike the real SDK.
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public static class SessionManager {
        private Object activeSession;

        public void clearActiveSession() {
            activeSession = null;
        }
    }
}
