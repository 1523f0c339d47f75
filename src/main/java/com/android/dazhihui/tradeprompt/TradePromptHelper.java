/*
 * Shows the trade-login prompt dialogs and carries out what each button asks. showOperation reads
 * a message and a type code from TradeLoginInfoScreen.promptInfos and a countdown from
 * secondValues, which loadAccountTypes fills on a background thread, then picks one show method by
 * type. Each show method builds a non-cancelable ConfirmDialog; while its countdown runs, clicks
 * keep the dialog open, and CountdownHandler relabels the positive button every second until zero.
 * Button actions open test, password, browser or signing screens, leave trading, or report back
 * through TradeActionListener. The signing types go on to server requests whose replies arrive in
 * handleResponse and may chain a second request.
 */
package com.android.dazhihui.tradeprompt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.dazhihui.network.NetworkEngine;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BaseResponse;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ProtocolRequest;
import com.android.dazhihui.network.protocol.RequestListener;
import com.android.dazhihui.session.AppSession;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.model.DataPacket;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.TradePacket;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.fund.FundUtils;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog.ConfirmListener;
import com.app.res.R;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradePromptHelper implements RequestListener
{
  /**
   * The last sign status request sent. handleResponse compares requests by identity, so once a new
   * request replaces this one, a reply to the earlier one is ignored.
   */
  private ProtocolRequest signStatusRequest;
  /**
   * The last sign record request sent. Its extra holds the tag that tells handleResponse how to
   * treat the reply; it is also compared by identity.
   */
  private ProtocolRequest signRecordRequest;
  /**
   * Set true when showOperation picks a prompt, and set false when a dialog button gets past the
   * countdown guard and runs its action. It is public and is also returned by isActive().
   */
  public boolean isActive = false;
  /**
   * Remaining countdown in milliseconds. Buttons treat any value of zero or more as still counting
   * when their dialog has a countdown. A 3 second countdown goes 3000, 2000, 1000, 0, then -1000
   * after the last tick, which frees the buttons.
   */
  private int countdownMillis;
  /**
   * Delay between ticks, and the amount taken off countdownMillis on each tick.
   */
  private int tickInterval = 1000;
  /**
   * Replaced for every dialog that has a countdown. Because countdownTask reads this field on each
   * run, the shared task always posts to the newest dialog's handler.
   */
  private CountdownHandler countdownHandler;
  /**
   * Set by showSignDialog. startElectronSign and showSignTip launch screens through it and do
   * nothing while it is null.
   */
  private BaseFragment fragment;
  /**
   * Positive button label of the dialog built last; CountdownHandler appends the seconds left to
   * it.
   */
  private String confirmText;
  private String cancelText;
  /**
   * Created on the first startCountdown and reused by every later countdown.
   */
  private Runnable countdownTask;
  /**
   * Static, so it is shared by all instances; resetState puts it back to -1.
   */
  public static int pendingType = -1;
  public static int pendingIndex = -1;
  private TradeActionListener listener;
  /**
   * Last JSON passed to loadAccountTypes, read by its worker thread.
   */
  public static String jsonData;
  /**
   * Countdown seconds for each prompt index, stored as strings. showOperation treats a null or
   * empty entry as 0.
   */
  public static String[] secondValues;
  /**
   * First row of the last successful record reply with tag "1"; startElectronSign reads its
   * fields.
   */
  Hashtable<String, String> signedRecord;
  /**
   * First row of the last successful record reply with tag "0"; showSignTip hands it to
   * startElectronSign.
   */
  Hashtable<String, String> unsignedRecord;

  /**
   * Instances can only be made through the constructor that takes a listener.
   */
  private TradePromptHelper() {}

  /**
   * The listener receives server messages and the cancel path of most dialogs. Several buttons
   * call it without a null check, so it needs to be non-null.
   */
  public TradePromptHelper(TradeActionListener listener)
  {
    this.listener = listener;
  }

  /**
   * Puts both static pending fields back to -1, their starting value.
   */
  public static void resetState()
  {
    pendingType = -1;
    pendingIndex = -1;
  }

  /**
   * Does nothing when index is past the end of promptInfos. For a valid index, column 0 of the row
   * is the message and column 1 is the type code. Codes "0" to "9" each select a dialog; any other
   * code shows nothing, but isActive is still set. secondValues must already hold an entry at
   * index, so loadAccountTypes' thread needs to have finished first.
   */
  public void showOperation(final Activity activity, int index, final BaseFragment baseFragment)
  {
    if (index < TradeLoginInfoScreen.promptInfos.length)
    {
      final String type = TradeLoginInfoScreen.promptInfos[index][1];
      String message = TradeLoginInfoScreen.promptInfos[index][0];
      this.isActive = true;

      // A null or empty entry becomes "0". For example, an entry of "5" gives a five second
      // countdown and a null entry gives none.
      int countdown = StringUtils.toInt(android.text.TextUtils.isEmpty(secondValues[index]) ? "0" : secondValues[index]);
      // Type "0" is a notice whose only button leaves trading.
      if (type.equals("0"))
      {
        showInfoDialog(activity, message, countdown, new ActionCallback()
        {
          public void onConfirm()
          {
            exitTrade(activity);
          }
        });
      }
      else if (type.equals("1"))
      {
        // Type "1" offers password change by opening AccountPass with type 0; cancel goes to the
        // listener.
        showCustomDialog(activity, message, countdown, "修改密码", new ActionCallback()
        {
          public void onConfirm()
          {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(activity, AccountPass.class);
            bundle.putInt("type", 0);
            intent.putExtras(bundle);
            activity.startActivity(intent);
          }
        });
      }
      else if (type.equals("2"))
      {
        // Type "2" shows the forced risk-test dialog while needRiskTest is set. Otherwise it
        // offers the self test when that is enabled, or else shows a plain notice.
        if (TradeLoginInfoScreen.needRiskTest)
        {
          showRiskTestDialog(activity, message, countdown);
        }
        else if (AppConfig.isSelfTestEnabled())
        {
          showCustomDialog(activity, message, countdown, "风险测评", new ActionCallback()
          {
            public void onConfirm()
            {
              openRiskTestOrTip(activity);
            }
          });
        }
        else
        {
          showInfoDialog(activity, message, countdown, null);
        }
      }
      else if (type.equals("3"))
      {
        // Type "3" lets the user choose between the self test and accepting the current result.
        showSelfTestDialog(activity, message, countdown);
      }
      else if (type.equals("4"))
      {
        // Type "4" is a plain notice. With no callback, confirming calls listener.onCancel.
        showInfoDialog(activity, message, countdown, null);
      }
      else if (type.equals("5"))
      {
        showSignDialog(activity, baseFragment, message, countdown);
      }
      else if (type.equals("6"))
      {
        // Type "6" opens ApproriatenessTest with category 1 when appropriateness is enabled, and
        // otherwise opens RiskEvaluationNew with type 1.
        showCustomDialog(activity, message, countdown, "风险测评",new ActionCallback()
        {
          public void onConfirm()
          {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (AppConfig.isAppropriatenessEnabled())
            {
              intent.setClass(activity, ApproriatenessTest.class);
              bundle.putInt("category", 1);
              intent.putExtras(bundle);
              activity.startActivity(intent);
            }
            else
            {
              intent.setClass(activity, RiskEvaluationNew.class);
              bundle.putInt("type", 1);
              intent.putExtras(bundle);
              activity.startActivity(intent);
            }
          }
        });
      }
      else if (type.equals("7"))
      {
        showAppropriatenessDialog(activity, message, countdown);
      }
      else
      {
        if (type.equals("8"))
        {
          // The split uses limit -1 so trailing empty fields are kept. If field 2, after trimming,
          // equals "1", then both cancel and a missing link leave trading.
          String[] jumpcheck = message.split("\\" + String.valueOf('\002'), -1);
          if (jumpcheck.length > 2 && jumpcheck[2].trim().equals("1"))
          {
            showJumpDialog(activity, message, countdown, true);
            return;
          }
          showJumpDialog(activity, message, countdown, false);
          return;
        }
        // Type "9" is the signing invitation, whose fields are split out in
        // showSignInvitationDialog.
        if (type.equals("9")) {
          showSignInvitationDialog(activity, message, countdown);
        }
      }
    }
  }

  public boolean isActive()
  {
    return this.isActive;
  }

  /**
   * Sets the remaining time and posts countdownTask at once. Each run sends the whole seconds left
   * to countdownHandler as msg.what, reposts itself one tick later, then subtracts one tick; once
   * the value is below zero it stops. countdownHandler must be set before this call, and each show
   * method sets it just before calling.
   */
  public void startCountdown(int seconds)
  {
    this.countdownMillis = (seconds * 1000);
    if (this.countdownTask == null)
    {
      this.countdownTask = new Runnable()
      {
        public void run()
        {
          if (countdownMillis >= 0)
          {
            // The message is sent before the decrement, so a 3 second countdown sends 3, 2, 1 and
            // then 0.
            countdownHandler.sendEmptyMessage(countdownMillis / 1000);
            countdownHandler.postDelayed(this, tickInterval);
            countdownMillis -= tickInterval;
          }
          else
          {
            // Reached only when the 0 message did not stop the task, for example because the
            // dialog was hidden and its handler ignored the message.
            stopCountdown();
          }
        }
      };
    }
    this.countdownHandler.postDelayed(this.countdownTask, 0L);
  }

  /**
   * Removes pending runs of countdownTask from the current handler. countdownMillis keeps the
   * value it had.
   */
  public void stopCountdown()
  {
    this.countdownHandler.removeCallbacks(this.countdownTask);
  }

  /**
   * Stores json and, only when the login prompt is enabled, parses it on a new thread. The array
   * at data, key "11100", fills secondValues by position. An object with a "null" key gives "0",
   * one with "second" gives that value, and one with neither leaves the entry null. A parse error
   * prints the stack trace and keeps the entries set so far.
   */
  public static void loadAccountTypes(String json) {
    jsonData = json;
    if (TradeLoginInfoScreen.isLoginPromptEnabled())
      new Thread()
      {
        public void run()
        {
          // Allocated before parsing, so empty or unparsable json still leaves an array of
          // promptInfos length with all entries null.
          secondValues = new String[TradeLoginInfoScreen.promptInfos.length];
          if (!android.text.TextUtils.isEmpty(jsonData))
            try
            {
              JSONArray jsonArray = new JSONObject(jsonData).getJSONObject("data").getJSONArray("11100");
              // The array is enlarged to the JSON array's length when that array is longer, so
              // every element gets a slot.
              if (jsonArray.length() > TradeLoginInfoScreen.promptInfos.length) {
                secondValues = new String[jsonArray.length()];
              }
              for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("null")) {
                  secondValues[i] = "0";
                } else if (jsonObject.has("second"))
                  secondValues[i] = jsonObject.getString("second");
              }
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
        }
      }
      .start();
  }

  /**
   * One-button notice. Once the countdown allows it, confirm runs callback if one is given, and
   * otherwise calls listener.onCancel when a listener exists.
   */
  public void showInfoDialog(final Activity activity, String message, final int countdown, final ActionCallback callback)
  {
    final ConfirmDialog dialog = new ConfirmDialog();
    dialog.setContent(message);
    dialog.setTitle("信息提示");

    this.confirmText = "确定";
    dialog.setPositiveButton(this.confirmText, new ConfirmListener()
    {
      public void onClick()
      {
        // This is the click guard shared by every dialog here. While the dialog has a countdown
        // and time is left, the click calls setKeepOpen(true) and does nothing else. With
        // countdown 0 the click passes at once.
        if ((countdownMillis >= 0) && (countdown > 0))
          dialog.setKeepOpen(true);
        else
        {
          isActive = false;
          if (callback != null)
            callback.onConfirm();
          else if (listener != null)
            listener.onCancel();
        }
      }
    });
    // Only dialogs with a countdown get a new handler; with countdown 0, countdownHandler keeps
    // whatever it held before.
    if (countdown > 0)
    {
      this.countdownHandler = new CountdownHandler(dialog);
      startCountdown(countdown);
    }
    // Made non-cancelable so that closing the dialog goes through one of its buttons.
    dialog.setCancelable(false);
    dialog.display(activity);
  }

  /**
   * Positive opens the risk test through openRiskTest, and negative leaves trading. Neither button
   * calls the listener.
   */
  public void showRiskTestDialog(final Activity activity, String message, final int countdown)
  {
    final ConfirmDialog dialog = new ConfirmDialog();
    dialog.setContent(message);
    dialog.setTitle("信息提示");
    this.confirmText = "现在测评";
    this.cancelText = "退出委托";
    dialog.setPositiveButton(this.confirmText, new ConfirmListener()
    {
      public void onClick() {
        if ((countdownMillis >= 0) && (countdown > 0))
          dialog.setKeepOpen(true);
        else
        {
          isActive = false;
          openRiskTest(activity);
        }
      }
    });
    dialog.setNegativeButton(this.cancelText, new ConfirmListener()
    {
      public void onClick() {
        if ((countdownMillis >= 0) && (countdown > 0))
          dialog.setKeepOpen(true);
        else
        {
          isActive = false;
          exitTrade(activity);
        }
      }
    });
    if (countdown > 0)
    {
      this.countdownHandler = new CountdownHandler(dialog);
      startCountdown(countdown);
    }
    dialog.setCancelable(false);
    dialog.display(activity);
  }

  /**
   * Positive runs callback if one is given. Negative calls listener.onCancel.
   */
  public void showCustomDialog(final Activity activity, String message, final int countdown, String buttonText, final ActionCallback callback)
  {
    final ConfirmDialog dialog = new ConfirmDialog();
    dialog.setContent(message);
    dialog.setTitle("信息提示");

    this.confirmText = buttonText;
    this.cancelText = "取消";
    dialog.setPositiveButton(this.confirmText, new ConfirmListener()
    {
      public void onClick() {
        if ((countdownMillis >= 0) && (countdown > 0))
          dialog.setKeepOpen(true);
        else
        {
          isActive = false;
          if (callback != null)
            callback.onConfirm();
        }
      }
    });
    dialog.setNegativeButton(this.cancelText, new ConfirmListener()
    {
      public void onClick()
      {
        if ((countdownMillis >= 0) && (countdown > 0))
          dialog.setKeepOpen(true);
        else
        {
          isActive = false;
          listener.onCancel();
        }
      }
    });
    if (countdown > 0)
    {
      this.countdownHandler = new CountdownHandler(dialog);
      startCountdown(countdown);
    }
    dialog.setCancelable(false);
    dialog.display(activity);
  }

  /**
   * Stores the fragment so the signing steps after the server reply can launch screens. Once the
   * countdown allows it, confirm queries the sign record with tag "0" and query type 0.
   */
  public void showSignDialog(final Activity activity, BaseFragment baseFragment, String message, final int countdown)
  {
    final ConfirmDialog dialog = new ConfirmDialog();
    dialog.setContent(message);
    dialog.setTitle("信息提示");
    this.confirmText = "签署";
    this.cancelText = "取消";
    this.fragment = baseFragment;
    dialog.setPositiveButton(this.confirmText, new ConfirmListener()
    {
      public void onClick() {
        if ((countdownMillis >= 0) && (countdown > 0))
          dialog.setKeepOpen(true);
        else
        {
          isActive = false;
          // The tag "0" reply decides in handleResponse whether to show a signing tip or chain a
          // tag "1" query.
          requestSignRecord("0", 0);
        }
      }
    });
    dialog.setNegativeButton(this.cancelText, new ConfirmListener()
    {
      public void onClick()
      {
        if ((countdownMillis >= 0) && (countdown > 0))
          dialog.setKeepOpen(true);
        else
        {
          isActive = false;
          listener.onCancel();
        }
      }
    });
    if (countdown > 0)
    {
      this.countdownHandler = new CountdownHandler(dialog);
      startCountdown(countdown);
    }
    dialog.setCancelable(false);
    dialog.display(activity);
  }

  /**
   * When exitOnCancel is true, cancel and a missing link both leave trading; otherwise they call
   * listener.onCancel.
   */
  public void showJumpDialog(final Activity activity, String message, final int countdown, final boolean exitOnCancel)
  {
	// Field 0 is the dialog text and field 1 is the link. A message without a separator has no
	// link, like one with an empty field 1.
	final String[] parts = message.split("\\" + String.valueOf('\002'), -1);
	final ConfirmDialog dialog = new ConfirmDialog();
    dialog.setContent(parts[0]);
    dialog.setTitle("信息提示");

    this.confirmText = "跳转";
    this.cancelText = "取消";
    dialog.setPositiveButton(this.confirmText, new ConfirmListener()
    {
      public void onClick() {
        if ((countdownMillis >= 0) && (countdown > 0)) 
        	dialog.setKeepOpen(true);
        else if (parts.length < 2 || android.text.TextUtils.isEmpty(parts[1])){
          Toast.makeText(activity, "跳转链接不存在", Toast.LENGTH_SHORT).show();
          isActive = false;
          if (exitOnCancel)
            exitTrade(activity);
          else
            listener.onCancel();
        } else {
          isActive = false;
          // Opens BrowserActivity with field 1 as the address and the broker name as its title
          // extra.
          Intent intent = new Intent(activity, BrowserActivity.class);
          Bundle bundle = new Bundle();
          bundle.putString("nexturl", parts[1]);
          bundle.putString("names", AppConfig.getBrokerName());
          intent.putExtras(bundle);
          activity.startActivity(intent);
        }
      }
    });
    dialog.setNegativeButton(this.cancelText, new ConfirmListener()
    {
      public void onClick() {
        if ((countdownMillis >= 0) && (countdown > 0))
          dialog.setKeepOpen(true);
        else
        {
          isActive = false;
          if (exitOnCancel)
            exitTrade(activity);
          else
            listener.onCancel();
        }
      }
    });
    if (countdown > 0)
    {
      this.countdownHandler = new CountdownHandler(dialog);
      startCountdown(countdown);
    }
    dialog.setCancelable(false);
    dialog.display(activity);
  }

  /**
   * Button labels and actions swap with the self-test setting. When it is enabled, positive opens
   * the self test and negative requests the sign status. When it is disabled, positive requests
   * the sign status and negative cancels. Only field 0 of the split message is shown.
   */
  public void showSelfTestDialog(final Activity activity, String message, final int countdown)
  {
	// Read once, so the labels and the click actions follow the same setting.
	final boolean selfTest = AppConfig.isSelfTestEnabled();
    String[] parts = message.split("\\" + String.valueOf('\002'), -1);
    final ConfirmDialog dialog = new ConfirmDialog();
    dialog.setContent(parts[0]);
    dialog.setTitle("信息提示");
    if (selfTest)
    {
      this.confirmText = "自行测评";
      this.cancelText = "认可测评";
    }
    else
    {
      this.confirmText = "认可测评";
      this.cancelText = "取消";
    }
    dialog.setPositiveButton(this.confirmText, new ConfirmListener()
    {
      public void onClick() {
        if ((countdownMillis >= 0) && (countdown > 0))
          dialog.setKeepOpen(true);
        else
        {
          isActive = false;
          if (selfTest)
            openRiskTestOrTip(activity);
          else
            requestSignStatus();
        }
      }
    });
    dialog.setNegativeButton(this.cancelText, new ConfirmListener()
    {
      public void onClick()
      {
        if ((countdownMillis >= 0) && (countdown > 0))
          dialog.setKeepOpen(true);
        else
        {
          isActive = false;
          if (selfTest)
            requestSignStatus();
          else
            listener.onCancel();
        }
      }
    });
    if (countdown > 0)
    {
      this.countdownHandler = new CountdownHandler(dialog);
      startCountdown(countdown);
    }
    dialog.setCancelable(false);
    dialog.display(activity);
  }

  /**
   * Negative always reports "1" and then cancels. With the self test enabled and a broker id other
   * than 8679, positive reports "2" and opens ApproriatenessTest; broker 8627 instead gets a
   * positive that only cancels, without reporting. Otherwise positive reports "2" and then
   * cancels.
   */
  public void showAppropriatenessDialog(final Activity activity, String message, final int countdown)
  {
	final ConfirmDialog dialog = new ConfirmDialog();
	dialog.setContent(message);
	dialog.setTitle("信息提示");
    this.cancelText = "确认";
    if ((AppConfig.getBrokerId() != 8679) && (AppConfig.isSelfTestEnabled()))
    {
      this.confirmText = "重新测评";
      // Broker 8627 replaces the positive label here, and its click branch below skips the report.
      if (AppConfig.getBrokerId() == 8627)
        this.confirmText = "不确认";
      dialog.setPositiveButton(this.confirmText, new ConfirmListener()
      {
        public void onClick() {
          if ((countdownMillis >= 0) && (countdown > 0))
            dialog.setKeepOpen(true);
          else
          {
            isActive = false;
            if (AppConfig.getBrokerId() == 8627)
            {
              listener.onCancel();
            }
            else
            {
              AppropriatenessFlow.getInstance().reportResult("2");
              Intent intent = new Intent();
              intent.setClass(activity, ApproriatenessTest.class);
              activity.startActivity(intent);
            }
          }
        }
      });
      dialog.setNegativeButton(this.cancelText, new ConfirmListener()
      {
        public void onClick() {
          if ((countdownMillis >= 0) && (countdown > 0))
            dialog.setKeepOpen(true);
          else
          {
            isActive = false;
            AppropriatenessFlow.getInstance().reportResult("1");
            listener.onCancel();
          }
        }
      });
    }
    else
    {
      this.confirmText = "拒绝";
      dialog.setPositiveButton(this.confirmText, new ConfirmListener()
      {
        public void onClick() {
          if ((countdownMillis >= 0) && (countdown > 0))
            dialog.setKeepOpen(true);
          else
          {
            isActive = false;
            AppropriatenessFlow.getInstance().reportResult("2");
            listener.onCancel();
          }
        }
      });
      dialog.setNegativeButton(this.cancelText, new ConfirmListener()
      {
        public void onClick() {
          if ((countdownMillis >= 0) && (countdown > 0))
            dialog.setKeepOpen(true);
          else
          {
            isActive = false;
            AppropriatenessFlow.getInstance().reportResult("1");
            listener.onCancel();
          }
        }
      });
    }
    if (countdown > 0)
    {
      this.countdownHandler = new CountdownHandler(dialog);
      startCountdown(countdown);
    }
    dialog.setCancelable(false);
    dialog.display(activity);
  }

  /**
   * The message is split on the \002 character. When field 1 is "8", positive hands fields 1 to 4
   * to startSign; otherwise it hands them to submitSign with a null last argument. Both paths call
   * listener.onCancel afterwards.
   */
  public void showSignInvitationDialog(final Activity activity, String message, final int countdown)
  {
	final String[] txts = message.split("\\" + String.valueOf('\002'), -1);
	final ConfirmDialog dialog = new ConfirmDialog();
	dialog.setContent(txts[0]);
	dialog.setTitle("信息提示");
    if ((txts.length > 1) && (txts[1].equals("8")))
    {
      this.confirmText = "前往签署";
      this.cancelText = "不签署";
      dialog.setPositiveButton(this.confirmText, new ConfirmListener()
      {
        public void onClick() {
          if ((countdownMillis >= 0) && (countdown > 0))
            dialog.setKeepOpen(true);
          else
          {
            isActive = false;
            // With exactly five fields, fields 1 to 4 are passed directly. Otherwise the fields
            // from 1 on are copied into four slots that are padded with empty strings. For
            // example, "text\0028\002a" gives "8", "a", "", "".
            if (txts.length == 5)
            {
              AppropriatenessFlow.getInstance().startSign(activity, StringUtils.safeString(txts[1]), StringUtils.safeString(txts[2]), StringUtils.safeString(txts[3]), StringUtils.safeString(txts[4]));
            }
            else
            {
              String[] txt_arg = new String[4];
              for (int i = 0; i < txt_arg.length; i++)
                txt_arg[i] = "";
              System.arraycopy(txts, 1, txt_arg, 0, txts.length - 1);
              AppropriatenessFlow.getInstance().startSign(activity, StringUtils.safeString(txt_arg[0]), StringUtils.safeString(txt_arg[1]), StringUtils.safeString(txt_arg[2]), StringUtils.safeString(txt_arg[3]));
            }
            // Called after startSign, so the prompt flow reports back through cancel whichever
            // signing screen opens.
            listener.onCancel();
          }
        }
      });
      dialog.setNegativeButton(this.cancelText, new ConfirmListener()
      {
        public void onClick() {
          if ((countdownMillis >= 0) && (countdown > 0))
            dialog.setKeepOpen(true);
          else
          {
            isActive = false;
            listener.onCancel();
          }
        }
      });
    }
    else
    {
      this.confirmText = "确定";
      this.cancelText = "取消";
      dialog.setPositiveButton(this.confirmText, new ConfirmListener()
      {
        public void onClick() {
          if ((countdownMillis >= 0) && (countdown > 0))
            dialog.setKeepOpen(true);
          else
          {
            isActive = false;
            // Same field handling as the signing branch above, with the same padding when there
            // are fewer than five fields.
            if (txts.length == 5)
            {
              AppropriatenessFlow.getInstance().submitSign(StringUtils.safeString(txts[1]), StringUtils.safeString(txts[2]), StringUtils.safeString(txts[3]), StringUtils.safeString(txts[4]), null);

              listener.onCancel();
            }
            else
            {
              String[] txt_arg = new String[4];
              for (int i = 0; i < txt_arg.length; i++)
                txt_arg[i] = "";
              System.arraycopy(txts, 1, txt_arg, 0, txts.length - 1);
              AppropriatenessFlow.getInstance().submitSign(StringUtils.safeString(txt_arg[0]), StringUtils.safeString(txt_arg[1]), StringUtils.safeString(txt_arg[2]), StringUtils.safeString(txt_arg[3]), null);

              listener.onCancel();
            }
          }
        }
      });
      // For broker id 8665 no negative button is set, so confirm is the only action.
      if (AppConfig.getBrokerId() != 8665)
        dialog.setNegativeButton(this.cancelText, new ConfirmListener()
        {
          public void onClick()
          {
            if ((countdownMillis >= 0) && (countdown > 0))
              dialog.setKeepOpen(true);
            else
            {
              isActive = false;
              listener.onCancel();
            }
          }
        });
    }
    if (countdown > 0)
    {
      this.countdownHandler = new CountdownHandler(dialog);
      startCountdown(countdown);
    }
    dialog.setCancelable(false);
    dialog.display(activity);
  }

  /**
   * Chooses by broker id. 8631 and 8627 open BrowserActivity and clear needRiskTest, and 8678
   * requests a user token. Otherwise, ApproriatenessTest opens when appropriateness is enabled,
   * and TipActivity with type 300 and isForceTest otherwise.
   */
  private void openRiskTest(Activity activity)
  {
    if (AppConfig.getBrokerId() == 8631)
    {
      Intent intent = new Intent(activity, BrowserActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("nexturl", FundUtils.buildRiskUrl());
      bundle.putString("names", "风险测评");
      intent.putExtras(bundle);
      activity.startActivity(intent);
      // needRiskTest is cleared only on the two browser branches, so the other branches still show
      // the forced dialog on a later prompt.
      TradeLoginInfoScreen.needRiskTest = false;
    }
    else if (AppConfig.getBrokerId() == 8627)
    {
      Intent intent = new Intent(activity, BrowserActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("nexturl", AppConfig.getRiskTestUrl());
      intent.putExtras(bundle);
      activity.startActivity(intent);
      TradeLoginInfoScreen.needRiskTest = false;
    }
    else if (AppConfig.getBrokerId() == 8678)
    {
      FundUtils.requestUserToken();
    }
    else if (AppConfig.isAppropriatenessEnabled())
    {
      Intent intent = new Intent();
      intent.setClass(activity, ApproriatenessTest.class);
      activity.startActivity(intent);
    }
    else
    {
      Bundle bundle = new Bundle();
      Intent intent = new Intent();
      bundle.putInt("type", 300);
      bundle.putBoolean("fundrisktest", false);
      bundle.putBoolean("isForceTest", true);
      intent.setClass(activity, TipActivity.class);
      intent.putExtras(bundle);
      activity.startActivity(intent);
    }
  }

  /**
   * Clears login data and TradeManager, then returns to login, so the login screen opens with no
   * trade session left.
   */
  private void exitTrade(Activity activity)
  {
    RequestBuilder.clearLogin();
    TradeManager.getInstance().clear();
    RequestBuilder.returnToLogin(activity);
  }

  /**
   * The branch order matters: broker 8627 is checked first, and appropriateness is checked before
   * brokers 8647 and 8631, so for those two the appropriateness test wins when it is enabled.
   * TipActivity type 300 with fundrisktest true is the fallback.
   */
  private void openRiskTestOrTip(Activity activity)
  {
    Bundle bundle = new Bundle();
    Intent intent = new Intent();
    if (AppConfig.getBrokerId() == 8627)
    {
      bundle.putString("nexturl", AppConfig.getRiskTestUrl());
      intent.setClass(activity, BrowserActivity.class);
      intent.putExtras(bundle);
      activity.startActivity(intent);
    }
    else if (AppConfig.isAppropriatenessEnabled())
    {
      intent.setClass(activity, ApproriatenessTest.class);
      activity.startActivity(intent);
    }
    else if (AppConfig.getBrokerId() == 8647)
    {
      bundle.putInt("type", 2);
      intent.setClass(activity, RiskEvaluationNew.class);
      intent.putExtras(bundle);
      activity.startActivity(intent);
    }
    else if (AppConfig.getBrokerId() == 8631)
    {
      bundle.putString("nexturl", FundUtils.buildRiskUrl());
      bundle.putString("names", "风险测评");
      intent.setClass(activity, BrowserActivity.class);
      intent.putExtras(bundle);
      activity.startActivity(intent);
    }
    else
    {
      bundle.putInt("type", 300);
      bundle.putBoolean("fundrisktest", true);
      intent.setClass(activity, TipActivity.class);
      intent.putExtras(bundle);
      activity.startActivity(intent);
    }
  }

  /**
   * Sends packet "12362" with field "1322" set from AppropriatenessMenu.selectedType. The reply is
   * handled in handleResponse's status branch.
   */
  private void requestSignStatus()
  {
    String selectedType = StringUtils.safeString(AppropriatenessMenu.selectedType);
    TradePacket tradePacket = RequestBuilder.createPacket("12362").putString("1322", selectedType);
    DataPacket[] dataPacket = { new DataPacket(tradePacket.getBytes()) };

    this.signStatusRequest = new ProtocolRequest(dataPacket);
    this.signStatusRequest.setListener(this);
    NetworkEngine.getInstance().sendRequest(this.signStatusRequest);
  }

  /**
   * tag rides on the request as its extra and picks the reply branch; queryType fills field
   * "1026". A new call replaces signRecordRequest, so only the latest reply is acted on.
   */
  public void requestSignRecord(String tag, int queryType)
  {
    TradePacket tradePacket = RequestBuilder.createPacket("12376").putInt("1026", queryType);
    DataPacket[] dataPacket = { new DataPacket(tradePacket.getBytes()) };
    this.signRecordRequest = new ProtocolRequest(dataPacket);
    this.signRecordRequest.setListener(this);
    this.signRecordRequest.setExtra(tag);
    NetworkEngine.getInstance().sendRequest(this.signRecordRequest);
  }

  /**
   * Replies that fail DataPacket.isValid against the session key are dropped. Replies are matched
   * to the two request fields by identity.
   */
  public void handleResponse(BaseRequest request, BaseResponse response) {
    DataPacket dataPacket = ((NetResponse)response).getDataPacket();
    if (DataPacket.isValid(dataPacket, AppSession.getInstance().getSessionKey())) {
      TradePacket tradePacket = TradePacket.parse(dataPacket.getData());
      if (request == this.signStatusRequest) {
        // A failed status reply sends its message, and any rows are still read, so one reply can
        // give two messages.
        if (!tradePacket.isSuccess())
          notifyMessage(tradePacket.getMessage());
        int count = tradePacket.getRowCount();
        if (count != 0) {
          notifyMessage(tradePacket.getString(0, "1208"));
        }
      } else if (request == this.signRecordRequest)
        if (!tradePacket.isSuccess()) {
          notifyMessage(tradePacket.getMessage());
        } else {
          int count = tradePacket.getRowCount();
          // A successful record reply with no rows does nothing.
          if (count != 0) {
            String tag = (String)request.getExtra();
            int rowCount = tradePacket.getRowCount();
            if (tag.equals("1"))
            {
              Hashtable[] rows = null;
              if (rowCount > 0) {
                rows = tradePacket.getRows();
                // The first row is stored, the one whose 1863 is read below.
                if ((rows != null) && (rows.length >= 1)) {
                  this.signedRecord = rows[0];
                }
              }
              // Field "1863" of row 0 is the sign state. The "1864" and "1865" values read next
              // are discarded in this branch.
              int signState = tradePacket.getInt(0, "1863");
              tradePacket.getString(0, "1864");
              tradePacket.getString(0, "1865");

              // State 0 opens electronic signing with the row just stored; other states do nothing
              // here.
              if (signState == 0)
                startElectronSign(this.signedRecord);
            }
            else if (tag.equals("0"))
            {
              Hashtable[] rows = null;
              if (rowCount > 0)
              {
                rows = tradePacket.getRows();
                if ((rows != null) && (rows.length >= 1))
                  this.unsignedRecord = rows[0];
              }
              int signState = tradePacket.getInt(0, "1863");
              tradePacket.getString(0, "1864");
              String prompt = tradePacket.getString(0, "1865");
              // State 0 shows a tip whose text is always the fixed string below, whatever the
              // server sent. State 1 chains a tag "1" query with type 8. Other states do nothing.
              if (signState == 0)
              {
                if (!prompt.equals("您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约定书》！"))
                  prompt = "您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约定书》！";
                showSignTip(tag, prompt);
              }
              else if (signState == 1)
              {
                requestSignRecord("1", 8);
              }
            }
          }
        }
    }
  }

  /**
   * No action is taken, so a failed request leaves the flow where the dialog ended it.
   */
  public void netException(BaseRequest request, Exception exception) {
  }

  public void handleTimeout(BaseRequest request) {
  }

  /**
   * record needs to be non-null. Field "1863" equal to "1" gives an already-signed message, and
   * field "1871" equal to "0" gives a refusal message. Otherwise the row's fields are copied into
   * a Bundle under id_ keys with id_Mark 12376, and CashBaoElectronSign starts for result with
   * request code 0 through fragment. Without a fragment nothing opens.
   */
  private void startElectronSign(Hashtable<String, String> record)
  {
    String signed = StringUtils.safeString(record.get("1863"));

    if (signed.equals("1")) {
      notifyMessage("\t\t已签署");
    } else {
      String allowed = StringUtils.safeString(record.get("1871"));
      if (allowed.equals("0")) {
        notifyMessage("不允许签约");
      } else {
        String accountType = StringUtils.safeString(record.get("1021"));
        StringUtils.safeString(record.get("1862"));
        StringUtils.safeString(record.get("1043"));
        String signType = StringUtils.safeString(record.get("1819"));
        String fundCode = StringUtils.safeString(record.get("1090"));
        String fundCompany = StringUtils.safeString(record.get("1115"));
        String protocol = StringUtils.safeString(record.get("1864"));
        String promptText = StringUtils.safeString(record.get("1865"));
        StringUtils.safeString(record.get("1866"));
        String document = StringUtils.safeString(record.get("1867"));
        String callArg = StringUtils.safeString(record.get("1800"));
        String limits = StringUtils.safeString(record.get("6007"));
        String capital = StringUtils.safeString(record.get("6008"));

        Bundle bundle = new Bundle();
        bundle.putInt("id_Mark", 12376);
        bundle.putString("id_fundcode", fundCode);
        bundle.putString("id_fundcompany", fundCompany);
        bundle.putString("id_document", document);
        bundle.putString("id_callARG", callArg);
        bundle.putString("id_protocol", protocol);
        bundle.putString("id_prompttext", promptText);
        bundle.putString("id_signtype", signType);
        bundle.putString("id_accounttype", accountType);
        bundle.putString("id_limits", limits);
        bundle.putString("id_captial", capital);
        if (fragment != null) {
          Intent intent = new Intent(fragment.getHostActivity(), CashBaoElectronSign.class);
          intent.putExtras(bundle);
          fragment.startForResult(intent, 0);
        }
      }
    }
  }

  /**
   * Starts at the tag "1" query with type 8, the same query that a tag "0" reply with state 1
   * sends. It skips the tag "0" step, so a state 0 reply goes straight to startElectronSign.
   */
  public void startSignFlow() {
    requestSignRecord("1", 8);
  }

  /**
   * Shown only while fragment is set; it has no countdown and does not touch isActive. Positive
   * signs with signedRecord for tag "8" and with unsignedRecord for tag "0"; other tags do
   * nothing. Negative calls the listener when one exists.
   */
  private void showSignTip(final String tag, String message)
  {
    if (this.fragment != null)
    {
      final ConfirmDialog dialog = new ConfirmDialog();
      dialog.setTitle("提示");
      dialog.setContent(message);
      dialog.setPositiveButton("马上签署", new ConfirmListener()
      {
        public void onClick() {
          if (tag.equals("8"))
            startElectronSign(signedRecord);
          else if (tag.equals("0"))
            startElectronSign(unsignedRecord);
        }
      });
      dialog.setNegativeButton("稍后签署", new ConfirmListener()
      {
        public void onClick()
        {
          if (listener != null)
            listener.onCancel();
        }
      });
      dialog.setCancelable(false);
      dialog.display(this.fragment.getHostActivity());
    }
  }

  /**
   * listener needs to be non-null here, since it is called without a check.
   */
  public void notifyMessage(String message)
  {
    this.listener.onMessage(message);
  }

  /**
   * The action a show method runs when its positive button gets past the countdown guard.
   */
  public interface ActionCallback {
    void onConfirm();
  }

  /**
   * Receives server messages and the cancel outcome of the dialogs.
   */
  public interface TradeActionListener
  {
    void onMessage(String message);

    void onCancel();
  }

  /**
   * Bound to one dialog. Each message carries the whole seconds left in what.
   */
  private class CountdownHandler extends Handler
  {
    ConfirmDialog dialog = null;

    public CountdownHandler(ConfirmDialog dialog) {
      this.dialog = dialog;
    }

    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      // Messages for a hidden dialog are ignored, so stopping is then left to countdownTask once
      // the time drops below zero.
      if ((this.dialog != null) && (!this.dialog.isHidden()))
      {
        int second = msg.what;

        // For example, 3 gives the label plus "（3）" in gray; 0 restores the plain label in blue
        // and stops the countdown.
        if (second > 0)
        {
          this.dialog.setPositiveText(TradePromptHelper.this.confirmText + "（" + second + "）");
          this.dialog.setPositiveButtonColor(this.dialog.getResources().getColor(R.color.dialog_gray));
          this.dialog.setPositiveTextColor(this.dialog.getResources().getColor(R.color.dialog_gray));
        }
        else
        {
          this.dialog.setPositiveText(TradePromptHelper.this.confirmText);
          this.dialog.setPositiveButtonColor(this.dialog.getResources().getColor(R.color.dialog_blue));
          this.dialog.setPositiveTextColor(this.dialog.getResources().getColor(R.color.dialog_blue));

          // Removes the repost that the last tick queued, so countdownTask does not run once more.
          TradePromptHelper.this.stopCountdown();
        }
      }
    }
  }
}
