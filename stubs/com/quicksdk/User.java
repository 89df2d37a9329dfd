// Stand-in for the channel SDK's User, which no registry serves. Each login signs in a new
// account that it makes up; the activity that init ran on holds the session.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();
    private int accounts = 0;

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        QuickSDK sdk = QuickSDK.getInstance();
        if (sdk.initialisedOn != activity) {
            Log.i(QuickSDK.TAG, "login failed: not initialised");
            sdk.loginNotifier.onFailed("-1", "not initialised");
            return;
        }
        accounts++;
        sdk.signedIn = new UserInfo("uid" + accounts, "player" + accounts, UUID.randomUUID().toString());
        Log.i(QuickSDK.TAG, "login " + sdk.signedIn.getUID());
        sdk.loginNotifier.onSuccess(sdk.signedIn);
    }

    public void logout(Activity activity) {
        QuickSDK sdk = QuickSDK.getInstance();
        if (sdk.initialisedOn != activity || sdk.signedIn == null) {
            Log.i(QuickSDK.TAG, "logout failed: no account signed in");
            sdk.logoutNotifier.onFailed("-1", "no account signed in");
            return;
        }
        Log.i(QuickSDK.TAG, "logout " + sdk.signedIn.getUID());
        sdk.signedIn = null;
        sdk.logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        Log.i(QuickSDK.TAG, "setGameRoleInfo " + roleInfo + " isCreateRole=" + isCreateRole);
    }
}
