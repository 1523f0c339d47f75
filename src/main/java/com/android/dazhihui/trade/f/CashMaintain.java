/*
 * Shows a paged table of agreement rows and lets the user change one row's status. initScreen
 * builds the table, a product spinner, a two-entry status spinner, a name box and a submit button,
 * then asks for the first page with requestList under request id 2. handleResponse fills the
 * table, productList, productNames and response from that reply. onRowSelected and the product
 * spinner both go through selectProduct to pick a row, and sendModifyRequest, under request id 3,
 * sends the chosen status for that row. Paging moves pageOffset, while lastPageOffset keeps the
 * offset of the last filled reply so table positions can be mapped back into it.
 */
package com.android.dazhihui.trade.f;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.dazhihui.Constants;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.TradeBlock;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.trade.data.TradeResponse;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.shanghaizq.dzh.R;

import java.util.ArrayList;

public class CashMaintain extends WindowsManager
{

  private CustomTitle title;
  private String titleText;
  private String[] headers;
  private String[] fieldKeys;
  Spinner productSpinner;
  Spinner statusSpinner;
  private ArrayList statusList;
  private ArrayAdapter statusAdapter;
  private ArrayList productList;
  private ArrayAdapter productAdapter;
  EditText productNameEdit;
  private Button submitButton;
  private TableLayoutTrade table;
  private boolean loaded;
  protected TradeResponse response;
  /**
   * Starts at Constants.tradePageSize; onPageKey sets it to 10 before every later page request.
   */
  private int pageSize = Constants.tradePageSize;
  /**
   * Offset of the first row asked for by the latest list request; it is sent under key 1206 and
   * later passed to table.setStartIndex.
   */
  private int pageOffset = 0;
  /**
   * Offset of the page whose reply last filled response and productNames; updated only at the end
   * of a non-empty list reply.
   */
  private int lastPageOffset = 0;
  protected int rowCount = 0;
  protected int totalCount = 0;
  public String cellValues[][] = null;
  public int cellColors[][] = null;
  private String productNames[];

  // 协议状态
  final String statusLabels[] =
  { "正常", "暂停" };

  /**
   * Index into the latest reply's rows, not into the whole table; set only by selectProduct and
   * read by sendModifyRequest.
   */
  private int selectedRow = 0;

  /**
   * Set by onRequestTimeout and consumed by updateScreen, which shows one timeout toast per
   * setting.
   */
  private boolean timeoutPending = false;
  private boolean requestPending = false;

  /**
   * headers and fieldKeys come from TradeLogin, and the first list request is sent only when
   * headers is non-null, because the table setup and handleResponse both index by headers.length.
   */
  @Override
  public final void initScreen()
  {
    screenId = 3156;
    headers = TradeLogin.cashFieldNames;
    fieldKeys = TradeLogin.cashFieldKeys;
    titleText = "协议状态设置";
    setContentView(R.layout.trade_cash_maintain);
    this.title = ((CustomTitle) findViewById(R.id.mainmenu_upbar));
    this.title.setTitle(titleText);
    table = ((TableLayoutTrade) findViewById(R.id.entrustable_tableLayout_h));

    table.initLayout();

    if (headers != null)
    {
      table.setHeaders(headers);
      table.setLockedColumn(headers[0]);
    }
    table.measureHeaders();
    table.clearRows();

    productSpinner = (Spinner) findViewById(R.id.cash_cpdm_sp);
    productList = new ArrayList();
    productAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, productList);
    productAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    productSpinner.setAdapter(productAdapter);
    productSpinner.setPrompt("产品代码");
    productSpinner.setOnItemSelectedListener(new ProductSelectListener(this));

