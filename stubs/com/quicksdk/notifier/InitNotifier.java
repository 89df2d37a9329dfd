// Stand-in for the channel SDK's InitNotifier, which no registry serves: the calls it answers with.
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();
    void onFailed(String code, String msg);
}
