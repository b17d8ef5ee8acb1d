/*
 * Drives CallRecorderService under Robolectric with the same command intents CallStateReceiver
 * sends, then checks what a call leaves behind: a database record, an MP3 file, the foreground
 * notification and the call volume. setUp creates and starts the service before each test, and
 * tearDown destroys it. phone() delivers one command and idle() moves the main looper's clock so
 * the service's delayed steps run. awaitRecording() waits on the real clock, because the encoder
 * writes its file from a thread the looper does not drive.
 */
package com.calderel.crpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;


import com.calderel.crpro.lame.SimpleLame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    private static final String NUMBER = "+1 555-0100";

    private Application app;
    private ServiceController<CallRecorderService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage must read as mounted before the service is created, because each test expects
        // the recording to land in a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceUtil.setAutoSpeaker(app, false);
        controller = Robolectric.buildService(CallRecorderService.class,
                CallRecorderService.getIntent(app, CallRecorderService.COMMAND_START_SERVICE))
                .create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void phone(int command, String number) {
        Intent intent = CallRecorderService.getIntent(app, command);
        intent.putExtra(CallRecorderService.FIELD_PHONE_NUMBER, number);
        // Robolectric runs onStartCommand at once on the calling thread, so the command has been
        // handled when phone() returns. Every command after setUp's first reuses start id 2.
        controller.withIntent(intent).startCommand(0, 2);
    }

    private static void idle(long millis) {
        // This runs only the main-thread tasks that fall due within millis. Real threads and the
        // wall clock do not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private File[] recordings() {
        File[] files = new File(MhmUtils.getRecordingsDir(app)).listFiles();
        // listFiles gives null when the folder does not exist yet, so the array is empty until the
        // first recording makes it.
        return files == null ? new File[0] : files;
    }

    /** The recording thread has begun once the encoder wrote its first bytes. */
    private void awaitRecording() throws InterruptedException {
        // The deadline is ten seconds, in nanoseconds. The loop polls every 20 ms until a first
        // file exists and is non-empty.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while ((recordings().length == 0 || recordings()[0].length() == 0) && System.nanoTime() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(1, recordings().length);
    }

    /** A call from NUMBER is answered, and its recording has begun. */
    private void answerAndAwaitRecording() throws InterruptedException {
        phone(CallRecorderService.COMMAND_CALL_STATE_RINGING, NUMBER);
        phone(CallRecorderService.COMMAND_CALL_STATE_OFFHOOK, null);
        // 2000 ms of looper time must pass before recording starts. The second test relies on 1500
        // ms being too early.
        idle(2000);
        awaitRecording();
    }

    @Test
    public void anAnsweredCallIsRecordedToMp3AndListed() throws Exception {
        answerAndAwaitRecording();
        Thread.sleep(1100); // the recorder times the call by the wall clock
        phone(CallRecorderService.COMMAND_CALL_STATE_IDLE, null);

        CallRecorderDb db = new CallRecorderDb(app, false);
        List<RecordItem> records = db.getAllRecords();
        db.close();
        assertEquals(1, records.size());
        RecordItem record = records.get(0);
        assertEquals(NUMBER, record.getContactNumber());
        assertEquals(CommonDefine.INCOMING_CALL, record.getDirection());
        // The 1100 ms sleep above guarantees at least one whole second, whether the duration is
        // truncated or rounded.
        assertTrue(record.getDuration() >= 1);

        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(MhmUtils.getRecordingsDir(app) + record.getFileName())) {
            assertEquals(2, in.read(head));
        }
        assertEquals((byte) 0xFF, head[0]);
        // An MPEG audio frame header begins with eleven set bits, so the file must start with a
        // frame and not with any other header.
        assertEquals(0xE0, head[1] & 0xE0);

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        TextView message = notification.contentView.apply(app, null).findViewById(R.id.notification_msg);
        assertEquals(app.getString(R.string.new_recording_call_prompt, 1), message.getText().toString());
    }

    @Test
    public void aCallThatEndsBeforeTheRecordingStartsSavesNothingAndRestoresTheVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
        phone(CallRecorderService.COMMAND_CALL_STATE_RINGING, NUMBER);
        phone(CallRecorderService.COMMAND_CALL_STATE_OFFHOOK, null);
        idle(1500);
        // While off-hook, the test expects the voice-call stream at its maximum. At 299 the test
        // expects the earlier value of 2 to be back after the call ends.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        phone(CallRecorderService.COMMAND_CALL_STATE_IDLE, null);
        idle(3000);

        CallRecorderDb db = new CallRecorderDb(app, false);
        assertEquals(0, db.getRecordsCount());
        db.close();
        assertEquals(0, recordings().length);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void switchingOffDuringACallKeepsItsRecording() throws Exception {
        answerAndAwaitRecording();
        Thread.sleep(1100);
        // Switching off before the idle state still has to save the record for the call in
        // progress.
        phone(CallRecorderService.COMMAND_SWITCH_OFF, null);

        CallRecorderDb db = new CallRecorderDb(app, false);
        List<RecordItem> records = db.getAllRecords();
        db.close();
        assertEquals(1, records.size());
        assertEquals(NUMBER, records.get(0).getContactNumber());
    }

    @Test
    public void theVoiceRecognitionSettingRecordsFromThatSource() throws Exception {
        List<Integer> sources = new CopyOnWriteArrayList<>();
        // The provider logs the source of each AudioRecord created. The list is copy-on-write
        // because the recording thread appends while the test thread reads.
        ShadowAudioRecord.setSourceProvider(record -> {
            sources.add(record.getAudioSource());
            return new ShadowAudioRecord.AudioRecordSource() {};
        });
        PreferenceUtil.setAudioSource(app, CommonDefine.AUDIO_SOURCE_VOICE_RECOGNITION);
        answerAndAwaitRecording();
        phone(CallRecorderService.COMMAND_CALL_STATE_IDLE, null);
        assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, (int) sources.get(0));
    }

    @Test
    public void aCallFromAnIgnoredNumberIsNotRecordedWhileAnotherIs() throws Exception {
        // The ignored number is stored as digits only. The call at 334 rings with a space and a
        // hyphen, so the match has to ignore them.
        PreferenceUtil.setIgnoreList(app, IgnoreItemSerializer.formatToString(
                java.util.Collections.singletonMap("5550100", "Ignored")));
        // Without this command the running service would not see the ignore list just written to
        // the preferences.
        phone(CallRecorderService.COMMAND_REFRESH_CONFIG, null);

        phone(CallRecorderService.COMMAND_CALL_STATE_RINGING, "555 01-00");
        phone(CallRecorderService.COMMAND_CALL_STATE_OFFHOOK, null);
        idle(2500);
        // 2500 ms is past the recording delay, so an empty folder here means the call was skipped
        // and not just late.
        assertEquals(0, recordings().length);
        phone(CallRecorderService.COMMAND_CALL_STATE_IDLE, null);

        phone(CallRecorderService.COMMAND_CALL_STATE_RINGING, "5550111");
        phone(CallRecorderService.COMMAND_CALL_STATE_OFFHOOK, null);
        idle(2500);
        awaitRecording();
        phone(CallRecorderService.COMMAND_CALL_STATE_IDLE, null);
    }

    @Test
    public void theRecordVolumeAmplifiesTheSamplesAndClipsThemTo16Bits() throws Exception {
        // Loads and initialises RecMicToMp3 before the first SimpleLame call.
        Class.forName(RecMicToMp3.class.getName());
        short[] samples = {1000, -1000, 20000, -20000, 7};

        // Factor 0 leaves every sample as it was.
        SimpleLame.trick(samples, samples.length, 0);
        assertArrayEquals(new short[] {1000, -1000, 20000, -20000, 7}, samples);

        // Only the first 4 samples change, and each is multiplied by 3. For example, 1000 becomes
        // 3000, 20000 becomes 60000 and is clipped to 32767, and -60000 is clipped to -32768. The
        // fifth sample, 7, is left alone.
        SimpleLame.trick(samples, 4, 2);
        assertArrayEquals(new short[] {3000, -3000, 32767, -32768, 7}, samples);
    }
}
