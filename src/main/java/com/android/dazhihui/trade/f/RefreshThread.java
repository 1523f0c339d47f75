/*
 * Counts 500 ms ticks on a daemon thread and sets flags that the screen polls.
 */
package com.android.dazhihui.trade.f;

/**
 * 委托界面的刷新计时：每隔 REFRESH 步要求重查最大数量（refreshDue），代码输入停下 INPUT 步后置 inputDue；
 * 两者由界面的 updateData 处理并清零。界面关闭或换了线程时结束。
 */
class RefreshThread extends Thread {
	/**
	 * With sleep in milliseconds, refreshDue comes after 20 × 500 = 10 s and inputDue after 4 ×
	 * 500 = 2 s.
	 */
	static final int STEP = 500;
	static final int REFRESH = 20;
	static final int INPUT = 4;

	private final MarEntrust entrust;
	volatile boolean waiting;
	volatile boolean refreshDue;
	volatile int refreshCount;
	volatile boolean inputDue;
	volatile int inputCount;

	RefreshThread(MarEntrust entrust) {
		this.entrust = entrust;
		setDaemon(true);
	}

	@Override
	public void run() {
		// The thread exits once the screen is destroyed or another thread replaces it, at most one
		// tick later.
		while (!entrust.destroyed && entrust.refreshThread == this) {
			try {
				sleep(STEP);
			} catch (InterruptedException e) {
				return;
			}
			// While waiting is true, refreshCount does not advance, so no new refresh is flagged
			// until waiting is cleared.
			if (!waiting && ++refreshCount >= REFRESH) {
				waiting = true;
				refreshDue = true;
			}
			if (++inputCount >= INPUT) {
				inputDue = true;
			}
		}
	}
}
