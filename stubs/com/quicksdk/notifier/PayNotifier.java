// Stand-in for the channel SDK's PayNotifier, which no registry serves: the calls it answers with.
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String code, String msg, String txInfo);
    void onCancel(String code);
    void onFailed(String code, String msg, String txInfo);
}
