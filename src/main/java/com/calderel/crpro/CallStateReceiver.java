/*
 * Turns each call broadcast into one CallRecorderService command and starts the service with it.
 * An outgoing-call broadcast carries the dialed number. A phone-state broadcast is sorted by its
 * state extra into ringing, off-hook or idle, and carries the incoming number.
 */
package com.calderel.crpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Hands the phone's call broadcasts to CallRecorderService as its call commands, with the number.
 */
public class CallStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int command;
		String number;
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			command = CallRecorderService.COMMAND_NEW_OUTGOING_CALL;
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		} else {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				command = CallRecorderService.COMMAND_CALL_STATE_RINGING;
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				command = CallRecorderService.COMMAND_CALL_STATE_OFFHOOK;
			} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				command = CallRecorderService.COMMAND_CALL_STATE_IDLE;
			} else {
				// An unknown or missing state starts no service.
				return;
			}
			// This is read for every phone state, so a broadcast without the extra passes a null
			// number on to the service.
			number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		}

		Intent service = CallRecorderService.getIntent(context, command);
		service.putExtra(CallRecorderService.FIELD_PHONE_NUMBER, number);
		CommonDefine.startService(context, service);
	}
}
