/*
 * Runs as a Robolectric test to show a single screen. It starts a BrokerServer through
 * Broker.start, optionally logs in, and builds an intent from system properties. It then creates
 * the activity and lets it run for a while. Finally it prints the visible text, any showing dialog
 * and the last toast, and renders the window into a PNG.
 */
package com.android.dazhihui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shanghaizq.dzh.R;

import broker.BrokerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * 启动程序（不是测试）：启动替身服务器，在 Robolectric 下打开清单中的启动界面，或 -Dscreen 给出的界面
 * （-Dextras=键=值,…，全是数字的值为 int，单引号中的值为文字，-Dlogin=账号:密码 先登录交易，账号:密码:margin 登录融资融券），等它读完数据，打印界面上的文字并把画面存为 target/screen.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws Exception {
		BrokerServer server = Broker.start();
		String login = System.getProperty("login");
		if (login != null) {
			String[] parts = login.split(":");
			// Any third part after the password picks the margin login, not only "margin". Fewer
			// than two parts throws ArrayIndexOutOfBoundsException.
			Broker.login(parts[0], parts[1], parts.length > 2 ? R.id.login_margin : R.id.login_normal);
		}
		String screen = System.getProperty("screen");
		Intent intent = screen == null
				? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.shanghaizq.dzh")
				: new Intent().setClassName("com.shanghaizq.dzh", screen);
		String extras = System.getProperty("extras", "");
		// With no extras the property is empty and splits into one empty piece, which has no '='
		// and is skipped. Values cannot contain commas.
		for (String pair : extras.split(",")) {
			if (pair.contains("=")) {
				String key = pair.substring(0, pair.indexOf('='));
				String value = pair.substring(pair.indexOf('=') + 1);
				// "count=42" puts the int 42, while "code='42'" puts the text 42. An unquoted
				// non-numeric value goes in unchanged, and a digit run beyond int range makes
				// parseInt throw.
				if (value.matches("-?\\d+")) {
					intent.putExtra(key, Integer.parseInt(value));
				} else {
					intent.putExtra(key, value.replaceAll("^'(.*)'$", "$1"));
				}
			}
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// Class.forName throws ClassNotFoundException unless the named activity class is on the
		// classpath.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Thirty rounds advance the simulated clock by three seconds and sleep 1.5 s of real time,
		// giving timers and network replies room to arrive.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getTitle() + " (" + type.getName() + ")");
		print(root);
		if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			System.out.println("[dialog] " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		// NATIVE graphics mode makes draw produce real pixels. The target directory must already
		// exist for the file to open.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("saved target/screen.png");
		server.stop();
	}

	private static void print(View view) {
		// Unlike Broker.texts, a hidden view ends the walk, so nothing inside it is printed. Empty
		// texts are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
