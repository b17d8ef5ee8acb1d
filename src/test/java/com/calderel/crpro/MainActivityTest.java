/*
 * Drives the main screen under Robolectric and checks what it shows and starts. It covers the
 * service command sent on opening, the records list built from the database, the on/off switch,
 * deleting checked records, the rate prompt, the tip, the storage checks and the exit dialog. Most
 * tests call ready() and save records with Phone.record before open(). A record saved after the
 * screen is built appears only once resume() reloads the list. Helpers drain the main looper after
 * dialog clicks, so posted work has run before the assertions, and dialogs are read back through
 * ShadowDialog.getLatestDialog.
 */
package com.calderel.crpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * Each test runs on Robolectric's simulated Android, so started intents, services, dialogs and
 * drawables are checked through shadows rather than on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Phone.record builds each file name from the start time, so records saved in one test are
     * given distinct times.
     */
    private static final long JAN_1 = 1704103200000L; // 2024-01-01 10:00 UTC

    /**
     * Set by ready(), openWithoutPermissions() or the test itself; open() alone leaves it unset,
     * and serviceCommand() and the preference checks need it.
     */
    private Application app;
    /**
     * Kept so resume() can take this same activity through pause and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * setup() runs create, start and resume, so the permission check, list loading and service
     * start are done before open() returns.
     */
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The phone is ready and the tip was seen already. */
    private void ready() {
        // Phone.ready grants every permission in Phone.PERMISSIONS and mounts storage with room.
        // Clearing the tip flag keeps the tip dialog from being the latest dialog in tests that
        // look for another one.
        app = Phone.ready();
        PreferenceUtil.setPromptTip(app, false);
    }

    private void openReady() {
        ready();
        open();
    }

    private ListView list() {
        return activity.findViewById(R.id.list_records);
    }

    /**
     * Binds a new view through the adapter with nothing to recycle, so each call shows the
     * adapter's current data for that position.
     */
    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    /**
     * Runs every message queued on the main looper up to now, so work a click posted has finished.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Takes the screen through onPause and onResume. The tests expect the list to be reloaded and
     * the rate prompt to be offered there.
     */
    private void resume() {
        controller.pause().resume();
    }

    /**
     * Takes the next started-service intent off the application's queue, checks it targets
     * CallRecorderService and returns its command extra, or -1 if it has none. Each call consumes
     * one intent, so tests clear earlier ones first.
     */
    private int serviceCommand() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CallRecorderService.class.getName(), service.getComponent().getClassName());
        return service.getIntExtra(CallRecorderService.FIELD_COMMAND, -1);
    }

    @Test
    public void withThePermissionsHeldTheScreenBuildsAndStartsTheService() throws Exception {
        // With permissions and storage in place, opening sends the start command, and with no
        // records it shows the empty text.
        openReady();
        assertEquals(CallRecorderService.COMMAND_START_SERVICE, serviceCommand());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_no_records).getVisibility());

        // a call recorded while away is listed on coming back, without the empty text
        Phone.record("5550100", "Alice", CommonDefine.OUTGOING_CALL, JAN_1, 10, true);
        // The record was saved after the screen was built, so only the reload on resume lists it.
        resume();
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.text_no_records).getVisibility());
    }

    /** Runs AndPermission's request through its bridge, as far as the user's answer. */
    private Dialog denyThePermissionsForGood() {
        // The permission library asks through its own bridge activity. Building that activity from
        // the intent the app started lets the test see the system request and answer it.
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(bridge).getLastRequestedPermission();
        // The request must hold exactly the permissions Phone grants, in the same order.
        assertEquals(Arrays.asList(Phone.PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // Every permission is answered as denied; the test then expects the dialog that points to
        // the settings.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // The answer reaches the screen through posted work, so the looper is drained before the
        // dialog is read.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.common_permissions_go_setting),
                text(dialog.getWindow().getDecorView(), R.id.text_body).getText().toString());
        return dialog;
    }

    private void openWithoutPermissions() {
        // Robolectric's application with no permissions granted, while storage is mounted, so only
        // the permission check can keep the screen from building.
        app = RuntimeEnvironment.getApplication();
        Phone.mount();
        // Binding to the bridge service returns the binder of a real BridgeService, which the
        // permission library needs to carry the request to its bridge activity.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
                Robolectric.buildService(BridgeService.class).create().get().onBind(new Intent()));
        open();
        // A null adapter is how these tests tell that the screen was not built.
        assertNull(list().getAdapter());
    }

    @Test
    public void withoutThePermissionsItAsksAndAPermanentDenialOffersTheSettings() {
        openWithoutPermissions();
        Dialog dialog = denyThePermissionsForGood();
        click(dialog, R.id.btn_permission_ok);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The settings page is started for a result, so the screen can check the permissions again
        // when it comes back.
        assertEquals(333, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // granted in the settings: back on the screen, the check passes and the screen builds
        Phone.ready();
        // Drops start commands sent earlier, so serviceCommand() reads the one sent after the
        // settings page returns.
        shadowOf(app).clearStartedServices();
        // The result code does not matter: coming back with RESULT_CANCELED still makes the screen
        // check again and build.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(list().getAdapter());
        assertEquals(CallRecorderService.COMMAND_START_SERVICE, serviceCommand());
    }

    @Test
    public void cancellingThePermissionDialogClosesTheScreen() {
        openWithoutPermissions();
        // Cancel in the settings dialog is expected to finish the screen instead of asking again.
        click(denyThePermissionsForGood(), R.id.btn_permission_cancel);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRecordsAreListedNewestFirstAndReloadedAfterADeletionElsewhere() throws Exception {
        ready();
        // An empty number with the name "???" is shown as the unknown_number string; 65 seconds
        // formats as 01:05.
        Phone.record("", "???", CommonDefine.INCOMING_CALL, JAN_1, 65, true);
        // 3725 seconds is 1 h 2 min 5 s, so the duration gains an hour field, 01:02:05. This
        // record is one minute newer, so it is row 0.
        RecordItem newest = Phone.record("5550100", "Alice", CommonDefine.OUTGOING_CALL, JAN_1 + 60000, 3725, false);
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.text_no_records).getVisibility());
        assertEquals(2, list().getAdapter().getCount());

        View first = row(0);
        assertEquals("Alice", text(first, R.id.record_contact_name).getText().toString());
        assertEquals("01:02:05", text(first, R.id.record_duration).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(newest.getDate()),
                text(first, R.id.record_time).getText().toString());
        assertEquals(R.drawable.ic_call_outgoing,
                Phone.drawableOf(((ImageView) first.findViewById(R.id.record_call_direction)).getDrawable()));
        // The new marker follows each record's isNew flag: it is hidden for the record saved as
        // not new and shown for the other.
        assertEquals(View.GONE, first.findViewById(R.id.record_new_index).getVisibility());

        View second = row(1);
        assertEquals(app.getString(R.string.unknown_number), text(second, R.id.record_contact_name).getText().toString());
        assertEquals("01:05", text(second, R.id.record_duration).getText().toString());
        assertEquals(R.drawable.ic_call_incoming,
                Phone.drawableOf(((ImageView) second.findViewById(R.id.record_call_direction)).getDrawable()));
        assertEquals(View.VISIBLE, second.findViewById(R.id.record_new_index).getVisibility());

        // Deleting through a separate database connection changes nothing on screen until the
        // activity resumes and reloads.
        CallRecorderDb db = new CallRecorderDb(app, true);
        db.deleteOneRecord(newest.getId());
        db.close();
        resume();
        assertEquals(1, list().getAdapter().getCount());
        // The row left is the unknown caller, which shows the deleted record was the newest one.
        assertEquals(app.getString(R.string.unknown_number), text(row(0), R.id.record_contact_name).getText().toString());
    }

    @Test
    public void eachTapOnTheSwitchFlipsItAndTellsTheService() {
        openReady();
        // Drops the start command sent on opening, so the first serviceCommand() sees the switch
        // command.
        shadowOf(app).clearStartedServices();
        ImageView switchView = activity.findViewById(R.id.image_switch_state);

        // The switch starts on, so the first tap stores off, swaps the image and sends the off
        // command; the second tap reverses all three.
        switchView.performClick();
        assertFalse(PreferenceUtil.getSwitchState(app));
        assertEquals(R.drawable.ic_turn_off, Phone.drawableOf(switchView.getDrawable()));
        assertEquals(CallRecorderService.COMMAND_SWITCH_OFF, serviceCommand());

        switchView.performClick();
        assertTrue(PreferenceUtil.getSwitchState(app));
        assertEquals(R.drawable.ic_turn_on, Phone.drawableOf(switchView.getDrawable()));
        assertEquals(CallRecorderService.COMMAND_SWITCH_ON, serviceCommand());
    }

    /**
     * Reads the message of the most recent dialog, which here is the delete confirmation.
     */
    private String deleteMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dlg_msg).getText().toString();
    }

    @Test
    public void theSelectedRecordsAreDeletedWithTheirFilesAfterAsking() throws Exception {
        ready();
        RecordItem older = Phone.record("5550101", "Bob", CommonDefine.INCOMING_CALL, JAN_1, 10, false);
        RecordItem newer = Phone.record("5550102", "Carol", CommonDefine.INCOMING_CALL, JAN_1 + 1000, 10, false);
        RecordItem newest = Phone.record("5550103", "Dan", CommonDefine.INCOMING_CALL, JAN_1 + 2000, 10, false);
        open();
        View delete = activity.findViewById(R.id.button_record_list_delete);

        // With nothing checked, delete shows no dialog at all.
        delete.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // Newest first, so row 1 is the middle record, saved at JAN_1 + 1000.
        row(1).findViewById(R.id.record_check_box).performClick();
        delete.performClick();
        assertEquals(app.getString(R.string.delete_selected_confirm_msg, 1), deleteMessage());
        // In this dialog negativeButton is the one that confirms: it removes the checked record
        // from the list and deletes its file.
        click(ShadowDialog.getLatestDialog(), R.id.negativeButton);
        assertEquals(2, list().getAdapter().getCount());
        assertFalse(new File(MhmUtils.getRecordingsDir(app) + newer.getFileName()).exists());
        assertTrue(new File(MhmUtils.getRecordingsDir(app) + older.getFileName()).exists());

        View checkAll = activity.findViewById(R.id.check_record_list_checkall);
        // Check-all marks both remaining records and shows the checked box.
        checkAll.performClick();
        assertEquals(R.drawable.ic_checkbox_checked, Phone.drawableOf(checkAll.getBackground()));
        // Robolectric prepares a managed dialog only when it makes it, the platform on every show
        activity.removeDialog(MainActivity.DIALOG_DELETE_ITEMS);
        // Because the dialog was removed, it is built again, so its message carries the new count
        // of 2.
        delete.performClick();
        assertEquals(app.getString(R.string.delete_selected_confirm_msg, 2), deleteMessage());
        click(ShadowDialog.getLatestDialog(), R.id.negativeButton);
        // Deleting every record brings back the empty text and resets check-all to unchecked.
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_no_records).getVisibility());
        assertEquals(R.drawable.ic_checkbox_unchecked, Phone.drawableOf(checkAll.getBackground()));
        assertFalse(new File(MhmUtils.getRecordingsDir(app) + newest.getFileName()).exists());
        // The database is empty too, not only the list.
        CallRecorderDb db = new CallRecorderDb(app, false);
        assertEquals(0, db.getRecordsCount());
        db.close();
    }

    /**
     * Clicks through the list's item-click listener, using the position as both position and id.
     */
    private View tapRecord(int position) {
        View view = row(position);
        list().performItemClick(view, position, position);
        return view;
    }

    @Test
    public void tappingARecordClearsItsNewMarkerAndOpensIt() throws Exception {
        ready();
        RecordItem item = Phone.record("5550104", "Eve", CommonDefine.INCOMING_CALL, JAN_1, 10, true);
        open();

        View view = tapRecord(0);
        // The tapped row's marker hides at once, and the stored record is no longer new.
        assertEquals(View.GONE, view.findViewById(R.id.record_new_index).getVisibility());
        CallRecorderDb db = new CallRecorderDb(app, false);
        assertFalse(db.getOneRecord(item.getId()).isNew());
        db.close();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the record's database id; -1 would mean the extra is missing.
        assertEquals(item.getId(), detail.getLongExtra(CommonDefine.INTENT_FIELD_ITEM_ID, -1));
    }

    /**
     * Opens a record, comes back through pause and resume, and returns the dialog that appeared on
     * the return. It returns null if the latest dialog is still the one from before; identity, not
     * equality, tells a new dialog apart.
     */
    private Dialog rateDialogAfterARecord() {
        Dialog before = ShadowDialog.getLatestDialog();
        tapRecord(0);
        resume();
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == before ? null : latest;
    }

    /**
     * Accepting the prompt opens this app's store page and turns further prompts off.
     */
    private void assertOpensTheStore() {
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.calderel.crpro", store.getDataString());
        assertFalse(PreferenceUtil.getPromptRate(app));
    }

    @Test
    public void theRatePromptComesAtTheZerothThirdAndSixthReturnFromARecord() throws Exception {
        ready();
        Phone.record("5550105", "Fay", CommonDefine.INCOMING_CALL, JAN_1, 10, false);
        open();

        // The prompt appears when the chance count is a multiple of 3, so on returns 0, 3 and 6.
        // Each "no thanks" closes it without opening anything.
        for (int count = 0; count <= 6; count++) {
            Dialog dialog = rateDialogAfterARecord();
            assertEquals("chance " + count, count % 3 == 0, dialog != null);
            if (dialog != null) {
                shadowOf(activity).clearNextStartedActivities();
                click(dialog, R.id.rate_5star_dialog_no_thanks);
                assertFalse(dialog.isShowing());
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        }
        // "No thanks" leaves prompting on, but the next return, chance 7, shows nothing and
        // prompting is off afterwards.
        assertTrue(PreferenceUtil.getPromptRate(app));
        assertNull(rateDialogAfterARecord());
        assertFalse(PreferenceUtil.getPromptRate(app));

        // Turning prompting back on and resetting the count to 0 makes the very next return show
        // the prompt, so each accept button can be tried.
        PreferenceUtil.setPromptRate(app, true);
        PreferenceUtil.setPromptRateChanceCount(app, 0);
        shadowOf(activity).clearNextStartedActivities();
        click(rateDialogAfterARecord(), R.id.rate_5star_img);
        assertOpensTheStore();

        PreferenceUtil.setPromptRate(app, true);
        PreferenceUtil.setPromptRateChanceCount(app, 0);
        shadowOf(activity).clearNextStartedActivities();
        click(rateDialogAfterARecord(), R.id.rate_5star_dialog_ok_sure);
        assertOpensTheStore();
    }

    @Test
    public void theTipShowsUntilItsOkIsPressed() {
        // Unlike ready(), the tip flag is left as it is, so opening shows the tip.
        app = Phone.ready();
        open();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.prompt_tip_message), text(tip.getWindow().getDecorView(), R.id.dlg_msg).getText().toString());
        click(tip, R.id.positiveButton);
        assertFalse(PreferenceUtil.getPromptTip(app));
        // Confirming the tip clears its flag and keeps the screen open.
        assertFalse(activity.isFinishing());
    }

    /**
     * Opens the screen, expects a dialog with the given message and checks that its OK button
     * finishes the activity.
     */
    private void assertStorageDialogClosesTheScreen(int message) {
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(message), text(dialog.getWindow().getDecorView(), R.id.dlg_msg).getText().toString());
        click(dialog, R.id.positiveButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutExternalStorageTheScreenSaysSoAndCloses() {
        app = Phone.ready();
        // The storage state is set to removed after ready() mounted it, so the check sees no card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertStorageDialogClosesTheScreen(R.string.common_lang_no_sd_card);
    }

    @Test
    public void withFullExternalStorageTheScreenSaysSoAndCloses() {
        app = Phone.ready();
        // Registers 10 available blocks instead of the 1000 that Phone.mount gave, which the
        // screen treats as not enough storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 10, 10);
        assertStorageDialogClosesTheScreen(R.string.common_lang_not_enough_storage);
    }

    @Test
    public void theExitDialogListsThePromotedAppsNotInstalled() {
        openReady();
        activity.showExitDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView apps = dialog.findViewById(R.id.app_wall_dialog_list_apps);
        // None of the promoted apps is installed, so all three are listed, each with its name,
        // description and icon.
        assertEquals(3, apps.getAdapter().getCount());
        View first = apps.getAdapter().getView(0, null, apps);
        assertEquals(app.getString(R.string.common_appwall_app_lock), text(first, R.id.app_name_text).getText().toString());
        assertEquals(app.getString(R.string.common_appwall_applock_description), text(first, R.id.app_description).getText().toString());
        assertEquals(R.drawable.common_logo_applock, Phone.drawableOf(((ImageView) first.findViewById(R.id.app_icon)).getDrawable()));
        assertEquals(app.getString(R.string.common_appwall_qr_barcode_scanner),
                text(apps.getAdapter().getView(2, null, apps), R.id.app_name_text).getText().toString());

        // Tapping an app opens its store page.
        apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
        assertEquals("market://details?id=com.calderel.eyeprotection",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // with no app store to open the link, a tap does nothing
        shadowOf(app).checkActivities(true);
        apps.performItemClick(apps.getAdapter().getView(2, null, apps), 2, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Only the dialog's own button finishes the screen.
        click(dialog, R.id.app_wall_dialog_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theExitDialogClosesTheScreenAtOnceWhenAllAreInstalled() {
        openReady();
        // With every promoted package installed there is nothing to list, so no dialog is shown
        // and the screen finishes at once.
        for (String name : new String[] {"com.calderel.applockpro", "com.calderel.eyeprotection", "com.calderel.qrbarcodescanner.pro"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        activity.showExitDialog();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAlsoFinishesTheStartScreenWhileItIsAlive() {
        app = Phone.ready();
        // Frame callbacks are paused so the start screen does not advance by itself, and it is
        // still running when back is pressed.
        ShadowChoreographer.setPaused(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The tip flag is cleared so the main screen opens with no tip dialog.
        PreferenceUtil.setPromptTip(app, false);
        open();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the main screen must also finish the start screen that was built before it.
        assertTrue(start.isFinishing());
    }
}
