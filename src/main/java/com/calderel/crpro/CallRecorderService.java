/*
 * Runs as a foreground service that takes commands through start intents, follows phone call state
 * through a CallMonitor callback, and records calls to files listed in a CallRecorderDb.
 * onStartCommand first builds the database, audio manager and monitor, restores the saved on/off
 * switch on the first command, and then dispatches the command field. Call-state commands go to
 * the monitor, which calls back into onIncomingCallRing, onCallStarted, onCallOffHook and
 * onCallStopped. A started call raises the voice-call volume and starts the recorder either at
 * once (auto speaker) or after a 2000 ms wait. A stopped call stops the recorder, saves the record
 * and restores the volume, while the ongoing notification text tracks each change.
 */
package com.calderel.crpro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

// service for call monitor & record
public class CallRecorderService extends Service implements CallMonitor.CallMonitorCallback {
    /**
     * Intent extra keys read by onStartCommand: the command code and, for call-state commands, the
     * phone number handed to CallMonitor.
     */
    public static String     FIELD_COMMAND      = "command";
    public static String     FIELD_PHONE_NUMBER = "number";

    /**
     * Command codes carried in FIELD_COMMAND; codes 6 to 9 are passed unchanged to
     * CallMonitor.onPhoneStateEvent as its event code.
     */
    public final static int COMMAND_NONE                 = 0;
    public final static int COMMAND_START_SERVICE        = 1;
    public final static int COMMAND_SWITCH_ON            = 2;
    public final static int COMMAND_SWITCH_OFF           = 3;
    public final static int COMMAND_REFRESH_CONFIG       = 4;
    public final static int COMMAND_REFRESH_VOLUME       = 5;
    public final static int COMMAND_CALL_STATE_IDLE      = 6;
    public final static int COMMAND_CALL_STATE_RINGING   = 7;
    public final static int COMMAND_CALL_STATE_OFFHOOK   = 8;
    public final static int COMMAND_NEW_OUTGOING_CALL    = 9;

    /**
     * STATUS_WAITING covers the 2000 ms gap between a call start and the delayed recorder start in
     * mWaitingRunnable; during it, a repeated call start only updates the current record.
     */
    public final static int STATUS_IDLE                  = 0;
    public final static int STATUS_WAITING               = 1;

    /**
     * The call currently being recorded; created in onCallStarted and set back to null by
     * saveRecordItem on each normal return, whether or not the record was kept.
     */
    private RecordItem       mRecordItem          = null;
    private AudioManager     mAudioManager        = null;
    private RecMicToMp3      mRecMicToMp3         = null;
    private CallMonitor      mCallMonitor         = null;
    private boolean          mIsOn                = false;
    private CallRecorderDb   mCallRecorderDb      = null;
    /**
     * Voice-call volume saved before setMaxVolume raised it, or -1 when there is nothing to
     * restore.
     */
    private int              mCurrentVolume       = -1;
    /**
     * Trimmed phone numbers whose calls are not recorded; only whether a key is present is
     * checked. Null when the saved ignore list is empty.
     */
    private Map<String, String> mIgnoreMap        = null;
    /**
     * Directory prefix joined directly to the timestamp file name, with no separator added here;
     * null while switched off.
     */
    private String           mRecordingDir        = null;
    private boolean          mDisplayNotification = true;
    private int              mRecordVolume;
    private boolean          mIsInitialized       = false;
    private boolean          mIsAutoSpeaker       = false;

    private int              mStatus              = STATUS_IDLE;

    /**
     * Created on the main thread, where the service is constructed; runs the delayed recorder
     * start and the delayed speakerphone switch.
     */
    private Handler          mHandler             = new Handler();
    private Notification     mNotification        = null;
    private boolean          mIsForeground        = false;
    /**
     * Set when the service is created, so that its first command restores the saved switch state.
     */
    private boolean          mFirstCommandAfterCreated = false;
    /**
     * Recorder output path: recording directory plus the start timestamp, set in onCallStarted and
     * read later by mWaitingRunnable.
     */
    private String           mRecordFilePath;

