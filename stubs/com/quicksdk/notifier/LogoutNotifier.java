// Stand-in for the channel SDK's LogoutNotifier, which no registry serves: the calls it answers with.
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();
    void onFailed(String code, String msg);
}
