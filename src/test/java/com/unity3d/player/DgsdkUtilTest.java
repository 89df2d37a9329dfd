/*
 * Tests DgsdkUtil under Robolectric against the quicksdk classes. It reads what DgsdkUtil sends
 * the game from the "Unity" log tag and what reached the SDK from the "ChannelSDK" tag. Every test
 * starts from cleared statics and a new activity. start() plays a later launch that inits at once,
 * and click() plays the player on the newest dialog. The JSON sent back is compared as exact text,
 * or parsed where a uid or token varies.
 */
package com.unity3d.player;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DgsdkUtilTest {
    /**
     * This is lenient JSON that org.json accepts, with single quotes and bare keys. price is 648
     * and count is 2; the buy test shows how they become the amount paid.
     */
    private static final String ORDER = "{roleName:'Ann',level:'12',vip:'3',serverName:'S1',goodsId:'g6',"
            + "productId:'p6',orderId:'o-42',roleId:'r7',serverIDNumber:'1001',url:'http://cb',"
            + "productName:'Gems',productDesc:'60 gems',count:2,createTms:'1700000000',partyName:'Guild',"
            + "gameBalance:'88',price:648}";

    private UnityPlayerActivity activity;
    private DgsdkUtil sdk;

    @Before
    public void setUp() {
        // Resets the instance, the init flag, the cached user and the payment flag, so a test
        // never starts from another test's state.
        DgsdkUtil.mInstance = null;
        DgsdkUtil.isInited = false;
        DgsdkUtil.myUserInfo = null;
        Payment.getInstance().setPaid(false);
        // A new activity each time: User.login and logout act only on the activity that init ran
        // on, so a session from an earlier test does not carry over.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        sdk = DgsdkUtil.getInstance();
    }

    // A later launch: the privacy prompt was accepted before and both permissions are granted.
    private void start() {
        // commit writes synchronously, so OnCreate reads the accepted prompt; 1 is what accepting
        // the prompt stores, as the first-launch test checks.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("_as_showPrivace", 1).commit();
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        // With the prompt accepted and both permissions held, OnCreate inits at once, as
        // laterLaunchInitsWithoutPromptOrRequest checks.
        sdk.OnCreate();
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static String last(List<String> lines) {
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    private static void assertSent(String json) {
        // UnityPlayer logs "gameObject.method message", so this checks for a GBSDKCallBackJson
        // message to DGSDK with exactly this JSON text, key order included.
        assertEquals("DGSDK.GBSDKCallBackJson " + json, last(logs("Unity")));
    }

    private static JSONObject lastSent() throws JSONException {
        return new JSONObject(last(logs("Unity")).substring("DGSDK.GBSDKCallBackJson ".length()));
    }

    private static long sdkLogins() {
        // Counts the logins that reached the SDK. User.login logs "login " plus a uid beginning
        // with "uid", while a failed login logs "login failed" and a replayed cached user logs
        // nothing.
        return logs("ChannelSDK").stream().filter(line -> line.startsWith("login uid")).count();
    }

    @Test
    public void firstLaunchAcceptsPromptRequestsPermissionsAndInitsOnTheResult() {
        // With no stored answer, OnCreate shows the privacy prompt instead of initing.
        sdk.OnCreate();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("_as_showPrivace", 0));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(DgsdkUtil.REQUESTCODE, request.requestCode);
        assertArrayEquals(new String[] {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertFalse(DgsdkUtil.isInited);

        // Init goes on whatever the answer, a denial included.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        sdk.initSDK("game", "unity");
        assertSent("{\"OP\":\"initSDK\",\"isSuccess\":true}");
    }

    @Test
    public void laterLaunchInitsWithoutPromptOrRequest() {
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(DgsdkUtil.isInited);
    }

    @Test
    public void decliningThePrivacyPromptSendsQuitAndDoesNotInit() {
        sdk.OnCreate();
        click(AlertDialog.BUTTON_NEGATIVE);
        // Declining tells the game to quit, with the same message as a confirmed QuitSDK, and
        // stores nothing.
        assertSent("{\"OP\":\"QuitSDK\",\"isSuccess\":true,\"P1\":0}");
        assertEquals(0, activity.getPreferences(Context.MODE_PRIVATE).getInt("_as_showPrivace", 0));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(DgsdkUtil.isInited);
    }

    @Test
    public void initSDKReportsWhetherInitHasSucceeded() {
        sdk.initSDK("game", "unity");
        assertSent("{\"OP\":\"initSDK\",\"isSuccess\":false}");
        start();
        sdk.initSDK("game", "unity");
        assertSent("{\"OP\":\"initSDK\",\"isSuccess\":true}");
    }

    @Test
    public void updateCheckReportsNormal() {
        sdk.UpdateCheckVerion();
        assertSent("{\"OP\":\"UpdateCheckVerion\",\"Result\":\"Normal\"}");
    }

    @Test
    public void loginSendsTheSignedInUser() throws JSONException {
        start();
        sdk.login();
        JSONObject login = lastSent();
        UserInfo user = DgsdkUtil.myUserInfo;
        assertEquals("Login", login.getString("OP"));
        assertTrue(login.getBoolean("isSuccess"));
        assertEquals(user.getUID(), login.getString("uid"));
        assertEquals(user.getToken(), login.getString("cpToken"));
        // The key is spelled "usernmae" in what is sent.
        assertEquals(user.getUserName(), login.getString("usernmae"));
        assertEquals(Extend.getInstance().getChannelType(), login.getInt("channel"));
    }

    @Test
    public void loginBeforeInitFails() {
        sdk.OnCreate();
        // The prompt is still open, so nothing has inited and the SDK refuses the login.
        sdk.login();
        assertSent("{\"OP\":\"Login\",\"isSuccess\":false}");
    }

    @Test
    public void cachedUserIsReplayedUntilLogoutClearsIt() throws JSONException {
        start();
        sdk.login();
        String first = lastSent().getString("uid");
        // The second login replays the cached user: the uid is the same and only one login reached
        // the SDK.
        sdk.login();
        assertEquals(first, lastSent().getString("uid"));
        assertEquals(1, sdkLogins());

        // Logout clears the cached user, so the next login signs in a new account through the SDK.
        sdk.logout("");
        assertSent("{\"OP\":\"Logout\",\"isSuccess\":true}");
        assertNull(DgsdkUtil.myUserInfo);
        sdk.login();
        assertNotEquals(first, lastSent().getString("uid"));
        assertEquals(2, sdkLogins());
    }

    @Test
    public void failedLogoutSendsNothing() {
        start();
        // No account has signed in, so the SDK's logout fails and nothing is sent to the game.
        sdk.logout("");
        assertTrue(logs("Unity").isEmpty());
    }

    @Test
    public void switchedAccountIsSentAsLogoutAndReplayedByTheNextLogin() throws JSONException {
        start();
        sdk.login();
        // Plays the SDK's account menu. A switch is reported to the game as a logout, and the new
        // user is kept for the next login.
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("uid-b", "Bea", "token-b"));
        assertSent("{\"OP\":\"Logout\",\"isSuccess\":true}");

        sdk.login();
        assertEquals("uid-b", lastSent().getString("uid"));
        assertEquals("Bea", lastSent().getString("usernmae"));
        assertEquals(1, sdkLogins());
    }

    @Test
    public void buyPaysCountTimesTheUnitPriceAndReportsUnpaid() throws JSONException {
        start();
        sdk.buy(ORDER);
        // price 648 becomes 6.48, and amount is count times that: 2 × 6.48 = 12.96. extrasParams
        // carries the orderId.
        assertEquals("pay {cpOrderID=o-42, goodsName=Gems, count=2, amount=12.96, goodsID=g6, "
                + "goodsDesc=60 gems, price=6.48, extrasParams=o-42}", last(logs("ChannelSDK")));
        // Payment answers unpaid unless setPaid(true) was called, and the result is sent as the
        // string "0".
        assertSent("{\"OP\":\"Recharge\",\"isSuccess\":\"0\"}");
    }

    @Test
    public void buyReportsPaidWhenThePaymentGoesThrough() throws JSONException {
        start();
        Payment.getInstance().setPaid(true);
        sdk.buy(ORDER);
        assertSent("{\"OP\":\"Recharge\",\"isSuccess\":\"1\"}");
    }

    @Test
    public void buyWithAKeyMissingThrowsBeforeAnyPayment() throws JSONException {
        start();
        JSONObject order = new JSONObject(ORDER);
        order.remove("price");
        // Reading the order fails before Payment.pay runs, so the exception reaches the caller and
        // nothing is paid or sent.
        assertThrows(JSONException.class, () -> sdk.buy(order.toString()));
        assertTrue(logs("ChannelSDK").stream().noneMatch(line -> line.startsWith("pay")));
        assertTrue(logs("Unity").isEmpty());
    }

    @Test
    public void eventTrackCopiesThePresentKeysAndCreatesTheRoleOnlyForDataType2() throws JSONException {
        sdk.EventTrack("{setDataType:2,setRoleId:'r7',setRoleLevel:'12',setRoleName:'Ann',setServerId:'1001',"
                + "setServerName:'S1',setVip:'3',setGameBalance:'88',setPartyName:'Guild',"
                + "setRoleCreateTime:'1700000000',setPartyId:'p1',setRoleGender:'f',setPower:'900',"
                + "setPartyRoleId:'pr1',setPartyRoleName:'Chief',setProfessionId:'5',setProfession:'Mage',"
                + "setFriendlist:'none'}");
        // Every set key is copied under its SDK name, and setDataType 2 marks a created role.
        assertEquals("setGameRoleInfo {gameRoleID=r7, gameUserLevel=12, gameRoleName=Ann, serverID=1001, "
                + "serverName=S1, vipLevel=3, gameBalance=88, partyName=Guild, roleCreateTime=1700000000, "
                + "partyId=p1, gameRoleGender=f, gameRolePower=900, partyRoleId=pr1, partyRoleName=Chief, "
                + "professionId=5, profession=Mage, friendlist=none} isCreateRole=true", last(logs("ChannelSDK")));

        sdk.EventTrack("{setDataType:3,setRoleLevel:'13'}");
        // Keys that are absent are left unset, and other data types do not create the role.
        assertEquals("setGameRoleInfo {gameUserLevel=13} isCreateRole=false", last(logs("ChannelSDK")));
    }

    @Test
    public void quitBeforeInitDoesNothing() {
        sdk.QuitSDK();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(logs("Unity").isEmpty());
    }

    @Test
    public void quitConfirmClosesOnCancelAndExitsOnOk() {
        start();
        sdk.QuitSDK();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(logs("Unity").isEmpty());

        sdk.QuitSDK();
        click(AlertDialog.BUTTON_POSITIVE);
        assertSent("{\"OP\":\"QuitSDK\",\"isSuccess\":true,\"P1\":0}");
    }
}