    /**
     * Builds an explicit intent for this service holding only a command code; pass it to
     * CommonDefine.startService so Android 8+ uses a foreground start.
     */
    public static Intent getIntent(Context context, int command) {
        Intent intent = new Intent(context, CallRecorderService.class);
        intent.putExtra(FIELD_COMMAND, command);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // On Android 8+ a service started with startForegroundService must call startForeground
        // promptly, so an empty-text notification is shown at once and onStartCommand replaces its
        // text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotification("");
        }

        mIsInitialized = false;
        mFirstCommandAfterCreated = true;
    }

    /**
     * Creates the database, audio manager and call monitor and launches the supervisor once per
     * service instance; onStartCommand calls this first, so every later command can rely on these
     * members.
     */
    private void initialMeIfNeed() {
        if(! mIsInitialized) {
            mCallRecorderDb = new CallRecorderDb(this, true);
            mAudioManager   = (AudioManager)getSystemService(AUDIO_SERVICE);
            mCallMonitor    = new CallMonitor(this, this);
            startSupervisor();
            mIsInitialized  = true;
            mStatus         = STATUS_IDLE;    // set this state if it's really initialized
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: leave the foreground, drop the ignore list, release the recorder and
        // monitor, close the database, restore audio mode and volume while mAudioManager is still
        // set, then clear state.
        setToBackground();

        if (mIgnoreMap != null) {
            mIgnoreMap.clear();
            mIgnoreMap = null;
        }

        if(mRecMicToMp3 != null) {
            mRecMicToMp3.release();
            mRecMicToMp3 = null;
        }

        if(mCallMonitor != null) {
            mCallMonitor.stop();
            mCallMonitor = null;
        }

        if(mCallRecorderDb != null) {
            mCallRecorderDb.close();
            mCallRecorderDb = null;
        }

        if (mIsAutoSpeaker) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }

        if (mIsInitialized) {
            // recover volume
            recoverVolume();
        }

        mAudioManager = null;
        mRecordItem   = null;
        mIsOn         = false;
        mIsInitialized= false;

        // Cancels a pending recorder start so mWaitingRunnable cannot run after the service is
        // destroyed.
        mHandler.removeCallbacks(mWaitingRunnable);
        mStatus       = STATUS_IDLE;

        if (mIsInitialized) {
            CommonDefine.startService(this, CallRecorderService.getIntent(this, COMMAND_START_SERVICE));
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initialMeIfNeed();

        if (!mIsInitialized) {
            return START_NOT_STICKY;
        }

        // Only the first command after onCreate restores the saved switch state and swaps the
        // empty foreground text for the on or off message.
        if (mFirstCommandAfterCreated) {
            mFirstCommandAfterCreated = false;
            if (PreferenceUtil.getSwitchState(this)) {
                switchOn();
                showNotification(getTextOnString());

            } else {
                showNotification(getTextOffString());
            }
        }

        // A null intent means the system restarted the sticky service; state was already restored
        // above, so there is no command to run.
        if (intent == null) {
            // start from STICK POINT which system try to restart service
            return START_STICKY;
        }

        // A missing command field defaults to COMMAND_START_SERVICE, which switches on only when
        // the saved switch state is on.
        int command = intent.getIntExtra(FIELD_COMMAND, COMMAND_START_SERVICE);

        switch(command) {
            case COMMAND_NONE :
                break;
            case COMMAND_START_SERVICE :
                if (PreferenceUtil.getSwitchState(this)) {
                    switchOn();
                }
                break;
            case COMMAND_SWITCH_ON :
                switchOn();
                break;
            case COMMAND_SWITCH_OFF:
                switchOff();
                break;
            // Rereads settings without restarting; the ignore list is rebuilt only while the
            // switch is on, since switchOn reloads it anyway and switchOff clears it.
            case COMMAND_REFRESH_CONFIG:
                mDisplayNotification = PreferenceUtil.getPromptRecording(this);
                mRecordVolume        = PreferenceUtil.getRecordVolume(this);
                mIsAutoSpeaker       = PreferenceUtil.getAutoSpeaker(this);

                if (PreferenceUtil.getSwitchState(this)) {
                    if (mIgnoreMap != null) {
                        mIgnoreMap.clear();
                        mIgnoreMap = null;
                    }

                    String ignoreString = PreferenceUtil.getIgnoreList(this);
                    if(! TextUtils.isEmpty(ignoreString)) {
                        mIgnoreMap = IgnoreItemSerializer.importFromStringToMap(this, ignoreString);
                    }
                }
                break;
            case COMMAND_REFRESH_VOLUME:
                mRecordVolume = PreferenceUtil.getRecordVolume(this);
                break;
            case COMMAND_CALL_STATE_IDLE   :
            case COMMAND_CALL_STATE_OFFHOOK:
            case COMMAND_CALL_STATE_RINGING:
            case COMMAND_NEW_OUTGOING_CALL :
                // Exceptions from the monitor are caught and logged so a bad call event does not
                // end the command; START_STICKY is still returned.
                try {
                    mCallMonitor.onPhoneStateEvent(command, intent.getStringExtra(FIELD_PHONE_NUMBER));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return START_STICKY;
    }

    /**
     * Does nothing if already on. Reloads the ignore list and settings, makes sure the recording
     * directory exists, drops any leftover recorder, starts the monitor and shows the on text;
     * mIsOn is set last.
     */
    private void switchOn() {
        if (mIsOn) {
            return;
        }

        if (mIgnoreMap != null) {
            mIgnoreMap.clear();
            mIgnoreMap = null;
        }

        String ignoreString = PreferenceUtil.getIgnoreList(this);
        if(! TextUtils.isEmpty(ignoreString)) {
            mIgnoreMap = IgnoreItemSerializer.importFromStringToMap(this, ignoreString);
        }

        // create recording dir
        mRecordingDir = MhmUtils.getRecordingsDir(this);
        File recordDir = new File(mRecordingDir);
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }

        mDisplayNotification = PreferenceUtil.getPromptRecording(this);
        mRecordVolume        = PreferenceUtil.getRecordVolume(this);
        mIsAutoSpeaker       = PreferenceUtil.getAutoSpeaker(this);

        if(mRecMicToMp3 != null) {
            mRecMicToMp3.release();
            mRecMicToMp3 = null;
        }

        // start call monitor
        mCallMonitor.start();

        // show notification
        showNotification(getTextOnString());

        mIsOn = true;
    }

    /**
     * Does nothing if already off. Clears the call state and cancels a pending delayed start
     * before stopping the monitor, so no recording can begin during shutdown.
     */
    private void switchOff() {
        if (! mIsOn) {
            return;
        }

        showNotification(getTextOffString());

        if (mIsAutoSpeaker) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        
        mRecordingDir = null;

        if (mIgnoreMap != null) {
            mIgnoreMap.clear();
            mIgnoreMap = null;
        }

        mHandler.removeCallbacks(mWaitingRunnable);
        mStatus = STATUS_IDLE;

        mCallMonitor.stop();

        // A call being recorded is stopped first, so that its stop time is set for saveRecordItem.
        if (mRecMicToMp3 != null) {
            mRecMicToMp3.stop();
        }

        // Any exception, such as a missing recorder while a record exists, is ignored so that
        // switching off still releases the recorder and restores the volume.
        try {
            saveRecordItem();

        } catch (Exception e) {}

        if(mRecMicToMp3 != null) {
            mRecMicToMp3.release();
            mRecMicToMp3 = null;
        }

        recoverVolume();
        mIsOn = false;
    }

    /**
     * Saves the voice-call volume and raises it to the maximum unless a wired headset is plugged
     * in; in that case -1 tells recoverVolume to leave the volume alone.
     */
    private void setMaxVolume() {
        if (!mAudioManager.isWiredHeadsetOn()) {
            mCurrentVolume   = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            int  maxVolume   = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {
            mCurrentVolume = -1;
        }
    }

    /**
     * Restores the saved volume and resets it to -1, so the repeated calls from onCallStopped,
     * switchOff and onDestroy restore at most once per raise.
     */
    private void recoverVolume() {
        if ((mCurrentVolume != -1) && (mAudioManager != null)) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mCurrentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
        mCurrentVolume = -1;
    }

    /**
     * For a ringing call that is not ignored, and while no recording is active or waiting, only
     * the notification text changes; recording starts in onCallStarted.
     */
    @Override
    public void onIncomingCallRing(String phoneNumber) {
        phoneNumber = MhmUtils.stringTrimAll(phoneNumber);

        if (mIgnoreMap != null) {
            if (mIgnoreMap.get(phoneNumber) != null) {
                return;
            }
        }

        if(mStatus != STATUS_WAITING && (mRecMicToMp3 == null || !mRecMicToMp3.isRecording())) {
            showNotification(getString(R.string.recording_call));
        }
    }

    /**
     * Starts a new record only when no recording is active or waiting. The start time, formatted
     * as yyyy_MM_dd_HH_mm_ss_SSS, names the record and its file.
     */
    @SuppressWarnings("MissingPermission")
    @Override
    public void onCallStarted(int direction, String phoneNumber) {
        String trimmedNumber = MhmUtils.stringTrimAll(phoneNumber);

        if (mIgnoreMap != null) {
            if (mIgnoreMap.get(trimmedNumber) != null) {
                return;
            }
        }

        if(mStatus != STATUS_WAITING && (mRecMicToMp3 == null || !mRecMicToMp3.isRecording())) {
            showNotification(getString(R.string.recording_call));
            SimpleDateFormat formatter     = new SimpleDateFormat ("yyyy_MM_dd_HH_mm_ss_SSS");
            Date             startDate     = new Date();
            String           curDate       = formatter.format(startDate);
            // The number serves as the contact name until saveRecordItem looks up a real one; the
            // duration starts at 0.
            mRecordItem       = new RecordItem(phoneNumber, phoneNumber, direction, startDate, 0, curDate, true);
            mRecordFilePath   = mRecordingDir + curDate;
            // The volume is raised before recording, and recoverVolume undoes it when the call
            // stops or the wait is cancelled.
            setMaxVolume();

            if(mRecMicToMp3 != null) {
                mRecMicToMp3.release();
                mRecMicToMp3 = null;
            }

            // With auto speaker, recording starts at once and a failed start takes the service out
            // of the foreground; otherwise the recorder starts 2000 ms later in mWaitingRunnable,
            // with the status WAITING until then.
            if (mIsAutoSpeaker) {
                mRecMicToMp3 = new RecMicToMp3(this, mIsAutoSpeaker);
                if (! mRecMicToMp3.start(mRecordFilePath, mRecordVolume)) {
                    setToBackground();
                }
            } else {
                mHandler.removeCallbacks(mWaitingRunnable);
                mHandler.postDelayed(mWaitingRunnable, 2000);
                mStatus = STATUS_WAITING;
            }

        } else {
            // A second start during a call: if the incoming record has no number and this outgoing
            // start has one, the record takes that number and becomes outgoing. The try swallows
            // any exception, such as a null mRecordItem.
            try {
                // try use current phoneNumber instead of last one belong to different direction
                if (direction == CommonDefine.OUTGOING_CALL && (! TextUtils.isEmpty(phoneNumber)) && mRecordItem.getDirection() == CommonDefine.INCOMING_CALL) {
                    if (TextUtils.isEmpty(mRecordItem.getContactNumber())) {
                        mRecordItem.setContactNumber(phoneNumber);
                        mRecordItem.setContactName(phoneNumber);
                        mRecordItem.setDirection(CommonDefine.OUTGOING_CALL);
                    }
                }
            } catch (Exception e) {}
        }
    }

    @Override
    public void onCallOffHook() {
        // With auto speaker, switches to in-call mode and turns the speakerphone on 1000 ms after
        // off-hook; failures are only logged.
        if (mIsAutoSpeaker) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                        mAudioManager.setSpeakerphoneOn(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onCallStopped(int direction, String phoneNumber) {
        setDefaultNotificationMessage();

        // A call that ends before the 2000 ms delay cancels the recorder start, so nothing is
        // recorded, and the volume raised at its start is restored.
        if(mStatus == STATUS_WAITING) {
            mHandler.removeCallbacks(mWaitingRunnable);
            mStatus = STATUS_IDLE;
            recoverVolume();
        }

        // The recorder is stopped before saving because saveRecordItem reads its stop time; the
        // prompt with the new-record count appears only when enabled and a row was saved.
        if(mRecMicToMp3 != null && mRecMicToMp3.isRecording()) {
            mRecMicToMp3.stop();
            long rowId = -1;
            try {
                rowId = saveRecordItem();

            } catch (Exception e) {}

            if (mIsAutoSpeaker) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }
            
            mRecMicToMp3.release();
            mRecMicToMp3 = null;
            recoverVolume();

            if(mDisplayNotification && rowId != -1) {
                showNotification(String.format(getString(R.string.new_recording_call_prompt) , mCallRecorderDb.getNewRecordCount()));
            }
        }
    }

    /**
     * Saves the current record from the recorder's start and stop times and returns its row id, or
     * -1. Calls of 1000 ms or less are dropped: start 5000 and stop 5900 give 900 and -1, while
     * stop 7500 gives 2500 and a stored duration of 2 seconds after integer division.
     */
    private long saveRecordItem() {
        if (mRecordItem == null) {
            return -1;
        }

        long startTime  = mRecMicToMp3.getStartTime();
        long stopTime   = mRecMicToMp3.getStopTime();

        if(startTime <= 0 || stopTime <= 0) {
            mRecordItem = null;
            return -1;
        }

        long duration = stopTime - startTime;
        if(duration <= 1000) {
            mRecordItem = null;
            return -1;
        }

        // get contact name
        String contactName = MhmUtils.getContactNameByNumber(this, mRecordItem.getContactNumber());
        if(! TextUtils.isEmpty(contactName)) {
            mRecordItem.setContactName(contactName);
        }

        mRecordItem.setDate(new Date(startTime));
        mRecordItem.setDuration((int)(duration / 1000));
        mCallRecorderDb.addOneRecord(mRecordItem);
        long rowId = mRecordItem.getId();

        try {
            // make file visible in USB
            MhmUtils.makeFileVisibleInUsb(this, mRecordingDir + mRecordItem.getFileName());

        } catch (Exception e) {}

        mRecordItem = null;
        return rowId;
    }

    /**
     * Copies the supervisor executable from assets into the app files directory if absent, marks
     * it executable with chmod 755, and runs it on each initialization.
     */
    private void startSupervisor() {
        String supervisorFile = getFilesDir() + "/" + CommonDefine.SUPERVISOR_NAME;
        File file = new File(supervisorFile);
        if(! file.exists()) {
            MhmUtils.copyFromAssets(this, CommonDefine.SUPERVISOR_NAME, supervisorFile);
            MhmUtils.runCommand("chmod 755 " + supervisorFile);
        }

        MhmUtils.runCommand(supervisorFile);
    }

    /**
     * Runs 2000 ms after a call starts without auto speaker: leaves WAITING and starts recording
     * into mRecordFilePath; on failure the notification falls back to the on/off text.
     */
    private Runnable mWaitingRunnable = new Runnable() {
        @Override
        public void run() {
            mStatus            = STATUS_IDLE;
            mRecMicToMp3       = new RecMicToMp3(CallRecorderService.this, mIsAutoSpeaker);

            if (! mRecMicToMp3.start(mRecordFilePath, mRecordVolume)) {
                setDefaultNotificationMessage();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Leaves the foreground and removes the notification, ignoring exceptions; mNotification is
     * kept so showNotification can reuse it.
     */
    private void setToBackground() {
        try {
            stopForeground(true);

        } catch (Exception e) {
        }
    }

    /**
     * Reuses the built notification by changing only its text and calling startForeground again;
     * it is built for the running API level only when none exists yet.
     */
    public void showNotification(String message){
        if (mNotification != null) {
            mNotification.contentView.setTextViewText(R.id.notification_msg, message);
            startForeground(CommonDefine.NOTIFICATION_ID, mNotification);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showNotification_API_26(message);
            } else {
                showNotification_APIBelow_26(message);
            }
        }
    }

    /**
     * Before Android 8: a custom-layout notification that opens MainActivity, marked
     * non-clearable, posted through the manager and then used for startForeground under the same
     * id.
     */
    private void showNotification_APIBelow_26(String message) {
        if (mNotification != null) {
            stopNotification();
            mNotification = null;
        }

        //The intent to launch when the user clicks the expanded notification
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pIntent          = PendingIntent.getActivity(this, 0, intent, 0);
        RemoteViews   contentView      = new RemoteViews(getPackageName(), R.layout.notification_layout);
        contentView.setTextViewText(R.id.notification_msg, message);
        mNotification = new Notification(R.drawable.notification_small_icon, message, System.currentTimeMillis());
        mNotification.contentView      = contentView;
        mNotification.contentIntent    = pIntent;
        mNotification.flags           |= Notification.FLAG_NO_CLEAR;

        NotificationManager notificationMgr;
        notificationMgr   = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMgr.notify(CommonDefine.NOTIFICATION_ID, mNotification);

        startForeground(CommonDefine.NOTIFICATION_ID, mNotification);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showNotification_API_26(String message) {
        if (mNotification != null) {
            stopNotification();
            mNotification = null;
        }

        String         channelId      = "com.calderel.crpro.service";
        NotificationChannel ch        = new NotificationChannel(channelId, "Channel MyCallRecorder Service", NotificationManager.IMPORTANCE_HIGH);
        ch.enableLights(true);
        ch.setLightColor(Color.BLUE);
        ch.setShowBadge(true);
        ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager manager   = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(ch);

        //The intent to launch when the user clicks the expanded notification
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pIntent          = PendingIntent.getActivity(this, 0, intent, 0);
        RemoteViews   contentView      = new RemoteViews(getPackageName(), R.layout.notification_layout);
        contentView.setTextViewText(R.id.notification_msg, message);

        mNotification = new Notification.Builder(this)
                .setChannelId(channelId)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setContentIntent(pIntent)
                .setCustomContentView(contentView)
                .setOngoing(true)
                .build();

        mNotification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(CommonDefine.NOTIFICATION_ID, mNotification);
    }

    private void stopNotification() {
        stopForeground(true);
        mNotification = null;
    }

    /**
     * Picks the on or off text from the saved switch state, not from mIsOn.
     */
    private void setDefaultNotificationMessage() {
        if(PreferenceUtil.getSwitchState(this)) {
            showNotification(getTextOnString());
        } else {
            showNotification(getTextOffString());
        }
    }

    /**
     * Notification texts are the app name followed directly by the on or off suffix.
     */
    private String getTextOnString() {
        return getString(R.string.app_name) + getString(R.string.text_on);
    }

    private String getTextOffString() {
        return getString(R.string.app_name) + getString(R.string.text_off);
    }
}
