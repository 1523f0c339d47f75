/*
 * Runs a screen that moves a holding in or out as collateral between a credit account and a normal
 * account, above a table of rows that the base fragment loads. Typing a six-character code sends a
 * stock-info request. Its reply selects matching credit and normal account entries and, after a
 * table-row click, also requests the transferable limit. Changing the normal-account spinner
 * requests that limit directly, and the submit button shows a confirm dialog before the transfer
 * request is sent. handleResponse tells replies apart by comparing them against the four request
 * fields.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BaseResponse;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ProtocolRequest;
import com.android.dazhihui.ui.delegate.model.DataPacket;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.shanghaizq.dzh.R;

import java.util.ArrayList;

public class MarginColEntrustCustom extends TradeTableBaseFragment {
    /**
     * Defaults to TYPE_IN and is replaced in initData by the "type" argument, which also defaults
     * to 0.
     */
    private int type = TYPE_IN;
    private LinearLayout normalAccountLayout, seatLayout;
    private DropDownEditTextView creditAccountSpinner, normalAccountSpinner,seatSpinner;
    private EditText codeEdit, countEdit;
    private TextView nameText, availableCountText;
    private Button submitButton;
    /**
     * stockMarketCode, latestPrice and maxTransferCount come from replies, and clearStockInfo
     * resets them whenever the code changes.
     */
    private String stockCode,normalAccount, stockMarketCode,latestPrice, maxTransferCount,normalMarketCode;
    public static int TYPE_IN = 0;// 担保品转入
    public static int TYPE_OUT = 1;// 担保品转出
    /**
     * Parallel lists with one entry per table row, in table order, so a row id indexes both.
     */
    private ArrayList<String> rowMarketCodes,rowAccounts;
    /**
     * Set by onRowClick and cleared once the stock-info reply is handled. While set, the spinner
     * listener skips its own limit query so that only one query is sent.
     */
    private boolean pendingRowSelect;
    /**
     * A new request object replaces each field on every send, so a reply to an older request
     * matches no branch in handleResponse and is ignored.
     */
    ProtocolRequest stockInfoRequest, maxCountRequest, transferRequest,marginListRequest;

    @Override
    public void initContentView() {
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.margin_col_entrust, null);
        addContentLayout(contentView);
        // initData and setListeners use the views found by initViews(contentView), so that call
        // must come first.
        initViews();
        initViews(contentView);
        initData();
        // Listeners are attached after initData fills the spinners, so the first fill runs with no
        // item-change listener in place.
        setListeners();
    }

    @Override
    public void setupTable(TableLayoutGroup tableGroup) {
        int contentHeight = tableGroup.getContentHeight();
        // Integer division runs before the multiply. For example, 503 / 5 = 100, times 4 gives a
        // row height of 400.
        tableGroup.setContentRowHeight(contentHeight / 5 * 4);

    }

    @Override
    public void initFlags() {
        hasCustomView = true;
    }

    @Override
    public void onShow() {
        super.onShow();
        // rootView is null before the view exists. The row lists are cleared with the table so
        // their positions start again at 0.
        if (rootView != null) {
            rowMarketCodes.clear();
            rowAccounts.clear();
            clearTableData();
            requestTableData(true);
        }
    }

    private void initViews(View contentView) {
        if (contentView != null) {
            normalAccountLayout = (LinearLayout) contentView.findViewById(R.id.ll_ptaccount);
            seatLayout = (LinearLayout) contentView.findViewById(R.id.ll_xiwei);
            normalAccountSpinner = (DropDownEditTextView) contentView.findViewById(R.id.sp_ptgd);
            creditAccountSpinner = (DropDownEditTextView) contentView.findViewById(R.id.sp_xygd);
            seatSpinner = (DropDownEditTextView) contentView.findViewById(R.id.sp_xwh);
            codeEdit = (EditText) contentView.findViewById(R.id.et_code);
            nameText = (TextView) contentView.findViewById(R.id.tv_name);
            countEdit = (EditText) contentView.findViewById(R.id.et_count);
            availableCountText = (TextView) contentView.findViewById(R.id.tv_ava_count);
            submitButton = (Button) contentView.findViewById(R.id.btn);
        }
    }

    private void initData() {

        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type", 0);
        }
        creditAccountSpinner.setEditable(false);
        ArrayList<String> dataList = new ArrayList<String>();
        if (RequestBuilder.accounts != null) {
            for (int i = 0; i < RequestBuilder.accounts.length; i++) {
                // Entry i shows the market name and account of accounts row i. queryMaxCount and
                // submitTransfer use the spinner position as that row index.
                dataList.add(RequestBuilder.getMarketName(RequestBuilder.accounts[i][0]) + " " + RequestBuilder.accounts[i][1]);
            }
        }
        creditAccountSpinner.setData(dataList, 0, true);
        seatLayout.setVisibility(View.GONE);
        if (MarginData.items != null) {
            ArrayList<String> nDataList = new ArrayList<String>();
            int rowCount = MarginData.items.size();
            for (int i = 0; i < rowCount; i++) {
                MarginData.MarginItem item = MarginData.items.get(i);
                String account = item.account != null ? item.account : "";
                String market = item.marketCode != null ? item.marketCode : "";
                if(!market.equals("17")) {
                    nDataList.add(RequestBuilder.getMarketName(market) + " " + account);
                }
            }
            normalAccountSpinner.setData(nDataList, 0, true);
        }
        normalAccountLayout.setVisibility(View.VISIBLE);
        // The normal-account row is shown only in credit mode.
        if (!MarginData.isCreditMode()) {
            normalAccountLayout.setVisibility(View.GONE);
        }
        availableCountText.setText("可划转-股");
        // The row lists are created here, so onShow and onTableDataReceived need initData to have
        // run.
        rowMarketCodes = new ArrayList<String>();
        rowAccounts = new ArrayList<String>();

    }


    private void setListeners() {

        codeEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an exact length of 6 starts a lookup. Any other length clears the stock
                // info, so removing one digit from 600519 clears the name and count.
                if (s.length() == 6) {
                    if (stockCode != null) {
                        // A different six-character code, such as a pasted one, clears the old
                        // name, count and limit before the new lookup. clearStockInfo nulls
                        // stockCode, and the next line sets it again.
                        if (!stockCode.equals(s.toString())) {
                            clearStockInfo();
                        }
                    }
                    stockCode = s.toString();
                    // normalAccount receives the account and normalMarketCode the market code of the
                    // selected normal-account item, once the account list has loaded.
                    // queryMaxCount sends these two for a transfer in.
                    if (MarginData.items != null) {
                        normalAccount = MarginData.items.get(normalAccountSpinner.getSelectedItemPosition()).account;
                        normalMarketCode = MarginData.items.get(normalAccountSpinner.getSelectedItemPosition()).marketCode;
                    }
                    queryStockInfo();
                } else {
                    clearStockInfo();
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a missing code or an empty count, then a decimal point in
                // the count. Only after both does the count reach parseInt.
                if (stockCode == null || "".equals(countEdit.getText().toString())) {
                    showInputWarning(0);
                } else if(countEdit.getText().toString().contains(".")){
                    showInputWarning(1);
                }else {
                    String tipText = "";
                    // The limit only adds a warning line. With a count of 500 and a limit of 300,
                    // the dialog gains the tip but can still be confirmed.
                    if (maxTransferCount != null && !maxTransferCount.equals("")) {
                        if (Integer.parseInt(countEdit.getText().toString()) > Integer.parseInt(maxTransferCount)) {
                            tipText = "划转数量大于最大可划转数量，划转可能不成功。\n";
                        }
                    }
                    String title = "";
                    String text = "";
                    title = type == TYPE_IN ? "担保品转入" : "担保品转出";
                    if (MarginData.isCreditMode()) {
                        text = "信用账号: " + creditAccountSpinner.getCurrentItem() + "\n普通账号: " + normalAccountSpinner.getCurrentItem() + "\n证券代码: " + stockCode + "\n委托数量: " + countEdit.getText().toString() + "\n" + tipText + "\n是否交易？";
                    } else {
                        text = "信用账号: " + creditAccountSpinner.getCurrentItem() + "\n";
                        text += "普通账号: " + normalAccountSpinner.getCurrentItem() + "\n";
                        text += "证券代码: " + stockCode + "\n";
                        text += "委托数量: " + countEdit.getText().toString() + "\n" + tipText + "\n";
                        text += "是否交易？";
                    }
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitle(title);
                    dialog.setContent(text);
                    dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onClick() {
                            // submitTransfer reads stockCode and the count before this line clears
                            // the code. Clearing it fires the watcher, which calls clearStockInfo
                            // and empties the count.
                            submitTransfer();
                            codeEdit.setText("");

                        }
                    });
                    dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onClick() {
                        }
                    });
                    dialog.show(getActivity());
                }
            }
        });

        normalAccountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String text, int index) {
                // index is used directly as a MarginData.items position, just as the text watcher
                // and submitTransfer use the spinner position.
                if (!pendingRowSelect) {
                    normalAccount = MarginData.items.get(index).account;
                    normalMarketCode = MarginData.items.get(index).marketCode;
                    queryMaxCount();
                }
            }
        });
    }

    @Override
    public void showInputWarning(int tipType) {
        String toast = "";
        // Type 0 is for missing input and type 1 for a count with a decimal point. Any other value
        // shows an empty toast.
        switch (tipType) {
            case 0:
                toast = "  证券代码、划转数量都必须填写。";
                break;
            case 1:
                toast = " 划转数量必须为100的整数倍。 ";
                break;
            default:
                toast = "";
                break;

        }
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    private void clearStockInfo() {
        nameText.setText("");
        countEdit.setText("");
        availableCountText.setText("可划转-股");
        stockMarketCode = "3";
        stockCode = null;
        maxTransferCount = null;
        latestPrice = null;
    }

    @Override
    public void onReset() {

        clearInput();

    }

    public void clearInput() {

        // Setting empty text goes through the text watcher, which clears the stock info as well.
        if (rootView != null) {
            codeEdit.setText("");
        }
    }

    @Override
    public TradePacket addRequestParams(TradePacket outgoing) {
        // The table query carries an empty 1036 value. Key 1552 is "1" for TYPE_OUT, and any other
        // type sends "0".
        outgoing.put("1036", "");
        if (type == TYPE_OUT) {
            outgoing.put("1552", "1");
        } else {
            outgoing.put("1552", "0");
        }
        return outgoing;
    }

    private void queryStockInfo() {
        // If the user is not logged in or the code is shorter than 6, nothing is sent and no reply
        // follows.
        if (RequestBuilder.isLoggedIn() && stockCode != null && stockCode.length() >= 6) {
            TradePacket request = RequestBuilder.createPacket("11102");
            request.put("1003", "0");
            request.put("1036", stockCode);

            byte[] packagedData = request.getBytes();

            DataPacket[] packets = new DataPacket[1];
            packets[0] = new DataPacket(packagedData);
            stockInfoRequest = new ProtocolRequest(packets);
            registRequestListener(stockInfoRequest);

            sendRequest(stockInfoRequest, true);
        }
    }

    private void queryMaxCount() {
        if (RequestBuilder.isLoggedIn() && stockCode != null && stockCode.length() >= 6) {
            // With no credit accounts, nothing is sent and the shown limit stays unchanged.
            if (RequestBuilder.accounts == null || RequestBuilder.accounts.length == 0) {

            } else {
                TradePacket requestData;
                requestData = RequestBuilder.createPacket("12124");
                // The credit-account pair is taken from the row of accounts selected in the credit
                // spinner.
                requestData.put("1021",
                        RequestBuilder.accounts[creditAccountSpinner.getSelectedItemPosition()][0]);
                requestData.put("1019",
                        RequestBuilder.accounts[creditAccountSpinner.getSelectedItemPosition()][1]);
                requestData.put("1036", stockCode);
                requestData.put("1041", latestPrice == null ? "" : latestPrice);
                // For TYPE_IN the same two keys are put again with the normal account's market
                // code and account, which are set by the watcher, the spinner listener or a row
                // click.
                if (type == TYPE_IN) {
                    requestData.put("1021", normalMarketCode);
                    requestData.put("1019", normalAccount);
                }

                // Key 1026 is "7" for a transfer in and "8" for a transfer out.
                if (type == TYPE_IN) {
                    requestData.put("1026", "7");
                } else if (type == TYPE_OUT) {
                    requestData.put("1026", "8");
                }

                byte[] sendData = requestData.getBytes();

                DataPacket[] packets = new DataPacket[1];
                packets[0] = new DataPacket(sendData);
                maxCountRequest = new ProtocolRequest(packets);
                registRequestListener(maxCountRequest);

                sendRequest(maxCountRequest, true);
            }
        }
    }

    private void submitTransfer() {
        if (RequestBuilder.isLoggedIn() && stockCode != null && stockCode.length() >= 6) {
            if (RequestBuilder.accounts == null || RequestBuilder.accounts.length == 0) {

            } else {
                String t = "";
                // Key 1026 here is "1" for a transfer in and "2" for a transfer out, unlike the
                // codes used in queryMaxCount.
                if (type == TYPE_IN) {
                    t = "1";
                } else if (type == TYPE_OUT) {
                    t = "2";
                }
                // This local hides the field. The normal account is read from the current spinner
                // position, not from the value a row click stored.
                String normalAccount = "";
                if (MarginData.items != null) {
                    normalAccount = MarginData.items.get(normalAccountSpinner.getSelectedItemPosition()).account;
                }
                TradePacket requestData;
                requestData = RequestBuilder.createPacket("12150");
                requestData.put("1026", t);
                requestData.put("1019", RequestBuilder.accounts[creditAccountSpinner.getSelectedItemPosition()][1]);
                requestData.put("1021", RequestBuilder.accounts[creditAccountSpinner.getSelectedItemPosition()][0]);
                requestData.put("1003", "");
                requestData.put("1036", stockCode);
                // The count is sent as the text typed. The submit handler has already rejected an
                // empty count or one with a decimal point.
                requestData.put("1040", countEdit.getText().toString());
                requestData.put("1661", normalAccount);
                requestData.put("1715", "");
                byte[] sendData = requestData.getBytes();

                DataPacket[] packets = new DataPacket[1];
                packets[0] = new DataPacket(sendData);
                transferRequest = new ProtocolRequest(packets);
                registRequestListener(transferRequest);

                sendRequest(transferRequest, true);

            }
        }
    }

    private void queryMarginList() {
        // The account-list request carries no fields beyond those set by createPacket.
        TradePacket requestData = RequestBuilder.createPacket("12594");

        byte[] sendData = requestData.getBytes();

        DataPacket[] packets = new DataPacket[1];
        packets[0] = new DataPacket(sendData);
        marginListRequest = new ProtocolRequest(packets);
        registRequestListener(marginListRequest);
        sendRequest(marginListRequest, true);
    }

    @Override
    public void handleResponse(BaseRequest request, BaseResponse response) {
        super.handleResponse(request, response);
        // Assumes every reply reaching this fragment is a NetResponse.
        DataPacket packet = ((NetResponse) response).getDataPacket();

        if (!DataPacket.checkValid(packet, getActivity())) {
            return;
        }

        // Each branch matches the reply to the current field by identity, so stale replies fall
        // through.
        if (request == stockInfoRequest) {

            TradePacket data = TradePacket.parse(packet.getData());
            if (!data.isSuccess()) {
                Toast toast = Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                pendingRowSelect = false;
                return;
            }

            int count = data.getRowCount();
            if (count > 0) {
                // Only the first reply row is used for market, name and price.
                stockMarketCode = data.getString(0, "1021");
                String name = data.getString(0, "1037");
                nameText.setText(name == null ? "" : name);
                latestPrice = RequestBuilder.normalizePrice(RequestBuilder.formatPrice(data.getString(0, "1181"), 2));
                if (RequestBuilder.accounts != null) {
                    // Scans the accounts from last to first, and each row whose market matches
                    // becomes the selection. The scan stops at the first matching row whose column
                    // 2 is "1". For example, if rows 2 and 0 match and only row 0 has "1", row 2
                    // is selected and then row 0. If no matching row has "1", the lowest matching
                    // index is kept.
                    for (int i = RequestBuilder.accounts.length - 1; i >= 0; i--) {
                        if (RequestBuilder.accounts[i][0].equals(stockMarketCode)) {
                            String type = RequestBuilder.accounts[i][2];
                            if (type != null && type.equals("1")) {
                                creditAccountSpinner.setData(creditAccountSpinner.getDataList(), i, true);
                                break;
                            } else {
                                creditAccountSpinner.setData(creditAccountSpinner.getDataList(), i, true);
                            }
                        }
                    }
                }
                if (MarginData.items != null) {
                    int rowCount = MarginData.items.size();
                    // After a row click for a transfer in, the normal-account selection set by
                    // onRowClick is kept. Otherwise the first item whose market code equals
                    // stockMarketCode is selected, since both branches break.
                    if(!(pendingRowSelect && type == TYPE_IN)){
                        for (int i = 0; i <= rowCount - 1; i++) {
                            MarginData.MarginItem item = MarginData.items.get(i);
                            if(item.marketCode.equals(stockMarketCode)) {
                                if(item.defaultFlag != null && item.defaultFlag.equals("1")) {
                                    normalAccountSpinner.setData(normalAccountSpinner.getDataList(),i,true);
                                    break;
                                } else {
                                    normalAccountSpinner.setData(normalAccountSpinner.getDataList(),i,true);
                                    break;
                                }
                            }
                        }
                    }

                }

                // Every stock-info reply clears pendingRowSelect, a failed or empty one too, so later
                // spinner changes query the limit again.
                if(pendingRowSelect) {
                    queryMaxCount();

                }
            }
            pendingRowSelect = false;
        } else if (request == maxCountRequest) {

            TradePacket data = TradePacket.parse(packet.getData());
            if (!data.isSuccess()) {
                Toast toast = Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            int count = data.getRowCount();
            if (count > 0) {
                // The first row's value becomes the limit that the submit handler compares against
                // the count.
                maxTransferCount = data.getString(0, "1462");
                availableCountText.setText("可划转" + (maxTransferCount == null ? "" : maxTransferCount) + "股");
            }
        } else if (request == transferRequest) {
            TradePacket data = TradePacket.parse(packet.getData());
            if (!data.isSuccess()) {
                // Transfer failures use showError, while query failures above use a centred toast.
                showError(data.getMessage());
                return;
            }

            int count = data.getRowCount();
            if (count > 0) {
                String entrustNo = data.getString(0, "1042");
                showMessage("划转成功，委托编号：" + entrustNo);
                // After a successful transfer the table is reloaded in the same way as in onShow,
                // so the row lists stay aligned.
                rowMarketCodes.clear();
                rowAccounts.clear();
                clearTableData();
                requestTableData(true);
            }
        } else if(request == marginListRequest){
            TradePacket data = TradePacket.parse(packet.getData());
            if(!data.isSuccess()){
                showError(data.getMessage());
                return;
            }
            int count = data.getRowCount();
            // An empty list is reported as an error and leaves MarginData.items as it was.
            if(count == 0){
                showError("网络连接超时请重试......");
            } else {
                ArrayList<MarginData.MarginItem> items = new ArrayList<MarginData.MarginItem>();
                for (int i = 0; i < count; i++) {
                    // Rows with market "17" are skipped, so a position in MarginData.items can
                    // differ from the reply row index.
                    if(data.getString(i,"1021").equals("17")){
                        continue;
                    }
                    MarginData.MarginItem item = new MarginData.MarginItem();
                    item.value1020 = data.getString(i,"1020");
                    item.value1016 = data.getString(i, "1016");
                    item.marketCode = data.getString(i, "1021");
                    item.account = data.getString(i, "1019");
                    item.seatNo = data.getString(i,"1059");
                    items.add(item);
                }
                // Replaces the shared static list. The spinners are rebuilt from the filtered
                // items, so spinner positions line up with item positions.
                MarginData.items = items;
                refreshMarginSpinners();
                refreshTable(true);
            }
        }

    }

    @Override
    public void onRowClick(TableLayoutGroup.RowItem row, int id, String[] ids, String[] titles) {
        pendingRowSelect = true;
        // The account is taken from column 10 of the clicked row's values.
        normalAccount = row.values[10];
        // rowMarketCodes is filled in table order by onTableDataReceived, so id indexes the same row.
        normalMarketCode = rowMarketCodes.get(id);
        // Spinner entries are built as market name, a space and the account, so an entry matches
        // when it contains both. The first match wins, and with no match the selection is left as
        // it was.
        String marketName = RequestBuilder.getMarketName(normalMarketCode);

        ArrayList<String> dataList = normalAccountSpinner.getDataList();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).contains(marketName) && dataList.get(i).contains(normalAccount)) {
                normalAccountSpinner.setData(dataList, i, true);
                break;
            }
        }
        // Setting the code fires the text watcher. Its stock-info reply then calls queryMaxCount
        // because pendingRowSelect is set.
        codeEdit.setText(row.code);
    }

    @Override
    public void onTableDataReceived(TradePacket data, String[] ids, int counts) {
        // Values are appended. Positions stay aligned with row ids because every full load resets
        // the lists first.
        for (int i = 0; i < counts; i++) {
            rowMarketCodes.add(data.getString(i, "1021"));
            rowAccounts.add(data.getString(i, "1019"));
        }
    }

    @Override
    public void refreshData() {
        // Reloads the account list into MarginData.items and the spinners, and refreshes the table
        // through the base fragment.
        queryMarginList();
        refreshTable(true);
    }

    private void refreshMarginSpinners() {
        if (MarginData.items != null) {
            ArrayList<String> nDataList = new ArrayList<String>();
            ArrayList<String> nSeatList = new ArrayList<String>();
            int rowCount = MarginData.items.size();
            for (int i = 0; i < rowCount; i++) {
                MarginData.MarginItem item = MarginData.items.get(i);
                String account = item.account != null ? item.account : "";
                String market = item.marketCode != null ? item.marketCode : "";
                nDataList.add(RequestBuilder.getMarketName(market) + " " + account);
                String seatNo = item.seatNo != null ? item.seatNo : "";
                // Each seat entry sits at the same position as its normal-account entry. Missing
                // values become empty strings.
                nSeatList.add(seatNo);
            }
            normalAccountSpinner.setData(nDataList, 0, true);
            seatSpinner.setData(nSeatList,0,true);
        }
    }


    @Override
    public void reloadTable() {
        // Before the view is ready there are no table or lists to reset.
        if (!viewReady) {
            return;
        }
        // New lists replace the old ones, so positions restart at 0 before the table is requested
        // again.
        rowMarketCodes = new ArrayList<String>();
        rowAccounts = new ArrayList<String>();
        clearTableData();
        requestTableData(false);
    }
}
