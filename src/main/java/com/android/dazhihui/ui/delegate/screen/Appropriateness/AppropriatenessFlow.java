/*
 * Runs a multi-step suitability confirmation against the trade server and ends by handing a token
 * to a listener, or by ending with a message. start() saves the request fields and sends a 22012
 * query. handleResponse() copies the reply into the fields below and uses its result code to pick
 * a dialog. Each dialog button then either ends the flow through showMessage(null) and reset(),
 * opens an evaluation or signing page, or calls proceed(). proceed() sends another query, sends a
 * 22010 resubmit, or calls proceedTrade(), which delivers the token. All of this state lives in
 * one of two lazily created instances and is shared by every caller of that instance until reset()
 * or detach() clears it.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.app.AppSession;
import com.android.dazhihui.network.NetworkEngine;
import com.android.dazhihui.network.request.BaseRequest;
import com.android.dazhihui.network.request.BaseResponse;
import com.android.dazhihui.network.request.NetResponse;
import com.android.dazhihui.network.request.ProtocolRequest;
import com.android.dazhihui.network.request.RequestListener;
import com.android.dazhihui.ui.delegate.base.TradeStrings;
import com.android.dazhihui.ui.delegate.domain.GGTOpenDialogTip;
import com.android.dazhihui.ui.delegate.model.DataPacket;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.TradeDataStore;
import com.android.dazhihui.ui.delegate.model.TradePacket;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.fund.FundUtils;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.SignProtocol;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.ui.widget.OptionListDialog;
import com.android.dazhihui.tradeprompt.AppConfig;
import com.android.dazhihui.tradeprompt.PreferenceUtils;
import com.android.dazhihui.tradeprompt.StringUtils;
import com.app.resources.R;

import java.util.ArrayList;

/**
 * 适当性确认流程（单例）
 *
 * 使用方式：调用 start() 开始流程，结果通过 AppropriatenessListener 回调；
 *           页面销毁时调用 detach() 清理。
 */
public class AppropriatenessFlow implements RequestListener {

    // ==================== 回调接口 ====================

    public interface AppropriatenessListener {
        /** 显示进度条 */
        void showProgress();

        /** 隐藏进度条 */
        void hideProgress();

        /** 获取到token */
        void onTokenReady(String token);

        /** 流程结束，附带提示信息（可为null） */
        void showMessage(String message);

        /** 请求失败（超时/异常） */
        void onRequestFailed();
    }

    /**
     * 扩展回调接口，获取到token时同时返回流程开始时传入的字段
     */
    public interface AppropriatenessDetailListener extends AppropriatenessListener {
        /** 获取到token时回调 */
        void onDetailReady(String token, String serialNo);
    }

    // ==================== 单例 ====================

    private static AppropriatenessFlow sInstance;
    /**
     * Kept beside sInstance so that two flows can run at the same time. Each instance matches
     * replies only against its own queryRequest and submitRequest, so replies never cross between
     * them.
     */
    private static AppropriatenessFlow sSecondaryInstance;
    /**
     * Private, so the two static getters below are the only way to obtain an instance.
     */
    private AppropriatenessFlow() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. Every caller
     * of getInstance() therefore shares the step, token and dialog state held in the fields below.
     */
    public static AppropriatenessFlow getInstance() {
        if (sInstance == null) {
            sInstance = new AppropriatenessFlow();
        }
        return sInstance;
    }

    /**
     * 获取第二个独立实例，状态与 getInstance() 互不影响
     */
    public static AppropriatenessFlow getSecondaryInstance() {
        if (sSecondaryInstance == null) {
            sSecondaryInstance = new AppropriatenessFlow();
        }
        return sSecondaryInstance;
    }

    // ==================== 动态状态字段 ====================

    /** 请求上下文 */
    private Activity activity;
    /**
     * Receives every callback. Each callback site checks that this is non-null and that activity
     * is not finishing, so clearing it here or in detach() silences the flow without stopping
     * requests already in flight.
     */
    private AppropriatenessListener listener;

    // 协议字段
    private String sessionToken;
    /**
     * Sent as field 1396 in each query. It starts at "1", is replaced by the trimmed 1396 value
     * from each successful query reply, and is set back to "1" by reset().
     */
    private String answerCode = "1";
    /**
     * Holds the trimmed field 1796 from the last successful query. While it is null, start() sends
     * a query instead of calling proceed(), and proceed() returns at once.
     */
    private String step;
    /**
     * Holds the trimmed field 6221 from the query reply. proceed() and the step "3" branch of
     * handleResponse() map "1", "2", "3" and "4" to resubmit subtypes "3", "4", "5" and "7". Under
     * "0" the decision is left to step.
     */
    private String subType;
    /**
     * Raw field 1800 from the query reply, not trimmed. sendResubmitRequest() sends it back as
     * 1800, or an empty string when it is empty.
     */
    private String param1800;
    /**
     * Field 1208 of the query reply. It is the body text of the risk warning, simple and result
     * dialogs, and the content of the contract dialog.
     */
    private String message;
    /**
     * Each of the five flags drives one row of the risk warning dialog. An empty or null flag
     * hides the row, "0" shows the not_adapt icon and colour, "1" shows the adapt ones, and any
     * other value hides only the icon.
     */
    private String fxcsFlag;
    private String tzpzFlag;
    private String tzqxFlag;
    private String zdkslFlag;
    private String yqsyFlag;
    private String tzpzText; // 投资品种
    private String tzqxText; // 投资期限
    private String fxcsnlText; // 风险承受能力
    /**
     * Text of the last row in the risk warning dialog. That row is shown only when both this and
     * zdkslFlag are non-empty.
     */
    private String zdkslText;
    private String yqsyText;
    private String customerName; // 客户姓名
    private String customerAccount; // 客户账号
    private String customerRisk;
    /**
     * Value shown in the risk warning row governed by yqsyFlag. The agreement dialog shows
     * yqsyText in its matching row instead.
     */
    private String productYqsy;
    private String productName; // 产品名称
    private String productCode; // 产品代码
    /**
     * Field 6110 of the query reply. openNextPage() uses it to choose between RiskEvaluationNew
     * and ApproriatenessTest on channel 8626.
     */
    private String otcCode;
    private String productRisk; // 产品风险等级
    private String productVariety; // 产品种类
    private String productTerm; // 产品投资期限
    /**
     * Field 6226, trimmed. "1" lets proceedTrade() deliver the token and "0" ends the flow with a
     * not-tradable message. reset() does not clear it, so it keeps the last reply's value until
     * the next successful query.
     */
    private String productEnabled;

    /**
     * Integer field 6040 of the query reply. It selects which dialog handleResponse() shows, and
     * the dialogs read it again when choosing buttons. reset() leaves it unchanged.
     */
    private int resultCode;
    /**
     * Integer field 6232, the countdown length in seconds for each option dialog. reset() sets it
     * back to 0, which turns the countdown off.
     */
    private int countdownSeconds = 0;
    /**
     * Field 6227. When it is non-blank after trimming, the retest and sign buttons open
     * BrowserActivity with this value under "nexturl" and ignore the code-specific targets.
     */
    private String retestUrl;
    /**
     * Set to true whenever a button sends the user away to an evaluation, signing or browser page.
     * reset() and the start of proceed() clear it, and callers read it through isRetestStarted().
     */
    private boolean retestStarted = false;

    /**
     * Raw option lists from fields 6219, 6220 and 6224. Each holds items separated by the
     * character 0x02, and buildOptions() splits them in parallel by index.
     */
    private String optionTexts;
    private String optionHints;
    private String optionTypes;

    private String contractTitle; // 协议标题
    /**
     * One entry per option, rebuilt by buildOptions(). An entry becomes true only when the user
     * confirms that option's dialog after any countdown, and the checkbox refuses to tick until
     * every entry is true.
     */
    private boolean[] agreedItems; // 每个条款的已读状态
    private ArrayList<OptionItem> options;
    /**
     * State of the checkbox in the agreement and contract dialogs. Both dialogs set it to false
     * when built, and their positive button calls proceed() only while it is true.
     */
    private boolean agreed;

    // 倒计时
    private CountdownHandler countdownHandler;
    /**
     * Created on the first countdown and reused afterwards. Because it reads the countdownHandler
     * field on every run, it always posts to the handler of the most recently opened option
     * dialog.
     */
    private Runnable countdownRunnable;
    /**
     * Milliseconds still to count. The option confirm buttons stay locked while this is >= 0 and
     * countdownSeconds > 0.
     */
    private int remainingMillis;
    /**
     * Step of each countdown tick in milliseconds, and also the delay between runs of
     * countdownRunnable.
     */
    private int tickMillis = 1000;
    /**
     * The most recently opened option dialog. The confirm listeners refer to this field rather
     * than a local, so opening a new option dialog replaces the target of setKeepOpen().
     */
    ConfirmDialog dialog;

