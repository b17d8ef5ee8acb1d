/*
 * Checks the settings screen under Robolectric. Each test stores any starting value through
 * PreferenceUtil, opens the activity with open, then acts on a row. Afterwards it reads the
 * preference file, the row's text or image, and the command carried by the next intent started for
 * CallRecorderService. Because open idles the main looper and then clears started services, only
 * service starts caused by the test's own action are seen. The tests cover the toggles, the volume
 * bar, the audio source list, and the feedback and about dialogs.
 */
package com.calderel.crpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;
    private SettingsActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs work posted during setup, so the screen is in its settled state before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops service starts caused by opening. This way serviceCommand and the null check in
        // the volume test see only what the test itself triggered.
        shadowOf(app).clearStartedServices();
    }

    private SharedPreferences preferences() {
        return app.getSharedPreferences(PreferenceUtil.Preference_File_Name, 0);
    }

    private int serviceCommand() {
        // Reads the command of the oldest unread started service intent; -1 means the intent
        // carried no command.
        return shadowOf(app).getNextStartedService().getIntExtra(CallRecorderService.FIELD_COMMAND, -1);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Expects the toggle to start on. The first click turns the preference off, shows the off
     * image and sends COMMAND_REFRESH_CONFIG; the second click turns it back on. Only the first
     * click's service command is read.
     */
    private void assertToggles(int id, java.util.function.BooleanSupplier preference) {
        ImageView toggle = activity.findViewById(id);
        assertEquals(R.drawable.ic_setting_on, Phone.drawableOf(toggle.getDrawable()));
        toggle.performClick();
        assertFalse(preference.getAsBoolean());
        assertEquals(R.drawable.ic_setting_off, Phone.drawableOf(toggle.getDrawable()));
        assertEquals(CallRecorderService.COMMAND_REFRESH_CONFIG, serviceCommand());
        toggle.performClick();
        assertTrue(preference.getAsBoolean());
        assertEquals(R.drawable.ic_setting_on, Phone.drawableOf(toggle.getDrawable()));
    }

    @Test
    public void theNotificationAndSpeakerTogglesFlipTheirSettingAndTellTheService() {
        open();
        assertToggles(R.id.img_setting_show_note, () -> PreferenceUtil.getPromptRecording(app));
        assertToggles(R.id.img_setting_auto_turn_on_speaker, () -> PreferenceUtil.getAutoSpeaker(app));
    }

    @Test
    public void draggingTheVolumeStoresItAndTellsTheService() {
        PreferenceUtil.setRecordVolume(app, 3);
        open();
        SeekBar bar = activity.findViewById(R.id.seekbar_record_volume);
        assertEquals(3, bar.getProgress());
        // The label shows progress plus one, so a stored 3 reads as 4.
        assertEquals(app.getString(R.string.common_lang_record_volume_string, 4), text(R.id.record_volume_text));
        // Opening with a stored volume starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        // Calls the listener directly with fromUser true, as a drag would. Progress 7 is stored as
        // 7 and shown as 8.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 7, true);
        assertEquals(7, PreferenceUtil.getRecordVolume(app));
        assertEquals(app.getString(R.string.common_lang_record_volume_string, 8), text(R.id.record_volume_text));
        assertEquals(CallRecorderService.COMMAND_REFRESH_VOLUME, serviceCommand());
    }

    /**
     * Taps the audio source row, lets layout passes run, and picks an item from the list it opened
     * at the stored source.
     */
    private void pickAudioSource(int stored, int position) {
        activity.findViewById(R.id.settings_audio_source).performClick();
        // Advances the clock by 100 ms instead of only idling, so delayed layout work can run and
        // the dialog can show.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        assertEquals(stored, list.getListView().getCheckedItemPosition());
        // The checked row is the stored value's position: value 3 sits at position 2, and
        // VOICE_CALL at position 0.
        shadowOf(list.getListView()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAudioSourceRowOpensAListThatStaysOpenAndStoresThePick() {
        PreferenceUtil.setAudioSource(app, 3);
        open();
        assertEquals(app.getString(R.string.setting_mic_2), text(R.id.text_audio_source_selected));
        // Opening shows the stored source without rewriting the stored value.
        assertEquals(3, preferences().getInt(PreferenceUtil.Field_Audio_Source, -1));

        pickAudioSource(2, 0);
        assertEquals(CommonDefine.AUDIO_SOURCE_VOICE_CALL, PreferenceUtil.getAudioSource(app));
        assertEquals(app.getString(R.string.setting_voice_call), text(R.id.text_audio_source_selected));

        // The list now opens checked at 0 for VOICE_CALL; picking position 2 stores 3 again.
        pickAudioSource(0, 2);
        assertEquals(3, PreferenceUtil.getAudioSource(app));
        assertEquals(app.getString(R.string.setting_mic_2), text(R.id.text_audio_source_selected));
    }

    @Test
    public void theFirstSpinnerSelectionWhileLayingOutStoresNothing() {
        open();
        // With nothing stored, the screen shows mic 1 and the selection made while laying out
        // writes no key.
        assertFalse(preferences().contains(PreferenceUtil.Field_Audio_Source));
        assertEquals(app.getString(R.string.setting_mic_1), text(R.id.text_audio_source_selected));
    }

    private Dialog dialogOf(int row) {
        activity.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void feedbackMailsAndAboutTellsWhoMadeTheApp() {
        open();
        // The feedback dialog's negative button starts a SENDTO mail intent whose data uses the
        // mailto scheme.
        dialogOf(R.id.settings_item_feedback).findViewById(R.id.negativeButton).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        String about = ((TextView) dialogOf(R.id.settings_item_about).findViewById(R.id.dlg_msg)).getText().toString();
        // The about text must hold the app name, an Author: label and an at sign. On failure the
        // text itself is the assertion message.
        assertTrue(about, about.contains("Call Recorder") && about.contains("Author:") && about.contains("@"));
    }
}
