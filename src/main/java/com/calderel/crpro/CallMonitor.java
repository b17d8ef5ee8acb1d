/*
 * Turns a stream of phone-state events into callbacks for ringing, call start, call stop and
 * off-hook. onPhoneStateEvent tracks whether an incoming or an outgoing call is in progress and
 * keeps the first non-empty number seen for it, so later events that carry no number can still
 * report one. Events are ignored before start and after stop, and both of those reset the status
 * and the cached number.
 */
package com.calderel.crpro;

import android.content.Context;
import android.text.TextUtils;

public class CallMonitor {

	private static final int STATUS_IDLE = 0; // 空闲状态
	private static final int STATUS_INCOMING_CALLING = 1; // 来电状态
	private static final int STATUS_OUTGOING_CALLING = 2; // 去电状态

	private Context mContext = null;
	private CallMonitorCallback mCallback = null;

	private boolean mIsMonitoring = false;
	/**
	 * Also passed to the callback as the call type: 1 for incoming, 2 for outgoing.
	 */
	private int mCallStatus = STATUS_IDLE;
	private String mCachedNumber = null;

	public interface CallMonitorCallback {
		void onIncomingCallRing(String number);

		void onCallStarted(int callType, String number);

		void onCallStopped(int lastCallType, String number);

		void onCallOffHook();
	}

	public CallMonitor(Context context, CallMonitorCallback callback) {
		this.mContext = context;
		this.mCallback = callback;
	}

	public void start() {
		if (mIsMonitoring) {
			return;
		}
		mIsMonitoring = true;
		mCallStatus = STATUS_IDLE;
		mCachedNumber = null;
	}

	public void stop() {
		if (!mIsMonitoring) {
			return;
		}

		mIsMonitoring = false;
		mCachedNumber = null;
		mCallStatus = STATUS_IDLE;
	}

	public boolean isMonitoring() {
		return mIsMonitoring;
	}

	public void onPhoneStateEvent(int phoneState, String number) {
		if (!mIsMonitoring) {
			return;
		}

		// outgoing call started
		if (phoneState == CallRecorderService.COMMAND_NEW_OUTGOING_CALL) {
			mCachedNumber = null;
			cacheNumberIfNeed(number);

			mCallStatus = STATUS_OUTGOING_CALLING;
			mCallback.onCallStarted(STATUS_OUTGOING_CALLING, mCachedNumber);

		// call ended
		} else if (phoneState == CallRecorderService.COMMAND_CALL_STATE_IDLE) { 
			
			// An idle event with no call in progress only resets the state and reports nothing.
			if (mCallStatus == STATUS_INCOMING_CALLING) {
				if (TextUtils.isEmpty(number)) {
					// A ring with "123" followed by an idle event with an empty number reports
					// onCallStopped(1, "123").
					number = mCachedNumber;
				}
				mCallback.onCallStopped(STATUS_INCOMING_CALLING, number);
			} else if (mCallStatus == STATUS_OUTGOING_CALLING) {
				if (TextUtils.isEmpty(number)) {
					number = mCachedNumber;
				}
				mCallback.onCallStopped(STATUS_OUTGOING_CALLING, number);
			}

			mCallStatus = STATUS_IDLE;
			mCachedNumber = null;

		// incoming call ringing
		} else if (phoneState == CallRecorderService.COMMAND_CALL_STATE_RINGING) {
			mCachedNumber = null;
			mCallStatus = STATUS_INCOMING_CALLING;
			cacheNumberIfNeed(number);
			// 激活来电监控器，响应铃
			mCallback.onIncomingCallRing(number);

		// off hook
		} else if (phoneState == CallRecorderService.COMMAND_CALL_STATE_OFFHOOK) {

			// Off-hook while idle means a call began without a ring or an outgoing event, so it is
			// reported as outgoing. If an outgoing event already set the status, neither branch
			// runs and only onCallOffHook fires.
			if (mCallStatus == STATUS_IDLE) {
				mCachedNumber = null;
				cacheNumberIfNeed(number);
				mCallStatus = STATUS_OUTGOING_CALLING;
				mCallback.onCallStarted(STATUS_OUTGOING_CALLING, mCachedNumber);
			} else if (mCallStatus == STATUS_INCOMING_CALLING) {
				// An incoming call was answered; the cache still holds the number from the ring if
				// that one was non-empty.
				cacheNumberIfNeed(number);
				mCallback.onCallStarted(STATUS_INCOMING_CALLING, mCachedNumber);
			}
			// 去激活来电监控器，接听被接听
			mCallback.onCallOffHook();

		}
	}

	private void cacheNumberIfNeed(String number) {
		if (TextUtils.isEmpty(number)) {
			return;
		}
		// 如果没有缓存
		if (TextUtils.isEmpty(mCachedNumber)) {
			mCachedNumber = number; // 则增加缓存
		}
	}

}
