package com.android.dazhihui.view;

import com.android.dazhihui.WindowsManager;

/** 股票搜索界面，标题见清单 */
public class SearchStockScreen extends WindowsManager {
}
