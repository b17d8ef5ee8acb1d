package com.calderel.commonlib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package names of the apps the wall checks. Each must match the installed application id exactly,
 * otherwise the check reports not installed.
 */
public class MhmAppWall {
    public static final String PACKAGE_NAME_FAKE_CALL = "com.calderel.fakecall";
    public static final String PACKAGE_NAME_PHOTO_FRAME = "com.calderel.photoframe";
    public static final String PACKAGE_NAME_VOICE_CHANGER = "com.calderel.voicechanger";
    public static final String PACKAGE_NAME_AUDIORECORDER = "com.calderel.audiorecorder";
    public static final String PACKAGE_NAME_CALLRECORDER = "com.calderel.crpro";
    public static final String PACKAGE_NAME_SCREENSHOT = "com.calderel.screenshot";
    public static final String PACKAGE_NAME_EYE_PROTECTION = "com.calderel.eyeprotection";
    public static final String PACKAGE_NAME_BOOST_CLEAN = "com.calderel.cleanboost";
    public static final String PACKAGE_NAME_APP_LOCK = "com.calderel.applockpro";
    public static final String PACKAGE_NAME_QRBARCODE_SCANNER = "com.calderel.qrbarcodescanner.pro";
    public static final String PACKAGE_NAME_CALL_BLOCKER = "com.calderel.callblocker";
    public static final String PACKAGE_NAME_RINGTONE_MAKER = "com.calderel.ringtonemaker";
    public static final String PACKAGE_NAME_PHOTO_EDITOR = "com.calderel.photoeditor";
    public static final String PACKAGE_NAME_PHOTO_COLLAGE = "com.calderel.photocollage";
    public static final String PACKAGE_NAME_EFFECTS_VIDEO = "com.calderel.effectsvideo";

    /**
     * Check if the specific app has been installed.
     * You can use command below to check the package name if the app has been installed
     * "adb shell pm list packages ". You need install "platform tools" of andoid sdk to run adb command
     *
     * @param context the context of android
     * @param packageName the package name of the app
     * @return true,has beend installed; false, still not installed
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Flags 0 asks only for basic package info. The lookup succeeds only for installed
        // packages; NameNotFoundException leaves pInfo null, which this method treats as not
        // installed.
        PackageInfo pInfo = null;
        boolean ret = false;
        try {
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (pInfo != null) {
            ret = true;
        }
        return ret;
    }
}
