/*
 * Base for fragments whose requests go through the host activity and whose replies come back by
 * request index. sendRequest records each request in a list and passes its list position as the
 * id. dispatchResponse looks the request up by that id and lets it deliver the reply. refreshData
 * runs only on the first show of a fragment instance, while onReset runs on every stop.
 */
package com.android.dazhihui.ui.screen;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BaseResponse;
import com.android.dazhihui.network.protocol.RequestListener;

import java.util.ArrayList;

/**
 * 新版界面片段的基类。宿主是 WindowsManager：请求由它的 sendRequest 在后台发出，应答由它的 handleResponse 转到
 * dispatchResponse，再交给发出时登记的监听者（registRequestListener）。每次显示（onResume）调用 onShow，
 * 首次显示时 refreshData；离开（onStop）时 onReset。
 */
public class BaseFragment extends Fragment implements RequestListener {
	protected LayoutInflater inflater;
	/** 界面建好之前为 null */
	protected View rootView;
	/**
	 * Set on the first onShow and never cleared, so refreshData runs at most once per instance
	 * even though onShow runs on every resume.
	 */
	private boolean shown;
	/** 发出的请求，下标即请求号 */
	private final ArrayList<BaseRequest> sent = new ArrayList<BaseRequest>();

	@Override
	public void onResume() {
		super.onResume();
		onShow();
	}

	@Override
	public void onStop() {
		super.onStop();
		onReset();
	}

	public void onShow() {
		if (!shown) {
			shown = true;
			refreshData();
		}
	}

	public void refreshData() {
	}

	public void onReset() {
	}

	public void registRequestListener(BaseRequest request) {
		request.setListener(this);
	}

	public void sendRequest(BaseRequest request, boolean showWaiting) {
		// The request is added before it is sent so that size() - 1 is its own index. The list
		// only grows, so ids stay unique for the fragment's lifetime.
		sent.add(request);
		((WindowsManager) getActivity()).sendRequest(showWaiting, request, sent.size() - 1);
	}

	/** 宿主收到的应答（请求失败时不含数据）：交给该请求的监听者 */
	public void dispatchResponse(com.android.dazhihui.net.NetResponse response) {
		// An id that did not come from this fragment's sendRequest is out of range and makes
		// ArrayList.get throw IndexOutOfBoundsException.
		sent.get(response.getRequestId()).deliver(response);
	}

	/**
	 * Empty hook for subclasses to override.
	 */
	public void handleResponse(BaseRequest request, BaseResponse response) {
	}

	public void showMessage(String text) {
		((WindowsManager) getActivity()).showAlert(text);
	}

	/**
	 * Shows the same host alert as showMessage.
	 */
	public void showError(String text) {
		((WindowsManager) getActivity()).showAlert(text);
	}
}
