/*
 * Sends real broadcasts through the application, so the receiver is reached the way the manifest
 * delivers it, and checks which service intent it starts. The first test covers the command and
 * number for each kind of call broadcast. The last two build CallRecorderService from a ring's
 * intent and read its foreground notification, which depends on the saved switch state.
 */
package com.calderel.crpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CallStateReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no service was started, which is what 416 relies on.
        return shadowOf(app).getNextStartedService();
    }

    private static Intent phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        // Leaving the extra out, rather than putting a null, checks that the receiver itself
        // passes null when no number arrives.
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        return intent;
    }

    private static void assertCommand(int command, String number, Intent service) {
        assertEquals(CallRecorderService.class.getName(), service.getComponent().getClassName());
        assertEquals(command, service.getIntExtra(CallRecorderService.FIELD_COMMAND, -1));
        assertEquals(number, service.getStringExtra(CallRecorderService.FIELD_PHONE_NUMBER));
    }

    @Test
    public void eachCallBroadcastStartsTheServiceWithItsCommandAndNumber() {
        Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        outgoing.putExtra(Intent.EXTRA_PHONE_NUMBER, "5550101");
        assertCommand(CallRecorderService.COMMAND_NEW_OUTGOING_CALL, "5550101", broadcast(outgoing));

        assertCommand(CallRecorderService.COMMAND_CALL_STATE_RINGING, "5550102",
                broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550102")));
        assertCommand(CallRecorderService.COMMAND_CALL_STATE_OFFHOOK, null,
                broadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null)));
        // The idle state carries the incoming number through, just as ringing does.
        assertCommand(CallRecorderService.COMMAND_CALL_STATE_IDLE, "5550102",
                broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5550102")));
        assertNull(broadcast(phoneState("UNKNOWN", null)));
    }

    private String notificationOfServiceStartedByARing() {
        Intent service = broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550103"));
        // Start id 1 makes the ring the service's first command, as if the broadcast itself had
        // created the service.
        ServiceController<CallRecorderService> controller =
                Robolectric.buildService(CallRecorderService.class, service).create().startCommand(0, 1);
        TextView message = shadowOf(controller.get()).getLastForegroundNotification().contentView
                .apply(app, null).findViewById(R.id.notification_msg);
        // The notification view was already inflated, so its text can still be read after the
        // service is destroyed.
        controller.destroy();
        return message.getText().toString();
    }

    @Test
    public void aServiceCreatedByARingWhileSwitchedOnMonitorsThatCall() {
        PreferenceUtil.setSwitchState(app, true);
        assertEquals(app.getString(R.string.recording_call), notificationOfServiceStartedByARing());
    }

    @Test
    public void aServiceCreatedByARingWhileSwitchedOffStaysOff() {
        PreferenceUtil.setSwitchState(app, false);
        assertEquals(app.getString(R.string.app_name) + app.getString(R.string.text_off),
                notificationOfServiceStartedByARing());
    }
}
