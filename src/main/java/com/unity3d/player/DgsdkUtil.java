/*
 * Bridges a Unity game to the QuickSDK channel SDK: Unity calls the public methods on the
 * singleton, and each one moves to the UI thread of UnityPlayer.currentActivity to run init,
 * login, logout, payment, role reporting or exit. Results come back asynchronously through
 * notifiers registered in OnCreate. Each notifier turns its outcome into a JSON object with an
 * "OP" field and sends it through UnitySendMessage. Startup order matters: OnCreate registers the
 * notifiers, then the privacy prompt, the permission check and Sdk init run in turn. Only the init
 * notifier sets isInited, which initSDK and QuitSDK read. The static myUserInfo caches the
 * logged-in user, so a repeated login replies at once without opening the SDK login.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class DgsdkUtil {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    static DgsdkUtil mInstance = null;
    /**
     * Passed to requestPermissions in TryInit; Android hands this same value back to the
     * activity's permission-result callback, which is how that answer can be matched to this
     * request.
     */
    public static int REQUESTCODE = 9099 ;
    /**
     * Written only by the init notifier: true on success, false on failure. initSDK reports it,
     * and QuitSDK does nothing while it is false.
     */
    static boolean isInited = false;
    /**
     * Sent together with Product_Key to Sdk init in TryInit.
     */
    public static String Product_Code = "YOUR_QUICKSDK_PRODUCT_CODE";
    public static String Product_Key = "YOUR_QUICKSDK_PRODUCT_KEY";
    public static DgsdkUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DgsdkUtil();
        }
        return mInstance;
    }

    /**
     * When the SDK says it shows its own exit dialog, exit is called directly; otherwise a local
     * confirm dialog is shown, and exit runs only from its positive button. Unity hears about the
     * result from the exit notifier, not from here.
     */
    public void QuitSDK()
    {
        if(!isInited) return;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(QuickSDK.getInstance().isShowExitDialog()) {
                    Sdk.getInstance().exit(UnityPlayer.currentActivity);
                }
                else{
                    // The negative button has a null listener, so it only dismisses the dialog and
                    // the game keeps running.
                    new AlertDialog.Builder(UnityPlayer.currentActivity)
                            .setTitle("退出")
                            .setMessage("是否退出游戏?")
                            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Sdk.getInstance().exit(UnityPlayer.currentActivity);
                                }
                            })
                            .setNegativeButton("取消",null)
                            .show();
                }
            }
        });
    }
    /**
     * Called by the exit notifier and also when the privacy prompt is declined, so Unity sees a
     * refused privacy policy as a completed quit. P1 is always 0.
     */
    private void onQuitSDKSuccess()
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("OP", "QuitSDK");
            obj.put("isSuccess", true);
            obj.put("P1", 0);
            UnitySendMessage(obj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Unlike the success message, this one carries no P1 field.
     */
    private void onQuitSDKFail()
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("OP", "QuitSDK");
            obj.put("isSuccess", false);
            UnitySendMessage(obj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run before login, buy or QuitSDK are used, because every result path depends on the
     * notifiers set here. It ends by starting the privacy step, which leads to init, so the init
     * notifier is already in place when init reports back.
     */
    public void OnCreate()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
                    @Override
                    public void onSuccess() {
                        // Until this fires, initSDK reports failure and QuitSDK returns without
                        // doing anything.
                        isInited = true;
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        isInited = false;
                    }
                });
                //设置登录通知
                QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // The user is cached before replying, so a later login() call is answered
                        // from this cache.
                        myUserInfo = userInfo;
                        onLoginSuccess(userInfo);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        onLoginFail();
                    }
                });
                //设置登出通知
                QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
                    @Override
                    public void onSuccess() {
                        // Clearing the cache makes the next login() open the SDK login again.
                        myUserInfo = null;
                        onLogoutSuccess();
                    }

                    @Override
                    public void onFailed(String code, String msg) {

                    }
                });
                //设置切换账号通知
                QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // The new account replaces the cached user, but Unity receives a Logout
                        // message, not a Login one; a following login() call then answers with the
                        // new cached user without showing the SDK login.
                        myUserInfo = userInfo;
                        onLogoutSuccess();
                    }

                    @Override
                    public void onFailed(String code, String msg) {

                    }
                });
                //设置支付通知
                QuickSDK.getInstance().setPayNotifier(new PayNotifier() {

                    @Override
                    public void onSuccess(String code,String msg,String txInfo) {
                        // Only the outcome reaches Unity; code, msg and txInfo are dropped.
                        onBuySuccess();
                    }
                    @Override
                    public void onCancel(String code) {
                        // A cancel and a failure both reach Unity as the same failed recharge.
                        onBuyFail();
                    }

                    @Override
                    public void onFailed(String code,String msg,String txInfo) {
                        onBuyFail();
                    }
                });
                //设置退出通知
                QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

                    @Override
                    public void onSuccess() {
                        // Only a successful exit is reported; an exit failure sends nothing to
                        // Unity.
                        onQuitSDKSuccess();
                    }
                    @Override
                    public void onFailed(String code, String msg) {
                    }
                });
                QuickSDK.getInstance().setIsLandScape(true);
                // Runs after every notifier is set, so the init result that follows privacy and
                // permissions is caught.
                ShowPrivace();
            }
        });
    }

    /**
     * The flag "_as_showPrivace" lives in the activity's private preferences. A value of 1 means
     * the policy was accepted earlier, so init starts at once. Any other value, including the
     * default 0, shows the SDK privacy prompt first.
     */
    void ShowPrivace()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 已同意过隐私协议时直接初始化
                SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE);
                int showState =sharedPreferences.getInt("_as_showPrivace",0);
                if (showState==1){
                    TryInit();
                }else{
                    Sdk.getInstance().showPrivace(UnityPlayer.currentActivity, new BaseCallBack() {
                        @Override
                        public void onSuccess(Object... args) {
                            // commit writes the flag synchronously, so it is stored before init
                            // starts, and the next launch skips the prompt.
                            SharedPreferences.Editor editor =UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE).edit();
                            editor.putInt("_as_showPrivace",1);
                            editor.commit();
                            // 继续游戏
                            TryInit();
                        }
                        @Override
                        public void onFailed(Object... args) {
                            // Declining the policy sends a successful QuitSDK to Unity; init is
                            // not started.
                            onQuitSDKSuccess();
                        }
                    });
                }
            }
        });
    }

    /**
     * Init runs only when READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are both granted. Otherwise
     * both are requested with REQUESTCODE and the method returns, because requestPermissions does
     * not wait for the user's answer.
     */
    void TryInit()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //调用初始化接口
                try {
                    if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED
                            &&
                            ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED
                    ){
                        Sdk.getInstance().init(UnityPlayer.currentActivity, Product_Code, Product_Key);
                    }else{
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE} ,REQUESTCODE);
                    }
                }catch (Exception e){
                    // Any exception thrown by the permission checks or by init falls back to the
                    // same permission request.
                    ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUESTCODE);
                }
            }
        });
    }

    /**
     * Does not start init; it only reports the current isInited. A call that arrives before the
     * init notifier fires is answered with failure.
     */
    public void initSDK(String gameName,String initSrc)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isInited) {
                    onInitSDKSuccess();
                }
                else {
                    onInitSDKFail();
                }
            }
        });
    }
    private void onInitSDKSuccess()
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("OP", "initSDK");
            obj.put("isSuccess", true);
            UnitySendMessage(obj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    private void onInitSDKFail()
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("OP", "initSDK");
            obj.put("isSuccess", false);
            UnitySendMessage(obj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replies at once on the caller's thread without calling the SDK.
     */
    public void UpdateCheckVerion()
    {
        // 版本检查固定回传 Normal
        try {
            JSONObject obj = new JSONObject();
            obj.put("OP", "UpdateCheckVerion");
            obj.put("Result", "Normal");
            UnitySendMessage(obj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    public void login()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null cache means nobody is logged in or the last logout cleared it; the SDK
                // login then replies through the login notifier.
                if(myUserInfo==null) {
                    User.getInstance().login(UnityPlayer.currentActivity);
                }
                else{
                    onLoginSuccess(myUserInfo);
                }
            }
        });
    }
    /**
     * Static, so it is shared by every DgsdkUtil instance and by the notifier callbacks.
     */
    static UserInfo myUserInfo=null;
    private void onLoginSuccess(UserInfo userInfo)
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("OP", "Login");
            obj.put("isSuccess", true);
            obj.put("uid", userInfo.getUID());
            obj.put("cpToken", userInfo.getToken());
            obj.put("usernmae", userInfo.getUserName());
            // The channel type comes from the SDK's Extend object, not from userInfo.
            obj.put("channel", Extend.getInstance().getChannelType());
            UnitySendMessage(obj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    private void onLoginFail()
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("OP", "Login");
            obj.put("isSuccess", false);
            UnitySendMessage(obj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    public void logout(String data)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result arrives through the logout notifier, which clears myUserInfo on
                // success.
                User.getInstance().logout(UnityPlayer.currentActivity);
            }
        });
    }
    private void onLogoutSuccess()
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("OP", "Logout");
            obj.put("isSuccess", true);
            UnitySendMessage(obj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    private void onLogoutFail()
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("OP", "Logout");
            obj.put("isSuccess", false);
            UnitySendMessage(obj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parsing runs on the caller's thread before any UI work. A missing key or a value that cannot
     * be read as the requested type throws JSONException to the caller, and payment never starts.
     */
    public void buy(String paramString)
            throws JSONException
    {
        JSONObject jObj = new JSONObject(paramString);
        String roleName = jObj.getString("roleName");
        String level = jObj.getString("level");
        String vip = jObj.getString("vip");
        String serverName = jObj.getString("serverName");

        String goodsId = jObj.getString("goodsId");
        String prodId = jObj.getString("productId");
        String outOrderID = jObj.getString("orderId");  //排重订单号
        String roleID = jObj.getString("roleId");
        String serverID = jObj.getString("serverIDNumber");

        String callBackUrl = jObj.getString("url");
        String goodsName = jObj.getString("productName");
        String Description = jObj.getString("productDesc");
        int buy_num = jObj.getInt("count");
        String roleCreateTime = jObj.getString("createTms");
        String partyName = jObj.getString("partyName");
        String gameBalance = jObj.getString("gameBalance");
        // The JSON price is an integer divided by 100. For example, price 600 with count 3 gives a
        // unit price of 6.0 and an amount of 3 × 6.0 = 18.0.
        double price = jObj.getInt("price") / 100.0;
        double amount = buy_num * price;
        final GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(serverID);                        // 服务器id
        gameRoleInfo.setServerName(serverName);                  // 服务器名
        gameRoleInfo.setGameRoleName(roleName);                  // 游戏角色名字
        gameRoleInfo.setGameRoleID(roleID);                    // 游戏角色id
        gameRoleInfo.setRoleCreateTime(roleCreateTime);         // 角色创建时间
        gameRoleInfo.setGameUserLevel(level);                  // 游戏角色等级
        gameRoleInfo.setVipLevel(vip);                    // vip等级
        gameRoleInfo.setGameBalance(gameBalance);                     // 角色现有金额
        gameRoleInfo.setPartyName(partyName);
        final OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(outOrderID);                            // 订单号
        orderInfo.setGoodsName(goodsName);                   // 道具名称
        orderInfo.setCount(buy_num);                                // 购买数量
        orderInfo.setAmount(amount);                                  // 订单总金额
        orderInfo.setGoodsID(goodsId);                   // 此次购买商品的id
        orderInfo.setGoodsDesc(Description);           // 此次购买商品的说明
        orderInfo.setPrice(price);                                    // 此次购买商品的单价
        // The game order id is sent twice, as the CP order id and as the extras field.
        orderInfo.setExtrasParams(outOrderID);                      // 游戏扩展字段

        // Both info objects are final so the Runnable can capture them. The payment outcome
        // reaches Unity through the pay notifier, not through this method.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 启动支付
                Payment.getInstance().pay(UnityPlayer.currentActivity, orderInfo, gameRoleInfo);
            }
        });
    }
    private void onBuySuccess()
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("OP", "Recharge");
            // Unlike the other replies, isSuccess here is the string "1" or "0", not a boolean.
            obj.put("isSuccess", "1");
            UnitySendMessage(obj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    private void onBuyFail()
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("OP", "Recharge");
            obj.put("isSuccess", "0");
            UnitySendMessage(obj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    static String TAG="DgsdkUtil";
    /**
     * Each key is copied into the GameRoleInfo only when present, so absent keys leave the
     * matching field unset. setDataType defaults to 0 when missing. Parse errors throw to the
     * caller before anything is posted.
     */
    public void EventTrack(String data) throws JSONException {
        Log.d(TAG, "EventTrack: "+data);
        JSONObject jObj = new JSONObject(data);
        final GameRoleInfo gameRoleInfo = new GameRoleInfo();
        int setDataType=0;
        if(jObj.has("setDataType")) {
            setDataType = jObj.getInt("setDataType");
        }

        if(jObj.has("setRoleId")) {
            gameRoleInfo.setGameRoleID(jObj.getString("setRoleId"));
        }
        if(jObj.has("setRoleLevel")) {
            gameRoleInfo.setGameUserLevel(jObj.getString("setRoleLevel"));
        }
        if(jObj.has("setRoleName")) {
            gameRoleInfo.setGameRoleName(jObj.getString("setRoleName"));
        }
        if(jObj.has("setServerId")) {
            gameRoleInfo.setServerID(jObj.getString("setServerId"));  // 服务器ID
        }
        if(jObj.has("setServerName")) {
            gameRoleInfo.setServerName(jObj.getString("setServerName"));  // 服务器名字
        }
        if(jObj.has("setVip")) {
            gameRoleInfo.setVipLevel(jObj.getString("setVip"));    // 角色VIP等级
        }
        if(jObj.has("setGameBalance")) {
            gameRoleInfo.setGameBalance(jObj.getString("setGameBalance")); //游戏币
        }
        if(jObj.has("setPartyName")) {
            gameRoleInfo.setPartyName(jObj.getString("setPartyName"));
        }
        if(jObj.has("setRoleCreateTime")) {
            gameRoleInfo.setRoleCreateTime(jObj.getString("setRoleCreateTime"));
        }
        if(jObj.has("setPartyId")) {
            gameRoleInfo.setPartyId(jObj.getString("setPartyId"));
        }
        if(jObj.has("setRoleGender")) {
            gameRoleInfo.setGameRoleGender(jObj.getString("setRoleGender"));
        }
        if(jObj.has("setPower")) {
            gameRoleInfo.setGameRolePower(jObj.getString("setPower"));    // 角色战力
        }
        if(jObj.has("setPartyRoleId")) {
            gameRoleInfo.setPartyRoleId(jObj.getString("setPartyRoleId"));
        }
        if(jObj.has("setPartyRoleName")) {
            gameRoleInfo.setPartyRoleName(jObj.getString("setPartyRoleName"));
        }
        if(jObj.has("setProfessionId")) {
            gameRoleInfo.setProfessionId(jObj.getString("setProfessionId"));
        }
        if(jObj.has("setProfession")) {
            gameRoleInfo.setProfession(jObj.getString("setProfession"));
        }
        if(jObj.has("setFriendlist")) {
            gameRoleInfo.setFriendlist(jObj.getString("setFriendlist"));
        }

        final int finalEventType = setDataType;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only type 2 passes true to setGameRoleInfo. Any other value, including a missing
                // setDataType read as 0, passes false. For example, {"setDataType":2} gives true
                // and {"setDataType":3} gives false.
                if(finalEventType==2){
                    User.getInstance().setGameRoleInfo(UnityPlayer.currentActivity, gameRoleInfo, true);
                }
                else {
                    User.getInstance().setGameRoleInfo(UnityPlayer.currentActivity, gameRoleInfo, false);
                }
            }
        });
    }
    public void ShowUserCenter()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void SDKCallJson(String data)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Name of the Unity GameObject that receives every callback.
     */
    static String back_obj_name = "DGSDK";
    /**
     * Every reply, from any path, is delivered as JSON text to the method GBSDKCallBackJson on
     * that object.
     */
    public static void UnitySendMessage(JSONObject obj) {
        UnityPlayer.UnitySendMessage(back_obj_name, "GBSDKCallBackJson",obj.toString());
    }
}
