/*
 * Records which sibling apps from MhmAppWall's package list are installed, in public static flags,
 * and styles the activity's app wall button from two stored preferences. onActivityCreate resets
 * and rechecks its twelve flags, picks the button background from the corner-icon preference, and
 * attaches a pulsing scale animation when the flicker preference is on. onActivityResume only
 * re-applies the background, so a corner-icon change stored while the activity was away shows when
 * it returns. checkAppInstall refreshes a separate, overlapping set of six flags. Both preferences
 * share one private SharedPreferences file and read as true until something writes them.
 */
package com.calderel.commonlib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.calderel.commonlib.R;
import com.calderel.commonlib.utils.MhmAppWall;

public class AppWallUtils {
    /**
     * Every getter and setter below opens this file, so renaming it leaves stored values behind
     * and all reads fall back to their defaults.
     */
    public static final String Preference_File_Name = "common_app_wall_preference";
    /**
     * Changing either key string makes earlier stored values unreachable, so the getters return
     * their default of true again.
     */
    public static final String Field_Is_Flicker = "Is_Flicker_Update_2";
    public static final String Field_Show_Corner_Icon = "Show_Corner_Icon_Update_2";

    /**
     * Process-wide static state: each flag stays false until checkAppInstall or onActivityCreate
     * runs, and keeps its last computed value afterwards.
     */
    public static boolean IS_AUDIO_RECORDER_INSTALLED = false;
    public static boolean IS_CALL_RECORDER_INSTALLED = false;
    public static boolean IS_SCREENSHOT_INSTALLED = false;
    public static boolean IS_EYE_PROTECTION_INSTALLED = false;
    public static boolean IS_APP_LOCK_INSTALLED = false;
    public static boolean IS_CALL_BLOCKER_INSTALLED = false;
    public static boolean IS_QRBARCODE_SCANNER_INSTALLED = false;
    public static boolean IS_RINGTONE_MAKER_INSTALLED = false;
    public static boolean IS_PHOTO_EDITOR_INSTALLED = false;
    public static boolean IS_PHOTO_COLLAGE_INSTALLED = false;
    public static boolean IS_VOICE_CHANGER_INSTALLED = false;
    public static boolean IS_FAKE_CALL_INSTALLED = false;
    public static boolean IS_PHOTO_FRAME_INSTALLED = false;
    public static boolean IS_EFFECTS_VIDEO_INSTALLED = false;

    /**
     * Clears and recomputes the flags of six apps, including call blocker and app lock, which
     * onActivityCreate does not check.
     */
    public static void checkAppInstall(Context context) {
        // Resetting first means an app removed since the previous check reads false, because the
        // checks below only ever set flags to true.
        IS_CALL_BLOCKER_INSTALLED = false;
        IS_APP_LOCK_INSTALLED = false;
        IS_QRBARCODE_SCANNER_INSTALLED = false;
        IS_CALL_RECORDER_INSTALLED = false;
        IS_SCREENSHOT_INSTALLED = false;
        IS_EYE_PROTECTION_INSTALLED = false;
        // Each check asks PackageManager for the package's info, and a NameNotFoundException from
        // that lookup counts as not installed.
        if (MhmAppWall.isAppInstalled(context.getApplicationContext(), MhmAppWall.PACKAGE_NAME_CALL_BLOCKER)) {
            IS_CALL_BLOCKER_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(context.getApplicationContext(), MhmAppWall.PACKAGE_NAME_APP_LOCK)) {
            IS_APP_LOCK_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(context.getApplicationContext(), MhmAppWall.PACKAGE_NAME_QRBARCODE_SCANNER)) {
            IS_QRBARCODE_SCANNER_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(context.getApplicationContext(), MhmAppWall.PACKAGE_NAME_CALLRECORDER)) {
            IS_CALL_RECORDER_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(context.getApplicationContext(), MhmAppWall.PACKAGE_NAME_SCREENSHOT)) {
            IS_SCREENSHOT_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(context.getApplicationContext(), MhmAppWall.PACKAGE_NAME_EYE_PROTECTION)) {
            IS_EYE_PROTECTION_INSTALLED = true;
        }
    }

    public static void onActivityResume(Activity activity) {
        // The activity's layout must contain app_wall_icon_btn as a Button, otherwise the cast
        // throws ClassCastException or the null result makes setBackgroundResource throw
        // NullPointerException.
        Button settingsBtn = (Button) activity.findViewById(R.id.app_wall_icon_btn);
        // The red-corner drawable is also used when nothing was stored yet, because
        // getShowCornerIcon defaults to true.
        if (getShowCornerIcon(activity.getApplicationContext())) {
            settingsBtn.setBackgroundResource(R.drawable.common_app_wall_icon_corner_red_sel);
        } else {
            settingsBtn.setBackgroundResource(R.drawable.common_app_wall_icon_sel);
        }
    }

