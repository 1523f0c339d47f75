/*
 * Reacts to each edit of the stock code field.
 */
package com.android.dazhihui.trade.f;

import android.text.Editable;
import android.text.TextWatcher;

/** 代码改了：记下代码；不足 6 位时清掉行情；满 6 位时查询这只证券，新行情重新填默认价 */
class StockCodeWatcher implements TextWatcher {
	private final MarEntrust entrust;

	StockCodeWatcher(MarEntrust entrust) {
		this.entrust = entrust;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		entrust.stockCode = s.toString();
		// Below 6 characters the quote and market code are dropped, so no stale quote stays on
		// screen.
		if (s.length() < 6) {
			MarEntrust.clearQuote(entrust);
			MarEntrust.clearMarketCode(entrust);
			entrust.quoteData = null;
		} else {
			MarEntrust.clearSuppressPicker(entrust);
			// A 6-character code restarts the input countdown so that inputDue waits a full
			// interval from this edit; the thread may be null.
			if (entrust.refreshThread != null) {
				entrust.refreshThread.inputCount = 0;
				entrust.refreshThread.inputDue = false;
			}
			entrust.queryStockOnInput();
		}
		// After every code change the price-fill state is reset, so the next quote fills a default
		// price.
		MarEntrust.resetPriceFillCount(entrust);
		MarEntrust.clearPriceFilled(entrust);
	}
}
