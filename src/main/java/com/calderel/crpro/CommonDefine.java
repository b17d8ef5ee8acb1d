/*
 * Holds app-wide constants such as directory names, request and notification ids, audio-source
 * setting codes and call directions. Static helpers check free space on external storage, start a
 * service the way the Android version requires, and map between MediaRecorder audio sources and
 * the settings codes.
 */
package com.calderel.crpro;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class CommonDefine {
    public final static String EMAIL                  = "support@app.example";
    public final static String CR_SD_DIR_NAME         = "CalderelCallRecorder";
    public final static String CR_EXPORT_DIR_NAME     = "AGL_CallRecorder";
    public final static String CR_RECORDING_DIR_NAME  = "Recordings";
    public final static String SUPERVISOR_NAME        = "supervisor";
    public final static String VERSION                = "1.3.15";

    public final static String ACTIVITY_START_REASON  = "start_reason";
    public final static int START_REASON_UNKNOWN   = 0;
    public final static int START_REASON_SHOW_LOGO = 1;
    public final static int START_REASON_SHOW_AD   = 2;

    public final static int ACTIVITY_REQUEST_PERMISSION =   333;
    public final static int NOTIFICATION_ID_DUMMY       =     1;
    /**
     * NOTIFICATION_ID is the id CallRecorderService uses for its foreground notification.
     */
    public final static int NOTIFICATION_ID             =     2;

    public final static int ACTIVITY_REQUEST_SEL_DIR    =     0;
    public final static int ACTIVITY_REQUEST_ADD_CONTACT=     1;
    public final static int ACTIVITY_RESULT_ADDED_CONTACT=    2;

    // start from 1, align with settings value
    public static final int AUDIO_SOURCE_VOICE_CALL    = 1;
    public static final int AUDIO_SOURCE_VOICE_RECOGNITION = 2;
    public static final int AUDIO_SOURCE_MIC           = 3;
    /**
     * NONE is 0, outside the 1-based settings range.
     */
    public static final int AUDIO_SOURCE_NONE          = 0;

    /**
     * Call directions stored in RecordItem and compared in CallRecorderService.onCallStarted.
     */
    public static final int INCOMING_CALL              = 1;
    public static final int OUTGOING_CALL              = 2;

    public final static int SD_CARD_OK                  = 0;
    public final static int SD_CARD_NOT_EXIST           = 1;
    public final static int SD_CARD_NO_SPACE            = 2;
    public final static String INTENT_FIELD_ITEM_ID     = "item_id";

    /**
     * Returns SD_CARD_OK when external storage is mounted and has at least
     * MIN_AVAILABLE_STORAGE_SIZE free. With 4096-byte blocks, 256 free blocks give exactly 1048576
     * bytes, which passes; 255 blocks give SD_CARD_NO_SPACE.
     */
    public static int checkSdCardStatus() {
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getAbsolutePath());
            // Both values are held as long, so their product is computed in long and does not
            // overflow int on large storage.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            if ((blockSize * availableBlocks) >= MIN_AVAILABLE_STORAGE_SIZE) {
                return CommonDefine.SD_CARD_OK;
            } else {
                return CommonDefine.SD_CARD_NO_SPACE;
            }

        } else {
            return CommonDefine.SD_CARD_NOT_EXIST;
        }
    }

    /**
     * Android 8+ uses startForegroundService, and the started service must then call
     * startForeground, which CallRecorderService does in onCreate.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Maps MIC and VOICE_CALL to their settings codes; any other source, including
     * VOICE_RECOGNITION, gives the recognition code.
     */
    public static int convertAudioSource2Setting(int audioSource) {
        switch (audioSource) {
            case MediaRecorder.AudioSource.MIC       : return CommonDefine.AUDIO_SOURCE_MIC;
            case MediaRecorder.AudioSource.VOICE_CALL: return CommonDefine.AUDIO_SOURCE_VOICE_CALL;
            default                                  : return CommonDefine.AUDIO_SOURCE_VOICE_RECOGNITION;
        }
    }

    /**
     * The inverse of convertAudioSource2Setting; any other setting gives MIC.
     */
    public static int convertSetting2AudioSource(int audioSetting) {
        switch (audioSetting) {
            case AUDIO_SOURCE_VOICE_CALL: return MediaRecorder.AudioSource.VOICE_CALL;
            case AUDIO_SOURCE_VOICE_RECOGNITION: return MediaRecorder.AudioSource.VOICE_RECOGNITION;
            default: return MediaRecorder.AudioSource.MIC;
        }
    }

    public final static String ADMOB_MAIN_AD_ID = "ca-app-pub-0000000000000000/0000000000";

    public final static long MIN_AVAILABLE_STORAGE_SIZE = 1024 * 1024; // 1M
}
