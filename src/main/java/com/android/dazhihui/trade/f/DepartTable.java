/*
 * Lists the branch offices of one region, named by the "region" intent extra, in a single
 * ListView. initScreen sends one request, function 12056 under request id 1, with the first broker
 * code and the region, and marks it pending. handleResponse turns a successful reply into numbered
 * name strings for the list and keeps each row's code and name in departRows. An empty reply shows
 * a single no-record entry. A request still pending at timeout becomes a toast on the next
 * updateScreen, and the back key clears TradeLogin.selectingDepart.
 */
package com.android.dazhihui.trade.f;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.trade.TradeConfig;
import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.TradeBlock;
import com.android.dazhihui.trade.data.TradeHelper;
import com.android.dazhihui.trade.data.TradeResponse;
import com.android.dazhihui.widget.CustomTitle;
import com.shanghaizq.dzh.R;

/**
 * 营业部表类
 * 
 */
public class DepartTable extends WindowsManager
{

    private CustomTitle title;
    /**
     * Only one column, the name under key 1006, so every loop over headers.length below handles a
     * single column.
     */
    String[] headers =
    { "名称" };
    String[] fieldKeys =
    { "1006" };
    /**
     * Row i holds the code from key 1005 and the name from key 1006 of the latest non-empty reply,
     * in list order; it is null until such a reply arrives.
     */
    String[][] departRows;
    protected TradeResponse response;
    private boolean timeoutPending = false;
    /**
     * Added to each row's 1-based display number; with rowBase 0, row 2 is shown as "3、name".
     */
    protected int rowBase = 0;
    protected int totalRows = 0;

    private String region;

    private ListView departList;
    private ArrayAdapter departAdapter;
    private String departItems[];

    private boolean needRefresh = false;
    private boolean requestPending = false;

    @Override
    public final void initScreen()
    {
        // The intent must carry extras with a "region" entry; getExtras returns null when there
        // are none, and the next line would then throw.
        Bundle extras = getIntent().getExtras();
        region = extras.getString("region");

        screenId = 3004;

        setContentView(R.layout.trade_departtable);
        departList = (ListView) findViewById(R.id.DepartTable_ListView);
        title = ((CustomTitle) findViewById(R.id.mainmenu_upbar));
        title.setTitle("营业部列表");

        // A single empty entry keeps the list in place until the reply replaces its adapter.
        departItems = new String[1];
        departItems[0] = "";
        departAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, departItems);
        departList.setAdapter(departAdapter);

        departList.setOnItemClickListener(new DepartClickListener(this));

        // The offset and count fields are sent as empty strings, unlike CashMaintain's paged
        // requests, which fill them with numbers.
        TradeResponse request = TradeHelper.createRequest("12056")
                .put("1203", TradeConfig.brokerCodes[0])
                .put("1295", region)
                .put("1206", "")
                .put("1277", "")
                .put("1205", "13");

        if (request != null)
        {
            TradeBlock[] requests = new TradeBlock[1];
            requests[0] = new TradeBlock(request.getBytes());
            NetRequest packet = new NetRequest(requests, 21000, screenId);
            sendRequest(packet, 1);
            // Here requestPending means a request is outstanding. If handleResponse does not reach its end
            // first, onRequestTimeout turns it into a timeout toast.
            requestPending = true;
        }

    }

    @Override
    public final void handleResponse(NetResponse reply)
    {
        TradeResponse data = null;
        TradeBlock[] buffers = reply.getTradeBlocks();
        if (reply.getRequestId() == -1369)
        {
            return;
        }
        if (buffers == null)
        {
            Toast toast = Toast.makeText(this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if (reply.getRequestId() == 1)
        {
            if (buffers == null)
            {
                Toast t = Toast.makeText(this, "　　读取失败", Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                return;
            }
            data = TradeResponse.parse(buffers[0].getData());
            if (!data.isSuccess())
            {
                Toast t = Toast.makeText(this, String.valueOf(data.getMessage()) + "　　读取失败", Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                return;
            }
            else
            {
                // Both arrays are sized by rowCount, so zero rows leave items empty and lead to
                // the no-record entry below.
                int rowCount = data.getRowCount();
                int colors[][] = new int[rowCount][headers.length];
                String items[] = new String[rowCount];
                if (rowCount > 0)
                {
                    totalRows = data.getInt("1289");
                    String cellValues[][] = new String[rowCount][headers.length];

                    for (int i = 0; i < rowCount; i++)
                    {
                        for (int j = 0; j < headers.length; j++)
                        {
                            // Missing names are shown as "--".
                            cellValues[i][j] = data.getString(i, fieldKeys[j]);
                            if (cellValues[i][j] == null)
                            {
                                cellValues[i][j] = "--";
                            }
                        }
                    }

                    // 设置营业部的代码和名称
                    departRows = new String[rowCount][2];
                    for (int i = 0; i < rowCount; i++)
                    {
                        // 营业部代码
                        departRows[i][0] = (data.getString(i, "1005"));
                        // 营业部名称
                        departRows[i][1] = (data.getString(i, "1006"));
                    }

                    response = data;

                    System.out.println("count" + rowCount);
                    System.out.println("headers.length" + headers.length);
                    for (int i = 0; i < rowCount; i++)
                    {
                        colors[i][0] = TradeHelper.getColor(0);
                        for (int j = 1; j < headers.length; j++)
                        {
                            colors[i][j] = TradeHelper.getColor(j);
                        }
                        // 行序号
                        cellValues[i][0] = ((rowBase + i + 1) + "、" + cellValues[i][0]);
                        // Each list entry is the numbered name; with rowBase 0, the first row
                        // named X becomes "1、X".
                        items[i] = cellValues[i][0];
                    }
                }

                departItems = items;

                if (departItems.length != 0)
                {
                    departAdapter = new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1,
                            departItems);
                }
                else
                {
                    departItems = new String[1];
                    departItems[0] = "- 无记录 -";
                    departAdapter = new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1,
                            departItems);
                }
                // A new adapter is set for every reply because departItems now refers to a
                // different array.
                departList.setAdapter(departAdapter);
            }
        }
        // The early returns skip this line, so failed replies leave requestPending set and later also
        // raise the timeout toast.
        requestPending = false;
    }

    @Override
    public final void handleMenuItem(int id)
    {
    }

    @Override
    public final void createMenu(Menu menu)
    {
    }

    /**
     * Shows the timeout toast once per timeout, then clears the flag.
     */
    @Override
    public final void updateScreen()
    {
        if (timeoutPending)
        {
            showToastForCode(1);
            timeoutPending = false;
        }
    }

    @Override
    public final void updateData()
    {
    }

    /**
     * Turns a still-pending request into a timeout; later timeouts do nothing until another
     * request is marked pending.
     */
    @Override
    public final void onRequestTimeout()
    {
        if (requestPending)
        {
            timeoutPending = true;
            requestPending = false;
        }
    }

    /**
     * Code 0 shows a no-data toast and code 1 a timeout toast; any other code shows nothing.
     */
    public final void showToastForCode(int code)
    {
        if (code == 0)
        {
            Toast t = Toast.makeText(this, "未从服务器上取到数据请重试！", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
        if (code == 1)
        {
            Toast t = Toast.makeText(this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

    /**
     * Back clears TradeLogin.selectingDepart before the default back handling closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            TradeLogin.selectingDepart = false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