    /** 固定字段（每次流程传入，在start()中设置） */
    private String appropriatenessCode;
    /**
     * The request fields below are set by start(). All but requestSubType are sent unchanged in
     * every query. sendUpdateRequest() and queryAppropriateness() may overwrite requestSubType and
     * field2315.
     */
    private String field1021;
    private String field1019;
    private String serialNo;
    private String requestSubType;
    private String field2315;
    // ==================== 初始化请求 ====================

    /**
     * 开始适当性流程：保存请求字段和回调监听，
     * 尚无step时先发送查询请求，否则继续当前流程。
     */
    public void start(Activity activity, AppropriatenessListener listener,
                     String approriateCode, String productCode,
                     String productBsFlag, String serialno, String subType, String f2315) {
        // Without a listener nothing is stored and no request is sent, so an earlier flow stays
        // exactly as it was.
        if (listener == null) {
            return;
        }
        // A different listener must not inherit the step or token of the previous caller. Reusing
        // the same listener keeps step, so a caller that comes back from a retest page continues
        // where it left off.
        if (!isCurrentListener(listener)) {
            reset();
        }
        this.activity = activity;
        this.listener = listener;
        // Every request field passes through nonNull. The equals() calls made later on serialNo
        // and the other fields therefore never run on null.
        this.appropriatenessCode = StringUtils.nonNull(approriateCode);
        this.field1021 = StringUtils.nonNull(productCode);
        this.field1019 = StringUtils.nonNull(productBsFlag);
        this.serialNo = StringUtils.nonNull(serialno);
        this.requestSubType = StringUtils.nonNull(subType);
        this.field2315 = StringUtils.nonNull(f2315);

        // Example: on the first call step is null and a 22012 query goes out. After the user
        // returns from a page opened by a dialog, a second start() with the same listener finds
        // step set and calls proceed() instead.
        if (step == null) {
            sendQueryRequest(); // 首次进入先查询判断流程
        } else {
            proceed(); // 已有step，直接继续流程
        }
    }


    /**
     * 重置流程中间状态
     */
    public void reset() {
        // Clears the reply fields, the option lists and the token, and restores answerCode to "1"
        // and countdownSeconds to 0. resultCode, productEnabled, retestUrl, otcCode,
        // contractTitle, agreedItems and the start() request fields keep their values until the
        // next successful query or start().
        retestStarted = false;
        fxcsFlag = null;
        tzpzFlag = null;
        tzqxFlag = null;
        zdkslFlag = null;
        yqsyFlag = null;
        tzpzText = null;
        tzqxText = null;
        fxcsnlText = null;
        zdkslText = null;
        yqsyText = null;
        customerName = null;
        customerAccount = null;
        customerRisk = null;
        productYqsy = null;
        productName = null;
        productCode = null;
        productRisk = null;
        productVariety = null;
        productTerm = null;
        optionTexts = null;
        optionHints = null;
        optionTypes = null;
        step = null;
        subType = null;
        message = null;
        param1800 = null;
        sessionToken = null;
        answerCode = "1";
        countdownSeconds = 0;
        options = null;
    }

    /**
     * Drops the activity and listener before resetting. A reply that arrives later still updates
     * fields, but it triggers no callbacks and no dialogs that depend on activity.
     */
    public void detach() {
        this.activity = null;
        this.listener = null;
        reset();
    }

    /**
     * Compares by reference, so start() treats two distinct listener objects as different callers
     * even if they are equal().
     */
    public boolean isCurrentListener(AppropriatenessListener candidate) {
        return candidate == listener;
    }

