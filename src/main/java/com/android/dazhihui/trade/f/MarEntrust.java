/*
 * Drives a margin-trading order form. The user enters a six-digit code, and a quote query fills
 * the name, the latest and previous-close prices, the limit prices and a five-level book, from
 * which a default price is picked. A second query fills the available quantity and, for some
 * marks, the amount owed. marginMark comes from the launching intent and picks the labels, the
 * request ids and fields sent, and whether the contract (repay) panel shows. Requests carry a tag
 * (2 quote, 3 quantity, 4 order), and handleResponse dispatches on the reply's function id while
 * pendingRequest records the last id sent for the timeout handler and back key. updateData turns
 * refreshPending and flags on the RefreshThread into repeated quantity queries, and repayMark,
 * repaySerial and repayNeed are shared by the contract helpers, the queries, the order and the
 * clearing methods.
 */
package com.android.dazhihui.trade.f;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.Constants;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.adapter.ResultListAdapter;
import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.trade.data.TradeBlock;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.trade.data.TradeReader;
import com.android.dazhihui.trade.data.TradeResponse;
import com.android.dazhihui.util.BitmapUtil;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.widget.CustomTitle;
import com.shanghaizq.dzh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout, labels and request builders all branch on marginMark, so a new mark needs a case in
 * initScreen, sendOrder, submitOrder, handleResponse and showConfirmDialog to behave fully.
 */
public class MarEntrust extends WindowsManager
{
    private LinearLayout accountLayout;
    /**
     * Hidden in initScreen and made visible only for marks 302, 305 and 306, together with the
     * repay label and value.
     */
    private LinearLayout repayLayout;
    EditText stockCodeEdit;
    EditText priceEdit;
    EditText operateNumEdit;
    TextView stockNameText;
    TextView canNumValueText;
    TextView repayValueText;
    TextView priceNowText;
    TextView priceBeforeText;
    TextView priceRiseText;
    TextView priceDropText;
    TextView buy01PriceText;
    TextView sell01PriceText;
    TextView buy02PriceText;
    TextView sell02PriceText;
    TextView buy03PriceText;
    TextView sell03PriceText;
    TextView buy04PriceText;
    TextView sell04PriceText;
    TextView buy05PriceText;
    TextView sell05PriceText;
    TextView buy01NumText;
    TextView buy02NumText;
    TextView buy03NumText;
    TextView buy04NumText;
    TextView buy05NumText;
    TextView sell01NumText;
    TextView sell02NumText;
    TextView sell03NumText;
    TextView sell04NumText;
    TextView sell05NumText;
    Button repayButton;
    private Spinner repaySpinner;
    private TextView repayLabel;
    /**
     * Appended to the confirmation message only when marginMark is 304; its leading blank lines
     * separate it from the price and quantity warnings built above it.
     */
    public final String warningText = "\n\n\t\t交易所规定融券卖出价格不能低于最新成交价，当天未成交的，不能低于前收盘价，低于上述价格的申报为无效申报。因此可能造成废单，请及时查看委托状态，关注下单结果。";
    private TextView canMoneyValueText;
    private ImageView numMinusBtn;
    private ImageView numAddBtn;
    private ImageView priceMinusBtn;
    private ImageView priceAddBtn;
    private CustomTitle titleBar;
    private Spinner accountSpinner;
    private ArrayAdapter spinnerAdapter;
    private int textColor = Color.WHITE;
    /**
     * Holds the normalized latest price from the last quote row that fillStockInfo applied.
     */
    private String lastPrice = "";
    private String initialStockCode = null;
    private String initialAccount = null;
    /**
     * Set to true after each quote reply that carries at least one row; a reply with no rows
     * returns before this.
     */
    private boolean queryDone;
    /**
     * Together with priceFillCount == 0, this gates the default price fill in fillStockInfo;
     * clearPriceFilled resets it to false.
     */
    boolean priceFilled = false;
    /**
     * Set by requestRefresh and consumed by the next updateData call, which sends one quantity
     * query and then clears it.
     */
    boolean refreshPending = false;
    /**
     * Set to true only once a tag 5 reply has been parsed into availableMoney.
     */
    private boolean balanceLoaded = false;
    double availableMoney = 0.0D;
    /**
     * -1 means no contract and -2 means a contract is chosen; initScreen reads it from the
     * intent's "also_mark" extra, defaulting to -1, and the two static select helpers change it
     * afterwards.
     */
    int repayMark;
    /**
     * Amount tied to the chosen contract; while repayMark is -2 it is shown in repayValueText in
     * place of the amount from a quantity reply.
     */
    String repayNeed;
    /**
     * Serial of the chosen contract; it may be null when the intent lacks "also_serialNum", in
     * which case getRepaySerial yields an empty string.
     */
    String repaySerial;
    /**
     * Market code from field 1021 of the selected quote row; the mark-101 quantity query sends "0"
     * in its place while it is null.
     */
    String marketCode;
    String stockCode = "";
    String priceText;
    String operateNum;
    String actionName = "";
    String unitName = "";
    /**
     * Row of TradeHelper.accounts captured by sendOrder: index 0 is the market code, 1 the account
     * number, 2 a flag compared with "1". submitOrder reads it without refreshing it, so it holds
     * whatever account the last sendOrder saw.
     */
    String[] accountInfo;
    /**
     * -1 while idle, otherwise 11102 (quote), 11110 (quantity) or 11116 (order); handleResponse
     * and onRequestTimeout put it back to -1.
     */
    private int pendingRequest = -1;
    /**
     * Decimal places for prices, parsed from field 3801 of the quote row in fillStockInfo; starts
     * at 2.
     */
    int priceDecimals = 2;
    protected int[] colorArray = new int[8];
    private int spareFlag = 0;
    String title;
    /**
     * Set to "SH" for market "3" and "SZ" for market "2"; any other market leaves the previous
     * value in place.
     */
    String exchangeCode = "";
    /**
     * Number pattern whose decimals match the default price; for example a default of "10.235"
     * gives "0.000".
     */
    String priceFormat = "0.00";
    /**
     * Rows from the last quote reply with at least one row, each a map from the ids in queryFields
     * to strings plus "1036" set to stockCode; fillStockInfo reads the row at selectedIndex.
     */
    List resultList;
    /**
     * Set to null when a quote query is sent and rebuilt by fillStockInfo with slot 1 from field
     * 6001, slot 2 the latest price and slot 3 the previous close; slot 0 is never filled here.
     * Read only for marks 101 and 102 in the confirmation.
     */
    String[] quoteData;
    boolean repayEnabled;
    /**
     * Each quote row is copied field by field using exactly these ids, so fillStockInfo can only
     * read fields listed here; an id missing from this array would come back as null.
     */
    private String[] queryFields = {"1021", "3801", "1181", "1178", "6001", "1037", "1172", "1173", "1156", "1167", "1157", "1168", "1158", "1169", "1160", "1161", "1170", "1171", "1151", "1152", "1153", "1154", "1155", "1162", "1163", "1164", "1165", "1166"};
    /**
     * When true, a multi-row quote reply skips the picker dialog and fills the row at
     * selectedIndex; updateData sets it once the code has six characters, and clearSuppressPicker
     * resets it.
     */
    boolean suppressPicker = false;
    /**
     * Read from the intent's "margin_trading_mark" extra; Bundle.getInt returns 0 when it is
     * absent, which matches no case in the switches here.
     */
    int marginMark;
    /**
     * Index into resultList used by fillStockInfo; reset to 0 for single-row replies and whenever
     * it falls past the end of a new list.
     */
    int selectedIndex = 0;
    RefreshThread refreshThread;
    /**
     * Set only by releaseResources.
     */
    boolean destroyed = false;
    int mode;

