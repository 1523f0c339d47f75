/*
 * Runs the main menu screen: a workspace of three pages (0, 1 and 2), an embedded web view, a
 * shortcut grid, a feature grid, a settings list and a quote table. initScreen builds the views
 * and picks the starting page. updateScreen keeps sizing the grid and table, and sending the first
 * table page plus a server-time packet as an auto-repeating request, until the task bar reports a
 * height. handleResponse checks each packet id on its own, so one response can update the table,
 * open a warning screen, commit SMS settings, stop auto refresh and finish a watchlist sync.
 * Settings dialogs stage choices in fields such as selectedRadio, refreshSpinners, smsFlag1-3 and
 * autoPopupFlags, which the listener objects built here receive.
 */
package com.android.dazhihui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.Constants;
import com.android.dazhihui.ViewRect;
import com.android.dazhihui.WarnActivity;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.adapter.MenuAdapter;
import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.ProtocolRequest;
import com.android.dazhihui.storage.LocalStore;
import com.android.dazhihui.text.TextDecoder;
import com.android.dazhihui.trade.TradeConstants;
import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.TradeBlock;
import com.android.dazhihui.trade.data.TradeReader;
import com.android.dazhihui.ui.ProgressView;
import com.android.dazhihui.util.BitmapUtil;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.NavUtil;
import com.android.dazhihui.widget.BottomButton;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayout;
import com.android.dazhihui.widget.TaskBar;
import com.android.dazhihui.widget.WorkSpace;
import com.shanghaizq.dzh.R;

import java.util.Vector;

public class MainMenuScreen extends WindowsManager {

	private static final String HOME_INI = "";
	private static final String HOME_WAP = "http://news.example/staticize/index.html";
	/**
	 * Assigned the screen that most recently ran initScreen.
	 */
	private static MainMenuScreen instance;

	private RelativeLayout rootLayout;
	private TaskBar taskBar;
	private WebView webView;
	private GridView homeGrid;
	private ListView menuList;
	private GridView shortcutGrid;
	private TableLayout tableLayout;
	private CustomTitle customTitle;
	private ProgressView progressView;
	private BottomButton bottomButton;

	private WorkSpace workSpace;

	/**
	 * Replaced by HOME_WAP in initScreen before the web view is created; loadHomePage loads it
	 * only while it is non-null.
	 */
	private String homeUrl = HOME_INI;

	private String[][] subMenuItems = {
			{ "1.网络选择", "2.刷新频率", "3.自选股同步", "4.自选股上传",
					"5.自选股下载", "6.默认开机页设置", "7.F10信息设置", "8.实时解盘弹出设置",
					"9.推荐好友", "10.超赢短信预警设置", "11.超赢股票池弹出设置" },
			{ "1.账户信息", "2.券商列表", "3.充值", "4.用户登录", "5.用户注册",
					"6.绑定手机号码", "7.修改密码", "8.数据清除" },
			{ "1.功能简介", "2.软件升级", "3.风险提示", "4.关于" } };
	/**
	 * menuItems has one group of 13 entries and menuDescriptionsAlt one group of 13; entry i of
	 * each describes the same settings row, and initScreen passes both to MenuListAdapter.
	 */
	private String[][] menuItems = {
			{ "1.网络选择", "2.主站选择", "3.刷新频率", "4.自选股同步", "5.自选股上传",
					"6.自选股下载", "7.默认开机页设置", "8.F10信息设置", "9.实时解盘弹出设置",
					"10.软件升级", "11.清除数据", "12.风险提示", "13.联系我们" } };
	/**
	 * Groups of 11, 8 and 4 descriptions, matching subMenuItems group by group and index by index.
	 */
	private String[][] menuDescriptions = {
			{ "选择NET，WAP等联网方式", "设置行情、K线页面数据刷新时间", "注册用户可以和服务器同步您的自选股",
					"注册用户可以上传您的自选股到服务器", "注册用户可以从服务器下载您的自选股", "默认开机页",
					"传统 F10 信息和图表 F10 信息", "是否自动弹出", "积累积分，参与明远更多活动",
					"设置超赢股票池预警短信接收", "设置超赢股票池弹出信息" },
			{ "显示您的用户名、积分、绑定手机号等信息", "选择委托券商", "为手机版本的收费功能充值",
					"可以更换账号登录", "注册新的ID", "绑定手机号码，方便找回密码与累计积分", "更改您的密码",
					"清空用户委托数据" },
			{ "软件操作使用帮助", "自动查询版本号，帮助您进行在线升级", "股市有风险，投资需谨慎", "版本号信息" } };
	private String[][] menuDescriptionsAlt = {
			{ "选择NET，WAP等联网方式", "选择移动、联通等机房服务器", "设置行情、K线页面数据刷新时间",
					"注册用户可以和服务器同步您的自选股", "注册用户可以上传您的自选股到服务器",
					"注册用户可以从服务器下载您的自选股", "默认开机页", "传统 F10 信息和图表 F10 信息",
					"是否自动弹出", "自动查询版本号，帮助您进行在线升级", "清除手机保存的信息",
					"您在通过移动互联网进行交易时，请注意安全防护", "如果您有任何疑问，请与我们取得联系" } };
	private String[] mainTitles = { "我的自选", "涨跌排行", "委托交易", "大盘指数", "最新浏览",
			"板块监测", "阶段统计", "全球市场", "精品资讯", "关注度", "系统设定" };
	/**
	 * Title i pairs with homeGridIcons[i]; both arrays hold 11 entries in the same order and feed
	 * the home grid adapter.
	 */
	private String[] homeGridTitles = { "我的自选", "涨跌排行", "委托交易", "大盘指数", "最新浏览",
			"板块监测", "阶段统计", "全球市场", "精品资讯", "关注度", "系统设定" };
	private Integer[] mainIcons = { R.drawable.smallicon01,
			R.drawable.smallicon03, R.drawable.smallicon08,
			R.drawable.smallicon04, R.drawable.smallicon02,
			R.drawable.submenu_1_4, R.drawable.submenu_1_3,
			R.drawable.smallicon06, R.drawable.smallicon07,
			R.drawable.smallicon05, R.drawable.base_syssetting, };
	private Integer[] homeGridIcons = { R.drawable.smallicon01,
			R.drawable.smallicon03, R.drawable.smallicon08,
			R.drawable.smallicon04, R.drawable.smallicon02,
			R.drawable.submenu_1_4, R.drawable.submenu_1_3,
			R.drawable.smallicon06, R.drawable.smallicon07,
			R.drawable.smallicon05, R.drawable.base_syssetting, };
	/**
	 * Four titles paired by index with shortcutIcons; refreshShortcuts and initScreen copy exactly
	 * these four pairs into the shortcut adapter.
	 */
	private String[] shortcutTitles = { "最新浏览", "我的自选", "涨跌排行", "委托交易", };

