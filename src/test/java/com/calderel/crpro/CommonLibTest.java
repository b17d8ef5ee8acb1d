/*
 * Tests the shared library's app wall, dialogs, async task and format and file helpers, together
 * with the app's own copies of the two dialogs, on a plain activity as host. Each dialog check
 * runs once per copy through one helper, so both copies must behave alike. setUp pauses the
 * choreographer before any view exists, so the animations started by the code under test are not
 * stepped while the looper idles.
 */
package com.calderel.crpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.commonlib.asynctask.MhmAsyncTask;
import com.calderel.commonlib.dialog.MhmRoundProcessDialog;
import com.calderel.commonlib.ui.AppWallListActivity;
import com.calderel.commonlib.ui.AppWallUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonLibTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theAppWallListsThePromotedAppsNotInstalledAndClearsItsFlags() {
        PackageInfo screenshot = new PackageInfo();
        screenshot.packageName = "com.calderel.screenshot";
        // With one promoted package marked installed, the wall must list the other three.
        shadowOf(app.getPackageManager()).installPackage(screenshot);
        AppWallListActivity wall = Robolectric.buildActivity(AppWallListActivity.class).setup().get();
        ListView list = wall.findViewById(R.id.list_apps);

        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.common_appwall_call_blocker), text(first, R.id.app_name_text));
        assertEquals(app.getString(R.string.common_appwall_call_blocker_description), text(first, R.id.app_description));
        assertEquals(R.drawable.common_logo_callblocker,
                Phone.drawableOf(((android.widget.ImageView) first.findViewById(R.id.app_icon)).getDrawable()));
        assertEquals(app.getString(R.string.common_appwall_eye_protection),
                text(list.getAdapter().getView(2, null, list), R.id.app_name_text));

        // A tap on a row opens the store page for that app's package.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("market://details?id=com.calderel.applockpro", shadowOf(wall).getNextStartedActivity().getDataString());
        // with no app store to open the link, a tap does nothing
        shadowOf(app).checkActivities(true);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertNull(shadowOf(wall).getNextStartedActivity());
        assertFalse(wall.isFinishing());
        // Opening the wall clears both the pulse flag and the corner flag, so the icon stops
        // drawing attention.
        assertFalse(AppWallUtils.getIsFlicker(app));
        assertFalse(AppWallUtils.getShowCornerIcon(app));
    }

    @Test
    public void theAppWallIconShowsTheCornerAndPulsesWhileItsFlagsAreSet() {
        activity.setContentView(R.layout.common_app_wall_icon);
        Button icon = activity.findViewById(R.id.app_wall_icon_btn);

        // The flags start out set, so the icon gets the red-corner background and a pulse
        // animation.
        AppWallUtils.onActivityCreate(activity);
        assertEquals(R.drawable.common_app_wall_icon_corner_red_sel, Phone.drawableOf(icon.getBackground()));
        assertNotNull(icon.getAnimation());

        // Only the corner flag is cleared, and a resume alone is enough to swap the background.
        AppWallUtils.setShowCornerIcon(app, false);
        AppWallUtils.onActivityResume(activity);
        assertEquals(R.drawable.common_app_wall_icon_sel, Phone.drawableOf(icon.getBackground()));

        // The animation is cleared first, so 542 can show that a create with the flicker flag off
        // starts none.
        icon.clearAnimation();
        AppWallUtils.setIsFlicker(app, false);
        AppWallUtils.onActivityCreate(activity);
        assertNull(icon.getAnimation());
        assertEquals(R.drawable.common_app_wall_icon_sel, Phone.drawableOf(icon.getBackground()));
    }

    /** Builds a dialog with one of the two copies of MhmCustomDialog. */
    private interface DialogMaker {
        Dialog make(Context context, String message, View content, DialogInterface.OnClickListener positive,
                int emphasize, boolean green);
    }

    /**
     * The dialog has a message, a content view, a positive and a negative button, and emphasis
     * type 2. The expected result is a white positive button with the white text color and a red
     * negative button. The second dialog uses type 0 with green set and expects a green positive
     * button.
     */
    private void assertCustomDialog(DialogMaker maker, java.util.function.BiConsumer<Dialog, String> setMessage) {
        List<Integer> clicks = new ArrayList<>();
        TextView content = new TextView(activity);
        Dialog dialog = maker.make(activity, "Hello", content, (d, which) -> clicks.add(which), 2, false);
        dialog.show();
        assertEquals("Hello", text(dialog.getWindow().getDecorView(), R.id.dlg_msg));
        // When a message is given, the content view is not attached. At 575, with a null message,
        // it becomes the first child of the content area.
        assertNull(content.getParent());
        // The neutral button was never set, so it is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.neutralButton).getVisibility());
        Button positive = dialog.findViewById(R.id.positiveButton);
        Button negative = dialog.findViewById(R.id.negativeButton);
        assertEquals("OK", positive.getText().toString());
        assertEquals(R.drawable.common_dlg_btn_white_sel, Phone.drawableOf(positive.getBackground()));
        assertEquals(app.getColor(R.color.custom_dialog_white_button_color), positive.getCurrentTextColor());
        assertEquals(R.drawable.common_dlg_btn_red_sel, Phone.drawableOf(negative.getBackground()));

        setMessage.accept(dialog, "Changed");
        assertEquals("Changed", text(dialog.getWindow().getDecorView(), R.id.dlg_msg));
        // One click reports BUTTON_POSITIVE to the listener once and closes the dialog.
        positive.performClick();
        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());

        Dialog green = maker.make(activity, null, content, null, 0, true);
        assertEquals(content, ((android.view.ViewGroup) green.findViewById(R.id.dlg_content)).getChildAt(0));
        assertEquals(R.drawable.common_dlg_btn_green_sel,
                Phone.drawableOf(green.findViewById(R.id.positiveButton).getBackground()));
        // A positive button with no listener still closes the dialog.
        green.findViewById(R.id.positiveButton).performClick();
        assertFalse(green.isShowing());
    }

    @Test
    public void theLibrarysCustomDialogShowsTheButtonsSetAndEmphasizesOne() {
        assertCustomDialog((context, message, content, listener, emphasize, green) ->
                new com.calderel.commonlib.dialog.MhmCustomDialog.Builder(context).setMessage(message)
                        .setContentView(content).setPositiveButton("OK", listener).setNegativeButton("No", null)
                        .setEmphasizeType(emphasize).setEmphasizeGreen(green).create(),
                (dialog, text) -> ((com.calderel.commonlib.dialog.MhmCustomDialog) dialog).setMessage(text));
    }

    @Test
    public void theAppsCustomDialogShowsTheButtonsSetAndEmphasizesOne() {
        assertCustomDialog((context, message, content, listener, emphasize, green) ->
                new MhmCustomDialog.Builder(context).setMessage(message)
                        .setContentView(content).setPositiveButton("OK", listener).setNegativeButton("No", null)
                        .setEmphasizeType(emphasize).setEmphasizeGreen(green).create(),
                (dialog, text) -> ((MhmCustomDialog) dialog).setMessage(text));
    }

    /**
     * A cancel must reach the listener as a cancel first and then a dismiss, in that order, and
     * leave the dialog closed.
     */
    private static void assertCancelTellsTheListener(Dialog dialog, List<String> events) {
        dialog.show();
        assertEquals("Wait", text(dialog.getWindow().getDecorView(), R.id.loading_text));
        // The spinner must have an animation attached while the dialog is showing.
        assertNotNull(dialog.findViewById(R.id.loading_process_dialog_progressBar).getAnimation());
        dialog.cancel();
        assertEquals(java.util.Arrays.asList("cancel", "dismiss"), events);
        assertFalse(dialog.isShowing());
    }

    /** Records what either round process dialog tells its listener. */
    private static class Events extends ArrayList<String> implements MhmRoundProcessDialog.DismissEventListenerInterface,
            CustomRoundProcessDialog.DismissEventListenerInterface {
        /**
         * Both dialog interfaces declare these same two methods, so one implementation logs events
         * for either dialog.
         */
        @Override
        public void OnDismissListener() {
            add("dismiss");
        }

        @Override
        public void OnRespCancel() {
            add("cancel");
        }
    }

    @Test
    public void theRoundProcessDialogsShowTheirTextTurningAndTellOfACancel() {
        Events events = new Events();
        MhmRoundProcessDialog library = new MhmRoundProcessDialog(activity, "Wait", true);
        library.setDismissListenerInterface(events);
        assertCancelTellsTheListener(library, events);

        events.clear();
        CustomRoundProcessDialog app = new CustomRoundProcessDialog(activity, "Wait", true);
        app.setDismissListenerInterface(events);
        assertCancelTellsTheListener(app, events);
    }

    private static class Task extends MhmAsyncTask {
        final List<Thread> threads = new ArrayList<>();
        volatile boolean workDone;
        final long workMillis;

        Task(long workMillis) {
            this.workMillis = workMillis;
        }

        @Override
        protected void doInBackground() {
            // Each task logs the thread that runs its work, then the thread that runs its result
            // step, so index 0 is the worker and index 1 is the reporter.
            threads.add(Thread.currentThread());
            try {
                Thread.sleep(workMillis);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            workDone = true;
        }

        @Override
        protected void onPostExecute() {
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void theAsyncTaskWorksOffTheMainThreadAndReportsOnIt() throws Exception {
        Task task = new Task(0);
        task.execute();
        // Polls until both steps have run. The work takes 0 ms, so only the hand-off to the main
        // thread is waited on.
        Phone.await(() -> task.threads.size() == 2);
        assertEquals(2, task.threads.size());
        assertTrue(task.threads.get(0) != Thread.currentThread());
        assertEquals(Thread.currentThread(), task.threads.get(1));

        Task cancelled = new Task(300);
        cancelled.execute();
        cancelled.cancel();
        // cancel() is expected to return only after the 300 ms of work has finished.
        assertTrue(cancelled.workDone);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // After the looper idles for 100 ms, only the worker's entry exists, so a cancelled task
        // never runs onPostExecute.
        assertEquals(1, cancelled.threads.size());
    }

    @Test
    public void theLibrarysFileAndFormatHelpers() throws Exception {
        // A whole number loses its ".0", and other values keep their digits.
        assertEquals("1.5", com.calderel.commonlib.utils.MhmUtils.formatFloat2String(1.5));
        assertEquals("100", com.calderel.commonlib.utils.MhmUtils.formatFloat2String(100.0));
        java.util.Locale phone = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            // Under a German default locale the result still uses a point and not a comma.
            assertEquals("2.25", com.calderel.commonlib.utils.MhmUtils.formatFloat2String(2.25));
            assertEquals("100", com.calderel.commonlib.utils.MhmUtils.formatFloat2String(100.0));
        } finally {
            java.util.Locale.setDefault(phone);
        }
        // Below 1024 the value stays in bytes. 1536 / 1024 = 1.5 gives "1.5K", and an exact 3 MiB
        // keeps one decimal as "3.0M".
        assertEquals("1023B", com.calderel.commonlib.utils.MhmUtils.formatSize2String(1023));
        assertEquals("1.5K", com.calderel.commonlib.utils.MhmUtils.formatSize2String(1536));
        assertEquals("3.0M", com.calderel.commonlib.utils.MhmUtils.formatSize2String(3L * 1024 * 1024));
        // 3725 s is 1 h, 2 min and 5 s. Under an hour, only minutes and seconds are shown, so 65 s
        // gives "01:05".
        assertEquals("01:02:05", com.calderel.commonlib.utils.MhmUtils.formatTime2String(3725));
        assertEquals("01:05", com.calderel.commonlib.utils.MhmUtils.formatTime2String(65));

        File folder = new File(app.getFilesDir(), "made/by/copy");
        File source = new File(app.getFilesDir(), "source.mp3");
        Files.write(source.toPath(), new byte[] {1, 2, 3});
        // The folders on the target path do not exist yet, so the copy has to create them.
        com.calderel.commonlib.utils.MhmUtils.copyFile(app, source.getPath(), folder + "/copy.mp3");
        assertEquals(3, Files.size(new File(folder, "copy.mp3").toPath()));

        // three names taken within one second get no suffix, _1 and _2; a second that ticks over
        // in between starts the run again
        String dir = app.getFilesDir() + "/named/";
        // Names are stamped to the second, and a tick between the calls resets the suffix. Five
        // tries allow for ticks falling inside the window.
        for (int attempt = 0; attempt < 5; attempt++) {
            String first = com.calderel.commonlib.utils.MhmUtils.generateFileNameByTime(dir, "x", ".mp3");
            // Creating each file makes the next call find that name taken. The third name is only
            // generated, never created.
            new File(first).createNewFile();
            String second = com.calderel.commonlib.utils.MhmUtils.generateFileNameByTime(dir, "x", ".mp3");
            new File(second).createNewFile();
            String third = com.calderel.commonlib.utils.MhmUtils.generateFileNameByTime(dir, "x", ".mp3");
            // The stem drops the four characters of ".mp3", so a suffixed name can be matched
            // against it.
            String stem = first.substring(0, first.length() - 4);
            if (second.startsWith(stem) && third.startsWith(stem)) {
                assertEquals(stem + "_1.mp3", second);
                assertEquals(stem + "_2.mp3", third);
                return;
            }
        }
        throw new AssertionError("no three names within one second");
    }
}