    /**
     * -2 means a contract is chosen, as set by selectRepayContract.
     */
    final boolean isRepaySelected()
    {
        return repayMark == -2;
    }

    /**
     * -1 means no contract, as set by selectRepayNone and used as the default mode.
     */
    final boolean isRepayNone()
    {
        return repayMark == -1;
    }

    /**
     * Returns repaySerial only while the contract button shows exactly that text. If the button
     * shows the prompt "选择合约编号" or repaySerial is null, the equals check fails and an empty string
     * is sent as the serial, e.g. after clearInputs reset the button.
     */
    private String getRepaySerial()
    {
        return (repayButton != null) && (repayButton.getText().toString().equals(repaySerial)) ? repaySerial : "";
    }

    /**
     * Empties the result list, every input and quote field, and the contract serial and amount.
     * Called right after an order is sent and again when its reply arrives.
     */
    final void clearInputs()
    {
        if ((resultList != null) && (resultList.size() > 0)) {
            resultList.clear();
        }
        stockCodeEdit.setText("");
        stockNameText.setText("");
        priceEdit.setText("");
        operateNumEdit.setText("");
        canNumValueText.setText("");
        repayValueText.setText("");

        priceNowText.setText("");
        priceBeforeText.setText("");
        priceRiseText.setText("");
        priceDropText.setText("");
        buy01PriceText.setText("");
        sell01PriceText.setText("");
        buy02PriceText.setText("");
        sell02PriceText.setText("");
        buy03PriceText.setText("");
        sell03PriceText.setText("");
        buy04PriceText.setText("");
        sell04PriceText.setText("");
        buy05PriceText.setText("");
        sell05PriceText.setText("");
        buy01NumText.setText("");
        buy02NumText.setText("");
        buy03NumText.setText("");
        buy04NumText.setText("");
        buy05NumText.setText("");
        sell01NumText.setText("");
        sell02NumText.setText("");
        sell03NumText.setText("");
        sell04NumText.setText("");
        sell05NumText.setText("");

        repaySerial = "";
        repayNeed = "";
        // Only marks 302 and 305 with a contract chosen reset the button to its prompt text; other
        // marks leave the button text alone, though repaySerial is already empty.
        if ((repayButton != null) && (isRepaySelected())) {
            switch (marginMark)
            {
                case 302:
                case 305:
                    repayButton.setText("选择合约编号");
            }
        }
    }

    final String[] getAccountInfo()
    {
        // ArrayAdapter uses the position as the item id, and initScreen builds the spinner from
        // TradeHelper.accounts in the same order, so the id indexes the matching account row.
        int idx = (int)accountSpinner.getSelectedItemId();
        // With no accounts loaded, three empty strings stand in so callers can index 0 to 2
        // without a bounds error.
        return TradeHelper.accounts.length != 0 ? TradeHelper.accounts[idx] : new String[] { "", "", "" };
    }

    /**
     * Builds and sends the quantity query (tag 3) for the current mark: 101 uses function 11110
     * with the market code, 102 uses 12130, and 301 to 306 use 12124 with 1026 set to 1, 3, 5, 2,
     * 4 and 6 in that order. handleResponse puts the replies into the quantity and repay fields.
     */
    final void sendOrder()
    {
        pendingRequest = 11110;
        accountInfo = getAccountInfo();
        // Marks 201 and 202 stop here, after pendingRequest and accountInfo are already set, so
        // submitOrder still has an account for them even though no query is sent.
        if ((201 == marginMark) || (202 == marginMark)) {
            return;
        }
        stockCode = stockCodeEdit.getText().toString();
        priceText = priceEdit.getText().toString();

        TradeResponse r = null;
        switch (marginMark)
        {
        case 101:
            r = TradeHelper.createRequest("11110").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1003", marketCode == null ? "0" : marketCode).put("1036", stockCode).put("1041", priceText).put("1078", "0").put("1247", "0").put("1552", "1");
            break;
        case 102:
            r = TradeHelper.createRequest("12130").put("1019", accountInfo[1]).put("1036", stockCode).put("1206", "0").put("1277", "1").put("1552", "1").put("1026", "2");
            break;
        case 301:
            stockCode = stockCodeEdit.getText().toString();
            priceText = priceEdit.getText().toString();
            r = TradeHelper.createRequest("12124").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1036", stockCode).put("1041", priceText).put("1026", "1").put("1552", "1");
            break;
        case 302:
            stockCode = stockCodeEdit.getText().toString();
            priceText = priceEdit.getText().toString();
            r = TradeHelper.createRequest("12124").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1036", stockCode).put("1041", priceText).put("1026", "3").put("1552", "1");
            break;
        case 303:
            stockCode = stockCodeEdit.getText().toString();
            priceText = priceEdit.getText().toString();
            r = TradeHelper.createRequest("12124").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1036", stockCode).put("1041", priceText).put("1026", "5").put("1552", "1");
            break;
        case 304:
            stockCode = stockCodeEdit.getText().toString();
            priceText = priceEdit.getText().toString();
            r = TradeHelper.createRequest("12124").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1036", stockCode).put("1041", priceText).put("1026", "2").put("1552", "1");
            break;
        case 305:
            stockCode = stockCodeEdit.getText().toString();
            priceText = priceEdit.getText().toString();
            String serial = getRepaySerial();
            // Only mark 305 sends the contract serial with the quantity query, and only when the
            // button currently shows it.
            r = TradeHelper.createRequest("12124").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1036", stockCode).put("1041", priceText).put("1026", "4").put("1221", serial).put("1552", "1");
            break;
        case 306:
            stockCode = stockCodeEdit.getText().toString();
            priceText = priceEdit.getText().toString();
            r = TradeHelper.createRequest("12124").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1036", stockCode).put("1041", priceText).put("1026", "6").put("1552", "1");
            break;
        }
        // The reply for tag 3 is handled by function id in handleResponse.
        NetRequest req = new NetRequest(new TradeBlock[] { new TradeBlock(r.getBytes()) }, 21000, screenId);
        sendRequest(false, req, 3);
    }

    /**
     * Switches to the no-contract mode: the button is hidden, the code field becomes editable and
     * focused, and the serial is dropped. For mark 302 the quantity query is sent again so the
     * owed amount comes from the server instead of a contract.
     */
    static void selectRepayNone(MarEntrust entrust)
    {
        if (entrust.repayButton != null) {
            entrust.repayMark = -1;
            entrust.repayButton.setVisibility(View.INVISIBLE);
            entrust.stockCodeEdit.setFocusable(true);
            entrust.stockCodeEdit.setFocusableInTouchMode(true);
            entrust.stockCodeEdit.requestFocus();
            entrust.repaySerial = "";
            if (entrust.marginMark == 302) {
                entrust.sendOrder();
            }
        }
    }

