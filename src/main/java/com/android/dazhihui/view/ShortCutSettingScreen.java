package com.android.dazhihui.view;

import com.android.dazhihui.WindowsManager;

/** 快捷设置界面，标题见清单 */
public class ShortCutSettingScreen extends WindowsManager {
}
