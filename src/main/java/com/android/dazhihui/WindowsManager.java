/*
 * Base class for screens. onCreate loads Constants and sets the window flags, then calls
 * onLayoutMeasure, loadBitmaps and initScreen in that order before starting a one-second tick that
 * calls updateData and then updateScreen. Each network request runs on a fresh thread; its reply
 * is posted back to the main-thread handler and passed to handleResponse, or to onRequestTimeout
 * on a socket timeout. Lifecycle callbacks forward to overridable hooks, and onDestroy cancels
 * pending ticks, auto-requests and posted replies.
 */
package com.android.dazhihui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.net.NetResponse;

import java.net.SocketTimeoutException;

/**
 * 所有界面的基类：建立界面，定时刷新，在后台收发请求并把应答交回界面。
 */
public class WindowsManager extends Activity {
	/** 刷新周期（毫秒） */
	static final int TICK = 1000;

	public int screenId;
	protected Bundle savedState;
	/**
	 * Set at the start of onDestroy; replies whose worker thread finishes afterwards check this
	 * flag and are dropped.
	 */
	protected boolean closing;
	/** 翻页时的等待提示 */
	protected String waitingMessage = "　　正在读取数据，请稍候……";
	/** 等待应答时显示的进度框，应答到达时关闭 */
	protected ProgressDialog progressDialog;
	/** 定时重发的请求（setAutoRequest） */
	protected NetRequest autoRequest;
	protected AlertDialog alertDialog;
	/** stopRequests 的次数：之前发出的请求的应答不再交给界面 */
	private int requestRound;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reschedules itself after each run, so it repeats every TICK milliseconds until onDestroy
	 * removes all handler callbacks.
	 */
	private final Runnable ticker = new Runnable() {
		public void run() {
			updateData();
			updateScreen();
			handler.postDelayed(this, TICK);
		}
	};
	/**
	 * Reads listRefreshInterval on every run, so a changed setting applies from the next cycle;
	 * with 5 seconds it resends every 5000 ms, with no waiting dialog and with request id 0.
	 */
	private final Runnable autoSender = new Runnable() {
		public void run() {
			sendRequest(autoRequest, false);
			handler.postDelayed(this, Constants.listRefreshInterval * 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		// Runs before onLayoutMeasure so that the screen sizes this hook expects are already
		// stored.
		Constants.load(this);
		if (isFullScreen()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// 不能整屏滚动的界面在弹出键盘时平移，其余的缩小
		getWindow().setSoftInputMode(isScrollable() ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		onLayoutMeasure();
		loadBitmaps();
		initScreen();
		// The tick starts only after initScreen, so updateData and updateScreen first run once the
		// views exist, about one second later.
		handler.postDelayed(ticker, TICK);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeScreen();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		resetScreen();
		refreshShortcuts();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseScreen();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopScreen();
	}

	@Override
	protected void onDestroy() {
		closing = true;
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		// Clears the tick, the auto-request and any reply that was posted but has not yet run.
		handler.removeCallbacksAndMessages(null);
		releaseResources();
		super.onDestroy();
	}

	/** 对话框 0：确认退出，确定即关闭界面 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 0) {
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this).setTitle("提示").setMessage("是否退出？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("取消", null).create();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onSettingChanged(newConfig.orientation);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		createMenu(menu);
		// The value of hasCustomMenu, true by default, decides whether the options menu is shown.
		return hasCustomMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		handleMenuItem(item.getItemId());
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		handleTouch(event);
		// handleTouch sees each event first but cannot consume it; normal dispatch always follows.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 在后台线程发送请求；应答（失败时为不含数据的应答）在主线程交给 handleResponse，超时则调用 onRequestTimeout。
	 */
	public void sendRequest(boolean showWaiting, final NetRequest request, final int requestId) {
		// A dialog that is already showing is reused, so several waiting requests share one
		// dialog, and whichever reply arrives first dismisses it.
		if (showWaiting && (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = ProgressDialog.show(this, null, waitingMessage);
		}
		final int round = requestRound;
		new Thread() {
			public void run() {
				NetResponse response;
				try {
					// The blocking network work happens on this worker thread; the result reaches
					// the screen hooks only through the handler post below.
					response = request.execute(requestId);
				} catch (SocketTimeoutException e) {
					// A null response marks a timeout and later selects onRequestTimeout instead
					// of handleResponse.
					response = null;
				} catch (Exception e) {
					// Any other failure becomes an empty response, so handleResponse must expect
					// getTradeBlocks to return null.
					response = new NetResponse(requestId);
				}
				final NetResponse reply = response;
				handler.post(new Runnable() {
					public void run() {
						if (closing) {
							return;
						}
						// The dialog is dismissed before the round check, so a stopped request
						// still clears the waiting dialog.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (round != requestRound) {
							return;
						}
						if (reply == null) {
							onRequestTimeout();
						} else {
							handleResponse(reply);
						}
					}
				});
			}
		}.start();
	}

	public void sendRequest(NetRequest request, int requestId) {
		sendRequest(false, request, requestId);
	}

	public void sendRequest(NetRequest request, boolean showWaiting) {
		sendRequest(showWaiting, request, 0);
	}

	/** 每隔 Constants.listRefreshInterval 秒重发 request，直到 cancelAutoRequest */
	public void setAutoRequest(NetRequest request) {
		autoRequest = request;
		// Removing the callback first keeps a single pending schedule; the first send happens only
		// after one interval, not immediately.
		handler.removeCallbacks(autoSender);
		handler.postDelayed(autoSender, Constants.listRefreshInterval * 1000);
	}

	public void cancelAutoRequest(NetRequest request) {
		handler.removeCallbacks(autoSender);
	}

	/** 已发出的请求的应答不再交给界面 */
	public void stopRequests() {
		// Only the counter changes; worker threads already started still run to completion.
		requestRound++;
	}

	/** 界面的根视图取得焦点，按键（返回、菜单、搜索）由界面处理而不被其中的网页等控件拿走 */
	public void setFatherLayout(View layout) {
		layout.setFocusableInTouchMode(true);
		layout.requestFocus();
	}

	public void showTip(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showAlert(String text) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(text).setPositiveButton("确定", null).show();
	}

	public void startScreen(Class<?> screen) {
		startScreen(screen, null);
	}

	public void startScreen(Class<?> screen, Bundle extras) {
		Intent intent = new Intent(this, screen);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	// 以下为各界面按需覆盖的钩子

	public void initScreen() {
	}

	public void handleResponse(NetResponse response) {
	}

	public void onRequestTimeout() {
	}

	public void updateData() {
	}

	public void updateScreen() {
	}

	public void onPageKey(int key) {
	}

	public void onRowSelected() {
	}

	public void createMenu(Menu menu) {
	}

	public boolean hasCustomMenu() {
		return true;
	}

	public void handleMenuItem(int id) {
	}

	public void handleTouch(MotionEvent event) {
	}

	public void resumeScreen() {
	}

	public void pauseScreen() {
	}

	public void stopScreen() {
	}

	public void releaseResources() {
	}

	public boolean isFullScreen() {
		return false;
	}

	public void resetScreen() {
	}

	public boolean isScrollable() {
		return true;
	}

	/** 界面回到前台（onRestart） */
	public void refreshShortcuts() {
	}

	/** 分页部件换到第 index 页 */
	public void onIndexChanged(int index) {
	}

	/** 底部按钮：0 社区，1 快捷设置，2 专家直播 */
	public void onShortcutClick(int index) {
	}

	/** 任务栏的“系统设置” */
	public void onPageSwitched() {
	}

	/** 建立界面之前，屏幕尺寸已知时 */
	public void onLayoutMeasure() {
	}

	public void loadBitmaps() {
	}

	/** 行情表格中点选了一行 */
	public void openMinuteScreen() {
	}

	/** 显示设置（如屏幕方向）改变了 */
	public void onSettingChanged(int setting) {
	}
}
