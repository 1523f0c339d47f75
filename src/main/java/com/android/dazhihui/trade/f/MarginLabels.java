/*
 * Holds parallel tables keyed by margin business mark: TITLES and LABELS follow the order of MARKS
 * and must stay the same length.
 */
package com.android.dazhihui.trade.f;

/** 融资融券委托（MarEntrust）各业务的标题与文字，按 margin_trading_mark */
public class MarginLabels {
	static final int[] MARKS = { 101, 102, 201, 202, 301, 302, 303, 304, 305, 306 };
	static final String[] TITLES = { "担保品买入", "担保品卖出", "担保品划入", "担保品划出", "融资买入", "卖券还款", "现券还券", "融券卖出", "买券还券", "直接还款" };
	/** 每种业务的 {动作名, 最大数量的名称} */
	static final String[][] LABELS = { { "买入", "可买" }, { "卖出", "可卖" }, { "划入", "可划入数量" }, { "划出", "可划出数量" }, { "买入", "可买" },
			{ "卖出", "可卖数量" }, { "还券", "可还数量" }, { "卖出", "可卖" }, { "买入", "可买数量" }, { "还款", "可还金额" } };
	/** 还款方式（卖券还款、直接还款）与还券方式（买券还券）：0 不指定合约，1 指定合约 */
	public static String[] repayTypes = { "不指定合约还款", "指定合约还款" };
	public static String[] repayStockTypes = { "不指定合约还券", "指定合约还券" };

	public static String getTitle(int mark) {
		return TITLES[index(mark)];
	}

	public static String[] getLabels(int mark) {
		return LABELS[index(mark)];
	}

	/**
	 * Linear search over MARKS, so 301 gives index 4 and the title 融资买入; a mark not in MARKS runs
	 * past the end and throws ArrayIndexOutOfBoundsException.
	 */
	private static int index(int mark) {
		int i = 0;
		while (MARKS[i] != mark) {
			i++;
		}
		return i;
	}
}
