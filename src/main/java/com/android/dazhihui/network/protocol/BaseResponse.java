package com.android.dazhihui.network.protocol;

/** 新版界面收到的应答 */
public class BaseResponse {
}
