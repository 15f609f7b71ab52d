/*
 * Two static helpers: one hands script text to the game engine, and one finds the name of this
 * app's process by its pid.
 */
package org.cocos2dx.javascript;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Utils {

    /** Hands a script to the engine's JS bridge, which evaluates it in the game. */
    public static void evalJsScript(String script) {
        // The call is passed to the GL thread, where the engine evaluates scripts, so callers on
        // any thread may use this.
        Cocos2dxHelper.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(script));
    }

    /** The name of the process this app runs in. */
    public static String getAppProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on this process's pid; when no entry in the list has it, the loop ends and the
        // result is null.
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }
}
