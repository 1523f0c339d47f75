package com.android.dazhihui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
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
	protected boolean closing;
	/** 翻页时的等待提示 */
	protected String waitingMessage = "　　正在读取数据，请稍候……";
	/** 等待应答时显示的进度框，应答到达时关闭 */
	protected ProgressDialog progressDialog;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable ticker = new Runnable() {
		public void run() {
			updateData();
			updateScreen();
			handler.postDelayed(this, TICK);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		Constants.load(this);
		if (isFullScreen()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		initScreen();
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
		handler.removeCallbacksAndMessages(null);
		releaseResources();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onSettingChanged(newConfig.orientation);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		createMenu(menu);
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
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 在后台线程发送请求；应答（失败时为不含数据的应答）在主线程交给 handleResponse，超时则调用 onRequestTimeout。
	 */
	public void sendRequest(boolean showWaiting, final NetRequest request, final int requestId) {
		if (showWaiting) {
			progressDialog = ProgressDialog.show(this, null, waitingMessage);
		}
		new Thread() {
			public void run() {
				NetResponse response;
				try {
					response = request.execute(requestId);
				} catch (SocketTimeoutException e) {
					response = null;
				} catch (Exception e) {
					response = new NetResponse(requestId);
				}
				final NetResponse reply = response;
				handler.post(new Runnable() {
					public void run() {
						if (closing) {
							return;
						}
						if (progressDialog != null) {
							progressDialog.dismiss();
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

	/** 显示设置（如屏幕方向）改变了 */
	public void onSettingChanged(int setting) {
	}
}