    /**
     * Must run after the activity's content view is set, since it looks up the button in that
     * layout.
     */
    public static void onActivityCreate(Activity activity) {
        IS_AUDIO_RECORDER_INSTALLED = false;
        IS_CALL_RECORDER_INSTALLED = false;
        IS_SCREENSHOT_INSTALLED = false;
        IS_EYE_PROTECTION_INSTALLED = false;
        IS_RINGTONE_MAKER_INSTALLED = false;
        IS_QRBARCODE_SCANNER_INSTALLED = false;
        IS_PHOTO_EDITOR_INSTALLED = false;
        IS_PHOTO_COLLAGE_INSTALLED = false;
        IS_VOICE_CHANGER_INSTALLED = false;
        IS_FAKE_CALL_INSTALLED = false;
        IS_PHOTO_FRAME_INSTALLED = false;
        IS_EFFECTS_VIDEO_INSTALLED = false;

        // The same layout precondition as in onActivityResume applies here.
        Button settingsBtn = (Button) activity.findViewById(R.id.app_wall_icon_btn);
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), MhmAppWall.PACKAGE_NAME_AUDIORECORDER)) {
            IS_AUDIO_RECORDER_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), MhmAppWall.PACKAGE_NAME_CALLRECORDER)) {
            IS_CALL_RECORDER_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), MhmAppWall.PACKAGE_NAME_SCREENSHOT)) {
            IS_SCREENSHOT_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), MhmAppWall.PACKAGE_NAME_EYE_PROTECTION)) {
            IS_EYE_PROTECTION_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), MhmAppWall.PACKAGE_NAME_QRBARCODE_SCANNER)) {
            IS_QRBARCODE_SCANNER_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), MhmAppWall.PACKAGE_NAME_RINGTONE_MAKER)) {
            IS_RINGTONE_MAKER_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), MhmAppWall.PACKAGE_NAME_PHOTO_EDITOR)) {
            IS_PHOTO_EDITOR_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), MhmAppWall.PACKAGE_NAME_PHOTO_COLLAGE)) {
            IS_PHOTO_COLLAGE_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), MhmAppWall.PACKAGE_NAME_VOICE_CHANGER)) {
            IS_VOICE_CHANGER_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), MhmAppWall.PACKAGE_NAME_FAKE_CALL)) {
            IS_FAKE_CALL_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), MhmAppWall.PACKAGE_NAME_PHOTO_FRAME)) {
            IS_PHOTO_FRAME_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), MhmAppWall.PACKAGE_NAME_EFFECTS_VIDEO)) {
            IS_EFFECTS_VIDEO_INSTALLED = true;
        }

        // The same background choice as onActivityResume, made here so the button is styled before
        // the first resume.
        if (getShowCornerIcon(activity.getApplicationContext())) {
            settingsBtn.setBackgroundResource(R.drawable.common_app_wall_icon_corner_red_sel);
        } else {
            settingsBtn.setBackgroundResource(R.drawable.common_app_wall_icon_sel);
        }
        // Flicker defaults to true, so the button pulses until setIsFlicker(context, false) is
        // stored.
        if (getIsFlicker(activity.getApplicationContext())) {
            // Scales from 0.8 to 1.2 in both axes, with the pivot at half the view's own width and
            // height, so the button grows and shrinks around its center.
            ScaleAnimation sa = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            sa.setRepeatMode(Animation.REVERSE);
            // With REVERSE mode and 10 repeats the animation runs 11 times at 400 ms each,
            // alternating grow and shrink, about 4.4 seconds in total, then stops.
            sa.setRepeatCount(10);
            sa.setDuration(400);
            // setAnimation only attaches the animation to the view instead of calling
            // startAnimation.
            settingsBtn.setAnimation(sa);
        }
    }

    public static void setIsFlicker(Context context, boolean isFlicker) {
        // commit() writes synchronously and blocks the calling thread until the write is done.
        SharedPreferences share = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
        share.edit().putBoolean(Field_Is_Flicker, isFlicker).commit();
    }

    public static boolean getIsFlicker(Context context) {
        SharedPreferences share = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
        return share.getBoolean(Field_Is_Flicker, true);
    }

    /**
     * commit() writes synchronously, as in setIsFlicker, so the new value is on disk before the
     * next onActivityResume reads it.
     */
    public static void setShowCornerIcon(Context context, boolean showCornerIcon) {
        SharedPreferences share = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
        share.edit().putBoolean(Field_Show_Corner_Icon, showCornerIcon).commit();
    }

    public static boolean getShowCornerIcon(Context context) {
        SharedPreferences share = context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE);
        return share.getBoolean(Field_Show_Corner_Icon, true);
    }
}
