/*
 * The request is passed back with the reply so that one listener can serve several requests.
 */
package com.android.dazhihui.network.protocol;

/** 请求的应答到达（主线程） */
public interface RequestListener {
	void handleResponse(BaseRequest request, BaseResponse response);
}
