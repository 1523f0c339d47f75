/*
 * Builds the trade login form and sends login request 11100 with the account, password, branch
 * code and trade type as one trade frame through sendRequest, with a waiting dialog and request id
 * 1. The branch button opens DepartTable for the chosen region, and resumeScreen shows departName
 * when the screen comes back. A successful reply stores the session, shareholder accounts and
 * login info in static fields, then opens TradeMenu and finishes this screen; a missing trade
 * frame or a failure reply only shows a message.
 */
package com.android.dazhihui.trade;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.trade.data.TradeBlock;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.trade.data.TradeResponse;
import com.android.dazhihui.trade.f.DepartTable;
import com.android.dazhihui.trade.f.TradeMenu;
import com.android.dazhihui.widget.CustomTitle;
import com.shanghaizq.dzh.R;

/** 交易登录：账号、密码、交易类型与营业部，登录成功后打开交易菜单 */
public class TradeLogin extends WindowsManager {
	/** 交易类型：0 普通交易，1 融资融券 */
	public static int tradeType;
	/** 正在营业部列表中选择 */
	public static boolean selectingDepart;
	/** 选中的营业部代码与名称 */
	public static String departCode;
	public static String departName;
	/** 现金宝合约表格的列名与字段 */
	public static String[] cashFieldNames = { "产品名称", "产品代码", "合约编号", "保留额度", "保留日期", "协议状态" };
	/**
	 * Parallel to cashFieldNames: the key at each index supplies the column at the same index.
	 */
	public static String[] cashFieldKeys = { "1091", "1090", "1042", "1737", "1598", "1026" };
	/** 现金宝解约表格的列名与字段 */
	public static String[] cashCancelTitles = { "产品名称", "产品代码", "合约编号" };
	public static String[] cashCancelKeys = { "1091", "1090", "1042" };

	private Spinner regionSpinner;
	private Button departButton;
	private RadioGroup typeGroup;
	private EditText accountEdit;
	private EditText passwordEdit;

	@Override
	public void initScreen() {
		setContentView(R.layout.trade_login);
		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitle("交易登录");
		regionSpinner = (Spinner) findViewById(R.id.login_region);
		regionSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.regions, android.R.layout.simple_spinner_item));
		departButton = (Button) findViewById(R.id.login_depart);
		departButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// 列表打开期间不重复打开
				if (!selectingDepart) {
					selectingDepart = true;
					Bundle extras = new Bundle();
					extras.putString("region", regionSpinner.getSelectedItem().toString());
					startScreen(DepartTable.class, extras);
				}
			}
		});
		typeGroup = (RadioGroup) findViewById(R.id.login_type);
		// The radio group starts from the type of the last successful login, which is ordinary
		// trading by default.
		typeGroup.check(tradeType == 1 ? R.id.login_margin : R.id.login_normal);
		accountEdit = (EditText) findViewById(R.id.login_account);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A branch that was never chosen is sent as an empty string; the trade type is
				// taken from the radio button at the moment of the click.
				TradeResponse request = TradeHelper.createRequest("11100").put("1016", accountEdit.getText().toString())
						.put("1186", passwordEdit.getText().toString()).put("1005", departCode == null ? "" : departCode)
						.put("tradeType", typeGroup.getCheckedRadioButtonId() == R.id.login_margin ? 1 : 0);
				sendRequest(true, new NetRequest(new TradeBlock[] { new TradeBlock(request.getBytes()) }, 21000, screenId), 1);
			}
		});
	}

	@Override
	public void resumeScreen() {
		// The button keeps its layout text until a branch name has been set.
		if (departName != null) {
			departButton.setText(departName);
		}
	}

	@Override
	public void handleResponse(NetResponse response) {
		TradeBlock[] blocks = response.getTradeBlocks();
		// No trade frame means the connection failed, because a failed request yields an empty
		// response.
		if (blocks == null) {
			showTip("　　连接失败，请重试!");
			return;
		}
		TradeResponse reply = TradeResponse.parse(blocks[0].getData());
		if (!reply.isSuccess()) {
			showAlert(reply.getMessage());
			return;
		}
		TradeHelper.session = reply.getInt("session");
		TradeHelper.accounts = new String[reply.getRowCount()][];
		for (int i = 0; i < reply.getRowCount(); i++) {
			// Rows follow the reply's row order; zero rows leave TradeHelper.accounts empty rather
			// than null.
			TradeHelper.accounts[i] = new String[] { reply.getString(i, "1021"), reply.getString(i, "1019"), reply.getString(i, "1200") };
		}
		// The credentials are read from the fields when the reply arrives, not when the request
		// was sent.
		TradeConstants.loginInfo = new String[] { accountEdit.getText().toString(), passwordEdit.getText().toString() };
		// The type is saved only after a successful login, so a failed login keeps the previous
		// type.
		tradeType = typeGroup.getCheckedRadioButtonId() == R.id.login_margin ? 1 : 0;
		startScreen(TradeMenu.class);
		// finish removes the login screen, so going back from the trade menu skips it.
		finish();
	}

	@Override
	public void onRequestTimeout() {
		showTip("  网络连接超时请重试......");
	}
}
