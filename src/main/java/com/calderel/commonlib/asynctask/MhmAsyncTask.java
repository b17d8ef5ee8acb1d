/*
 * Runs a subclass's doInBackground on a new worker thread and, unless cancelled, delivers
 * onPostExecute through a Handler bound to the looper of the thread that built the task. The
 * volatile status goes from IDLE to RUNNING in execute and back to IDLE when the worker ends.
 * cancel sets STOPPING and blocks on the lock object until the worker, after doInBackground
 * returns, sees STOPPING, resets to IDLE and notifies instead of posting the completion callback.
 */
package com.calderel.commonlib.asynctask;

import android.os.Handler;

/**
 * 非同期処理を実装する
 *
 */
public abstract class MhmAsyncTask {

	/**
	 * アイドル状態
	 */
	public final static int STATUS_IDLE = 0;

	/**
	 * 実行中
	 */
	public final static int STATUS_RUNNING = 1;

	/**
	 * 処理中断中
	 */
	public final static int STATUS_STOPPING = 2;

	/**
	 * 同期オブジェクト
	 */
	private Object mLockObject = new Object();

	/**
	 * 状態
	 */
	private volatile int mStatus = STATUS_IDLE;

	/**
	 * 非同期処理スレッド
	 */
	private Thread mWorkThread = null;

	/**
	 * メッセージ処理
	 */
	private Handler mHandler = new Handler();

	/**
	 * 非同期処理の終了後、サブクラスのonPostExecuteを呼ぶためのRunnable
	 */
	private Runnable mTaskFinishedRunnable = new Runnable() {

		@Override
		public void run() {
			mWorkThread = null;
			onPostExecute();
		}
	};

	/**
	 * 非同期処理の実行
	 */
	public void execute() {

		// 実行中の既存スレッドがあれば中止させる
		if (mStatus == STATUS_RUNNING) {
			// Nothing interrupts the earlier worker, so a second execute blocks here until that
			// worker's doInBackground returns.
			cancel();
		}

		// 状態初期化
		mStatus = STATUS_IDLE;

		// 実行前処理
		onPreExecute();

		// 非同期処理スレッド生成
		mWorkThread = new Thread() {

			@Override
			public void run() {
				
				try {
					doInBackground();
				} catch (Exception e) {
					// ignore
				}

				synchronized (mLockObject) {
					try {
						// Holding the lock pairs this check with cancel's wait: notify wakes
						// cancel, and skipping the post keeps onPostExecute from running for a
						// cancelled run.
						if (mStatus == STATUS_STOPPING) {
							mStatus = STATUS_IDLE;
							mLockObject.notify();
						} else{
							mStatus = STATUS_IDLE;
							mHandler.post(mTaskFinishedRunnable);
						}
					} catch (Exception e) {
						// ignore
					}
				}
			}	
		};
		
		// 非同期処理開始
		try{
		    // Set before start(), so a very short task's IDLE is not overwritten.
		    mStatus = STATUS_RUNNING;	
			mWorkThread.start(); 
		}catch(Exception e){
			// ignore
		}
	}

	/**
	 * 非同期処理の中止
	 */
	public void cancel() {

		synchronized (mLockObject) {

			// 既存スレッドを実行中、または、中断中の場合のみ処理
			if (mStatus != STATUS_IDLE) {

				// 非同期処理完了時のメッセージを削除
				mHandler.removeCallbacks(mTaskFinishedRunnable);

				// 非同期処理中断（中断完了まで待つ）
				try{
					mStatus = STATUS_STOPPING;
					while (mStatus == STATUS_STOPPING) {
						// wait releases the lock so the worker can enter its synchronized block;
						// the loop waits again after a spurious wakeup.
						mLockObject.wait();
					}
				}catch(Exception e){
					// ignore
				}

				// 状態初期化
				mStatus = STATUS_IDLE;
				mWorkThread = null;
			}
		}
	}

	/**
	 * 非同期処理本体（ワーカースレッドで実行される）
	 */
	protected abstract void doInBackground();

	/**
	 * UIスレッド実行：非同期処理が実行される前に呼ばれる
	 */
	protected void onPreExecute() {
		// nothing
	}

	/**
	 * UIスレッド実行：非同期処理が完了した後に呼ばれる（中止された場合は呼ばれない）
	 */
	protected void onPostExecute() {
		// nothing
	}
}