    /**
     * Reads the "TIP_JSON" preference, takes the tip of type "FXBPPQRS" and returns the entry at
     * the first index whose flag is "QRS". It returns null when the preference is empty, when
     * there is no such tip or flag, or when any exception occurs, because the catch only prints
     * the trace.
     */
    public GGTOpenDialogTip.DialogInfo getDialogInfo(Context activity) {
        GGTOpenDialogTip.DialogInfo info = null;
        String tipJson = PreferenceUtils.getInstance(activity).getString("TIP_JSON");

        if (!TextUtils.isEmpty(tipJson)) {
            try {
                GGTOpenDialogTip tip = GGTOpenDialogTip.Util.getDialogType(tipJson, "FXBPPQRS");
                if (tip == null) {
                    return info;
                }
                int loc = -1;
                String[] flags = tip.getFlags();
                String[] values = tip.getValues();

                // The flags, values, infos, lbs, rbs and configs arrays are read at the same
                // index. If any of them is shorter than flags, the exception thrown is caught
                // below and the method returns null.
                for (int i = 0; i < flags.length; i++) {
                    if (flags[i].equals("QRS")) {
                        loc = i;
                        break;
                    }
                }
                String[] infos = tip.getInfos();
                String[] lbs = tip.getLbs();
                String[] rbs = tip.getRbs();
                String[] configs = tip.getConfigs();
                if (loc != -1) {
                    // DialogInfo is an inner class of GGTOpenDialogTip, so it needs an enclosing
                    // GGTOpenDialogTip instance to be created.
                    info = new GGTOpenDialogTip().new DialogInfo();
                    info.id = flags[loc];
                    info.value = values[loc];
                    info.msg = infos[loc];
                    info.lbtn = lbs[loc];
                    info.rbtn = rbs[loc];
                    info.config = configs[loc];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Runs apart from start(). It shows the configured message with the user's name and account
     * filled in, lets the user pick one of the values, and submits the choice through
     * updateAppropriateness().
     */
    public void showRiskDialog(final Activity context, final String approriateness_code, final String f1021, final String f1019, final String serialno){
        GGTOpenDialogTip.DialogInfo info=getDialogInfo(context);
        if (info!=null) {
            final OptionListDialog dialog = new OptionListDialog();
            dialog.setKeepOpen(true);
            // Both offsets are measured on the original text, at 7 and 6 characters past the start
            // of each label. The account insert adds the length of TradeStrings.accountName
            // because the name insert, placed earlier in the text, moved later characters right by
            // that amount.
            int index01 = info.msg.indexOf("姓名/名称：");
            int index02 = info.msg.indexOf("资金账号：");
            StringBuilder sb = new StringBuilder(info.msg);
            if (index01 != -1) {
                sb.insert(index01 + 7, TradeStrings.accountName);
            }
            if (index02 != -1) {
                sb.insert(index02 + 6 + TradeStrings.accountName.length(), RequestBuilder.getAccount());
            }
            dialog.setMessage(sb.toString());
            // The option values come from info.value split on ';'. For example, "A;B" gives the
            // choices A and B.
            String[]   values=(info.value).split(";");
            ArrayList<String> list=new ArrayList<String>();
            for (int i = 0; i <values.length; i++) {
                list.add(values[i]);
            }
            dialog.setOptions(list);
            // On channel 8631 the dialog is also given two preset risk labels.
            if(AppConfig.getChannelId()==8631) {
                String[] types = {"中低风险", "中风险"};
                dialog.setPresetOptions(types);
            }
            dialog.setPositiveButton(info.lbtn, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    // An empty selection opens a separate tip dialog. The option dialog stays open
                    // because setKeepOpen(true) was set above.
                    if (dialog.getSelected().equals("")) {
                        ConfirmDialog tipDialog = new ConfirmDialog();
                        tipDialog.setTitle("提示");
                        tipDialog.setMessage("请选择风险等级");
                        tipDialog.setPositiveButton("确定", null);
                        tipDialog.show(context);
                    } else {
                        dialog.dismiss();
                        // This always goes to the primary instance, even when showRiskDialog was
                        // called on the secondary one. The selected value is sent as field 1864.
                        AppropriatenessFlow.getInstance().updateAppropriateness(approriateness_code, f1021, f1019, serialno, dialog.getSelected());
                    }
                }
            });
            dialog.setNegativeButton(info.rbtn, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            // The dialog is built in full but shown only when the configured value list is
            // non-empty.
            if (!TextUtils.isEmpty(info.value)) {
                dialog.show(context);
            }
        }
    }
    /**
     * Clears listener and activity so the reply produces no flow callbacks. The update request
     * carries tag true, so handleResponse() answers it with a plain ConfirmDialog on the current
     * activity.
     */
    public void updateAppropriateness(String approriateness_code, String f1021, String f1019, String serialno, String f7086)  {
        if (!RequestBuilder.isLoggedIn()) {
            return;
        }
        listener = null;
        activity = null;
        sendUpdateRequest(approriateness_code, f1021, f1019, serialno, f7086);
    }

    /**
     * Sets field2315 to "0" and sends serialno as field 1026 of a 22010 request. Passing true
     * makes the tag true, so the reply is shown as a popup instead of advancing the flow.
     */
    public void queryAppropriateness(String serialno)  {
        if (!RequestBuilder.isLoggedIn()) {
            return;
        }
        listener = null;
        activity = null;
        field2315 = "0";
        sendResubmitRequest(serialno,true);
    }

    public boolean isRetestStarted() {
        return retestStarted;
    }
    // ==================== 协议请求发送 ====================

    /**
     * 发送22012查询请求
     */
    private void sendQueryRequest() {
        // The query carries the stored request fields plus the current answerCode. Field 9006 is
        // always sent empty.
        TradePacket request = RequestBuilder.createPacket("22012");
        request.put("1036", appropriatenessCode);
        request.put("1021", field1021);
        request.put("1019", field1019);
        request.put("1396", answerCode);
        request.put("1738", serialNo);
        request.put("1026", requestSubType);
        request.put("2315", field2315);
        request.put("9006", "");
        // The request object is kept in queryRequest because handleResponse() and the failure
        // callbacks tell replies apart by identity. A newer query replaces it.
        DataPacket[] sendData = new DataPacket[]{new DataPacket(request.build())};
        queryRequest = new ProtocolRequest(sendData);
        queryRequest.setListener(this);
        NetworkEngine.getInstance().send(queryRequest);
        // Progress is shown only when a live listener and activity exist. After
        // updateAppropriateness() or queryAppropriateness() has cleared them, nothing is shown.
        if (listener != null && activity != null && !activity.isFinishing()) {
            listener.showProgress();
        }
    }

    /**
     * Each null argument leaves its field out of the packet. A non-null subtype is also stored in
     * requestSubType, which handleResponse() checks for "8". The tag is always true, and no
     * progress callback is made.
     */
    private void sendUpdateRequest(String subtype, String product_code, String product_bs_flag, String serialno, String is_retest) {
        TradePacket request = RequestBuilder.createPacket("22010");
        request.put("9006", "");
        if (subtype != null) {
            requestSubType = subtype;
            request.put("1026", subtype);
        }
        if (product_code != null) {
            request.put("1800", product_code);
        }
        if (product_bs_flag != null) {
            request.put("1552", product_bs_flag);
        }
        if (serialno != null) {
            request.put("2315", serialno);
        }
        if (is_retest != null){
            request.put("1864", is_retest);
        }
        DataPacket[] sendData = new DataPacket[]{new DataPacket(request.build())};
        submitRequest = new ProtocolRequest(sendData);
        submitRequest.setListener(this);
        submitRequest.setTag(true);
        NetworkEngine.getInstance().send(submitRequest);
    }
    /**
     * 发送22010请求
     */
    private void sendResubmitRequest(String subtype, boolean showProgress) {
        // Field 1800 is param1800, or empty when param1800 is empty. On channel 8679 a request
        // made with showProgress true always sends 1800 empty.
        TradePacket request = RequestBuilder.createPacket("22010");
        request.put("1026", subtype);
        request.put("9006", "");
        request.put("2315", field2315);
        request.put("1800", TextUtils.isEmpty(param1800) ? "" : param1800);
        if (showProgress && AppConfig.getChannelId() == 8679) request.put("1800", "");
        DataPacket[] sendData = new DataPacket[]{new DataPacket(request.build())};
        submitRequest = new ProtocolRequest(sendData);
        submitRequest.setListener(this);
        // The tag selects the reply branch in handleResponse(). Flow steps pass false so the reply
        // continues the flow, and queryAppropriateness() passes true so the reply is only shown.
        // The progress callback below runs in both cases whenever a live listener exists.
        submitRequest.setTag(showProgress);
        NetworkEngine.getInstance().send(submitRequest);
        if (listener != null && activity != null && !activity.isFinishing()) {
            listener.showProgress();
        }
    }

    /**
     * 继续流程：判断subType/step，决定发起请求或进入交易
     */
    public void proceed() {
        // Any earlier trip to an evaluation page counts as finished once the flow is resumed.
        retestStarted = false;
        // proceed() does nothing until a query has produced a step, and nothing after detach() or
        // updateAppropriateness() has cleared the listener.
        if (step == null || listener == null) {
            return;
        }
        // Under subType "0": step "0" ends the flow with no message, "1" queries again, and "2" or
        // "3" goes to proceedTrade(). Any other step leaves the flow waiting with no callback.
        if (subType.equals("0")) {
            if (step.equals("0")) {
                reset();
                if (listener != null) {
                    listener.showMessage(null);
                }
            } else if (step.equals("1")) {
                sendQueryRequest();
            } else if (step.equals("2")) {
                proceedTrade();
            } else if (step.equals("3")) {
                proceedTrade();
            }
        } else {
            // Example: subType "3" sends a resubmit with subtype "5" and tag false, and its reply
            // continues in the flow branch of handleResponse(). Any subType outside "1" to "4"
            // ends the flow.
            if (subType.equals("1")) {
                sendResubmitRequest("3", false);
            } else if (subType.equals("2")) {
                sendResubmitRequest("4", false);
            } else if (subType.equals("3")) {
                sendResubmitRequest("5", false);
            } else if (subType.equals("4")) {
                sendResubmitRequest("7", false);
            } else {
                reset();
                if (listener != null) {
                    listener.showMessage(null);
                }
            }
        }
    }

    // ==================== RequestListener 实现 ====================

    private ProtocolRequest queryRequest;
    /**
     * Holds whichever 22010 request was sent last by sendUpdateRequest() or sendResubmitRequest().
     * Only the reply to that latest request is matched below.
     */
    private ProtocolRequest submitRequest; // 22010请求

    /**
     * A packet rejected by DataPacket.isValid is ignored completely, including hideProgress().
     * Otherwise the reply is stored in TradeDataStore, parsed, and routed by which of the two
     * saved requests it answers.
     */
    @Override
    public void handleResponse(BaseRequest request, BaseResponse response) {
        DataPacket result = ((NetResponse) response).getPacket();

        if (DataPacket.isValid(result, AppSession.getInstance().getCurrentActivity())) {
            TradeDataStore.update(result.getData());
            TradePacket response_packet = TradePacket.parse(result.getData());

            if (listener != null && activity != null && !activity.isFinishing()) {
                listener.hideProgress();
            }

            // Replies to requests other than queryRequest and submitRequest, for example a
            // replaced older request, fall through both branches and change nothing.
            if (request == queryRequest) {
                if (!response_packet.isSuccess()) {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.showMessage(response_packet.getMessage());
                    }
                    // A failed query shows the server message and clears the flow, so the next
                    // start() sends a fresh query.
                    reset();
                } else {
                    // Step, subtype, answer code and enabled flag are trimmed because proceed()
                    // and proceedTrade() compare them with exact string values.
                    answerCode = StringUtils.nonNull(response_packet.getString(0, "1396")).trim();
                    step = StringUtils.nonNull(response_packet.getString(0, "1796")).trim();
                    productEnabled = StringUtils.nonNull(response_packet.getString(0, "6226")).trim();
                    subType = StringUtils.nonNull(response_packet.getString(0, "6221")).trim();
                    param1800 = response_packet.getString(0, "1800");

                    message = StringUtils.nonNull(response_packet.getString(0, "1208"));
                    fxcsFlag = response_packet.getString(0, "6212");
                    tzpzFlag = response_packet.getString(0, "6214");
                    tzqxFlag = response_packet.getString(0, "6215");
                    zdkslFlag = response_packet.getString(0, "6216");
                    yqsyFlag = response_packet.getString(0, "6223");
                    tzpzText = StringUtils.nonNull(response_packet.getString(0, "6080"));
                    tzqxText = StringUtils.nonNull(response_packet.getString(0, "6079"));
                    fxcsnlText = StringUtils.nonNull(response_packet.getString(0, "1336"));
                    zdkslText = StringUtils.nonNull(response_packet.getString(0, "6217"));
                    yqsyText = StringUtils.nonNull(response_packet.getString(0, "6222"));
                    customerName = StringUtils.nonNull(response_packet.getString(0, "1018"));
                    customerAccount = StringUtils.nonNull(response_packet.getString(0, "1017"));
                    customerRisk = StringUtils.nonNull(response_packet.getString(0, "1322"));
                    productYqsy = StringUtils.nonNull(response_packet.getString(0, "6231"));
                    productName = StringUtils.nonNull(response_packet.getString(0, "2363"));
                    productCode = StringUtils.nonNull(response_packet.getString(0, "6002"));
                    otcCode = StringUtils.nonNull(response_packet.getString(0, "6110"));
                    productRisk = StringUtils.nonNull(response_packet.getString(0, "6213"));
                    productVariety = StringUtils.nonNull(response_packet.getString(0, "6229"));
                    productTerm = StringUtils.nonNull(response_packet.getString(0,"6230"));
                    optionTexts = StringUtils.nonNull(response_packet.getString(0, "6219"));
                    optionHints = StringUtils.nonNull(response_packet.getString(0, "6220"));
                    optionTypes = StringUtils.nonNull(response_packet.getString(0, "6224"));
                    contractTitle = StringUtils.nonNull(response_packet.getString(0, "1358"));
                    // The two integer fields use getInt. The countdown length becomes the number
                    // of seconds each option dialog locks its confirm button.
                    resultCode = response_packet.getInt(0, "6040");
                    retestUrl = response_packet.getString(0, "6227");
                    countdownSeconds = response_packet.getInt(0, "6232");
                    // Step "3" skips every dialog and uses the same subtype mapping as proceed().
                    // Example: subType "2" sends resubmit "4" at once, and subType "0" goes
                    // straight to proceedTrade().
                    if (step.equals("3")) {
                        if (subType.equals("1")) {
                            sendResubmitRequest("3", false);
                        } else if (subType.equals("2")) {
                            sendResubmitRequest("4", false);
                        } else if (subType.equals("3")) {
                            sendResubmitRequest("5", false);
                        } else if (subType.equals("4")) {
                            sendResubmitRequest("7", false);
                        } else {
                            proceedTrade();
                        }
                    } else {
                        // Codes 2, 3, 13 and 14 show the risk warning. The one exception is code 2
                        // on channels 8617 and 8659, which opens the agreement dialog with the
                        // title for the unsuitable case.
                        if (resultCode == 2 || resultCode == 3 || resultCode == 13 || resultCode == 14) {
                            if (resultCode == 2 && (AppConfig.getChannelId() == 8617 || AppConfig.getChannelId() == 8659)) {
                                showAgreementDialog(false);
                            } else {
                                showRiskWarningDialog();
                            }
                        } else if (resultCode == 1) {
                            // Code 1 opens the agreement dialog titled for the suitable case,
                            // except on channel 8661, where it shows the risk warning first.
                            if(AppConfig.getChannelId()== 8661)
                                showRiskWarningDialog();
                            else
                                showAgreementDialog(true);
                        } else if (resultCode == 5 || resultCode == 7 || resultCode == 0 || resultCode == 10 || resultCode == 12) {
                            // Codes 0, 5, 7, 10 and 12 may lead to an evaluation or signing page.
                            // Codes 4 and 11 show the message with OK only, and codes 6, 8, 9 and
                            // 15 add a cancel button.
                            showResultDialog();
                        } else if (resultCode == 11 || resultCode == 4) {
                            showSimpleDialog("提示信息", message, false);
                        } else if (resultCode == 6 || resultCode == 8 || resultCode == 9 || resultCode == 15){
                            showSimpleDialog("提示信息", message, true);
                        } else if (resultCode == 16) {
                            // Code 16 opens the contract dialog. When the reply carried no title,
                            // a fixed default title is used.
                            showContractDialog(TextUtils.isEmpty(contractTitle) ? "电子合同签署" : contractTitle, message);
                        } else {
                            // Any other code ends the flow with the not-tradable message.
                            if (listener != null && activity != null && !activity.isFinishing()) {
                                listener.showMessage("该产品暂不支持交易");
                            }
                            reset();
                        }
                    }
                }

            } else if (request == submitRequest) {
                // The tag is the boolean passed when the request was built. It is true for
                // sendUpdateRequest() and for queryAppropriateness(), and false for resubmits made
                // inside the flow.
                if ((boolean) ((ProtocolRequest) request).getTag()) {//弹窗
                    // When the last update used subtype "8", the result is always shown on the
                    // current activity: field 1208 on success, or the error message on failure.
                    if (requestSubType!=null && requestSubType.equals("8") && (AppSession.getInstance().getCurrentActivity() != null) && !AppSession.getInstance().getCurrentActivity().isFinishing()) {
                        String message  = response_packet.isSuccess()?
                                response_packet.getString(0,"1208"):response_packet.getMessage();

                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitle("提示");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("确定", null);
                        dialog.show(AppSession.getInstance().getCurrentActivity());
                    } else if (!response_packet.isSuccess()) {
                        // For other popup requests only failures are shown, and only while a
                        // TradeLoginInfoScreen instance exists and the current activity is not
                        // finishing.
                        if (TradeLoginInfoScreen.getInstance() != null && (AppSession.getInstance().getCurrentActivity() != null) && !AppSession.getInstance().getCurrentActivity().isFinishing()) {

                            ConfirmDialog dialog = new ConfirmDialog();
                            dialog.setTitle("提示");
                            dialog.setMessage(response_packet.getMessage());
                            dialog.setPositiveButton("确定", null);
                            dialog.show(AppSession.getInstance().getCurrentActivity());
                        }
                    }
                } else { //不弹窗
                    // A failed resubmit ends the flow with the server message.
                    if (!response_packet.isSuccess()) {
                        if (listener != null && activity != null && !activity.isFinishing()) {
                            listener.showMessage(response_packet.getMessage());
                        }
                        reset();
                    } else {
                        // The token is replaced only by a non-empty field 6225. An empty reply
                        // keeps the earlier token, which proceedTrade() then delivers.
                        String tmpToken = response_packet.getString(0, "6225");
                        if (!TextUtils.isEmpty(tmpToken)) {
                            sessionToken = tmpToken;
                        }
                        // After code 13 the resubmit made by the continue button leads straight to
                        // proceedTrade(), whatever the step.
                        if (resultCode == 13) {

                            this.proceedTrade();
                        }
                        else if ("0".equals(step)) {
                            // Step "0" ends the flow with no message. The reset happens only when
                            // the listener check passes.
                            if (listener != null && activity != null && !activity.isFinishing()) {
                                listener.showMessage(null);
                                reset();
                            }
                        } else if ("2".equals(step) || "3".equals(step)) {
                            this.proceedTrade();
                        } else if ("1".equals(step)) {
                            // Step "1" asks the server again, which may return a new step and
                            // code. A step cleared by detach() meanwhile matches none of these.
                            this.sendQueryRequest();
                        } else {
                            if (listener != null && activity != null && !activity.isFinishing()) {
                                listener.showMessage(null);
                                reset();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 最后一步：产品可交易时回调token
     */
    private void proceedTrade() {
        // Only productEnabled "1" delivers the token, using the detail callback when the listener
        // implements it. Nothing is reset here, so the flow keeps its step and token.
        if (StringUtils.nonNull(productEnabled).equals("1")) {
            if (listener != null && activity != null && !activity.isFinishing()) {
                // Detail listeners also get serialNo, the serialno passed to start().
                if (listener instanceof AppropriatenessDetailListener) {
                    ((AppropriatenessDetailListener) listener).onDetailReady(sessionToken, serialNo);
                } else {
                    listener.onTokenReady(sessionToken);
                }
            }
        } else if (StringUtils.nonNull(productEnabled).equals("0")) {
            if (listener != null && activity != null && !activity.isFinishing()) {
                listener.showMessage("该产品暂不支持交易");
            }
            reset();
        }
    }

    // ==================== Dialog方法 ====================

    /**
     * 客户风险评估提示
     */
    private void showRiskWarningDialog() {
        // Returns without a dialog when the flow has been detached or cleared by the update path.
        if (activity == null || listener == null) {
            return;
        }
        LinearLayout view = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.approriateness_risk_dialog1, null);

        TextView textView = view.findViewById(R.id.tv_tip);
        LinearLayout qrsLayout01 = view.findViewById(R.id.ll_fxcsnl);
        TextView qrsTextView01 = view.findViewById(R.id.tv_fxcslx);
        ImageView qrsImageView01 = view.findViewById(R.id.img_fxcslx);
        LinearLayout qrsLayout02 = view.findViewById(R.id.ll_tzpz);
        TextView qrsTextView02 = view.findViewById(R.id.tv_tzpz);
        ImageView qrsImageView02 = view.findViewById(R.id.img_tzpz);
        LinearLayout qrsLayout03 = view.findViewById(R.id.ll_tzqx);
        TextView qrsTextView03 = view.findViewById(R.id.tv_tzqx);
        ImageView qrsImageView03 = view.findViewById(R.id.img_tzqx);
        LinearLayout qrsLayout04 = view.findViewById(R.id.ll_yqsy);
        TextView qrsTextView04 = view.findViewById(R.id.ctv_yqsy);
        TextView qrsTextView05 = view.findViewById(R.id.tv_yqsy);
        ImageView qrsImageView04 = view.findViewById(R.id.img_yqsy);
        LinearLayout qrsLayout05 = view.findViewById(R.id.ll_zdksl);
        TextView qrsTextView06 = view.findViewById(R.id.tv_zdksl);
        ImageView qrsImageView05 = view.findViewById(R.id.img_zdksl);
        TextView qrsTextView07 = view.findViewById(R.id.tv_yxks_name);
        // Channel 8647 changes the caption of the row that yqsyFlag controls.
        if(AppConfig.getChannelId() == 8647)
            qrsTextView04.setText("期望收益");
        textView.setText(message);
        // The five rows below use the same rule. Example: fxcsnlText non-empty and fxcsFlag "0"
        // shows the row with the not_adapt icon and colour, while fxcsFlag "2" shows the row
        // without an icon.
        if(StringUtils.nonNull(fxcsnlText).length() == 0 || StringUtils.nonNull(fxcsFlag).equals("")){
            qrsLayout01.setVisibility(View.GONE);
        }else{
            qrsLayout01.setVisibility(View.VISIBLE);
            qrsTextView01.setText(fxcsnlText);
            if(StringUtils.nonNull(fxcsFlag).equals("0")){
                qrsImageView01.setImageDrawable(view.getResources().getDrawable(R.drawable.not_adapt));
                qrsTextView01.setTextColor(view.getResources().getColor(R.color.not_adapt));
            }else if(StringUtils.nonNull(fxcsFlag).equals("1")){
                qrsImageView01.setImageDrawable(view.getResources().getDrawable(R.drawable.adapt));
                qrsTextView01.setTextColor(view.getResources().getColor(R.color.adapt));
            }else{
                qrsImageView01.setVisibility(View.GONE);
            }
        }
        if(StringUtils.nonNull(tzpzText).length() == 0 || StringUtils.nonNull(tzpzFlag).equals("")){
            qrsLayout02.setVisibility(View.GONE);
        }else{
            qrsLayout02.setVisibility(View.VISIBLE);
            qrsTextView02.setText(tzpzText);
            if(StringUtils.nonNull(tzpzFlag).equals("0")){
                qrsImageView02.setImageDrawable(view.getResources().getDrawable(R.drawable.not_adapt));
                qrsTextView02.setTextColor(view.getResources().getColor(R.color.not_adapt));
            }else if(StringUtils.nonNull(tzpzFlag).equals("1")){
                qrsImageView02.setImageDrawable(view.getResources().getDrawable(R.drawable.adapt));
                qrsTextView02.setTextColor(view.getResources().getColor(R.color.adapt));
            }else{
                qrsImageView02.setVisibility(View.GONE);
            }
        }
        if(StringUtils.nonNull(tzqxText).length() == 0 || StringUtils.nonNull(tzqxFlag).equals("")){
            qrsLayout03.setVisibility(View.GONE);
        }else{
            qrsLayout03.setVisibility(View.VISIBLE);
            qrsTextView03.setText(tzqxText);
            if(StringUtils.nonNull(tzqxFlag).equals("0")){
                qrsImageView03.setImageDrawable(view.getResources().getDrawable(R.drawable.not_adapt));
                qrsTextView03.setTextColor(view.getResources().getColor(R.color.not_adapt));
            }else if(StringUtils.nonNull(tzqxFlag).equals("1")){
                qrsImageView03.setImageDrawable(view.getResources().getDrawable(R.drawable.adapt));
                qrsTextView03.setTextColor(view.getResources().getColor(R.color.adapt));
            }else{
                qrsImageView03.setVisibility(View.GONE);
            }
        }

        // This row is keyed on productYqsy, not on yqsyText, so it shows whenever the product
        // value and its flag are both present.
        if(StringUtils.nonNull(productYqsy).length() == 0 || StringUtils.nonNull(yqsyFlag).equals("")){
            qrsLayout04.setVisibility(View.GONE);
        }else{
            qrsLayout04.setVisibility(View.VISIBLE);
            qrsTextView05.setText(StringUtils.nonNull(productYqsy));
            if(StringUtils.nonNull(yqsyFlag).equals("0")){
                qrsImageView04.setImageDrawable(view.getResources().getDrawable(R.drawable.not_adapt));
                qrsTextView05.setTextColor(view.getResources().getColor(R.color.not_adapt));
            }else if(StringUtils.nonNull(yqsyFlag).equals("1")){
                qrsImageView04.setImageDrawable(view.getResources().getDrawable(R.drawable.adapt));
                qrsTextView05.setTextColor(view.getResources().getColor(R.color.adapt));
            }else{
                qrsImageView04.setVisibility(View.GONE);
            }
        }

        if(StringUtils.nonNull(zdkslText).length() == 0 || StringUtils.nonNull(zdkslFlag).equals("")){
            qrsLayout05.setVisibility(View.GONE);
        }else{
            // Channel 8634 gives the last row a different caption.
            if(AppConfig.getChannelId() == 8634){
                qrsTextView07.setText("预期收益");
            }
            qrsLayout05.setVisibility(View.VISIBLE);
            qrsTextView06.setText(StringUtils.nonNull(zdkslText));
            if(StringUtils.nonNull(zdkslFlag).equals("0")){
                qrsImageView05.setImageDrawable(view.getResources().getDrawable(R.drawable.not_adapt));
                qrsTextView06.setTextColor(view.getResources().getColor(R.color.not_adapt));
            }else if(StringUtils.nonNull(zdkslFlag).equals("1")){
                qrsImageView05.setImageDrawable(view.getResources().getDrawable(R.drawable.adapt));
                qrsTextView06.setTextColor(view.getResources().getColor(R.color.adapt));
            }else{
                qrsImageView05.setVisibility(View.GONE);
            }
        }

        // Built without cancel, so the user can leave only through the buttons chosen below, which
        // depend on resultCode.
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("风险警示");
        confirmDialog.setContentView(view);

        // Code 3 offers a retest only when skipping is allowed or a retest URL exists. Otherwise
        // its single OK button ends the flow.
        if (resultCode == 3) {
            if (isSkipAllowed()
                    || StringUtils.nonNull(retestUrl).trim().length() != 0) {
                confirmDialog.setPositiveButton("重新测评", new ConfirmDialog.ConfirmListener() {
                    public void onClick() {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        // A retest URL opens BrowserActivity. Without one, openNextPage() picks
                        // the page by channel. Either way retestStarted is set so the caller can
                        // tell the user left for an evaluation.
                        if (StringUtils.nonNull(retestUrl).trim().length() > 0
                                && activity != null) {
                            bundle.putString("nexturl", retestUrl);
                            intent.setClass(activity,
                                    BrowserActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            retestStarted = true;
                        } else {
                            retestStarted = true;
                            openNextPage();
                        }
                    }
                });
                confirmDialog.setNegativeButton("取消", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClick() {
                        if (listener != null && activity != null && !activity.isFinishing()) {
                            listener.showMessage(null);
                        }
                        reset();
                    }
                });
            } else{
                confirmDialog.setPositiveButton("确定", new ConfirmDialog.ConfirmListener() {
                    public void onClick() {
                        if (listener != null && activity != null && !activity.isFinishing()) {
                            listener.showMessage(null);
                        }
                        reset();
                    }
                });
            }
        } else if (resultCode == 13) {
            if (isSkipAllowed()
                    || StringUtils.nonNull(retestUrl).trim().length() != 0) {
                confirmDialog.setPositiveButton("重新测评", new ConfirmDialog.ConfirmListener() {
                    public void onClick() {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        if (StringUtils.nonNull(retestUrl).trim().length() > 0
                                && activity != null) {
                            bundle.putString("nexturl", retestUrl);
                            intent.setClass(activity,
                                    BrowserActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            retestStarted = true;
                        } else {
                            retestStarted = true;
                            openNextPage();
                        }
                    }
                });
                confirmDialog.setNegativeButton("继续交易", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClick() {
                        if (StringUtils.nonNull(productEnabled).equals("1")) {

                            sendResubmitRequest("5", false);
                        } else {
                            if (listener != null && activity != null && !activity.isFinishing()) {
                                listener.showMessage("该产品暂不支持交易");
                            }
                            reset();
                        }
                    }
                });
            } else{
                confirmDialog.setPositiveButton("继续交易", new ConfirmDialog.ConfirmListener() {
                    public void onClick() {
                        if (StringUtils.nonNull(productEnabled).equals("1")) {
                            sendResubmitRequest("5", false);
                        } else {
                            if (listener != null && activity != null && !activity.isFinishing()) {
                                listener.showMessage("该产品暂不支持交易");
                            }
                            reset();
                        }
                    }
                });
            }
        } else if (resultCode == 14) {
            confirmDialog.setPositiveButton("继续交易", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    proceed();
                }
            });
            confirmDialog.setNegativeButton("取消", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.showMessage(null);
                    }
                    reset();
                }
            });
        }else{
            confirmDialog.setPositiveButton("继续交易", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    showAgreementDialog(resultCode == 1);
                }
            });
            confirmDialog.setNegativeButton("取消", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.showMessage(null);
                    }
                    reset();
                }
            });
        }
        // Not cancelable, so back or an outside tap cannot dismiss it without one of the button
        // actions running.
        confirmDialog.setCancelable(false);
        confirmDialog.show(activity);
    }
    private boolean isSkipAllowed(){
        // Parsed as (serialNo is "6" && channel 8626) ? OTC setting : general setting. serialNo
        // is never null after start() because of nonNull.
        return  serialNo.equals("6") && AppConfig.getChannelId() == 8626 ? AppConfig.isOtcRiskTestEnabled() : AppConfig.isRiskTestEnabled();
    }

    /**
     * 电子协议确认
     */
    private void showContractDialog(final String title, final String message) {
        // The contract dialog needs a live activity and listener. It starts with the checkbox
        // cleared.
        if (activity == null || listener == null) {
            return;
        }
        agreed = false;
        RelativeLayout view = (RelativeLayout) activity.getLayoutInflater()
                .inflate(R.layout.approriateness_dzht_layout, null);
        TextView textView = view.findViewById(R.id.tv_content);
        LinearLayout qrsLayout = view.findViewById(R.id.ll_qrs);
        final ImageView imageView = view.findViewById(R.id.img_checkbox);

        textView.setText(message);
        // The checkbox toggles only after every option has been confirmed. With no options
        // agreedItems is empty, so the loop finds nothing unread and the box toggles at once.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean read = true;
                for (int i = 0; i < agreedItems.length; i++) {
                    if (!agreedItems[i]) {
                        read = false;
                        break;
                    }
                }
                if (!read) {
                    Toast.makeText(activity, "请先仔细阅读确认书。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (agreed) {
                    imageView.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                    agreed = false;
                } else {
                    imageView.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                    agreed = true;
                }
            }
        });
        // Rebuilds options and agreedItems from the last reply. It must run before the loop below,
        // which reads both.
        buildOptions();
        for (int i = 0; i < options.size(); i++) {
            final OptionItem option = options.get(i);
            final int index = i;
            // Each option becomes one clickable line, and its index ties it to its slot in
            // agreedItems.
            TextView tv = new TextView(activity);
            tv.setText(StringUtils.nonNull(options.get(i).text));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tv.setTextColor(view.getResources().getColor(R.color.approriateness_blue));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 5, 0, 0);
            qrsLayout.addView(tv, layoutParams);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type "1" opens its url in a web dialog, and other types show the url string
                    // as message text. An option with an empty url does nothing on click, so it
                    // can never be marked read.
                    if (option.type != null && option.type.equals("1")) {
                        if (option.url != null && option.url.length() > 0) {
                            showWebDialog(v, imageView, option.text, option.url,index);
                        }
                    } else {
                        if (option.url != null && option.url.length() > 0) {
                            showConfirmDialog(v, imageView, option.text, option.url,index);
                        }
                    }
                }
            });
        }

        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(title);
        confirmDialog.setContentView(view);
        confirmDialog.setCancelable(false);
        confirmDialog.setNegativeButton("不同意", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick() {
                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.showMessage(null);
                }
                reset();
            }
        });
        // With the box ticked, agreeing continues through proceed(). Otherwise the dialog stays
        // open and a toast asks the user to accept first.
        confirmDialog.setPositiveButton("同意", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick() {
                if (agreed) {
                    proceed();
                } else {
                    confirmDialog.setKeepOpen(true);
                    Toast.makeText(activity, "请先阅读并接受《交易协议》", Toast.LENGTH_SHORT).show();
                }
            }
        });
        confirmDialog.show(activity);
    }

    /**
     * Same option and checkbox logic as the contract dialog. It adds customer and product rows,
     * and state chooses between the suitable and unsuitable titles.
     */
    private void showAgreementDialog(final boolean state) {
        if (activity == null || listener == null) {
            return;
        }
        agreed = false;
        RelativeLayout view = (RelativeLayout) activity.getLayoutInflater()
                .inflate(R.layout.approriateness_unadapt_layout, null);

        TextView textView_01 = view.findViewById(R.id.tv_customer_name);
        LinearLayout layout_01 = view.findViewById(R.id.ll_customer_name);
        TextView textView_02 = view.findViewById(R.id.tv_customer_account);
        LinearLayout layout_02 = view.findViewById(R.id.ll_customer_account);
        TextView textView_03 = view.findViewById(R.id.tv_customer_risklevel);
        LinearLayout layout_03 = view.findViewById(R.id.ll_customer_risklevel);
        TextView textView_04 = view.findViewById(R.id.tv_product_name);
        LinearLayout layout_04 = view.findViewById(R.id.ll_product_name);
        TextView textView_05 = view.findViewById(R.id.tv_product_code);
        LinearLayout layout_05 = view.findViewById(R.id.ll_product_code);
        TextView textView_06 = view.findViewById(R.id.tv_product_variety);
        LinearLayout layout_06 = view.findViewById(R.id.ll_product_variety);
        TextView textView_07 = view.findViewById(R.id.tv_product_risklevel);
        LinearLayout layout_07 = view.findViewById(R.id.ll_product_risklevel);
        TextView textView_08 = view.findViewById(R.id.tv_product_invest_term);
        LinearLayout layout_08 = view.findViewById(R.id.ll_product_invest_term);
        TextView textView_09 = view.findViewById(R.id.tv_yqsy);
        if (AppConfig.getChannelId() == 8647)
            textView_09.setText("收益特征");
        TextView textView_10_01 = view.findViewById(R.id.tv_product_yqsy);
        LinearLayout layout_10 = view.findViewById(R.id.ll_product_yqsy);
        TextView textView_11 = view.findViewById(R.id.tv_approriateness);
        LinearLayout layout_11 = view.findViewById(R.id.ll_approriateness);
        LinearLayout qrsLayout = view.findViewById(R.id.ll_qrs);
        final ImageView imageView = view.findViewById(R.id.img_checkbox);
        TextView textView_12 = view.findViewById(R.id.tv_title);
        TextView textView_13 = view.findViewById(R.id.tv_confirm);
        // Channel 8617 replaces the section title and the checkbox caption.
        if (AppConfig.getChannelId() == 8617) {
            textView_12.setText("三、确认书：");
            textView_13.setText("我已阅读并接受上述《确认书》");
        }

        // Each row is hidden when its value is blank after trimming.
        if (StringUtils.nonNull(customerName).trim().length() == 0) {
            layout_01.setVisibility(View.GONE);
        } else {
            textView_01.setText(StringUtils.nonNull(customerName));
        }
        if (StringUtils.nonNull(customerAccount).trim().length() == 0) {
            layout_02.setVisibility(View.GONE);
        } else {
            textView_02.setText(StringUtils.nonNull(customerAccount));
        }
        // The customer risk row shows fxcsnlText.
        if (StringUtils.nonNull(fxcsnlText).trim().length() == 0) {
            layout_03.setVisibility(View.GONE);
        } else {
            textView_03.setText(StringUtils.nonNull(fxcsnlText));
        }
        if (StringUtils.nonNull(productName).trim().length() == 0) {
            layout_04.setVisibility(View.GONE);
        } else {
            textView_04.setText(StringUtils.nonNull(productName));
        }
        if (StringUtils.nonNull(productCode).trim().length() == 0) {
            layout_05.setVisibility(View.GONE);
        } else {
            textView_05.setText(StringUtils.nonNull(productCode));
        }
        if (StringUtils.nonNull(productVariety).trim().length() == 0) {
            layout_06.setVisibility(View.GONE);
        } else {
            textView_06.setText(StringUtils.nonNull(productVariety));
        }
        if (StringUtils.nonNull(productRisk).trim().length() == 0) {
            layout_07.setVisibility(View.GONE);
        } else {
            textView_07.setText(StringUtils.nonNull(productRisk));
        }
        if (StringUtils.nonNull(productTerm).trim().length() == 0) {
            layout_08.setVisibility(View.GONE);
        } else {
            textView_08.setText(StringUtils.nonNull(productTerm));
        }
        if (StringUtils.nonNull(yqsyText).trim().length() == 0) {
            layout_10.setVisibility(View.GONE);
        } else {
            textView_10_01.setText(StringUtils.nonNull(yqsyText));
        }
        if (TextUtils.isEmpty(resultCode + "")) {
            layout_11.setVisibility(View.GONE);
        }else {
            // The match row reads "匹配" in blue only for resultCode 1. Every other code shows "不匹配"
            // in orange.
            if (resultCode != 1) {
                textView_11.setText("不匹配");
                textView_11.setTextColor(view.getResources().getColor(R.color.approriateness_orange));
            } else if (resultCode == 1) {
                textView_11.setText("匹配");
                textView_11.setTextColor(view.getResources().getColor(R.color.approriateness_blue));
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean read = true;
                for (int i = 0; i < agreedItems.length; i++) {
                    if (!agreedItems[i]) {
                        read = false;
                        break;
                    }
                }
                if (!read) {
                    Toast.makeText(activity, "请先仔细阅读确认书。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (agreed) {
                    imageView.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                    agreed = false;
                } else {
                    imageView.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                    agreed = true;
                }
            }
        });
        buildOptions();
        for (int i = 0; i < options.size(); i++) {
            final OptionItem option = options.get(i);
            final int index = i;
            TextView tv = new TextView(activity);
            tv.setText(StringUtils.nonNull(options.get(i).text));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            tv.setTextColor(view.getResources().getColor(R.color.approriateness_blue));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 5, 0, 0);
            qrsLayout.addView(tv, layoutParams);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (option.type != null && option.type.equals("1")) {
                        if (option.url != null && option.url.length() > 0) {
                            showWebDialog(v, imageView, option.text, option.url,index);
                        }
                    } else {
                        if (option.url != null && option.url.length() > 0) {
                            showConfirmDialog(v, imageView, option.text, option.url,index);
                        }
                    }
                }
            });
        }

        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(state ? "适当性确认" : "不适当性确认");
        confirmDialog.setContentView(view);
        confirmDialog.setCancelable(false);
        confirmDialog.setNegativeButton("取消", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick() {
                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.showMessage(null);
                }
                reset();
            }
        });
        // Continuing requires the checkbox exactly as in the contract dialog, then resumes through
        // proceed().
        confirmDialog.setPositiveButton("继续购买", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick() {
                if (agreed) {
                    proceed();
                } else {
                    confirmDialog.setKeepOpen(true);
                    Toast.makeText(activity, "请先阅读并接受《交易协议》", Toast.LENGTH_SHORT).show();
                }
            }
        });
        confirmDialog.show(activity);
    }

    /**
     * 确认框
     */
    private void showConfirmDialog(View v, ImageView imageView, String title, String message,final int index) {
        // Each option dialog replaces the shared dialog field, and its countdown handler is bound
        // to this new dialog.
        dialog = new ConfirmDialog();
        dialog.setTitle(StringUtils.nonNull(title));
        dialog.setMessage(StringUtils.nonNull(message));
        dialog.setCancelable(false);
        dialog.setPositiveButton("确认", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick() {
                // While a countdown is set and has not gone past zero, confirm keeps the dialog
                // open. Example: with countdownSeconds 3, confirm starts to work once
                // remainingMillis has dropped to -1000 after the tick showing 0.
                if (countdownSeconds > 0 && remainingMillis >= 0) {
                    dialog.setKeepOpen(true);
                } else {
                    // Marks this option read and greys its line. The text colour change assumes
                    // the clicked view is the option's TextView.
                    agreedItems[index] = true;
                    ((TextView) v).setTextColor(activity.getResources().getColor(R.color.gray));
                    // Only channel 8659 ticks the checkbox automatically once every option is
                    // read. Other channels wait for the user to tap it.
                    if (imageView != null && AppConfig.getChannelId() == 8659) {
                        boolean allRead = true;
                        for (int i = 0; i < agreedItems.length; i++) {
                            if (!agreedItems[i]) {
                                allRead = false;
                                break;
                            }
                        }
                        if (allRead) {
                            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                            agreed = true;
                        }
                    }
                }
            }
        });
        // countdownSeconds is the countdown length in seconds. At 0 or below there is no countdown and
        // no cancel button, so confirm works at once.
        if(countdownSeconds > 0){
            // A new handler for each dialog, so tick messages update this dialog's button and not
            // an earlier one.
            countdownHandler = new CountdownHandler(dialog);
            dialog.setNegativeButton("取消", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    // Cancel stops the ticks and closes the dialog without marking the option
                    // read.
                    stopCountdown();
                }
            });
            startCountdown();
        }
        dialog.show(activity);
    }

    /**
     * 网页
     */
    private void showWebDialog(View v, ImageView imageView, String title, String url,final int index) {
        // Shows the option's url in a web view inside the dialog. Confirming follows the same
        // countdown and read-marking rules as showConfirmDialog.
        LinearLayout view = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.dialog_webview, null);

        MyWebVeiw wv = view.findViewById(R.id.webview);
        wv.loadUrl(url);

        dialog = new ConfirmDialog();
        dialog.setTitle(StringUtils.nonNull(title));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setPositiveButton("确认", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick() {

                if (countdownSeconds > 0 && remainingMillis >= 0) {
                    dialog.setKeepOpen(true);
                } else {
                        agreedItems[index] = true;
                    ((TextView) v).setTextColor(activity.getResources().getColor(R.color.gray));
                    if (imageView != null && AppConfig.getChannelId() == 8659) {
                        boolean allRead = true;
                        for (int i = 0; i < agreedItems.length; i++) {
                            if (!agreedItems[i]) {
                                allRead = false;
                                break;
                            }
                        }
                        if (allRead) {
                            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                            agreed = true;
                        }
                    }
                }
            }
        });
        // The countdown and cancel button are set up exactly as in showConfirmDialog.
        if(countdownSeconds > 0){
            countdownHandler = new CountdownHandler(dialog);
            dialog.setNegativeButton("取消", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    stopCountdown();
                }
            });
            startCountdown();
        }
        dialog.show(activity);
    }

    /**
     * 弹窗带确认按钮，可提供取消按钮
     */
    private void showSimpleDialog(String title, String message, boolean is_show_cancelBtn) {
        // OK resumes through proceed(). The optional cancel button ends the flow.
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(StringUtils.nonNull(title));
        confirmDialog.setMessage(StringUtils.nonNull(message));
        confirmDialog.setPositiveButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick() {
                proceed();
            }
        });
        confirmDialog.setCancelable(false);
        if (is_show_cancelBtn) {
            confirmDialog.setNegativeButton("取消", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.showMessage(null);
                        reset();
                    }
                }
            });
        }
        confirmDialog.show(activity);
    }

    /**
     * Shows the reply message. It adds an action button when a retest URL exists or when the
     * feature flag for this code is on, and otherwise gives a single OK.
     */
    private void showResultDialog() {
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("提示信息");
        dialog.setMessage(StringUtils.nonNull(message));
        if (StringUtils.nonNull(retestUrl).trim().length() != 0 || (resultCode == 5 && AppConfig.isProtocolSignEnabled()) ||
                (resultCode == 7 && AppConfig.isSecondProtocolSignEnabled()) || ((resultCode == 0 || resultCode == 10) &&
                isSkipAllowed() )|| (resultCode == 12 && AppConfig.isContractSignEnabled())) {
            // Codes 0 and 10 label the button as evaluation and the rest as signing. Example: code
            // 5 with protocol signing enabled and no retest URL opens SignProtocol with Protocol
            // 0, or the browser on channel 8627.
            dialog.setPositiveButton(resultCode == 0 || resultCode == 10 ? "去测评" : "去签署", new ConfirmDialog.ConfirmListener() {
                public void onClick() {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    // A retest URL takes precedence over every code-specific target below.
                    if (StringUtils.nonNull(retestUrl).trim().length() > 0
                            && activity != null) {
                        bundle.putString("nexturl", retestUrl);
                        intent.setClass(activity,
                                BrowserActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        retestStarted = true;
                    } else if (resultCode == 5) {
                        retestStarted = true;
                        if (AppConfig.getChannelId() == 8627) {
                            bundle.putString("nexturl", AppConfig.getAppropriatenessUrl());
                            intent.setClass(activity, BrowserActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        } else {
                            bundle.putInt("Protocol", 0);
                            intent.setClass(activity,
                                    SignProtocol.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    } else if (resultCode == 7) {
                        retestStarted = true;
                        if (AppConfig.getChannelId() == 8627) {
                            bundle.putString("nexturl", AppConfig.getAppropriatenessUrl());
                            intent.setClass(activity, BrowserActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        } else {
                            bundle.putInt("Protocol", 1);
                            intent.setClass(activity,
                                    SignProtocol.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    } else if (resultCode == 0 || resultCode == 10) {
                        retestStarted = true;
                        openNextPage();
                    }else if (resultCode == 12) {
                        // Code 12 opens CashBaoQuirys and passes the appropriateness code given to
                        // start().
                        bundle.putInt("id_Mark", 12382);
                        bundle.putString("name_Mark", "电子合同签署");
                        bundle.putString("approriateness_code_mark", appropriatenessCode);
                        intent.setClass(activity, CashBaoQuirys.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        retestStarted = true;
                    }
                }
            });
            dialog.setNegativeButton("取消", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.showMessage(null);
                    }
                    reset();
                }
            });
        } else {
            // Without an action, OK ends the flow when the step is "1" and otherwise resumes
            // through proceed().
            dialog.setPositiveButton("确定", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    if (step.equals("1")) {
                        if (listener != null && activity != null && !activity.isFinishing()) {
                            listener.showMessage(null);
                        }
                        reset();
                    } else {
                        proceed();
                    }
                }
            });
        }
        dialog.setCancelable(false);
        dialog.show(activity);

    }
    /**
     * Chooses the evaluation page by channel. 8627 and 8631 open a browser URL, 8678 only calls
     * FundUtils.requestUserToken(), and every other channel opens ApproriatenessTest.
     */
    private void openNextPage() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        if (AppConfig.getChannelId() == 8627) {
            bundle.putString("nexturl", AppConfig.getAppropriatenessUrl());
            intent.setClass(activity, BrowserActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else if (AppConfig.getChannelId() == 8631) {
            bundle.putString("nexturl", FundUtils.buildRiskUrl());
            intent.setClass(activity, BrowserActivity.class);
            bundle.putString("names", "风险测评");
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else if (AppConfig.getChannelId() == 8678) {
            // No activity is started here for this channel, even though callers have already set
            // retestStarted.
            FundUtils.requestUserToken();
        } else {
            intent.setClass(activity, ApproriatenessTest.class);
            // On channel 8626 with serialNo "4" or "6", the extras depend on otcCode. If it is
            // present, RiskEvaluationNew opens with type 7; if absent, ApproriatenessTest opens
            // with category 7.
            if (("4".equals(serialNo) || "6".equals(serialNo)) && AppConfig.getChannelId() == 8626) {
                if (!TextUtils.isEmpty(otcCode)) {
                    bundle.putString("otcinstitutioncode", otcCode);
                    bundle.putInt("type", 7);
                    intent.setClass(activity, RiskEvaluationNew.class);
                } else {
                    bundle.putInt("category", 7);
                }
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
        }
    }
    /*启动倒计时*/
    public void startCountdown(){
        // Counts down from countdownSeconds seconds in steps of tickMillis. With countdownSeconds 5 the
        // handler gets 5, 4, 3, 2, 1 and then 0, one second apart. After sending 0,
        // remainingMillis drops to -1000. That unlocks the confirm button and makes the next run
        // stop the countdown.
        remainingMillis = countdownSeconds * 1000;
        // The runnable is created once and then reused across dialogs. remainingMillis is reset
        // above on every start, so each dialog counts from the full length.
        if (countdownRunnable == null) {
            countdownRunnable = new Runnable() {
                public void run() {
                    if (remainingMillis >= 0) {
                        // The message carries the whole seconds left, and the runnable reposts
                        // itself before subtracting one tick.
                        countdownHandler.sendEmptyMessage(remainingMillis / 1000);
                        countdownHandler.postDelayed(this, tickMillis);
                        remainingMillis -= tickMillis;
                    } else {
                        stopCountdown();
                    }
                }
            };
        }
        // The first tick runs right away, so the button shows the full count as soon as the dialog
        // is displayed.
        countdownHandler.postDelayed(countdownRunnable, 0);
    }
    /*停止倒计时*/
    public void stopCountdown(){
        // This only removes pending ticks. remainingMillis stays where it was, and the next option
        // dialog restarts it from countdownSeconds.
        countdownHandler.removeCallbacks(countdownRunnable);
    }

    // ==================== RequestListener接口方法 ====================

    @Override
    public void netException(BaseRequest request, Exception exception) {
        // Only this instance's own requests are reported. The flow is not reset, so step and token
        // survive and a later start() with the same listener resumes the flow.
        if (request == submitRequest || request == queryRequest) {
            if (listener != null && activity != null && !activity.isFinishing()) {
                listener.hideProgress();
                listener.onRequestFailed();
            }
        }
    }

    @Override
    public void handleTimeout(BaseRequest request) {
        // Same handling as netException, except that an exception thrown by onRequestFailed() is
        // swallowed here.
        if (request == submitRequest || request == queryRequest) {
            if (listener != null && activity != null && !activity.isFinishing()) {
                listener.hideProgress();
                try {
                    listener.onRequestFailed();
                } catch (Exception e) {
                    // 忽略回调异常
                }
            }
        }
    }

    // ==================== 辅助方法 ====================

    /** 构建optionTexts等分割后的选项列表 */
    private void buildOptions() {
        // The list object is reused and only cleared, so the options field is never null after
        // this method returns.
        if (options == null) {
            options = new ArrayList<OptionItem>();
        } else {
            options.clear();
        }
        // With no option text the list stays empty, and so does agreedItems.
        if (optionTexts == null || optionTexts.length() == 0) {
            agreedItems = new boolean[0];
            return;
        }
        // The three option lists use the single character 0x02 as their separator, escaped so the
        // regex split matches it literally.
        String splt = String.valueOf((char)0x02);
        // A single trailing separator is removed, and the shortened text is stored back into
        // optionTexts.
        if (optionTexts.endsWith(splt)) {
            optionTexts = optionTexts.substring(0, optionTexts.length() - 1);
        }
        // The limit of -1 keeps empty items between separators, so indexes stay aligned across the
        // three lists.
        String[] texts = StringUtils.nonNull(optionTexts).split("\\" + splt, -1);
        String[] types = StringUtils.nonNull(optionTypes).split("\\" + splt, -1);
        String[] urls = StringUtils.nonNull(optionHints).split("\\" + splt, -1);
        agreedItems = new boolean[texts.length];
        for (int i = 0; i < texts.length; i++) {
            agreedItems[i] = false;
            String text = texts[i];
            // Example: texts "A" and "B" with types "1" give B the type "0" and an empty url, so
            // clicking B does nothing.
            String type = i >= types.length ? "0" : types[i];
            String url = i >= urls.length ? "" : urls[i];
            OptionItem option = new OptionItem(text, type, url);
            options.add(option);
        }
    }

    // ==================== 内部类 ====================

    class OptionItem {
        /**
         * text is the line shown to the user. A type of "1" shows url in a web view, and any other
         * type shows url as message text.
         */
        public String text;
        public String type;
        public String url;

        public OptionItem(String text, String type, String url) {
            super();
            this.text = text;
            this.type = type;
            this.url = url;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * opens the option dialog.
     */
    class CountdownHandler extends Handler{
        ConfirmDialog dialog = null;
        public CountdownHandler(ConfirmDialog dialog){
            this.dialog = dialog;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ticks are ignored once the dialog is gone or hidden.
            if(dialog == null || dialog.isHidden())return;
            int count = msg.what;
            // A positive count shows "确认（n）" in grey. Zero restores the plain "确认" label in blue.
            if(count>0){
                dialog.setPositiveText("确认（"+count+"）");
                dialog.setPositiveTextColor(dialog.getResources().getColor(R.color.dialog_gray));
            }else{
                dialog.setPositiveText("确认");
                dialog.setPositiveTextColor(dialog.getResources().getColor(R.color.dialog_blue));
            }
        }
    }
}