	private Integer[] shortcutIcons = { R.drawable.smallicon02,
			R.drawable.smallicon01, R.drawable.smallicon03,
			R.drawable.smallicon08, };
	/**
	 * The column count (5) sets the width of stockTable, stockNumbers and stockColors, and
	 * handleResponse fills columns in this order: name, latest, change percent, change, code.
	 */
	private String[] columnTitles = { "名称", "最新", "涨幅%", "涨跌", "代码", };
	private String[] sideTitles1 = { "社区", "快捷设置", "专家直播", };
	private String[] sideTitles2 = { "专家直播", "社区", "推荐好友", "系统设置" };
	private Integer[] sideIcons1 = { R.drawable.menu_community,
			R.drawable.menu_kjsz, R.drawable.menu_broadcast };
	private Integer[] sideIcons2 = { R.drawable.menu_broadcast,
			R.drawable.menu_community, R.drawable.menu_recommand,
			R.drawable.menu_settings };
	/**
	 * Indexed by the dialog type (0 to 3) in showSettingsDialog; each inner array becomes one
	 * radio group with button ids 1 to n, and for type 3 Constants.defaultScreen picks the checked
	 * button, so it must lie in 0 to 5.
	 */
	private String[][] popupOptions = { { "清除自选列表，最新浏览", "全部清除" },
			{ "关闭自动弹出", "开启自动弹出" },
			{ "图表F10信息", "传统F10信息" }, { "首页", "我的自选", "涨跌排行", "最新浏览", "国内指数", "全球指数" } };
	private MenuListAdapter menuAdapter;
	private MenuAdapter shortcutAdapter;
	LocalStore localStore;

	/**
	 * Row at which the next 2955 reply starts writing: 0 rebuilds the arrays and clears the table,
	 * and 50 appends the second half of a long list; lastOffset keeps the offset of the reply that
	 * last filled the table.
	 */
	private int listOffset = 0;
	private int lastOffset = 0;
	/**
	 * Parallel per-row arrays sized Constants.maxListCount, so row i of each describes the same
	 * stock.
	 */
	private String[] stockCodes = null;
	private String[] stockNames = null;
	private long[][] stockNumbers = null;
	private String[][] stockTable = null;
	private int[][] stockColors = null;

	/**
	 * Written as the second short of every 2955 request, both the startup one and the follow-up
	 * from row 50.
	 */
	private int sortType = 505;

	// 请求第一页数据，需要刷新表格部件
	private boolean needsRefresh = false;

	/**
	 * Set in onLayoutMeasure and split by layoutHomeGrid between the table and the web view.
	 */
	private int availHeight;
	private ViewRect topRect;
	private int availWidth;
	/**
	 * Working copy of Constants.popupFlags made when the auto-popup dialog opens; selectedRadio is
	 * reset to -1 each time a radio dialog opens.
	 */
	byte[] autoPopupFlags;
	int selectedRadio = -1;
	Spinner[] refreshSpinners;
	/**
	 * Staged SMS mask, built by sendSmsChoice from smsFlag1 to smsFlag3 (bits 1, 2 and 4) and
	 * copied to Constants.smsChoice only when the server's 2953 reply reports choice 0.
	 */
	private int smsMask = 0;
	int smsFlag1 = 0;
	int smsFlag2 = 0;
	int smsFlag3 = 0;

	private int gridSize;
	private int gridSpacing;

	private ViewRect bottomRect;

	/**
	 * Label i of the refresh spinners stands for intervalSeconds[i] seconds.
	 */
	private String[] intervalLabels = { "5秒", "15秒", "20秒", "30秒", "60秒" };
	private int[] intervalSeconds = { 5, 15, 20, 30, 60 };

	/**
	 * Maps a stored interval to its spinner position, e.g. 30 gives 3; any value outside the five
	 * listed, such as 10, falls back to position 0 (5 seconds).
	 */
	private static int intervalIndex(int seconds) {
		switch (seconds) {
		case 5:
			return 0;
		case 15:
			return 1;
		case 20:
			return 2;
		case 30:
			return 3;
		case 60:
			return 4;
		}
		return 0;
	}

	// 行情表第一页与服务器时间请求，并设为自动刷新
	private void requestStartupData() {
		// Offset 0 makes the reply reallocate the row arrays and clear the table. The 2955 and
		// 2963 packets go out in one NetRequest, and setAutoRequest keeps it repeating until the
		// time reply calls cancelAutoRequest.
		listOffset = 0;
		ProtocolRequest pr = new ProtocolRequest(2955);
		pr.writeShort(107);
		pr.writeShort(sortType);
		pr.writeCodes(Constants.freeStockCodes);
		autoRequest = new NetRequest(new ProtocolRequest[] { pr,
					new ProtocolRequest(2963) }, screenId);
		sendRequest(autoRequest, false);
		setAutoRequest(autoRequest);
	}

