/*
 * Reads the calls file line by line and invokes the DgsdkUtil method named by each line's first
 * word, with the rest of the line as String arguments. It then drains the main looper and answers
 * dialogs and permission requests until none is pending. Logs go to stdout, so the messages to the
 * game print between the echoed calls.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start: plays the game's C# side, which is the host's part. It launches the game's activity,
 * then calls DgsdkUtil's public methods by name, a line of the calls file each, as Unity's
 * AndroidJavaObject.Call does. In between it plays the player and the system: it accepts the dialog
 * that a call opened and grants the permissions that were requested. Not a test: run it with
 * {@code mvn -q test -Dtest=CallsExample -Dcalls=FILE}.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsExample {
    @Test
    public void run() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ShadowLog.stream = System.out;
        // The request already answered. getLastRequestedPermission keeps returning it afterwards,
        // so without this check the loop would grant it again and never end.
        ShadowActivity.PermissionsRequest answered = null;
        String calls = System.getProperty("calls", "src/test/resources/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            // Splits into at most two parts, the name and the rest: "initSDK game unity" gives
            // ["initSDK", "game unity"].
            String[] call = line.trim().split("\\s+", 2);
            Method method = Arrays.stream(DgsdkUtil.class.getMethods())
                    .filter(m -> m.getName().equals(call[0]) && m.getDeclaringClass() == DgsdkUtil.class)
                    .findFirst().orElse(null);
            if (method == null) {
                System.out.println("no public method DgsdkUtil." + call[0]);
                continue;
            }
            int count = method.getParameterCount();
            // The rest splits into at most count pieces, and the last keeps any spaces. With one
            // parameter a JSON order passes whole; with two, "game unity" gives "game" and
            // "unity".
            Object[] args = count == 0 ? new Object[0] : (call.length > 1 ? call[1] : "").split("\\s+", count);
            try {
                method.invoke(DgsdkUtil.getInstance(), args);
            } catch (InvocationTargetException e) {
                System.out.println(call[0] + " threw " + e.getCause());
            }
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                // A clicked dialog is dismissed and no longer showing, so the same one is never
                // clicked twice.
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("player accepts: " + shadowOf(dialog).getTitle());
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                } else if (request != null && request != answered) {
                    answered = request;
                    System.out.println("system grants: " + Arrays.toString(request.requestedPermissions));
                    // Robolectric does not deliver the result itself. The grant makes later
                    // permission checks pass, and the callback is then called by hand, as the
                    // system would.
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                    int[] granted = new int[request.requestedPermissions.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                } else {
                    break;
                }
            }
        }
    }
}
