// Stand-in for the channel SDK's ExitNotifier, which no registry serves: the calls it answers with.
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();
    void onFailed(String code, String msg);
}
