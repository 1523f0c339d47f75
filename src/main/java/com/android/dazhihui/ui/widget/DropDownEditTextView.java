/*
 * An EditText that shows one entry of a string list. A click opens a list dialog of all entries,
 * and picking one goes back through setData with notify on, which sets the text and the selection
 * and fires the listener. setEditable only changes focusability, so with editing off the dialog is
 * the only way to change the text.
 */
package com.android.dazhihui.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

/** 可下拉选择的输入框：显示选中的一项；点击时列出各项，选中一项即显示它并通知 OnItemChangeListener */
public class DropDownEditTextView extends EditText {
	/**
	 * setData stores the caller's list object itself, so later changes to that list appear in the
	 * next dialog.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * -1 until setData is first called; the value is stored as given, without a range check.
	 */
	private int selected = -1;
	private OnItemChangeListener listener;

	public interface OnItemChangeListener {
		void onItemChange(String text, int index);
	}

	public DropDownEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The dialog lists dataList as it is at click time.
				new AlertDialog.Builder(getContext()).setItems(dataList.toArray(new String[0]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Passing dataList back in keeps the same list and only moves the
						// selection.
						setData(dataList, which, true);
					}
				}).show();
			}
		});
	}

	/** 不可编辑时只能从列表中选 */
	public void setEditable(boolean editable) {
		setFocusable(editable);
		setFocusableInTouchMode(editable);
	}

	/** 列表与选中的一项；notify 时通知 OnItemChangeListener */
	public void setData(ArrayList<String> list, int index, boolean notify) {
		dataList = list;
		selected = index;
		// An index past the end, such as 3 for a 3-item list, shows empty text and skips the
		// listener, but selected still becomes 3. A negative index makes list.get throw.
		setText(index < list.size() ? list.get(index) : "");
		if (notify && listener != null && index < list.size()) {
			listener.onItemChange(list.get(index), index);
		}
	}

	public ArrayList<String> getDataList() {
		return dataList;
	}

	public int getSelectedItemPosition() {
		return selected;
	}

	public String getCurrentItem() {
		// Returns the shown text, which can be typed text rather than a list entry when the field
		// is editable.
		return getText().toString();
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		this.listener = listener;
	}
}
