/*
 * Tests the ignore-list screen and the add-from-contacts screen. Phone.ready sets up the
 * application, optionally with the given contact rows. Both screens fill their lists off the main
 * thread, so each test polls with Phone.await before it reads a list. A save has to update the
 * ignore list in the preferences and start the service with COMMAND_REFRESH_CONFIG. The
 * started-service log is cleared after a screen opens, so serviceCommand() sees only what a save
 * sent.
 */
package com.calderel.crpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IgnoreListTest {
    private static final String[] AMY = {"2", "5550101", "Amy", "Amy"};
    /**
     * AMY_AGAIN shares AMY's number under another name. In the quick search test, four contacts
     * give three rows, so that number is listed once.
     */
    private static final String[] AMY_AGAIN = {"4", "5550101", "Amy Work", "Amy"};
    private static final String[] BOB = {"3", "5550102", "Bob", "Bob"};
    /**
     * This number has a space. The stored ignore list and the test at 901 use it without the
     * space.
     */
    private static final String[] ZED = {"1", "555 0103", "Zed", "Zed"};

    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        // the turning loading image must not move the clock on by itself
        ShadowChoreographer.setPaused(true);
    }

    private ListView list(int id) {
        return activity.findViewById(id);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int serviceCommand() {
        return shadowOf(app).getNextStartedService().getIntExtra(CallRecorderService.FIELD_COMMAND, -1);
    }

    private static String ignoreList(String... numbersAndNames) {
        Map<String, String> map = new HashMap<>();
        // Arguments alternate between a number and a name. The number is the map key, so a
        // repeated number keeps only its last name.
        for (int i = 0; i < numbersAndNames.length; i += 2) {
            map.put(numbersAndNames[i], numbersAndNames[i + 1]);
        }
        return IgnoreItemSerializer.formatToString(map);
    }

    private Map<String, String> storedIgnoreList() {
        return IgnoreItemSerializer.importFromStringToMap(app, PreferenceUtil.getIgnoreList(app));
    }

    private void openIgnoreList() throws InterruptedException {
        activity = Robolectric.buildActivity(IgnoreActivity.class).setup().get();
        Phone.await(() -> list(R.id.list_ignore_contacts).getAdapter() != null);
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void theIgnoreListIsShownAndTheSelectedEntriesDeleted() throws Exception {
        app = Phone.ready();
        PreferenceUtil.setIgnoreList(app, ignoreList("5550101", "Amy", "5550102", "Bob", "5550103", "Zed"));
        openIgnoreList();
        ListView list = list(R.id.list_ignore_contacts);
        Button delete = activity.findViewById(R.id.button_ignore_list_delete);
        assertEquals(3, list.getAdapter().getCount());
        // The delete button shows the count of checked rows, starting at 0.
        assertEquals(delete.getText().toString(), app.getString(R.string.delete_selected) + "(0)");

        delete.performClick();
        // A delete with nothing checked must not start the service.
        assertNull(shadowOf(app).getNextStartedService());

        // Check-all checks every row, and a second click clears them all again.
        activity.findViewById(R.id.check_ignore_list_checkall).performClick();
        assertEquals(app.getString(R.string.delete_selected) + "(3)", delete.getText().toString());
        activity.findViewById(R.id.check_ignore_list_checkall).performClick();
        View first = row(list, 0);
        // The stored map has no fixed order, so the test reads the numbers from the rows instead
        // of assuming which row holds which.
        String kept = text(first, R.id.ignore_contact_number);
        first.findViewById(R.id.ignore_contact_check_box).performClick();
        row(list, 1).findViewById(R.id.ignore_contact_check_box).performClick();
        String deleted = text(row(list, 1), R.id.ignore_contact_number);
        first.findViewById(R.id.ignore_contact_check_box).performClick();
        // Checking row 0, checking row 1 and unchecking row 0 leaves one row checked, so the count
        // is 1.
        assertEquals(app.getString(R.string.delete_selected) + "(1)", delete.getText().toString());

        delete.performClick();
        Phone.await(() -> list.getAdapter().getCount() == 2);
        assertTrue(storedIgnoreList().containsKey(kept));
        assertFalse(storedIgnoreList().containsKey(deleted));
        assertEquals(2, storedIgnoreList().size());
        assertEquals(CallRecorderService.COMMAND_REFRESH_CONFIG, serviceCommand());
    }

    @Test
    public void addingFromContactsReloadsTheListWhenItReturnsTwo() throws Exception {
        app = Phone.ready();
        PreferenceUtil.setIgnoreList(app, ignoreList("5550101", "Amy"));
        openIgnoreList();
        ListView list = list(R.id.list_ignore_contacts);
        assertEquals(1, list.getAdapter().getCount());
        activity.findViewById(R.id.button_ignore_list_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddFromContactsActivity.class.getName(), add.intent.getComponent().getClassName());

        // The list is changed behind the screen's back. A cancelled result must not reload it (853
        // still shows 1), while result code 2 must.
        PreferenceUtil.setIgnoreList(app, ignoreList("5550101", "Amy", "5550102", "Bob"));
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(activity).receiveResult(add.intent, 2, null);
        // while the list loads, the shown rows stay those the list view was told of
        Thread.sleep(300);
        // Equal counts show that the adapter's data did not change ahead of the list view being
        // notified while the reload runs.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        Phone.await(() -> list.getAdapter().getCount() == 2);
    }

    private void openContacts() throws InterruptedException {
        activity = Robolectric.buildActivity(AddFromContactsActivity.class).setup().get();
        // With no contacts the list area is hidden and no adapter may be set, so either sign ends
        // the wait.
        Phone.await(() -> list(R.id.list_addcontact).getAdapter() != null
                || activity.findViewById(R.id.layout_addcontact_list).getVisibility() == View.GONE);
        shadowOf(app).clearStartedServices();
    }

    private void touchLetter(View bar, int index) {
        long now = SystemClock.uptimeMillis();
        // The bar has 27 equal cells, '#' and then A to Z. Aiming at the middle of a cell gives
        // 26.5 / 27 of the height for 'Z', which the bar turns back into index 26.
        float y = (index + 0.5f) * bar.getHeight() / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
    }

    @Test
    public void theQuickSearchBarScrollsToTheLetterTouched() throws Exception {
        app = Phone.ready(ZED, BOB, AMY, AMY_AGAIN);
        openContacts();
        ListView list = list(R.id.list_addcontact);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Amy", text(row(list, 0), R.id.add_contact_name));
        assertEquals("5550101", text(row(list, 0), R.id.add_contact_number));
        assertEquals("Zed", text(row(list, 2), R.id.add_contact_name));

        View bar = activity.findViewById(R.id.bar_addcontact_quicksearch);
        TextView letter = activity.findViewById(R.id.text_addcontact_char);
        // 'Z' - 'A' + 1 is 26, because '#' takes index 0.
        touchLetter(bar, 'Z' - 'A' + 1);
        assertEquals("Z", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // The contacts are listed by name, so the one starting with Z is in row 2.
        assertEquals(2, list.getSelectedItemPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The letter shown during the touch is hidden again within 200 ms.
        assertEquals(View.GONE, letter.getVisibility());

        // '#' jumps to the first row.
        touchLetter(bar, 0);
        assertEquals("#", letter.getText().toString());
        assertEquals(0, list.getSelectedItemPosition());
    }

    @Test
    public void theChosenContactsAreAddedToTheIgnoreList() throws Exception {
        app = Phone.ready(ZED, BOB, AMY);
        // Zed was added before, and is kept under his number without its space
        PreferenceUtil.setIgnoreList(app, ignoreList("5550199", "Old", "5550103", "Zed"));
        openContacts();
        ListView list = list(R.id.list_addcontact);
        Button add = activity.findViewById(R.id.btn_addcontact_add);

        activity.findViewById(R.id.check_addcontacts_checkall).performClick();
        assertEquals(app.getString(R.string.addcontact_add) + "(3)", add.getText().toString());
        activity.findViewById(R.id.check_addcontacts_checkall).performClick();
        assertEquals(app.getString(R.string.addcontact_add) + "(0)", add.getText().toString());
        // Rows 0 and 2 are chosen. Row 2's number is already in the list with its space removed,
        // so the saved list grows by one, from 2 to 3.
        row(list, 0).findViewById(R.id.add_contact_check_box).performClick();
        row(list, 2).findViewById(R.id.add_contact_check_box).performClick();
        assertEquals(app.getString(R.string.addcontact_add) + "(2)", add.getText().toString());

        add.performClick();
        Phone.await(() -> activity.isFinishing());
        // Result code 2 is the code the ignore-list screen reloads on.
        assertEquals(2, shadowOf(activity).getResultCode());
        Map<String, String> stored = storedIgnoreList();
        assertEquals(3, stored.size());
        assertEquals("Amy", stored.get("5550101"));
        assertEquals("Zed", stored.get("5550103"));
        assertEquals(CallRecorderService.COMMAND_REFRESH_CONFIG, serviceCommand());

        // the ignore list shows Zed once
        openIgnoreList();
        // The ignore list shows three rows, so the number added a second time appears once.
        assertEquals(3, list(R.id.list_ignore_contacts).getAdapter().getCount());
    }

    @Test
    public void theChosenContactsAreSavedThoughTheScreenIsClosedWhileSaving() throws Exception {
        app = Phone.ready(ZED, BOB, AMY);
        ActivityController<AddFromContactsActivity> controller =
                Robolectric.buildActivity(AddFromContactsActivity.class).setup();
        activity = controller.get();
        Phone.await(() -> list(R.id.list_addcontact).getAdapter() != null);
        row(list(R.id.list_addcontact), 0).findViewById(R.id.add_contact_check_box).performClick();

        // the save waits for the preferences, whose lock another thread holds, until the screen is gone
        Object preferencesLock = Class.forName("android.app.ContextImpl");
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch closed = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (preferencesLock) {
                held.countDown();
                try {
                    // The wait is bounded at five seconds, so a failing test does not hang on the
                    // held lock.
                    closed.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        // The click waits until the lock is really held, so the save cannot finish before the
        // screen closes.
        held.await();
        activity.findViewById(R.id.btn_addcontact_add).performClick();
        // The 100 ms lets the save start and block before the activity goes through pause, stop
        // and destroy.
        Thread.sleep(100);
        controller.pause().stop().destroy();
        closed.countDown();

        // Finding the chosen contact in the stored list shows that the save completed after the
        // screen was gone.
        Phone.await(() -> "Amy".equals(storedIgnoreList().get("5550101")));
    }

    @Test
    public void withNoContactsTheListAndTheBarAreHidden() throws Exception {
        app = Phone.ready();
        openContacts();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_addcontact_list).getVisibility());
        // With no contacts the letter bar is hidden as well as the list.
        assertEquals(View.GONE, activity.findViewById(R.id.bar_addcontact_quicksearch).getVisibility());
    }
}
