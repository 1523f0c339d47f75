/*
 * Collects a title, a message and two button labels with their callbacks through setters, and
 * turns them into an AlertDialog only when the fragment manager creates the dialog. Because of
 * this, all setters must be called before show. Each button runs its ConfirmListener after the
 * dialog closes itself.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/** 确认框：标题、内容与确定、取消两个按钮；点按钮即关闭，并调用该按钮的 ConfirmListener */
public class ConfirmDialog extends DialogFragment {
	private String title;
	private String content;
	private String confirmText;
	private String cancelText;
	private ConfirmListener confirmListener;
	private ConfirmListener cancelListener;

	public interface ConfirmListener {
		void onClick();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setConfirmButton(String text, ConfirmListener listener) {
		confirmText = text;
		confirmListener = listener;
	}

	public void setCancelButton(String text, ConfirmListener listener) {
		cancelText = text;
		cancelListener = listener;
	}

	/**
	 * Shows the dialog under the fixed tag "ConfirmDialog" in the activity's fragment manager.
	 */
	public void show(Activity activity) {
		show(activity.getFragmentManager(), "ConfirmDialog");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fields are read here, at creation time, so changes made after show do not reach a
		// dialog that is already built.
		return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(content)
				.setPositiveButton(confirmText, click(confirmListener)).setNegativeButton(cancelText, click(cancelListener)).create();
	}

	/**
	 * The wrapper calls its listener without a null check, so a button whose listener was never
	 * set throws NullPointerException when clicked.
	 */
	private static DialogInterface.OnClickListener click(final ConfirmListener listener) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick();
			}
		};
	}
}