	// 询问是否退出当前交易方式，改登另一种交易方式
	static void showTradeSwitchDialog(MainMenuScreen screen) {
		// tradeType 1 selects the margin-trading wording for the current login and ordinary
		// trading as the alternative, and any other value swaps them; TradeSwitchConfirmListener
		// acts on confirmation, while cancel only closes the dialog.
		String current;
		String other;
		if (TradeLogin.tradeType == 1) {
			current = "融资融券";
			other = "普通交易";
		} else {
			current = "普通交易";
			other = "融资融券";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("\t\t您目前已登录").append(current)
				.append("，是否退出后登录").append(other).append("交易");
		new AlertDialog.Builder(screen).setMessage(buffer)
				.setPositiveButton("确定", new TradeSwitchConfirmListener(screen))
				.setNegativeButton("取消", null).show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Ids 2 and 3 build clear-data confirmations, 2 for the watchlist and recent list and 3 for
	 * those plus account and trading data, each with its own confirm and cancel listeners; any
	 * other id, including 0 shown by Back, goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.warn)
			.setMessage("该操作将清除自选列表、 最新浏览  ，是否清除？")
			.setPositiveButton(R.string.confirm, new ClearBrowseConfirmListener(this))
			.setNegativeButton(R.string.cancel, new ClearBrowseCancelListener(this)).create();
			break;

			case 3:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.warn)
			.setMessage("该操作将清除自选列表、最新浏览、账户信息、委托账户信息、通讯密码以及其他与委托相关的个人信息。是否清除？")
			.setPositiveButton(R.string.confirm, new ClearAllConfirmListener(this))
			.setNegativeButton(R.string.cancel, new ClearAllCancelListener(this)).create();
			break;