    /**
     * Shows at most one toast and returns nothing. The first toast needs all three inputs empty at
     * once; otherwise any code that is not six characters gets the second, e.g. code "60001" with
     * price "10" and quantity "100". Marks 303 and 306 match no case and get no check.
     */
    private void checkOrderInput()
    {
        switch (marginMark)
        {
        case 101:
        case 102:
        case 201:
        case 202:
        case 301:
        case 302:
        case 304:
        case 305:
            if (("".equals(stockCode)) && ("".equals(operateNum)) && ("".equals(priceText))) {
                Toast.makeText(this, "　　股票代码、价格、数量都必须填写。", Toast.LENGTH_SHORT).show();
            } else if (6 != stockCode.length()) {
                Toast.makeText(this, "　　股票代码须为完整 6 位。", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    /**
     * Switches to contract mode (-2): the button shows the saved serial, or the prompt when none
     * is saved. For mark 302 the code field stays editable and focused; for every other mark it is
     * made unfocusable.
     */
    static void selectRepayContract(MarEntrust entrust)
    {
        if (entrust.repayButton != null) {
            entrust.repayMark = -2;
            entrust.repayButton.setVisibility(View.VISIBLE);
            if ((entrust.repaySerial != null) && (!entrust.repaySerial.equals(""))) {
                entrust.repayButton.setText(entrust.repaySerial);
            } else {
                entrust.repayButton.setText("选择合约编号");
            }
            if (entrust.marginMark == 302) {
                entrust.stockCodeEdit.setFocusable(true);
                entrust.stockCodeEdit.setFocusableInTouchMode(true);
                entrust.stockCodeEdit.requestFocus();
            } else {
                entrust.stockCodeEdit.setFocusable(false);
            }
        }
    }

    /**
     * Applies the row at selectedIndex: it selects an account for the row's market, sets the
     * exchange code and price decimals, shows the prices and book with colours relative to the
     * previous close, and on the first fill after a reset sets a default price.
     */
    final void fillStockInfo()
    {
        int i;
        Map<String, String> info = (Map)resultList.get(selectedIndex);
        marketCode = (info.get("1021").toString());
        if ((marketCode != null) && (!marketCode.equals("")) && ((accountSpinner.getAdapter() == null) || (accountSpinner.getAdapter().getItem(0).toString().equals(""))))
        {
            accountSpinner.setAdapter(spinnerAdapter);
        }

        // Every account with the row's market is selected in turn, so the last match wins unless
        // one has flag "1", which stops the loop. For example, accounts
        // [["2","A","0"],["2","B","1"],["2","C","0"]] and market "2" end on index 1, while three
        // "0" flags end on index 2.
        for (i = 0; i < TradeHelper.accounts.length; i++) {
            String market = TradeHelper.accounts[i][0];
            if (market.equals(marketCode)) {
                String credit = TradeHelper.accounts[i][2];
                if ((credit != null) && (credit.equals("1"))) {
                    accountSpinner.setSelection(i);
                    break;
                } else {
                    accountSpinner.setSelection(i);
                }
            }
        }
        // An account number passed in the intent overrides the market-based choice whenever it
        // appears in the list.
        if ((initialAccount != null) && (!initialAccount.equals("")))
        {
            for (int j = 0; j < TradeHelper.accounts.length; j++)
            {
                String account = TradeHelper.accounts[j][1];
                if (initialAccount.equals(account))
                {
                    accountSpinner.setSelection(j);
                    break;
                }
            }
        }

        marketCode = (info.get("1021").toString());
        if (marketCode != null)
        {
            if (marketCode.equals("3"))
            {
                exchangeCode = "SH";
            }
            else if (marketCode.equals("2"))
            {
                exchangeCode = "SZ";
            }

        }

        String raw3801 = info.get("3801").toString();
        // If field 3801 cannot be parsed, priceDecimals becomes -1 and is still passed to formatPrice.
        int i3801 = -1;
        if (raw3801 != null)
        {
            try
            {
                i3801 = Integer.parseInt(raw3801);
            }
            catch (Exception e)
            {
            }
        }
        priceDecimals = i3801;

        // The latest and previous-close prices are formatted with priceDecimals and then
        // normalized; the limit and book prices below are only formatted.
        String latestRaw = TradeHelper.formatPrice((info.get("1181").toString()), priceDecimals);
        String prevRaw = TradeHelper.formatPrice((info.get("1178").toString()), priceDecimals);
        String latestPrice = TradeHelper.normalizePrice(latestRaw);
        String prevClose = TradeHelper.normalizePrice(prevRaw);

        quoteData = new String[4];
        Object code6 = info.get("6001");
        if (code6 != null) quoteData[1] = code6.toString();
        quoteData[2] = latestPrice;
        quoteData[3] = prevClose;

        // The colour compares the latest price with the previous close; textColor is then reused
        // for the limit-up and limit-down rows, each compared with the previous close.
        textColor = ColorUtil.getColor(latestPrice, prevClose);
        lastPrice = latestPrice;

        String stockName = (info.get("1037").toString());
        stockNameText.setText(stockName);
        priceNowText.setText(latestPrice);
        priceNowText.setTextColor(textColor);
        priceBeforeText.setText(prevClose);
        priceBeforeText.setTextColor(textColor);

        String value = TradeHelper.formatPrice((info.get("1172").toString()), priceDecimals);
        textColor = ColorUtil.getColor(value, prevClose);
        priceRiseText.setText(value);
        priceRiseText.setTextColor(textColor);

        value = TradeHelper.formatPrice((info.get("1173").toString()), priceDecimals);
        textColor = ColorUtil.getColor(value, prevClose);
        priceDropText.setText(value);
        priceDropText.setTextColor(textColor);

        value = TradeHelper.formatPrice((info.get("1156").toString()), priceDecimals);
        buy01PriceText.setText(value);
        buy01PriceText.setTextColor(ColorUtil.getColor(value, prevClose));

        value = TradeHelper.formatPrice((info.get("1167").toString()), priceDecimals);
        sell01PriceText.setText(value);
        sell01PriceText.setTextColor(ColorUtil.getColor(value, prevClose));

        value = TradeHelper.formatPrice((info.get("1157").toString()), priceDecimals);
        buy02PriceText.setText(value);
        buy02PriceText.setTextColor(ColorUtil.getColor(value, prevClose));

        value = TradeHelper.formatPrice((info.get("1168").toString()), priceDecimals);
        sell02PriceText.setText(value);
        sell02PriceText.setTextColor(ColorUtil.getColor(value, prevClose));

        value = TradeHelper.formatPrice((info.get("1158").toString()), priceDecimals);
        buy03PriceText.setText(value);
        buy03PriceText.setTextColor(ColorUtil.getColor(value, prevClose));

        value = TradeHelper.formatPrice((info.get("1169").toString()), priceDecimals);
        sell03PriceText.setText(value);
        sell03PriceText.setTextColor(ColorUtil.getColor(value, prevClose));

        value = TradeHelper.formatPrice((info.get("1160").toString()), priceDecimals);
        buy04PriceText.setText(value);
        buy04PriceText.setTextColor(ColorUtil.getColor(value, prevClose));

        value = TradeHelper.formatPrice((info.get("1170").toString()), priceDecimals);
        sell04PriceText.setText(value);
        sell04PriceText.setTextColor(ColorUtil.getColor(value, prevClose));

        value = TradeHelper.formatPrice((info.get("1161").toString()), priceDecimals);
        buy05PriceText.setText(value);
        buy05PriceText.setTextColor(ColorUtil.getColor(value, prevClose));

        value = TradeHelper.formatPrice((info.get("1171").toString()), priceDecimals);
        sell05PriceText.setText(value);
        sell05PriceText.setTextColor(ColorUtil.getColor(value, prevClose));

        // Book volumes go through formatVolume, which divides by 100; their text is always white,
        // unlike the prices.
        buy01NumText.setText(formatVolume(info, "1151"));
        buy02NumText.setText(formatVolume(info, "1152"));
        buy03NumText.setText(formatVolume(info, "1153"));
        buy04NumText.setText(formatVolume(info, "1154"));
        buy05NumText.setText(formatVolume(info, "1155"));
        sell01NumText.setText(formatVolume(info, "1162"));
        sell02NumText.setText(formatVolume(info, "1163"));
        sell03NumText.setText(formatVolume(info, "1164"));
        sell04NumText.setText(formatVolume(info, "1165"));
        sell05NumText.setText(formatVolume(info, "1166"));

        buy01NumText.setTextColor(Color.WHITE);
        buy02NumText.setTextColor(Color.WHITE);
        buy03NumText.setTextColor(Color.WHITE);
        buy04NumText.setTextColor(Color.WHITE);
        buy05NumText.setTextColor(Color.WHITE);
        sell01NumText.setTextColor(Color.WHITE);
        sell02NumText.setTextColor(Color.WHITE);
        sell03NumText.setTextColor(Color.WHITE);
        sell04NumText.setTextColor(Color.WHITE);
        sell05NumText.setTextColor(Color.WHITE);

        int dotIndex;
        // The default price is written only once per reset, so later quote replies for the same
        // code do not overwrite a price the user has typed; resetPriceFillCount and
        // clearPriceFilled re-arm it.
        if ((!priceFilled) && (priceFillCount == 0))
        {
            String buy1 = TradeHelper.formatPrice((info.get("1156").toString()), priceDecimals);
            String sell1 = TradeHelper.formatPrice((info.get("1167").toString()), priceDecimals);
            // The default is chosen from buy 1, sell 1, latest and previous close according to
            // actionName by TradeHelper.pickDefaultPrice.
            String priceValue = TradeHelper.pickDefaultPrice(actionName, buy1, sell1, latestPrice, prevClose);
            dotIndex = priceValue.indexOf(".");
            if (dotIndex > 0) {
                // Counts digits after the dot: "10.235" has the dot at index 2 and length 6, so
                // fracLen is 3 and the pattern becomes "0.000". "10." gives fracLen 0 and "0.00",
                // and a value with no dot, or one starting with the dot, also gets "0.00".
                int fracLen = priceValue.length() - dotIndex - 1;
                if (fracLen > 0) {
                    priceFormat = "0.";
                    for (int d = 0; d < fracLen; d++) priceFormat += "0";
                } else {
                    priceFormat = "0.00";
                }
            } else {
                priceFormat = "0.00";
            }
            priceEdit.setText(priceValue);
            if ((priceEdit.getText() != null) && (priceEdit.getText().length() > 0)) {
                // Moves the cursor to the end so further typing appends to the filled price.
                priceEdit.setSelection(priceEdit.getText().length());
            }
            priceFillCount++;
        }
    }

    static void disableRepay(MarEntrust entrust)
    {
        entrust.repayEnabled = false;
    }

    /**
     * Missing fields give "0" and unparsable text also gives "0", since vol stays 0. Non-negative
     * values are divided by 100 with integer division, e.g. "12345" gives "123" and "99" gives
     * "0"; negative values pass through unchanged, so "-5" stays "-5".
     */
    private static String formatVolume(Map info, String fieldId)
    {
        String raw = null;
        if (info.get(fieldId) != null) {
            raw = info.get(fieldId).toString();
        }
        String result = "0";
        if (raw != null) {
            int vol = 0;
            try {
                vol = Integer.parseInt(raw);
            } catch (NumberFormatException e) { }
            result = String.valueOf(vol >= 0 ? vol / 100 : vol);
        }
        return result;
    }

    /**
     * Used to turn a request id into its reply id, e.g. "11102" becomes "11103"; non-numeric input
     * is logged and returned as it was.
     */
    private static String incrementNumber(String numStr)
    {
        try
        {
            return String.valueOf(Integer.parseInt(numStr) + 1);
        }
        catch (Exception ex)
        {
            Log.e("MarEntrust", ex.toString());
        }
        return numStr;
    }

    private void showMessage(final String msg)
    {
        // runOnUiThread lets the timeout handler show the message whatever thread it runs on.
        runOnUiThread(new ShowMessageTask(this, msg));
    }

    /**
     * Re-arms the default price fill for the next quote that fillStockInfo applies.
     */
    static void resetPriceFillCount(MarEntrust entrust)
    {
        entrust.priceFillCount = 0;
    }

    /**
     * Clears the quote and input fields but not the stock code. The repay amount is read before
     * being blanked so mark 302 without a contract can put it back; mark 302 with a contract shows
     * repayNeed and returns with serial and amount kept, and every other case drops both.
     */
    static void clearQuote(MarEntrust entrust)
    {
        entrust.stockNameText.setText("");
        entrust.priceEdit.setText("");
        entrust.operateNumEdit.setText("");
        entrust.canNumValueText.setText("");
        entrust.priceNowText.setText("");
        entrust.priceBeforeText.setText("");
        entrust.priceRiseText.setText("");
        entrust.priceDropText.setText("");
        entrust.buy01PriceText.setText("");
        entrust.sell01PriceText.setText("");
        entrust.buy02PriceText.setText("");
        entrust.sell02PriceText.setText("");
        entrust.buy03PriceText.setText("");
        entrust.sell03PriceText.setText("");
        entrust.buy04PriceText.setText("");
        entrust.sell04PriceText.setText("");
        entrust.buy05PriceText.setText("");
        entrust.sell05PriceText.setText("");
        entrust.buy01NumText.setText("");
        entrust.buy02NumText.setText("");
        entrust.buy03NumText.setText("");
        entrust.buy04NumText.setText("");
        entrust.buy05NumText.setText("");
        entrust.sell01NumText.setText("");
        entrust.sell02NumText.setText("");
        entrust.sell03NumText.setText("");
        entrust.sell04NumText.setText("");
        entrust.sell05NumText.setText("");
        String repayValue = entrust.repayValueText.getText().toString();
        entrust.repayValueText.setText("");
        if (entrust.repayValueText != null)
        {
            // Keep the repay amount shown for direct repayment
            if ((entrust.marginMark == 302) && (entrust.isRepayNone())) {
                entrust.repayValueText.setText(repayValue);
            }
            if ((entrust.marginMark == 302) && (entrust.isRepaySelected())) {
                entrust.repayValueText.setText(entrust.repayNeed);
                return;
            }
        }
        entrust.repaySerial = "";
        entrust.repayNeed = "";
    }

    /**
     * Builds and shows the confirmation dialog. The message lists code, name, price, quantity and
     * an optional contract line, then warnings for a price above limit-up or below limit-down and
     * a quantity above the available figure. Confirm and cancel go to ConfirmClickListener and
     * CancelClickListener.
     */
    static void showConfirmDialog(MarEntrust entrust)
    {
        entrust.stockCode = entrust.stockCodeEdit.getText().toString();
        entrust.priceText = entrust.priceEdit.getText().toString();
        entrust.operateNum = entrust.operateNumEdit.getText().toString();
        // stockCode, priceText and operateNum are refreshed from the inputs first, so the message
        // shows what is currently typed.
        String s = new StringBuilder(String.valueOf("")).append("证券代码:").append(entrust.stockCode).append("\n").toString();
        String s1 = new StringBuilder(String.valueOf(s)).append("证券名称:").append(entrust.stockNameText.getText().toString()).append("\n").toString();
        String s2 = new StringBuilder(String.valueOf(s1)).append(entrust.actionName).append("价格:").append(entrust.priceText).append("\n").toString();
        String s3 = new StringBuilder(String.valueOf(s2)).append(entrust.actionName).append("数量:").append(entrust.operateNum).append("\n").toString();
        StringBuilder builder = new StringBuilder(String.valueOf(s3));
        StringBuilder serialBuilder = new StringBuilder();
        if ((entrust.repaySerial != null) && (!entrust.repaySerial.equals(""))) {
            serialBuilder.append("合约编号：").append(entrust.repaySerial);
        }
        // The newline is added even with no serial, so the message always has a blank line before
        // the warnings.
        String s4 = builder.append(serialBuilder.append("\n").toString()).toString();
        StringBuilder messageBuilder = new StringBuilder(String.valueOf(s4));
        StringBuffer warning = new StringBuffer("\t\t");
        String priceStr = entrust.priceEdit.getText().toString();
        String numStr = entrust.operateNumEdit.getText().toString();
        String canNumStr = entrust.canNumValueText.getText().toString();
        String riseStr = entrust.priceRiseText.getText().toString();
        String dropStr = entrust.priceDropText.getText().toString();
        double price = 0.0D;
        double num = 0.0D;
        double canNum = 0.0D;
        double limitUp = 0.0D;
        double limitDown = 0.0D;
        // Any empty field leaves its value at 0, so a blank limit-up turns every positive price
        // into an "above limit-up" warning, and a blank available figure does the same for any
        // positive quantity.
        if (!priceStr.equals("")) {
            price = BitmapUtil.parseDouble(priceStr);
        }
        if (!numStr.equals("")) {
            num = BitmapUtil.parseDouble(numStr);
        }
        if (!canNumStr.equals("")) {
            canNum = BitmapUtil.parseDouble(canNumStr);
        }
        if (!riseStr.equals("")) {
            limitUp = BitmapUtil.parseDouble(riseStr);
        }
        if (!dropStr.equals("")) {
            limitDown = BitmapUtil.parseDouble(dropStr);
        }
        int hasWarning;
        // Example: price 10.50 with limit-up 10.00 adds the first warning; price 9.00 with
        // limit-down 9.10 adds the second.
        if (price > limitUp) {
            warning.append(new StringBuilder(String.valueOf(entrust.actionName)).append("的价格高于涨停价，\n").toString());
            hasWarning = 1;
        } else {
            hasWarning = 0;
        }
        if (price < limitDown) {
            warning.append(new StringBuilder(String.valueOf(entrust.actionName)).append("的价格低于跌停价，\n").toString());
            hasWarning = 1;
        }
        // Example: quantity 500 against an available 300 adds the quantity warning, which names
        // unitName.
        if (num > canNum) {
            warning.append(new StringBuilder(String.valueOf(entrust.actionName)).append("的数量大于最大").append(entrust.unitName).append("，\n").toString());
            hasWarning = 1;
        }
        // The closing sentence "交易可能不会成功。" is added once, however many warnings were raised.
        if (hasWarning != 0) {
            warning.append("交易可能不会成功。");
        }
        String message = messageBuilder.append(warning.toString()).toString();
        if (entrust.marginMark == 304) {
            message = new StringBuilder(String.valueOf(message)).append(entrust.warningText).toString();
        }
        // The quote hint is added only for marks 101 and 102, and only after a quote has filled
        // quoteData.
        if ((entrust.quoteData != null) && ((entrust.marginMark == 101) || (entrust.marginMark == 102))) {
            message = new StringBuilder(String.valueOf(message)).append(TradeHelper.buildQuoteHint(entrust.quoteData, entrust.priceText)).toString();
        }
        String name;
        // Marks 301 and 304 put the screen title in the dialog title; all other marks use
        // actionName.
        switch (entrust.marginMark)
        {
        case 301:
        case 304:
            name = entrust.title;
            break;
        default:
            name = entrust.actionName;
            break;
        }
        new AlertDialog.Builder(entrust).setTitle("您确认" + name + "吗？").setMessage(message)
                .setPositiveButton(R.string.confirm, new ConfirmClickListener(entrust))
                .setNegativeButton(R.string.cancel, new CancelClickListener(entrust)).show();
    }

    static void clearSuppressPicker(MarEntrust entrust)
    {
        entrust.suppressPicker = false;
    }

    static void clearMarketCode(MarEntrust entrust)
    {
        entrust.marketCode = null;
    }

    static void clearPriceFilled(MarEntrust entrust)
    {
        entrust.priceFilled = false;
    }

    static void requestRefresh(MarEntrust entrust)
    {
        entrust.refreshPending = true;
    }

    /**
     * Sends the quote query (tag 2, function 11102) for the stockCode field, with 1003 fixed to
     * "0"; an empty or null code sends nothing.
     */
    public final void queryStockByCode()
    {
        if ((stockCode != null) && (stockCode.length() != 0))
        {
            pendingRequest = 11102;
            // quoteData is cleared until the reply arrives, so the confirmation cannot add a quote
            // hint from the previous code.
            quoteData = null;

            TradeResponse req = TradeHelper.createRequest("11102").put("1003", "0").put("1036", stockCode);

            TradeBlock[] blocks = { new TradeBlock(req.getBytes()) };
            NetRequest netRequest = new NetRequest(blocks, 21000, screenId);
            sendRequest(false, netRequest, 2);
        }
    }

    public final void queryStockOnInput()
    {
        String code = stockCodeEdit.getText().toString();
        // Only an exact six-character code is queried; the input filter already stops anything
        // longer.
        if (code.length() == 6)
        {
            pendingRequest = 11102;
            quoteData = null;

            TradeResponse req = TradeHelper.createRequest("11102").put("1003", "0").put("1036", code);

            TradeBlock[] blocks = { new TradeBlock(req.getBytes()) };
            NetRequest netRequest = new NetRequest(blocks, 21000, screenId);
            sendRequest(false, netRequest, 2);
        }
    }

    /**
     * Tag 4 identifies a submission in handleResponse and gates the network-failure alert. 11116
     * is what the back key and the timeout message check.
     */
    public final void submitOrder()
    {
        pendingRequest = 11116;
        stockCode = stockCodeEdit.getText().toString();
        priceText = priceEdit.getText().toString();
        operateNum = operateNumEdit.getText().toString();
        // The serial is read before clearInputs at the end wipes repaySerial and resets the
        // button.
        String serial = getRepaySerial();

        TradeResponse req = null;
        switch (marginMark)
        {
        case 101:
            checkOrderInput();
            req = TradeHelper.createRequest("12134").put("1026", "0").put("1019", accountInfo[1]).put("1003", "").put("1036", stockCode).put("1041", priceText).put("1040", operateNum).put("1021", accountInfo[0]);
            break;
        case 102:
            checkOrderInput();
            req = TradeHelper.createRequest("12134").put("1026", "1").put("1019", accountInfo[1]).put("1003", "").put("1036", stockCode).put("1041", priceText).put("1040", operateNum).put("1021", accountInfo[0]);
            break;
        case 201:
            checkOrderInput();
            req = TradeHelper.createRequest("12150").put("1026", "1").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1003", "").put("1036", stockCode).put("1040", operateNum);
            break;
        case 202:
            checkOrderInput();
            req = TradeHelper.createRequest("12150").put("1026", "2").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1003", "").put("1036", stockCode).put("1040", operateNum);
            break;
        case 301:
            checkOrderInput();
            req = TradeHelper.createRequest("12026").put("1026", "1").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1003", "").put("1036", stockCode).put("1041", priceText).put("1396", "0").put("1040", operateNum);
            break;
        case 302:
            checkOrderInput();
            req = TradeHelper.createRequest("12026").put("1026", "3").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1003", "").put("1036", stockCode).put("1041", priceText).put("1040", operateNum).put("1396", "0").put("1221", serial);
            break;
        case 303:
            // Mark 303 reads the price straight from the input, skips checkOrderInput, and adds
            // 1028 and 1558 as numeric zeros.
            String p303 = priceEdit.getText().toString();
            req = TradeHelper.createRequest("12026").put("1026", "5").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1003", "").put("1036", stockCode).put("1041", p303).put("1040", operateNum).put("1028", 0).put("1396", "0").put("1558", 0).put("1221", serial);
            break;
        case 304:
            checkOrderInput();
            req = TradeHelper.createRequest("12026").put("1026", "2").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1003", "").put("1036", stockCode).put("1041", priceText).put("1396", "0").put("1040", operateNum);
            break;
        case 305:
            checkOrderInput();
            req = TradeHelper.createRequest("12026").put("1026", "4").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1003", "").put("1036", stockCode).put("1041", priceText).put("1040", operateNum).put("1396", "0").put("1221", serial);
            break;
        case 306:
            // Mark 306 sends "0" as its price, whatever is typed, and skips checkOrderInput.
            req = TradeHelper.createRequest("12026").put("1026", "6").put("1019", accountInfo[1]).put("1021", accountInfo[0]).put("1003", "").put("1036", stockCode).put("1041", "0").put("1040", operateNum).put("1558", 0).put("1396", "0").put("1221", serial);
            break;
        }
        TradeBlock[] blocks = { new TradeBlock(req.getBytes()) };
        // The full request text is written to the error log on every submission.
        Log.e("MarEntrust", req.toString());
        NetRequest request = new NetRequest(blocks, 21000, screenId);
        sendRequest(request, 4);

        // The form is emptied as soon as the request is sent, before any reply; the order reply
        // clears it again.
        clearInputs();
    }

    @Override
    public final void initScreen()
    {
        // Replies are routed back by this screen id, which every NetRequest here carries.
        screenId = -2001;
        // The thread starts unless it is already waiting. updateData resets its counters
        // and flags.
        refreshThread = new RefreshThread(this);
        if (!refreshThread.waiting) {
            refreshThread.start();
        }
        Bundle extras = getIntent().getExtras();
        initialStockCode = extras.getString("scode");
        initialAccount = extras.getString("saccount");
        // Contract state comes from the intent; repaySerial and repayNeed stay null when their
        // extras are absent.
        repayMark = extras.getInt("also_mark", -1);
        repaySerial = extras.getString("also_serialNum");
        repayNeed = extras.getString("also_need");

        setContentView(R.layout.trade_entrust_margin);
        titleBar = ((CustomTitle)findViewById(R.id.mainmenu_upbar));
        marginMark = extras.getInt("margin_trading_mark");
        // Title and labels depend on marginMark: labels[0] becomes actionName, used in the button
        // and field labels, and labels[1] becomes unitName, used for the available-quantity label.
        title = MarginLabels.getTitle(marginMark);
        titleBar.setTitle(title);
        String[] labels = MarginLabels.getLabels(marginMark);
        actionName = labels[0];
        unitName = labels[1];

        accountLayout = ((LinearLayout)findViewById(R.id.Account));
        repayLayout = ((LinearLayout)findViewById(R.id.AlsoType));
        repayLayout.setVisibility(View.GONE);
        repaySpinner = ((Spinner)repayLayout.findViewById(R.id.spinner1));
        repayButton = ((Button)repayLayout.findViewById(R.id.button1));
        TextView priceLabel = (TextView)findViewById(R.id.stock_price_text);
        TextView opText = (TextView)findViewById(R.id.operate_num_text);
        TextView canText = (TextView)findViewById(R.id.can_num_text);
        repayLabel = ((TextView)findViewById(R.id.also_text));
        stockNameText = ((TextView)findViewById(R.id.stock_name_text));

        priceLabel.setText(new StringBuilder(String.valueOf(actionName)).append("价格").toString());
        opText.setText(new StringBuilder(String.valueOf(actionName)).append("数量").toString());

        StringBuilder canSb = new StringBuilder();
        // Marks 101, 102, 301 and 304 append "数量" to unitName in the available-quantity label;
        // other marks use unitName alone.
        switch (marginMark)
        {
        case 101:
        case 102:
        case 301:
        case 304:
            canSb.append("数量");
        }
        String canSuffix = canSb.toString();

        canText.setText(new StringBuilder(String.valueOf(unitName)).append(canSuffix).append(":").toString());

        // Built in the same order as TradeHelper.accounts, so a spinner position is also an
        // account index for getAccountInfo and fillStockInfo.
        String[] acctNames = new String[TradeHelper.accounts.length];
        for (int j = 0; j < acctNames.length; j++)
        {
            acctNames[j] = (new StringBuilder(String.valueOf(TradeHelper.getMarketName(TradeHelper.accounts[j][0]))).append(" ").append(TradeHelper.accounts[j][1]).toString());
        }
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, acctNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner = ((Spinner)findViewById(R.id.account_spinner1));
        accountSpinner.setVisibility(1);
        accountSpinner.setAdapter(adapter);
        accountSpinner.setOnItemSelectedListener(new AccountSelectListener(this));

        Button operateBtn = (Button)findViewById(R.id.operate_btn);
        if (actionName != null)
        {
            operateBtn.setText(actionName);
        }

        operateBtn.setOnClickListener(new OperateClickListener(this));

        stockCodeEdit = ((EditText)findViewById(R.id.stock_code_et));
        priceEdit = ((EditText)findViewById(R.id.stock_price_et));
        operateNumEdit = ((EditText)findViewById(R.id.stock_operate_et));
        canNumValueText = ((TextView)findViewById(R.id.can_num_value_text));
        repayValueText = ((TextView)findViewById(R.id.also_value_text));

        priceNowText = ((TextView)findViewById(R.id.price_now_text));
        priceBeforeText = ((TextView)findViewById(R.id.price_before_text));
        priceRiseText = ((TextView)findViewById(R.id.price_rise_text));
        priceDropText = ((TextView)findViewById(R.id.price_drop_text));
        buy01PriceText = ((TextView)findViewById(R.id.buy01_price_text));
        sell01PriceText = ((TextView)findViewById(R.id.sell01_price_text));
        buy02PriceText = ((TextView)findViewById(R.id.buy02_price_text));
        sell02PriceText = ((TextView)findViewById(R.id.sell02_price_text));
        buy03PriceText = ((TextView)findViewById(R.id.buy03_price_text));
        sell03PriceText = ((TextView)findViewById(R.id.sell03_price_text));
        buy04PriceText = ((TextView)findViewById(R.id.buy04_price_text));
        sell04PriceText = ((TextView)findViewById(R.id.sell04_price_text));
        buy05PriceText = ((TextView)findViewById(R.id.buy05_price_text));
        sell05PriceText = ((TextView)findViewById(R.id.sell05_price_text));

        this.buy01NumText = ((TextView) findViewById(R.id.buy01_num_text));
        this.buy02NumText = ((TextView) findViewById(R.id.buy02_num_text));
        this.buy03NumText = ((TextView) findViewById(R.id.buy03_num_text));
        this.buy04NumText = ((TextView) findViewById(R.id.buy04_num_text));
        this.buy05NumText = ((TextView) findViewById(R.id.buy05_num_text));
        this.sell01NumText = ((TextView) findViewById(R.id.sell01_num_text));
        this.sell02NumText = ((TextView) findViewById(R.id.sell02_num_text));
        this.sell03NumText = ((TextView) findViewById(R.id.sell03_num_text));
        this.sell04NumText = ((TextView) findViewById(R.id.sell04_num_text));
        this.sell05NumText = ((TextView) findViewById(R.id.sell05_num_text));

        canMoneyValueText = ((TextView)findViewById(R.id.can_money_value_text));

        numMinusBtn = ((ImageView)findViewById(R.id.num_plus_btn));
        numAddBtn = ((ImageView)findViewById(R.id.num_add_btn));
        priceMinusBtn = ((ImageView)findViewById(R.id.price_plus_btn));
        priceAddBtn = ((ImageView)findViewById(R.id.price_add_btn));

        Button clearBtn = (Button)findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(new ClearClickListener(this));

        TextView moneyLabel = (TextView)findViewById(R.id.tradebuy_tv4);
        // The available-money row is hidden, so tag 5 replies fill a view that is not shown.
        canMoneyValueText.setVisibility(View.GONE);
        moneyLabel.setVisibility(View.GONE);

        numMinusBtn.setOnClickListener(new NumMinusClickListener(this));
        numAddBtn.setOnClickListener(new NumAddClickListener(this));
        priceMinusBtn.setOnClickListener(new PriceMinusClickListener(this));
        priceAddBtn.setOnClickListener(new PriceAddClickListener(this));
        priceEdit.setOnEditorActionListener(new PriceEditorActionListener(this));
        // Caps the code at six characters, the length at which queries and refreshes act.
        stockCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        priceRiseText.setFocusable(false);
        priceDropText.setFocusable(false);

        // The initial code is set and queried before the text watchers are added below, so this
        // setText does not reach StockCodeWatcher or PriceTextWatcher.
        if (initialStockCode != null) {
            stockCodeEdit.setText(initialStockCode);
            stockCode = initialStockCode;
            suppressPicker = false;
            queryStockByCode();
        }

        stockCodeEdit.addTextChangedListener(new StockCodeWatcher(this));
        priceEdit.addTextChangedListener(new PriceTextWatcher(this));

        LinearLayout b1 = (LinearLayout)findViewById(R.id.buy_1);
        LinearLayout b2 = (LinearLayout)findViewById(R.id.buy_2);
        LinearLayout b3 = (LinearLayout)findViewById(R.id.buy_3);
        LinearLayout b4 = (LinearLayout)findViewById(R.id.buy_4);
        LinearLayout b5 = (LinearLayout)findViewById(R.id.buy_5);
        LinearLayout s1 = (LinearLayout)findViewById(R.id.sall_1);
        LinearLayout s2 = (LinearLayout)findViewById(R.id.sall_2);
        LinearLayout s3 = (LinearLayout)findViewById(R.id.sall_3);
        LinearLayout s4 = (LinearLayout)findViewById(R.id.sall_4);
        LinearLayout s5 = (LinearLayout)findViewById(R.id.sall_5);

        // Each buy-side row takes half the screen width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Constants.screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        b1.setLayoutParams(lp);
        b2.setLayoutParams(lp);
        b3.setLayoutParams(lp);
        b4.setLayoutParams(lp);
        b5.setLayoutParams(lp);

        b1.setOnClickListener(new Buy1Listener(this));
        b2.setOnClickListener(new Buy2Listener(this));
        b3.setOnClickListener(new Buy3Listener(this));
        b4.setOnClickListener(new Buy4Listener(this));
        b5.setOnClickListener(new Buy5Listener(this));
        s1.setOnClickListener(new Sell1Listener(this));
        s2.setOnClickListener(new Sell2Listener(this));
        s3.setOnClickListener(new Sell3Listener(this));
        s4.setOnClickListener(new Sell4Listener(this));
        s5.setOnClickListener(new Sell5Listener(this));

        LinearLayout rowLatest = (LinearLayout)findViewById(R.id.zuixin_1);
        LinearLayout rowPrevClose = (LinearLayout)findViewById(R.id.zuoshou_1);
        LinearLayout rowLimitUp = (LinearLayout)findViewById(R.id.zhangting_1);
        LinearLayout rowLimitDown = (LinearLayout)findViewById(R.id.dieting_1);

        rowLatest.setOnClickListener(new LatestPriceListener(this));
        rowPrevClose.setOnClickListener(new PrevClosePriceListener(this));
        rowLimitUp.setOnClickListener(new LimitUpListener(this));
        rowLimitDown.setOnClickListener(new LimitDownListener(this));

        // Only marks 302, 305 and 306 show the repay panel and enable repay; 305 lists
        // MarginLabels.repayStockTypes, the others MarginLabels.repayTypes.
        switch (marginMark)
        {
            case 302:
            case 305:
            case 306:
                repayLabel.setVisibility(View.VISIBLE);
                repayValueText.setVisibility(View.VISIBLE);
                repayEnabled = true;
                repayLayout.setVisibility(View.VISIBLE);
                String[] repayItems = MarginLabels.repayTypes;
                if (marginMark == 305) {
                    repayItems = MarginLabels.repayStockTypes;
                }
                ArrayAdapter repayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, repayItems);
                repayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                repaySpinner.setAdapter(repayAdapter);
                repaySpinner.setOnItemSelectedListener(new RepaySpinnerListener(this));
                repayButton.setOnClickListener(new RepayButtonListener(this));
                // The spinner's starting item follows repayMark: -2 selects item 1 and -1 selects
                // item 0; any other value leaves the default.
                switch (repayMark)
                {
                case -2:
                    repaySpinner.setSelection(1);
                    break;
                case -1:
                    repaySpinner.setSelection(0);
                    break;
                }

                // With a contract passed in, its amount is shown at once, before any quantity
                // reply.
                if (isRepaySelected())
                    repayValueText.setText(repayNeed);
        }
    }

    @Override
    public final void onSettingChanged(int setting) {
    }

    @Override
    public final void createMenu(Menu menu) {
    }

    @Override
    public final void handleResponse(NetResponse response)
    {
        // Any progress dialog is dismissed first, whatever the reply turns out to be.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // This is cleared before any parsing, so onRequestTimeout and the back-key guard stop
        // treating the request as in flight even if handling returns early.
        pendingRequest = -1;
        TradeBlock[] blocks = response.getTradeBlocks();
        // A reply with no blocks only raises an alert for tag 4, asking the user to check today's
        // orders; the other tags end silently.
        if (blocks == null)
        {
            switch (response.getRequestId())
            {
                case 4:
                {
                    showAlert("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
                }
            }
            return;
        }

        TradeReader.decode(blocks[0].getData());
        TradeResponse resp = TradeResponse.parse(blocks[0].getData());
        String funcId = resp.getFunctionId();

        if (funcId != null)
        {
            TradeBlock[] blocksOut;

            String requestId;
            // Response function ids are the request ids plus one
            if (funcId.equals(incrementNumber("11102")))
            {
                // A failed quote only blanks the name; its rows are still read below.
                if (!resp.isSuccess()) {
                    stockNameText.setText("");
                }

                int count = resp.getRowCount();
                // No rows leaves the previous resultList, the quote fields and queryDone as they
                // were.
                if (count == 0)
                {
                    return;
                }
                if (resultList == null)
                {
                    resultList = new ArrayList();
                }
                // The list is reused and emptied, so rows from the previous code never mix with
                // the new ones.
                if ((resultList != null) && (resultList.size() > 0))
                {
                    resultList.clear();
                }

                for (int i = 0; i < count; i++)
                {
                    HashMap rec = new HashMap();
                    for (int j = 0; j < queryFields.length; j++)
                    {
                        String field = queryFields[j];
                        String val = resp.getString(i, field);
                        rec.put(field, val);
                    }
                    // Each row is tagged with the stockCode field, not a value from the reply.
                    rec.put("1036", stockCode);
                    resultList.add(rec);
                }

                // While suppressed, no picker is shown, and the row at the current selectedIndex
                // is filled silently. An index beyond the new list falls back to its first row.
                if (!suppressPicker)
                {
                    // Several matches open a list dialog over resultList; StockPickItemListener
                    // receives the adapter and dialog for the user's pick.
                    if (count > 1)
                    {
                        Dialog dlg = new Dialog(this);
                        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dlg.setContentView(R.layout.stockcode_list_layout);
                        ListView lv = (ListView)dlg.findViewById(R.id.entrust_stocklist);
                        ResultListAdapter adapter = new ResultListAdapter(resultList, this);
                        lv.setAdapter(adapter);
                        lv.setSelection(0);
                        lv.setOnItemClickListener(new StockPickItemListener(this, adapter, dlg));
                        dlg.show();
                    }
                    else
                    {
                        // A single match is applied at once as row 0.
                        selectedIndex = 0;
                        fillStockInfo();
                    }
                }
                else
                {
                    if (selectedIndex >= count)
                    {
                        selectedIndex = 0;
                    }
                    fillStockInfo();
                }
                queryDone = true;
            }
            else
            {
                // Quantity replies (11111, 12131, 12125); a failed one returns silently and leaves
                // the old figures on screen.
                if ((funcId.equals(incrementNumber("11110"))) || (funcId.equals(incrementNumber("12130"))) || (funcId.equals(incrementNumber("12124"))))
                {
                    String canNum;
                    if (!resp.isSuccess()) {
                        return;
                    }
                    // A successful reply with no rows sets the available figure to "0", whatever
                    // the mark.
                    if (resp.getRowCount() == 0) {
                        canNumValueText.setText("0");
                    } else {
                        switch(marginMark) {
                        case 101:
                        case 102:
                            // Marks 101 and 102 read field 1061 and show "0" when it is missing.
                            canNum = resp.getString(0, "1061");
                            if (canNum == null) {
                                canNum = "0";
                            }
                            canNumValueText.setText(canNum);
                            break;
                        case 301:
                        case 304:
                            // Marks 301 and 304 read field 1462 and show its value directly.
                            canNum = resp.getString(0, "1462");
                            canNumValueText.setText(canNum);
                            break;
                        case 302:
                        case 305:
                        case 306:
                            canNum = resp.getString(0, "1462");
                            canNumValueText.setText(canNum);
                            String key = null;
                            String owed = resp.getString(0, "1463");
                            if (owed == null) {
                                key = "1568";
                                owed = resp.getString(0, key);
                            }
                            // With a contract chosen, the amount comes from the contract
                            // (repayNeed) rather than from the response. Otherwise field 1463 is
                            // used, falling back to 1568 when 1463 is absent.
                            String val = isRepaySelected() ? repayNeed : owed;
                            repayValueText.setText(val);
                            break;
                        case 303:
                            // Mark 303 reads field 1462 and sets no repay amount.
                            String repayableNum = resp.getString(0, "1462");
                            canNumValueText.setText(repayableNum);
                        }
                    }
                }
                else if ((funcId.equals(incrementNumber("12134"))) || (funcId.equals(incrementNumber("12026"))) || (funcId.equals(incrementNumber("12150"))))
                {
                    // Order replies (12135, 12027, 12151) clear the form again and show either the
                    // contract number from field 1042 or the server message.
                    clearInputs();
                    if (resp.isSuccess())
                    {
                        showAlert("　　委托请求提交成功。合同号为：" + resp.getString(0, "1042"));
                    }
                    else
                    {
                        showAlert(resp.getMessage());
                    }
                }
                else
                {
                    // Any other function id is only acted on for tag 5, whose field 1078 is shown
                    // with "元" and parsed into availableMoney.
                    if (response.getRequestId() == 5) {
                        if (blocks == null) {
                            showAlert("　　连接失败，请重试!");
                            return;
                        }
                        TradeResponse moneyResp = TradeResponse.parse(blocks[0].getData());
                        if (!moneyResp.isSuccess()) {
                            showAlert(moneyResp.getMessage());
                            return;
                        } else {
                            canMoneyValueText.setText(new StringBuilder(String.valueOf(moneyResp
                                    .getString(0, "1078"))).append("元").toString());
                            String moneyStr = moneyResp.getString(0, "1078").trim();
                            availableMoney = BitmapUtil.parseDouble(moneyStr);
                            balanceLoaded = true;
                        }
                    }
                }
            }

            // This runs after every dispatched reply except those that returned early above.
            blocksOut = response.getTradeBlocks();
            if (blocksOut != null)
            {
                requestId = String.valueOf(response.getRequestId());
                if (requestId.equals("4"))
                {
                    // After an order reply, mark 302 without a contract queries quantities again,
                    // so the available and owed figures follow the new order.
                    if ((marginMark == 302) && (isRepayNone())) {
                        sendOrder();
                    }
                    // A failed order reply is parsed again here and its message shown.
                    TradeResponse submitResp = TradeResponse.parse(blocksOut[0].getData());
                    if (!submitResp.isSuccess())
                    {
                        showAlert(submitResp.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Acts on three triggers in turn. refreshPending sends one quantity query. The thread's
     * refreshDue sends one and resets the thread's count and waiting flag. inputDue switches on
     * silent quote filling once the code has six characters.
     */
    @Override
    public final void updateData() {
        if ((refreshThread != null) && (refreshPending)) {
            sendOrder();
            refreshPending = false;
        }
        if ((refreshThread != null) && (refreshThread.refreshDue)) {
            sendOrder();
            refreshThread.refreshCount = 0;
            refreshThread.waiting = false;
            refreshThread.refreshDue = false;
        }
        if ((refreshThread != null) && (refreshThread.inputDue)) {
            String cur = stockCodeEdit.getText().toString();
            // With fewer than six characters, inputDue and inputCount are left set, so the check
            // repeats on the next call.
            if (cur.length() == 6) {
                suppressPicker = true;
                refreshThread.inputCount = 0;
                refreshThread.inputDue = false;
            }
        }
    }

    @Override
    public final void releaseResources() {
        // Marks the screen as gone.
        destroyed = true;
        // With the thread dropped, updateData has nothing left to act on.
        refreshThread = null;
        System.gc();
    }

    @Override
    public final void onRequestTimeout() {
        // Only quote, quantity and order ids give a message: the first two report a broken
        // connection, and an order asks the user to check today's orders. The id is reset in all
        // cases, so a second timeout is silent.
        switch (pendingRequest) {
            case 11102:
            case 11110:
                showMessage("网络中断，请设置网络连接");
                break;
            case 11116:
                showMessage("请求超时，请查询当日委托，确认是否成功提交 ");
                break;
        }
        pendingRequest = -1;
    }

    /**
     * Types 0, 1 and 3 have their own text. Any other value shows the "submitting" message.
     */
    public final void showHint(int type) {
        Toast toast;
        if (type == 0)
        {
            toast = Toast.makeText(this, "　　股票代码、价格、数量都必须填写。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else if (type == 1)
        {
            toast = Toast.makeText(this, "　　股票代码须为完整 6 位。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else if (type == 3)
        {
            toast = Toast.makeText(this, "　　正在获取数据中，请稍候……", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else
        {
            toast = Toast.makeText(this, "　　委托请求提交中，请稍候……", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // After switching screens, the search key still falls through to the handling below.
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            startScreen(SearchStockScreen.class);
        }

        boolean handled;
        // While an order is awaiting its reply, back shows a reminder and skips the base class's
        // key handling; every other key, back included at other times, goes to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.pendingRequest == 11116)) {
            showAlert("委托请求已发送，请查询当日委托，确认是否成功提交");
            handled = false;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Counts default price fills in fillStockInfo; only 0 allows another fill, and
     * resetPriceFillCount puts it back to 0.
     */
    int priceFillCount = 0;
}
