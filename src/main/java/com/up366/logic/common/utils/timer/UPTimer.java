package com.up366.logic.common.utils.timer;

import com.up366.common.log.Logger;
import com.up366.logic.common.logic.log.UMeng;

/**
 * Description: <计时器><br>
 */
public class UPTimer {

    private static volatile Thread timer = null;

	private static boolean startTimer = true;

	/**
	 * Only the first call after start or cancel() starts a thread; later calls are ignored,
	 * whatever observer or period they pass.
	 */
	public static void schedule(final IUPTimerObserver observer,
			final long period) {
		if (timer == null) {
			startTimer = true;
			timer = new Thread(new Runnable() {
				@Override
				public void run() {
					while (startTimer && timer == Thread.currentThread()) {
						try {
							Thread.sleep(period);
						} catch (InterruptedException e) {
							UMeng.newEvent("UPTimer_schedule_error");
							Logger.error("计时线程异常："+e.getMessage(),e);
						}
						if (observer != null) {
							observer.onTimeout();
						}
					}
				}
			});
			timer.start();
		}
	}

	/**
	 * The loop exits only after its current sleep and one more onTimeout.
	 */
	public static void cancel() {
		startTimer = false;
		timer = null;
	}
}