			default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public void createMenu(Menu menu) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the grid page for the home page, and anywhere else it shows dialog 0. The
		// method always returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (workSpace.getCurrentPage() == 1) {
				showHomePage();
			} else {
				showDialog(0);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startScreen(SearchStockScreen.class);// 直接打开搜索页面
		}

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Calls stopRequests, restores the four default shortcuts and resets the table data, then sets
	 * needsRefresh so the next completed table reply also clears the table scroll before the new
	 * first page is shown.
	 */
	@Override
	public void refreshShortcuts() {
		stopRequests();
		Integer[] tmpIcons = new Integer[4];
		String[] tmp = new String[4];

		int i;
		for ( i = 0; i < 4; ++i) {
			tmpIcons[i] = shortcutIcons[i];
			tmp[i] = shortcutTitles[i];
		}

		shortcutAdapter.setIcons(tmpIcons);
		shortcutAdapter.setTitles(tmp);
		tableLayout.resetData();

		// 刷新快捷键及第一页表格
		needsRefresh = true;
		requestStartupData();
	}

	public void reloadPage() {
		webView.reload();
	}

	/**
	 * Passes homeUrl through NavUtil.buildUrl before loading, whereas initScreen loads HOME_WAP
	 * into the web view unchanged.
	 */
	public void loadHomePage() {
		if (null != homeUrl) {
			String url = NavUtil.buildUrl(homeUrl);
			webView.loadUrl(url);
		}
	}

	/**
	 * Sends packet 2954 with two zero shorts; the reply is handled in the 2954 branch of
	 * handleResponse, which opens WarnActivity with type 103 and the decoded text.
	 */
	public void requestRiskWarning() {
		ProtocolRequest pr = new ProtocolRequest(2954);
		pr.writeShort(0);
		pr.writeShort(0);
		sendRequest(new NetRequest(pr, screenId), true);
		pr.release();
	}

	/**
	 * ORs the three staged flags, e.g. flags 1 and 4 set give mask 5, and sends it as packet 2953;
	 * the mask stays staged until the reply confirms it.
	 */
	public void sendSmsChoice() {
		smsMask = smsFlag1 | smsFlag2 | smsFlag3;
		ProtocolRequest pr = new ProtocolRequest(2953);
		pr.writeInt(smsMask);
		sendRequest(new NetRequest(pr, screenId), true);
		pr.release();
	}

	/**
	 * Clears Constants.screenState.pending before switching, as showSettingsPage does and
	 * showHomePage does not.
	 */
	public void showGridPage() {
		Constants.screenState.pending = false;
		if (workSpace.getCurrentPage() != 1) {
			workSpace.setCurrentPage(1);
		}
	}

	public void showHomePage() {
		if (workSpace.getCurrentPage() != 0) {
			workSpace.setCurrentPage(0);
		}
	}

	public void showSettingsPage() {
		Constants.screenState.pending = false;
		if (workSpace.getCurrentPage() != 2) {
			workSpace.setCurrentPage(2);
		}
	}

	/**
	 * Zeroing taskBarHeight arms the one-time sizing in updateScreen, and screenId is set to 1000
	 * before the first NetRequest is built from it. The starting page comes from type: 1 when
	 * defaultScreen is 6, otherwise 0, then overridden by the intent extra "type" (Bundle.getInt
	 * yields 0 when the key is absent) and then by saved state; values other than 0, 1 and 2 leave
	 * the page unchanged.
	 */
	@Override
	public void initScreen() {
		Constants.taskBarHeight = 0;
		localStore = new LocalStore(this);
		this.screenId = 1000;
		int id = this.screenId;
		sendRequest(new NetRequest("http://news.example/wap/data/qs/bk/bkinfo.json", 997, id), false);

		instance = this;
		int type = Constants.defaultScreen == 6 ? 1 : 0;
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			type = extras.getInt("type");
		}

		Bundle saved = super.savedState;
		if (saved != null) {
			type = saved.getInt("type");
		}

		setContentView(R.layout.mainmenu_layout);
		setFatherLayout(this.findViewById(R.id.mainmenu_layout));
		workSpace = this.findViewById(R.id.mainmenu_container);
		rootLayout = this.findViewById(R.id.mainmenu_layout1);
		homeGrid = this.findViewById(R.id.mainmenu_gridall);
		menuList = this.findViewById(R.id.mainmenu_list);
		FrameLayout progressLayout = this.findViewById(R.id.mainmenu_progress);
		progressView = new ProgressView(this);
		progressLayout.addView(progressView);
		shortcutGrid = this.findViewById(R.id.mainmenu_gridshortcut);
		tableLayout = this.findViewById(R.id.mainmenu_tableLayout);
		tableLayout.setHeaders(columnTitles);
		tableLayout.setColumnAligns(null);
		tableLayout.setSortColumn(0);
		customTitle = this.findViewById(R.id.mainmenu_upbar);
		customTitle.setTitle(this.getString(R.string.app_name));

		// Both arrays are sized by Constants.shortcutIds.length while the loop always fills four
		// slots, so that length must be at least 4 or the loop throws
		// ArrayIndexOutOfBoundsException.
		Integer[] tmpIcons = new Integer[Constants.shortcutIds.length];
		String[] tmp = new String[Constants.shortcutIds.length];

		int i;
		for ( i = 0; i < 4; ++i) {
			tmpIcons[i] = shortcutIcons[i];
			tmp[i] = shortcutTitles[i];
		}

		shortcutAdapter = new MenuAdapter(this, 0, tmpIcons, tmp);
		shortcutGrid.setAdapter(shortcutAdapter);
		shortcutGrid.setSelector(R.drawable.icon_down);
		shortcutGrid.setNumColumns(4);
		shortcutGrid.setOnItemClickListener(new ShortcutGridClickListener(this));

		// The web view is created in code and inserted at index 0 of rootLayout, so it is drawn
		// beneath the layout's other children; JavaScript is enabled, and page and chrome events
		// go to WebViewClientImpl and WebChromeHandler.
		homeUrl = HOME_WAP;
		webView = new WebView(this);
		webView.loadUrl(homeUrl);
		webView.setBackgroundColor(Color.WHITE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClientImpl(this));
		webView.setWebChromeClient(new WebChromeHandler(this));
		webView.setVisibility(View.VISIBLE);
		rootLayout.addView(webView, 0);

		homeGrid.setAdapter(new MenuAdapter(this, 1, homeGridIcons, homeGridTitles));

		homeGrid.setSelector(R.drawable.icon_down);
		homeGrid.setNumColumns(4);
		homeGrid.setOnItemClickListener(new HomeGridClickListener(this));
		new RelativeLayout.LayoutParams(Constants.headerRect.width, Constants.headerRect.height);

		menuAdapter = new MenuListAdapter(this, menuItems, menuDescriptionsAlt);
		menuList.setAdapter(menuAdapter);
		// Background and cache color hint get the same value, so the list keeps that color while
		// it scrolls.
		menuList.setBackgroundColor(-15724528);
		menuList.setCacheColorHint(-15724528);
		menuList.setOnItemClickListener(new MenuListClickListener(this));
		taskBar = this.findViewById(R.id.mainmenu_btnbar);
		taskBar.setSelectedIndex(-1);
		taskBar.setScreenType(5);
		bottomButton = this.findViewById(R.id.mainmenu_button);
		bottomButton.initButtons();
		if (type == 0) {
			workSpace.setCurrentPage(0);
		} else if (type == 1) {
			Constants.screenState.pending = false;
			workSpace.setCurrentPage(1);
		} else if (type == 2) {
			Constants.screenState.pending = false;
			workSpace.setCurrentPage(2);
		}

	}

	@Override
	public void onIndexChanged(int index) {
	}

	/**
	 * Type selects the content: 0 to 3 a radio group from popupOptions, 4 the SMS checkboxes, 5
	 * the auto-popup checkboxes, and 6 or more three refresh spinners. A negative type would index
	 * popupOptions out of range. The dialog is kept in alertDialog; confirm goes to
	 * SettingsConfirmListener with the type, and both the cancel button and a back-key cancel go
	 * to SettingsCancelListener.
	 */
	public void showSettingsDialog(int type, String title) {
		ScrollView scrollView = new ScrollView(this);
		TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(params);
		LinearLayout layout1 = new LinearLayout(this);
		params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout1.setLayoutParams(params);
		layout1.setOrientation(LinearLayout.VERTICAL);
		int i;
		CheckBox cb1;
		CheckBox cb2;
		CheckBox cb3;
		if (type < 4) {
			params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			RadioGroup radioGroup = new RadioGroup(this);
			radioGroup.setLayoutParams(params);
			String[] ss = popupOptions[type];
			RadioButton[] radios = new RadioButton[popupOptions[type].length];
			for (i = 0; i < ss.length; i++) {
				radios[i] = new RadioButton(this);
				params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				radios[i].setLayoutParams(params);
				radios[i].setText(ss[i]);
				radios[i].setId(i + 1);
				radioGroup.addView(radios[i]);
			}

			layout1.addView(radioGroup);
			// Preselects the stored choice: type 2 from f10Mode, type 1 from autoPopupMode and
			// type 3 from defaultScreen, while type 0 starts with no button checked.
			if (type == 2) {
				if (Constants.f10Mode == 0)
					radios[0].setChecked(true);
				else
					radios[1].setChecked(true);
			} else if (type == 3) {
				radios[Constants.defaultScreen].setChecked(true);
			} else if (type == 1) {
				if (Constants.autoPopupMode == 0)
					radios[0].setChecked(true);
				else
					radios[1].setChecked(true);
			}
			selectedRadio = -1;
			radioGroup.setOnCheckedChangeListener(new SettingsRadioListener(this));
		} else if (type >= 6) {
			String[] ss = {
					"列表刷新频率：",
					"分时刷新频率：",
					"K线刷新频率：" };
			refreshSpinners = new Spinner[ss.length];
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, intervalLabels);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for (int i2 = 0; i2 < ss.length; i2++) {
				TextView tv = new TextView(this);
				params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(params);
				tv.setText(ss[i2]);
				refreshSpinners[i2] = new Spinner(this);
				params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				refreshSpinners[i2].setLayoutParams(params);
				refreshSpinners[i2].setAdapter(adapter);
				refreshSpinners[i2].setId(i2 + 1);
				layout1.addView(tv);
				layout1.addView(refreshSpinners[i2]);
			}
			// Spinners start at the stored intervals, e.g. a listRefreshInterval of 20 selects
			// position 2; getIntervalSeconds maps a position back to seconds.
			refreshSpinners[0].setSelection(intervalIndex(Constants.listRefreshInterval));
			refreshSpinners[1].setSelection(intervalIndex(Constants.minuteRefreshInterval));
			refreshSpinners[2].setSelection(intervalIndex(Constants.klineRefreshInterval));
		} else {
			// All three boxes start checked and are unchecked only from stored state; for type 4,
			// smsChoice 5 gives smsFlag1 1, smsFlag2 0 and smsFlag3 4, so only the second box is
			// cleared.
			cb1 = new CheckBox(this);
			cb1.setId(1);
			params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			cb1.setLayoutParams(params);
			cb1.setChecked(true);
			cb2 = new CheckBox(this);
			params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			cb2.setLayoutParams(params);
			cb2.setId(2);
			cb2.setChecked(true);
			cb3 = new CheckBox(this);
			params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			cb3.setLayoutParams(params);
			cb3.setId(3);
			cb3.setChecked(true);
			layout1.addView(cb1);
			layout1.addView(cb2);
			layout1.addView(cb3);
			if (type == 4) {
				cb1.setText("超赢一号短信提示");
				cb2.setText("超赢二号短信提示");
				cb3.setText("新股能量池短信提示");
				smsMask = Constants.smsChoice;
				smsFlag1 = Constants.smsChoice & 0x00000001;
				smsFlag2 = Constants.smsChoice & 0x00000002;
				smsFlag3 = Constants.smsChoice & 0x00000004;
				if (smsFlag1 == 0) {
					cb1.setChecked(false);
				}
				if (smsFlag2 == 0) {
					cb2.setChecked(false);
				}
				if (smsFlag3 == 0) {
					cb3.setChecked(false);
				}
				cb1.setOnCheckedChangeListener(new SmsCheckListener(this, 1));
				cb2.setOnCheckedChangeListener(new SmsCheckListener(this, 2));
				cb3.setOnCheckedChangeListener(new SmsCheckListener(this, 4));
			} else {
				cb1.setText("超赢一号提示自动弹出");
				cb2.setText("超赢二号提示自动弹出");
				cb3.setText("新股能量池提示自动弹出");
				// For auto-popup a stored 1 in slot 0, 1 or 2 unchecks the matching box, and each
				// AutoPopupCheckListener gets that same slot index.
				if (Constants.popupFlags[0] == 1) {
					cb1.setChecked(false);
				}
				if (Constants.popupFlags[1] == 1) {
					cb2.setChecked(false);
				}
				if (Constants.popupFlags[2] == 1) {
					cb3.setChecked(false);
				}
				// The checkboxes work on this copy, and Constants.popupFlags stays as it was while
				// the dialog is open.
				autoPopupFlags = new byte[Constants.popupFlags.length];
				System.arraycopy(Constants.popupFlags, 0, autoPopupFlags, 0, autoPopupFlags.length);
				cb1.setOnCheckedChangeListener(new AutoPopupCheckListener(this, 0));
				cb2.setOnCheckedChangeListener(new AutoPopupCheckListener(this, 1));
				cb3.setOnCheckedChangeListener(new AutoPopupCheckListener(this, 2));
			}
		}
		scrollView.addView(layout1);
		alertDialog = new AlertDialog.Builder(this).setTitle(title)
				.setView(scrollView)
				.setPositiveButton(this.getString(R.string.confirm),
						new SettingsConfirmListener(this, type))
				.setNegativeButton(this.getString(R.string.cancel),
						new SettingsCancelListener(this))
				.setOnCancelListener(new SettingsCancelListener(this))
				.show();

	}

	/**
	 * Each packet id is looked up separately, so a single response carrying several packets runs
	 * several of the branches below in this order.
	 */
	@Override
	public void handleResponse(NetResponse response) {
		// 风险提示返回包
		byte[] bytes = response.getData(2954);
		if (null != bytes) {
			PacketReader reader = new PacketReader(bytes);
			// A leading short is skipped before the text. The caller is registered with
			// WarnActivity before the activity is started.
			reader.readShort();
			String riskWarnings = reader.readString();
			TextDecoder decoder = new TextDecoder(this);
			decoder.setData(riskWarnings.getBytes());
			String riskText = decoder.decode();
			decoder.release();
			Bundle bundle = new Bundle();
			bundle.putInt("type", 103);
			bundle.putString("body", riskText);
			bundle.putString("title", "风险提示");
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(MainMenuScreen.this, WarnActivity.class);
			WarnActivity.setCaller(MainMenuScreen.this);
			startActivity(intent);
		}

		// 刷新表格
		bytes = response.getData(2955);
		int i;
		if (null != bytes) {
			// Three header shorts are skipped and the fourth gives the number of stock records in
			// this packet.
			PacketReader reader = new PacketReader(bytes);
			reader.readShort();
			reader.readShort();
			reader.readShort();
			int stockCount = reader.readShort();

			// Only offset 0 discards the previous rows; a follow-up reply at offset 50 writes into
			// the arrays kept from the first page.
			if (listOffset == 0) {
				stockTable = new String[Constants.maxListCount][columnTitles.length];
				stockNumbers = new long[Constants.maxListCount][columnTitles.length];
				stockCodes = new String[Constants.maxListCount];
				stockNames = new String[Constants.maxListCount];
				stockColors = new int[Constants.maxListCount][columnTitles.length];
				TableLayout.clearRows();
				tableLayout.setCapacity(Constants.maxListCount);
			}

			int row;
			// Rows are clamped to the array capacity, e.g. offset 50 with 30 records and
			// maxListCount 60 writes rows 50 to 59 and leaves the last 20 records unread.
			int rowEnd = Math.min(listOffset + stockCount, stockTable.length);
			for (i = listOffset; i < rowEnd; i++) {
				row = i;
				// 代码
				stockCodes[row] = reader.readString();
				// 名称
				stockTable[row][0] = reader.readString();
				// Name cells get a fixed color, changed to white below when the suspend byte is 1,
				// and each received code is passed to NavUtil.addRecentCode.
				stockColors[row][0] = -25600;
				stockNames[row] = stockTable[row][0];
				stockNumbers[row][0] = 0L;
				NavUtil.addRecentCode(stockCodes[row]);
				// Every record has a fixed layout; only the decimal count, last close, last price
				// and suspend byte are kept, but every other field must still be read so that the
				// next record starts at the right byte.
				int dwDecimal = reader.readByte();
				reader.readByte();
				int dwLastclose = reader.readInt();
				reader.readInt();
				int dwLastPrice = reader.readInt();
				reader.readInt();
				reader.readInt();
				reader.readInt();
				reader.readShort();
				reader.readInt();
				reader.readShort();
				reader.readShort();
				reader.readLong();
				reader.readLong();
				int dwIsSuspend = reader.readByte();
				reader.readFloat();
				reader.readFloat();
				// 最新
				stockTable[row][1] = ColorUtil.formatPrice(dwLastPrice, dwDecimal);
				// stockNumbers keeps raw values beside the display strings: e.g. last 1050 and
				// close 1000 store 1050 in column 1 and 50 in column 3, while the name and code
				// columns store 0.
				stockColors[row][1] = ColorUtil.getUpDownColor(dwLastPrice, dwLastclose);
				stockNumbers[row][1] = dwLastPrice;
				// 涨幅
				stockTable[row][2] = ColorUtil.formatChangeRate(dwLastPrice, dwLastclose);
				stockColors[row][2] = stockColors[row][1];
				stockNumbers[row][2] = ColorUtil.getChangeRate(dwLastPrice, dwLastclose);
				// 涨跌
				stockTable[row][3] = ColorUtil.formatChange(dwLastPrice, dwLastclose, dwDecimal);
				stockColors[row][3] = stockColors[row][1];
				stockNumbers[row][3] = dwLastPrice - dwLastclose;
				// 停牌标识
				if (dwIsSuspend == 1) {
					stockColors[row][0] = Color.WHITE;
				}
				// 代码
				stockTable[row][4] = stockCodes[row];
				stockColors[row][4] = Color.YELLOW;
				stockNumbers[row][4] = 0L;

			}

			if (listOffset <= 0 && stockCount < Constants.maxListCount) {
				// 第一页不足时从第50条起请求余下数据
				if (stockCount < Constants.maxListCount && Constants.maxListCount > 50) {
					// A short first page with maxListCount above 50 triggers a second 2955 request
					// for codes from index 50, and setting listOffset first makes that reply
					// append at row 50; the table is not pushed until that reply arrives.
					listOffset = 50;
					ProtocolRequest pr = new ProtocolRequest(2955);
					pr.writeShort(107);
					pr.writeShort(sortType);
					pr.writeCodesFrom(Constants.freeStockCodes, 50);
					sendRequest(new NetRequest(pr, screenId), false);
					pr.release();
				}

			} else {
				// 最新浏览集合变动，需要刷新表格部件
				if (needsRefresh) {
					// needsRefresh, set by refreshShortcuts, also clears the table's scroll before
					// the data is pushed.
					tableLayout.clearScroll();
				}

				tableLayout.setScrollRow(0);
				// setData gets 0 when the table already has rows and 1 when it was empty, and only
				// the empty case re-lays out the home area, using mode 1 when tableStretch is 0
				// and mode 2 otherwise.
				if (tableLayout.getRowCount() > 0) {
					i = 0;
				} else {
					i = 1;
				}

				tableLayout.setData(i, stockTable, stockColors);
				tableLayout.refresh();
				lastOffset = listOffset;
				// 自动重发的第一页请求也从第 0 行写起
				listOffset = 0;
				needsRefresh = false;
				if (i == 1) {
					if (Constants.tableStretch == 0)
						layoutHomeGrid(1);
					else
						layoutHomeGrid(2);
				}
			}
		}

		// 短信预警设置请求回包
		bytes = response.getData(2953);
		// The reply carries a single int, which chooses the warning type shown and whether smsMask
		// is saved under SMSMESSAGEBOX_CHOICE.
		if (bytes != null) {
			PacketReader reader = new PacketReader(bytes);
			int choice = reader.readInt();
			int titleIndex = 21;
			// Only choice 0 commits smsMask to Constants.smsChoice and to storage. Choices 1 to
			// 3 map to warn types 22 to 24, and any other value shows type 21 without saving.
			if (choice == 0) {
				titleIndex = 21;
				Constants.smsChoice = smsMask;
				LocalStore store = new LocalStore(this);
				store.putInt("SMSMESSAGEBOX_CHOICE", Constants.smsChoice);
				store.close();
			} else if (choice == 1) {
				titleIndex = 22;
			} else if (choice == 2) {
				titleIndex = 23;
			} else if (choice == 3) {
				titleIndex = 24;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("type", titleIndex);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, WarnActivity.class);
			startActivity(intent);
		}

		// 服务器时间返回包，收盘后停止自动刷新
		bytes = response.getData(2963);
		// After a short and two bytes come hour, minute and second. Auto refresh is cancelled
		// before 9:00, after 15:59 and from 15:30 on, e.g. 15:30 and 8:59 cancel while 15:29 keeps
		// refreshing.
		if (null != bytes) {
			PacketReader reader = new PacketReader(bytes);
			reader.readShort();
			reader.readByte();
			reader.readByte();
			Constants.serverHour = reader.readByte();
			Constants.serverMinute = reader.readByte();
			Constants.serverSecond = reader.readByte();
			if ((Constants.serverHour < 9 || Constants.serverHour > 15) || (Constants.serverHour == 15 && Constants.serverMinute >= 30)) {
				cancelAutoRequest(autoRequest);
			}
		}

		// 同步自选股返回包
		TradeBlock[] tradeBlocks = response.getTradeBlocks();
		// Only the first trade block is examined, and only when its function id is 1902; a failed
		// result shows a toast and ends handling.
		if (tradeBlocks != null) {
			TradeBlock tradeBlock = tradeBlocks[0];
			if (tradeBlock.getFunctionId() == 1902) {
				TradeReader tr = new TradeReader(tradeBlock.getData());
				if (!tr.isSuccess()) {
					Toast toast = Toast.makeText(this, "　　同步失败，请重试。", Toast.LENGTH_SHORT);

					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}

				// Request id 2 replaces the local list with the server codes, id 0 merges and
				// uploads, and any other id only reports success.
				if (response.getRequestId() == 2) {
					String[] ss = tr.getCodes();
					TradeConstants.mineCodes = ss;
					if (Constants.isDebug())
					{
						System.out.println("download:" + ss.length);
						System.out.println("mine_codes:" + TradeConstants.mineCodes.length);
					}

					// freeStockCodes is cleared first so that the saved list holds exactly the
					// downloaded codes.
					Constants.freeStockCodes.clear();
					NavUtil.setFreeStocks(TradeConstants.mineCodes);
					NavUtil.saveFreeStocks();
					System.out.println("freeStockCodes:" + Constants.freeStockCodes.size());
					Toast toast = Toast.makeText(this, "　　同步成功。", Toast.LENGTH_SHORT);

					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					if (response.getRequestId() == 0) {

						// 合并本地与服务器的自选股后上传
						String[] localCodes = TradeConstants.mineCodes;
						// Local codes come first in their order, then each server code not yet
						// present (Vector.indexOf uses equals); e.g. local [A, B] and server [B,
						// C] give [A, B, C]. sendStockSync(1) then reloads the saved list and
						// uploads it.
						String[] serverCodes = tr.getCodes();
						Vector merge = new Vector();
						if (null != localCodes) {
							for (i = 0; i < localCodes.length; ++i) {
								merge.addElement(localCodes[i]);
							}
						}

						if (null != serverCodes) {
							for (i = 0; i < serverCodes.length; ++i) {
								if (merge.indexOf(serverCodes[i]) == -1) {
									merge.addElement(serverCodes[i]);
								}
							}
						}

						String[] tmp = new String[merge.size()];

						for (i = 0; i < tmp.length; ++i) {
							tmp[i] = (String) merge.elementAt(i);
						}

						TradeConstants.mineCodes = tmp;
						NavUtil.setFreeStocks(tmp);
						NavUtil.saveFreeStocks();
						sendStockSync(1);
					} else {
						Toast toast = Toast.makeText(this, "　　同步成功。", Toast.LENGTH_SHORT);

						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}

			}
		}
	}

	/**
	 * After the one-time block, every call pushes the current workspace page into progressView and
	 * redraws it.
	 */
	@Override
	public void updateScreen() {
		// taskBarHeight is zeroed in initScreen, so this block runs until the task bar reports a height.
		// While the height is still 0, the layout waits but the startup request is sent on every
		// refresh.
		if (Constants.taskBarHeight == 0) {
			Constants.taskBarHeight = taskBar.getHeight();
			if (Constants.taskBarHeight != 0) {
				gridSize = ((MenuAdapter) homeGrid.getAdapter()).getItemSize();
				// The height left after the task bar, title, bottom bar and three grid rows is
				// split into four equal gaps, e.g. (800 - 60 - 50 - 70 - 3 * 150) / 4 = 42 with
				// integer division; the grid gets one gap as top margin and one between rows.
				gridSpacing = (Constants.screenHeight - Constants.taskBarHeight - Constants.titleHeight - Constants.bottomBarHeight - 3 * gridSize) / 4;
				RelativeLayout.LayoutParams rlp = 
						new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Constants.screenHeight - Constants.titleHeight - Constants.taskBarHeight);
				rlp.setMargins(0, gridSpacing, 0, 0);
				homeGrid.setLayoutParams(rlp);
				homeGrid.setVerticalSpacing(gridSpacing);
				progressView.setAvailableHeight(Constants.screenHeight - Constants.taskBarHeight - Constants.titleHeight - 10);
				if (Constants.tableStretch == 0) {
					layoutHomeGrid(1);
				} else {
					layoutHomeGrid(2);
				}
			}
			requestStartupData();
		}

		progressView.setPageIndex(workSpace.getCurrentPage());
		if (progressView != null) {
			progressView.postInvalidate();
		}

	}


	/**
	 * Writes tableStretch under TABLE_STRETCH to the store opened in initScreen and then closes
	 * it, so this runs only after initScreen and a second call would reuse a closed store.
	 */
	@Override
	public void releaseResources() {
		Constants.mainMenuCache = null;
		closing = true;

		localStore.putInt("TABLE_STRETCH", Constants.tableStretch);
		localStore.close();
	}

	/**
	 * Indexes 0 and 2 open web pages through NavUtil.buildUrl, index 1 opens the shortcut settings
	 * screen, and any other index does nothing.
	 */
	@Override
	public void onShortcutClick(int viewIndex) {
		switch (viewIndex) {
		case 0:
			NavUtil.openWebPage(this, null,
					NavUtil.buildUrl("http://community.example/market/"), null);
			break;

		case 1:
			startScreen(ShortCutSettingScreen.class);
			break;

		case 2:
			NavUtil.openWebPage(
					this,
					null,
					NavUtil.buildUrl("http://news.example/wap/html/1/market/zbxw/1.html"),
					null);
			break;

		default:
			break;
		}

	}

	@Override
	public void pauseScreen() {
	}

	/**
	 * Every page switch goes to page 2 through showSettingsPage, which also clears the pending
	 * flag.
	 */
	@Override
	public void onPageSwitched() {
		showSettingsPage();
	}

	/**
	 * gridSize is scale times 115, truncated, e.g. 1.5 gives 172; availHeight also subtracts 20
	 * pixels, and the header rectangle spans 38 percent of displayHeight, e.g. 304 of 800.
	 * updateScreen later replaces gridSize with the adapter's item size.
	 */
	@Override
	public void onLayoutMeasure() {
		gridSize = (int) (Constants.scale * 115.0F);
		availHeight = Constants.screenHeight - Constants.titleHeight - Constants.bottomBarHeight - Constants.taskBarHeight - gridSize - 20;
		availWidth = Constants.screenWidth;
		Constants.headerRect = new ViewRect(0, 0, Constants.screenWidth, Constants.displayHeight * 38 / 100);
	}

	/**
	 * Both backgrounds are decoded at Constants.flowBgWidth by Constants.flowBgHeight and stored
	 * in Constants.
	 */
	@Override
	public void loadBitmaps() {
		Constants.flowBgBitmap = BitmapUtil.decodeScaled(getResources(), R.drawable.zjlx_bg, Constants.flowBgWidth, Constants.flowBgHeight);
		Constants.flowBgDownBitmap = BitmapUtil.decodeScaled(getResources(), R.drawable.zjlx_bg_down, Constants.flowBgWidth, Constants.flowBgHeight);
	}

	/**
	 * The table area is the header plus up to three rows; rowCount is then reused for the height
	 * left to the web view. When nothing is left, both parts get half of availHeight. E.g.
	 * availHeight 500, header 30, row height 40 and 5 rows give a 150-high top part at y =
	 * gridSize + 20 and 350 below it. In mode 1 the table is only 30 high and the web view takes
	 * the other 470; in mode 2 each part gets its own rectangle.
	 */
	public void layoutHomeGrid(int state) {
		int rowCount = tableLayout.getRowCount();
		if (rowCount > 3) {
			rowCount = 3;
		}

		if (rowCount < 0) {
			rowCount = 0;
		}

		rowCount *= Constants.tableRowHeight;
		int bottomHeight = Constants.tableHeaderHeight + rowCount;
		rowCount = availHeight - bottomHeight;
		int topHeight;
		if (rowCount <= 0) {
			topHeight = availHeight / 2;
			rowCount = availHeight / 2;
		} else {
			topHeight = bottomHeight;
		}

		topRect = new ViewRect(0, gridSize + 20, availWidth, topHeight);
		bottomRect = new ViewRect(0, topRect.y + topRect.height, availWidth, rowCount);
		RelativeLayout.LayoutParams rlp;
		if (state == 1) {
			rlp = new RelativeLayout.LayoutParams(topRect.width, Constants.tableHeaderHeight);
			rlp.setMargins(topRect.x, topRect.y, 0, 0);
			tableLayout.setLayoutParams(rlp);
			rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, bottomRect.height + topRect.height - Constants.tableHeaderHeight);
			rlp.setMargins(0, topRect.y + Constants.tableHeaderHeight, 0, 0);
			webView.setLayoutParams(rlp);
		} else if (state == 2) {
			rlp = new RelativeLayout.LayoutParams(topRect.width, topRect.height);
			rlp.setMargins(topRect.x, topRect.y, 0, 0);
			tableLayout.setLayoutParams(rlp);
			tableLayout.setRect(topRect);
			tableLayout.applyLayout();
			tableLayout.resetLayout();
			rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, bottomRect.height);
			rlp.setMargins(0, bottomRect.y, 0, 0);
			webView.setLayoutParams(rlp);
		}

		tableLayout.setDisplayMode(state);
		// Stores mode 1 as 0 and mode 2 as 1, the values updateScreen and handleResponse map back
		// to a layout mode.
		Constants.tableStretch = state - 1;
	}

	/**
	 * Does nothing without a code list or with a selection outside it; otherwise it publishes the
	 * selected code, its first-column name, its index and a copy of all codes, then starts
	 * MinuteScreen and calls MinuteScreen.setSource.
	 */
	@Override
	public void openMinuteScreen() {
		Vector v = tableLayout.getCodes();
		if (v == null) {
			return;
		}

		int i = tableLayout.getSelection();
		int count = v.size();
		if (i >= 0 && i < count) {
			Constants.selectedCode = (String) v.elementAt(i);
			Constants.selectedName = tableLayout.getRows().elementAt(i)[0];
			Constants.selectedIndex = i;
			Constants.stockCodeList = new String[count];

			for (i = 0; i < v.size(); ++i) {
				Constants.stockCodeList[i] = (String) v.elementAt(i);
			}

			startScreen(MinuteScreen.class);
			MinuteScreen.setSource(this);
		}

	}

	/**
	 * Reloads the free-stock list and copies it, or null when it is empty, into
	 * TradeConstants.mineCodes. The payload holds the two loginInfo strings, opt and then the
	 * codes, wrapped as trade function 1902. opt is also passed to sendRequest, and handleResponse
	 * branches on the reply's request id.
	 */
	public void sendStockSync(int opt) {
		NavUtil.loadFreeStocks();
		String[] ss;
		if (Constants.freeStockCodes.size() != 0) {
			ss = new String[Constants.freeStockCodes.size()];

			for (int i = 0; i < Constants.freeStockCodes.size(); ++i) {
				ss[i] = Constants.freeStockCodes.elementAt(i);
			}
		} else {
			ss = null;
		}

		TradeConstants.mineCodes = ss;
		int[] fieldIndexes = new int[] {
				0, 1, 2 };
		TradeReader tr = new TradeReader();
		tr.addString(TradeConstants.loginInfo[0]);
		tr.addString(TradeConstants.loginInfo[1]);
		tr.addInt(opt);
		if (TradeConstants.mineCodes == null) {
			tr.addString("");
		} else {
			tr.addStrings(TradeConstants.mineCodes);
		}

		String body = new String(tr.getBytes());
		System.out.println(body);
		TradeBlock[] tables = new TradeBlock[] {
				new TradeBlock(1902, tr.getBytes()) };
		sendRequest(new NetRequest(tables, 1902, screenId), opt);
	}

	/**
	 * Inverse of intervalIndex for spinner positions, e.g. 4 gives 60; an out-of-range index gives
	 * 15, while intervalIndex falls back to position 0.
	 */
	public int getIntervalSeconds(int index) {
		if (index < 0 || index >= intervalSeconds.length) {
			return 15;
		}
		return intervalSeconds[index];
	}

}