    statusSpinner = (Spinner) findViewById(R.id.cash_hyzt_sp);
    statusList = new ArrayList();
    // Labels are added in statusLabels order, so a spinner position equals the numeric status
    // under key 1026; handleResponse and selectProduct call setSelection with that number
    // directly.
    for (int i = 0; i < statusLabels.length; i++)
    {
      statusList.add(statusLabels[i]);
    }
    statusAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, statusList);
    statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    statusSpinner.setAdapter(statusAdapter);
    statusSpinner.setPrompt("合约状态");
    statusSpinner.setOnItemSelectedListener(new StatusSelectListener(this));

    productNameEdit = ((EditText) findViewById(R.id.cash_cpmc_et));

    submitButton = ((Button) findViewById(R.id.cash_sq_bt));
    submitButton.setOnClickListener(new StatusSubmitListener(this));

    // 发送请求
    if (headers != null)
    {
      requestList();
    }
  }

  // 查询从 pageOffset 起的 pageSize 条合约
  private void requestList()
  {
    // Asks for pageSize rows starting at pageOffset; the id 2 given to sendRequest is the request
    // id that routes the reply to the list branch of handleResponse.
    TradeResponse builder = TradeHelper.createRequest("12300").put("1206", pageOffset).put("1277", pageSize);
    TradeBlock[] requests = new TradeBlock[]
    {
        new TradeBlock(builder.getBytes()) };
    NetRequest request = new NetRequest(requests, 21000, screenId);
    sendRequest(request, 2);
  }

  // 发送协议状态设置请求
  public final void sendModifyRequest()
  {
    String contract = null;
    String callArg = null;
    String fundCode = null;
    // response is assigned only after productNames is filled, so a non-null response means
    // productNames is non-null. Checking response first keeps the length check from failing on
    // null.
    if (response != null && selectedRow < productNames.length)
    {
      contract = response.getString(selectedRow, "1042");
      callArg = response.getString(selectedRow, "1800");
      fundCode = response.getString(selectedRow, "1090");
    }
    // A missing field, or no usable row at all, is sent as an empty string rather than null.
    if (contract == null)
      contract = "";
    if (callArg == null)
      callArg = "";
    if (fundCode == null)
    {
      fundCode = "";
    }

    // The status sent is the spinner's item id, which for an ArrayAdapter is its position, so
    // choosing the second label sends 1 under key 1026.
    TradeResponse builder = TradeHelper.createRequest("12304")
        .put("1042", contract)
        .put("1026", (int) statusSpinner.getSelectedItemId())
        .put("1800", callArg)
        .put("1090", fundCode);

    // 发送请求
    TradeBlock[] requests = new TradeBlock[]
    {
      new TradeBlock(builder.getBytes())
    };
    NetRequest request = new NetRequest(requests, 21000, screenId);
    // Request id 3 routes the reply to the modify branch of handleResponse.
    sendRequest(request, 3);
  }

  /**
   * The one handled menu item acts exactly like selecting the current table row.
   */
  @Override
  public final void handleMenuItem(int id)
  {
    switch (id)
    {
    case R.id.bargaintableh_menuitem1:
      onRowSelected();
      break;
    }
  }

  @Override
  public final void onPageKey(int keyCode)
  {
    // 如果是上一页
    if (keyCode == 2)
    {
      // At offset 0 there is no earlier page, so nothing is sent.
      if (pageOffset != 0)
      {
        showTip(waitingMessage);
        pageSize = 10;
        // Steps back 10 rows from the table's first index, clamped at zero: first index 25 gives
        // offset 15, first index 5 gives 0.
        pageOffset = (table.getFirstIndex() - pageSize > 0) ? (table.getFirstIndex() - pageSize) : 0;
        requestList();
      }
    }
    // 如果是下一页
    else if (keyCode == 3)
    {
      if (table.getRows() != null)
      {
        // 如果向下查询数据仍然有效
        if (table.hasMoreRows())
        {
          showTip(waitingMessage);
          // The next page starts right after the last row the table holds; with last index 19 the
          // request asks from offset 20.
          pageOffset = table.getLastIndex() + 1;
          pageSize = 10;
          requestList();
        }
      }
    }
    // This is set on every call, even when the offset did not move. Only a successful reply clears
    // it; otherwise onRequestTimeout turns it into a timeout toast.
    requestPending = true;
  }

  @Override
  public final void onRowSelected()
  {
    if (rowCount != 0)
    {
      // The table may hold earlier pages too. Only rows of the last reply, which starts at
      // lastPageOffset, are in response and productNames.
      int index = table.getFirstIndex() + table.getSelectedRow() - lastPageOffset;
      table.getRowCount();

      if (response != null && index >= 0 && index < productNames.length)
      {
        // The spinner moves only for an index inside the reply; selectProduct repeats the same
        // range check, so an out-of-range index changes nothing.
        productSpinner.setSelection(index);
      }
      selectProduct(index);
    }
  }

  // 名称框、所选行与协议状态随第 index 个产品而定：点选表格行与产品代码下拉框都经过这里
  final void selectProduct(int index)
  {
    if (response != null && index >= 0 && index < productNames.length)
    {
      productNameEdit.setText(productNames[index]);
      selectedRow = index;
      int status = response.getInt(index, "1026");
      // A status at or beyond the number of labels leaves the status spinner where it was.
      if (status < statusLabels.length)
      {
        statusSpinner.setSelection(status);
      }
    }
  }

  /**
   * Routes each reply: id -1369 is ignored, a reply without blocks shows a connection-failure
   * toast, an unsuccessful reply shows its message, and successful replies split into the list
   * branch (id 2) and the modify branch (id 3).
   */
  @Override
  public final void handleResponse(NetResponse reply)
  {
    TradeBlock[] responseBuffers = null;
    TradeResponse result;

    // Runs before any check, so loading stops even for ignored or failed replies.
    TableLayoutTrade.stopLoading();

    responseBuffers = reply.getTradeBlocks();

    if (reply.getRequestId() == -1369)
      return;

    if (responseBuffers == null)
    {
      Toast toast = Toast.makeText(this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
      return;
    }
    result = TradeResponse.parse(responseBuffers[0].getData());
    if (!result.isSuccess())
    {
      showAlert(result.getMessage());
    }
    else
    {

      if (reply.getRequestId() == 2)
      {
        loaded = true;
        rowCount = result.getRowCount();

        // With no rows, the method returns before the product list, productNames and response
        // change, so earlier values stay in place.
        if (rowCount == 0)
        {
          table.setEmptyText("-无记录-");
          table.postInvalidate();
          return;
        }

        // 设置协议状态的值
        int status = result.getInt(0, "1026");
        if (status < statusLabels.length)
        {
          statusSpinner.setSelection(status);
        }

        cellValues = new String[rowCount][headers.length];
        cellColors = new int[rowCount][headers.length];

        if (rowCount > 0)
        {
          // Like productNames and response, the product list holds this reply's products only.
          productList.clear();
          for (int i = 0; i < rowCount; i++)
          {
            productList.add(result.getString(i, "1090"));
          }
          productNames = null;
          // productNames is indexed the same way as productList, so spinner position i matches
          // productNames[i].
          productNames = new String[rowCount];
          for (int i = 0; i < productNames.length; i++)
          {
            productNames[i] = result.getString(i, "1091");
          }
          productNameEdit.setText(productNames[0]);

          productAdapter.notifyDataSetChanged();
          // The chosen product follows the name box back to the first one.
          productSpinner.setSelection(0);

          // Key 1289 gives the total row count across all pages, which the table uses for paging.
          totalCount = result.getInt("1289");
          cellValues = new String[rowCount][headers.length];

          for (int i = 0; i < rowCount; i++)
          {
            for (int j = 0; j < headers.length; j++)
            {
              try
              {
                // Any exception while reading a cell, including trim on a missing value, leaves
                // "-" in that cell.
                cellValues[i][j] = result.getString(i, fieldKeys[j]).trim();
              }
              catch (Exception e)
              {
                cellValues[i][j] = "-";
              }
            }
          }

          // This must come after productNames is filled, because sendModifyRequest and
          // onRowSelected read both.
          response = result;

          for (int i = 0; i < rowCount; i++)
          {
            // Colors depend only on the column index, so every row gets the same color pattern.
            cellColors[i][0] = TradeHelper.getColor(0);
            for (int j = 1; j < headers.length; j++)
            {
              cellColors[i][j] = TradeHelper.getColor(j);
            }
          }

          table.setTotalCount(totalCount);
          // The start index is pageOffset, so table row positions count from the first row
          // overall, not from this page.
          table.setStartIndex(pageOffset);
          table.setFieldKeys(fieldKeys);
          table.setData(cellValues, cellColors);
          table.refreshRows();
          // Compares the new offset with the previous reply's: moving forward turns the table's
          // page only once it holds at least 50 rows, while moving backward always does.
          if (pageOffset != lastPageOffset)
          {
            // 翻到下一页
            if (pageOffset > lastPageOffset)
            {
              if (table.getRowCount() >= 50)
              {
                table.onNextPage();
              }
            }
            else
            // 翻到上一页
            {
              table.onPreviousPage();
            }
          }
          // Remembered both for the next offset comparison and for onRowSelected's mapping from
          // table rows to reply rows.
          lastPageOffset = pageOffset;
        }
      }
      else if (reply.getRequestId() == 3)
      {
        if (result.isSuccess())
        {
          // The message under key 1208 of the first row is shown as is; when it is missing, the
          // alert is empty.
          String message = result.getString(0, "1208");
          if (message == null)
            message = "";
          showAlert(message);
        }
      }
      // Only successful replies reach this line, so an error reply leaves requestPending set and it
      // later shows as a timeout.
      requestPending = false;
    }
  }

  /**
   * The search key opens SearchStockScreen, and the key is still passed to the superclass
   * afterwards.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_SEARCH)
    {
      startScreen(SearchStockScreen.class);
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public final void updateScreen()
  {
    // The flag is one-shot: it is set by onRequestTimeout and cleared after one toast.
    if (timeoutPending)
    {
      Toast t = Toast.makeText(this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
      t.setGravity(Gravity.CENTER, 0, 0);
      t.show();
      timeoutPending = false;
    }
    if (table != null)
    {
      table.postInvalidate();
    }
  }

  @Override
  public final void updateData()
  {
  }

  /**
   * Only a request still marked pending becomes a timeout toast on the next updateScreen; loaded
   * is set either way, so a timeout also counts as loaded.
   */
  @Override
  public final void onRequestTimeout()
  {

    // 判断超时
    if (requestPending)
    {
      timeoutPending = true;
      requestPending = false;
    }
    if (!loaded)
    {
      loaded = true;
    }
  }

  @Override
  public final boolean isScrollable()
  {
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    return false;
  }

  @Override
  public final void handleTouch(MotionEvent event)
  {
  }

  @Override
  public final void createMenu(Menu menu)
  {
  }

}
