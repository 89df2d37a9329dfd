// Stand-in for the channel SDK's SwitchAccountNotifier, which no registry serves: the calls it answers with.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);
    void onCancel();
    void onFailed(String code, String msg);
}
