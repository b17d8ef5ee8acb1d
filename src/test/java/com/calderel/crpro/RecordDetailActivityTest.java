/*
 * Checks the record detail screen under Robolectric. It covers the caller line and times shown,
 * closing on a missing id, record or file, playback through ShadowMediaPlayer, and the delete,
 * export, share, message and auto-speaker buttons. Each test saves a recording with saved(), which
 * also gives the player the file's length, and opens the screen with that record's id. setUp()
 * grants permissions, mounts storage and pauses frame callbacks, so time moves only when
 * idle(millis) advances the main looper.
 */
package com.calderel.crpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailActivityTest {
    /**
     * Start time given to every saved recording; titles and export names are formatted from it.
     */
    private static final long JAN_1 = 1704103200000L;

    private Application app;
    private ActivityController<RecordDetailActivity> controller;
    private RecordDetailActivity activity;

    @Before
    public void setUp() {
        app = Phone.ready();
        // the turning loading image must not move the clock on by itself
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The path Phone.record wrote the audio to, also used as the player's data source.
     */
    private String pathOf(RecordItem item) {
        return MhmUtils.getRecordingsDir(app) + item.getFileName();
    }

    private RecordItem saved(String number, String name) throws Exception {
        RecordItem item = Phone.record(number, name, CommonDefine.INCOMING_CALL, JAN_1, 10, false);
        // Registers the file with the shadow player as 10000 ms long with no preparation delay, so
        // the screen can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pathOf(item)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return item;
    }

    /**
     * A null id leaves the extra out entirely, so the screen can be tried without one.
     */
    private ActivityController<RecordDetailActivity> build(Long id) {
        Intent intent = new Intent(app, RecordDetailActivity.class);
        if (id != null) {
            intent.putExtra(CommonDefine.INTENT_FIELD_ITEM_ID, id.longValue());
        }
        return Robolectric.buildActivity(RecordDetailActivity.class, intent);
    }

    private void open(RecordItem item) {
        controller = build(item.getId()).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by the given time and runs what falls due, which drives the
     * player's progress updates.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRecordShowsItsTimeCallerAndLength() throws Exception {
        open(saved("5550100", "Alice"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(JAN_1), text(R.id.text_record_detail_title));
        assertEquals("Alice 5550100", text(R.id.text_caller_name_and_number));
        // The 10000 ms length from saved() shows as 00:10, with nothing played yet.
        assertEquals("00:10", text(R.id.text_palyer_total_time));
        assertEquals("00:00", text(R.id.text_palyer_played_time));

        // When the name equals the number, only the number is shown.
        open(saved("5550101", "5550101"));
        assertEquals("5550101", text(R.id.text_caller_name_and_number));

        // A "???" caller shows the unknown_number string followed by four spaces.
        open(saved("???", "???"));
        assertEquals(app.getString(R.string.unknown_number) + "    ", text(R.id.text_caller_name_and_number));
    }

    /**
     * Only create() runs, because the screen is expected to toast the corrupted-data message and
     * finish there.
     */
    private void assertCorrupted(ActivityController<RecordDetailActivity> controller) {
        RecordDetailActivity activity = controller.create().get();
        assertEquals(app.getString(R.string.error_data_corrupted), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingIdRecordOrFileClosesTheScreenAsCorrupted() throws Exception {
        // No id extra, an id with no record, and a record whose file is gone must all end the same
        // way.
        assertCorrupted(build(null));
        assertCorrupted(build(4242L));
        RecordItem item = saved("5550102", "Bob");
        new File(pathOf(item)).delete();
        assertCorrupted(build(item.getId()));
    }

    @Test
    public void playingFollowsThePlayerAndSeekingMovesIt() throws Exception {
        open(saved("5550103", "Carol"));
        ImageView play = activity.findViewById(R.id.btn_player_play_pause);
        SeekBar bar = activity.findViewById(R.id.seekbar_play_progress);

        // Play swaps the icon to stop. The bar runs 0 to 1000 over the 10 s file, as the seek to
        // 800 giving 00:08 shows, so 2 s is 200; the upper bound allows for a few later updates.
        play.performClick();
        assertEquals(R.drawable.stop_icon, Phone.drawableOf(play.getDrawable()));
        idle(2000);
        assertEquals("00:02", text(R.id.text_palyer_played_time));
        assertTrue(bar.getProgress() >= 200 && bar.getProgress() <= 215);

        // A second tap pauses: the icon returns to play and the bar stays still while time passes.
        play.performClick();
        assertEquals(R.drawable.play_icon, Phone.drawableOf(play.getDrawable()));
        int paused = bar.getProgress();
        idle(1000);
        assertEquals(paused, bar.getProgress());

        // Calls the listener directly as a user change (fromUser true) to 800, which is 8 s, then
        // plays; 150 ms is enough for the played time to update.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 800, true);
        play.performClick();
        idle(150);
        assertEquals("00:08", text(R.id.text_palyer_played_time));

        // 2.5 s more runs past the 10 s end, after which the bar and the played time reset to zero
        // and the icon to play.
        idle(2500);
        assertEquals(0, bar.getProgress());
        assertEquals("00:00", text(R.id.text_palyer_played_time));
        assertEquals(R.drawable.play_icon, Phone.drawableOf(play.getDrawable()));
    }

    @Test
    public void deleteAsksThenRemovesTheRecordAndItsFile() throws Exception {
        RecordItem item = saved("5550104", "Dan");
        open(item);
        // Trash only asks first; the screen stays until the dialog's negativeButton confirms.
        activity.findViewById(R.id.btn_record_detail_btn_trash).performClick();
        assertFalse(activity.isFinishing());
        clickDialog(R.id.negativeButton);

        // Confirming removes the file and the database row, then finishes the screen.
        assertTrue(activity.isFinishing());
        assertFalse(new File(pathOf(item)).exists());
        CallRecorderDb db = new CallRecorderDb(app, false);
        assertNull(db.getOneRecord(item.getId()));
        db.close();
    }

    @Test
    public void exportCopiesTheRecordingWhereTheFolderPickerSays() throws Exception {
        open(saved("5550105", "Eve"));
        activity.findViewById(R.id.btn_record_detail_export).performClick();
        // Export starts the folder picker for a result, with the export folder as the default and
        // a name built from the caller's name and the record time.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelDirActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(MhmUtils.getExportDir(app), picker.intent.getStringExtra(SelDirActivity.DEFAULT_FOLDER));
        assertEquals("Eve_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(JAN_1) + ".mp3",
                picker.intent.getStringExtra(SelDirActivity.DEFAULT_NAME));

        // The picker runs for real from the same intent; pressing OK returns the default folder
        // joined to the default name.
        SelDirActivity selDir = Robolectric.buildActivity(SelDirActivity.class, picker.intent).setup().get();
        selDir.findViewById(R.id.sel_dir_ok).performClick();
        Intent result = shadowOf(selDir).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(selDir).getResultCode());
        String path = result.getStringExtra(SelDirActivity.RESULT_FIELD_PATH);
        assertEquals(MhmUtils.getExportDir(app) + "/" + picker.intent.getStringExtra(SelDirActivity.DEFAULT_NAME), path);

        // Passing the picker's result back makes the screen copy the recording to that path and
        // toast where it went.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        assertTrue(new File(path).exists());
        assertEquals(app.getString(R.string.export_finished, path), ShadowToast.getTextOfLatestToast());

        // a name that a folder there already has cannot be written
        new File(MhmUtils.getExportDir(app), "taken").mkdirs();
        result.putExtra(SelDirActivity.RESULT_FIELD_PATH, MhmUtils.getExportDir(app) + "taken");
        // The same result intent is reused with only the path changed, so the copy targets a
        // directory and ends with the save-failed toast.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        assertEquals(app.getString(R.string.error_save_file_failed), ShadowToast.getTextOfLatestToast());

        // With storage removed, export only toasts the no-SD-card message and starts no picker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.btn_record_detail_export).performClick();
        assertEquals(app.getString(R.string.error_no_sd_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void shareOffersACopyThroughTheFileProvider() throws Exception {
        open(saved("5550106", "Fay"));
        // Share copies the recording into the export folder under the caller-and-time name, then
        // offers it in a chooser as audio through a content URI from the app's file provider.
        activity.findViewById(R.id.btn_record_detail_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/x-mpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.calderel.crpro.file.path.share", uri.getAuthority());
        File copy = new File(MhmUtils.getExportDir(app) + "Fay_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(JAN_1) + ".mp3");
        assertTrue(copy.exists());
        // The bytes readable through the URI match the copy's size, so the provider serves that
        // file.
        assertEquals(Files.size(copy.toPath()), app.getContentResolver().openInputStream(uri).available());
    }

    @Test
    public void charactersThatStorageRefusesInTheCallersNameBecomeUnderscoresInTheFileNames() throws Exception {
        open(saved("5550109", "AC/DC?"));
        // "/" and "?" each become "_", and the separator adds one more, so the name ends in two
        // underscores before the time.
        String name = "AC_DC__" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(JAN_1) + ".mp3";
        activity.findViewById(R.id.btn_record_detail_export).performClick();
        assertEquals(name, shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringExtra(SelDirActivity.DEFAULT_NAME));

        // Share writes its copy under the same cleaned name.
        activity.findViewById(R.id.btn_record_detail_share).performClick();
        assertTrue(new File(MhmUtils.getExportDir(app) + name).exists());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void messageWritesToTheCaller() throws Exception {
        open(saved("5550107", "Gus"));
        // Message opens an SMS compose intent addressed to the record's number.
        activity.findViewById(R.id.btn_record_detail_message).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550107", sms.getDataString());
    }

    @Test
    public void theNoVoiceButtonTurnsOnTheAutoSpeaker() throws Exception {
        // Auto-speaker starts off, so the no-voice button is shown.
        PreferenceUtil.setAutoSpeaker(app, false);
        open(saved("5550108", "Hal"));
        View button = activity.findViewById(R.id.btn_no_other_side_voice);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Clears the services started so far, so the next one read is the command this button
        // sends.
        shadowOf(app).clearStartedServices();

        button.performClick();
        // Confirming the dialog turns auto-speaker on, tells the service to reload its settings
        // and hides the button.
        clickDialog(R.id.positiveButton);
        assertTrue(PreferenceUtil.getAutoSpeaker(app));
        assertEquals(CallRecorderService.COMMAND_REFRESH_CONFIG,
                shadowOf(app).getNextStartedService().getIntExtra(CallRecorderService.FIELD_COMMAND, -1));
        assertEquals(View.GONE, button.getVisibility());
    }
}
