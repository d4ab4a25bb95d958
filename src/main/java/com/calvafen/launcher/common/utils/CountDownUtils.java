/*
 * Runs a countdown on a Handler the caller supplies. start records the wall-clock start time and
 * posts countdownTask. Each time the task runs, it reports the elapsed whole seconds to the
 * listener, then schedules itself again for the next whole-second mark after startTime. Once the
 * duration has passed, it reports completion instead. All callbacks run on the Handler's thread.
 * cancel only removes pending posts and fires no listener event.
 */
package com.calvafen.launcher.common.utils;

import android.os.Handler;

public class CountDownUtils {

	private long startTime;
	private long countDownMilliseconds;
	private Handler handler;
	private CountDownListener listener;

	/**
	 * 
	 * @param handler
	 * @param countDownMilliseconds
	 *            倒计时的时长,单位是毫秒
	 */
	public CountDownUtils(Handler handler, long countDownMilliseconds) {
		this.countDownMilliseconds = countDownMilliseconds;
		this.handler = handler;
	}

	public void start() {
		this.startTime = System.currentTimeMillis();
		// Removing any pending post first means a second start never leaves two task chains
		// running on the same Handler.
		handler.removeCallbacks(countdownTask);
		if (listener != null) {
			listener.onCountDownStart();
		}
		handler.post(countdownTask);
	}

	public void cancel() {
		handler.removeCallbacks(countdownTask);
	}

	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			long now = System.currentTimeMillis();
			long delta = now - startTime; // 距启动已过时间，毫秒
			long seconds = delta / 1000;
			if (listener != null) {
				listener.onCountDownPassed(seconds);
			}
			if (delta < countDownMilliseconds) {
				// Delays are aligned to startTime, so the ticks don't drift. With startTime 10000
				// and now 11350, seconds is 1 and the next run is posted 650 ms later, at 12000.
				long nextPassSecondTime = startTime + (seconds + 1) * 1000; // 下一整秒的时间点
				handler.removeCallbacks(countdownTask);
				handler.postDelayed(countdownTask, nextPassSecondTime - now);
			} else {
				onCountDownFinish();
			}
		}
	};

	private void onCountDownFinish() {
		handler.removeCallbacks(countdownTask);
		if (listener != null) {
			listener.onCountDownFinish();
		}
	}

	public void setCountDownListener(CountDownListener listener) {
		this.listener = listener;
	}

	public interface CountDownListener {

		/**
		 * 倒计时完成
		 */
		public void onCountDownFinish();

		/**
		 * 倒计时过去x秒,每秒执行一次
		 * 
		 * @param seconds
		 *            经过了多少秒
		 */
		public void onCountDownPassed(long seconds);

		/**
		 * 倒计时开始
		 */
		public void onCountDownStart();

	}

}
