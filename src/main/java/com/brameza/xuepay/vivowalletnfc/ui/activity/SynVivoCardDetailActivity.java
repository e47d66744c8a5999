/*
 * Shows one campus card's details and keeps the server account in step with the card in the device
 * wallet. On creation it reads the card fields from the launching intent and asks the server for
 * the card's account and unsettled amount. A nonzero amount, or a successful test charge, queues
 * an update on a background HandlerThread that calls CardManager. The worker posts a result code
 * to uiHandler, which refreshes the balance, shows a toast or closes the screen after a deletion.
 * The activity also acts as a SignProvider and gets its signatures from SignClient synchronously.
 */
package com.brameza.xuepay.vivowalletnfc.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brameza.xuepay.util.signing.SignInterceptor;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.brameza.xuepay.vivowalletnfc.R;
import com.brameza.xuepay.vivowalletnfc.entity.CardInfo;
import com.brameza.xuepay.vivowalletnfc.entity.ChargeResult;
import com.brameza.xuepay.vivowalletnfc.network.CardService;
import com.brameza.xuepay.vivowalletnfc.network.ResultCallback;
import com.brameza.xuepay.vivowalletnfc.network.SignClient;
import com.brameza.xuepay.vivowalletnfc.ui.view.LoadingDialog;
import com.brameza.xuepay.vivowalletnfc.utils.AppLog;
import com.brameza.xuepay.vivowalletnfc.utils.AmountFormat;
import com.brameza.xuepay.vivowalletnfc.utils.JsonConverterFactory;

import nfc.wallet.sdk.CardManager;
import nfc.wallet.sdk.CardResult;
import nfc.wallet.sdk.SignProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * As a SignProvider, this activity answers sign requests with text signed by the server; as a
 * click listener, it handles the header and card buttons.
 */
public class SynVivoCardDetailActivity extends SynVivoWalletBaseActivity
        implements View.OnClickListener, SignProvider {
    /**
     * Kept so that inner callbacks and the worker thread can build toasts and dialogs.
     */
    private Context context;

    private TextView titleView;
    private TextView backView;
    private TextView addView;

    private TextView idView;
    private TextView snoView;
    private TextView nameView;
    private TextView balanceView;

    private Button deleteButton;
    private Button testChargeButton;

    private LinearLayout unusualView;
    private LinearLayout helpView;
    private LoadingDialog loadingDialog;
    private SmartRefreshLayout refreshLayout;
    private AppCompatEditText balanceInput;

    /**
     * workerThread runs every CardManager call off the UI thread, and workerHandler is how the UI
     * side queues work onto it.
     */
    private HandlerThread workerThread;
    private BackgroundHandler workerHandler;
    private CardManager cardManager;
    /**
     * Holds the latest CardManager result; the worker writes it before posting to uiHandler, and
     * uiHandler reads it in case 5.
     */
    private CardResult cardResult;

    private String sno = "";
    private String studentName = "";
    private String cardId = "";
    private String balance = "";
    private String status = "";
    /**
     * Filled from the first card record in queryCardInfo's reply; recharge refuses to run while it
     * is still empty.
     */
    private String account = "";

    Gson gson = new Gson();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vivo_card_detail);
        context = this;

        loadingDialog = new LoadingDialog(context);
        // The dialog stays up until the card query finishes or until the update that the query
        // starts reports back.
        loadingDialog.show();

        // readExtras also starts the card query, but its reply comes through runOnUiThread from a
        // network thread. It therefore runs only after onCreate returns, by which time the worker
        // and the views below exist.
        readExtras();

        initWorker();

        initViews();
    }

    private void initWorker() {
        cardManager = new CardManager(this);
        // A failed init only shows a toast; the worker still starts and later CardManager calls
        // are still queued.
        if (!cardManager.init(this)) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }

        workerThread = new HandlerThread("CampusCardApp");
        workerThread.start();
        // getLooper blocks until the new thread has prepared its looper, so this handler is bound
        // to the worker thread.
        workerHandler = new BackgroundHandler(workerThread.getLooper());
    }

    private void initViews() {
        titleView = findViewById(R.id.wallet_layout_header_title);
        backView = findViewById(R.id.wallet_layout_header_back);
        addView = findViewById(R.id.wallet_layout_header_add);
        addView.setVisibility(View.GONE);

        idView = findViewById(R.id.wallet_card_detail_card_id);
        snoView = findViewById(R.id.wallet_card_detail_card_sno);
        nameView = findViewById(R.id.wallet_card_detail_card_name);
        balanceView = findViewById(R.id.wallet_card_detail_card_balance);

        deleteButton = findViewById(R.id.wallet_card_detail_card_delete);
        testChargeButton = findViewById(R.id.wallet_card_detail_test_charge);
        unusualView = findViewById(R.id.wallet_card_detail_unusual);
        helpView = findViewById(R.id.wallet_card_detail_help);
        balanceInput = findViewById(R.id.test_balance);

        refreshLayout = findViewById(R.id.wallet_card_detail_smart_refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
            }
        });

        backView.setOnClickListener(this);
        testChargeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        unusualView.setOnClickListener(this);
        helpView.setOnClickListener(this);

        titleView.setText("");
        idView.setText(cardId);
        snoView.setText(sno);
        nameView.setText(studentName);
        // This is the balance from the intent; it changes only after a successful card update.
        balanceView.setText(AmountFormat.format(balance));

        // A view keeps one click listener, so this one replaces the activity set above for the
        // charge button. A non-empty amount shows the dialog, starts recharge with the parsed
        // value and clears the input.
        testChargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String balance = balanceInput.getText().toString().trim();
                if (balance.isEmpty()){
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }else {
                    loadingDialog.show();
                    recharge(AmountFormat.parse(balance));
                    balanceInput.setText("");
                }
            }
        });
    }

    private void loadCardInfo() {
        queryCardInfo(cardId);
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        // getString returns null for a missing key, so a field can end up null rather than keeping
        // its empty default.
        if (!bundle.isEmpty()) {
            cardId = bundle.getString("cardId");
            studentName = bundle.getString("student_name");
            sno = bundle.getString("");
            balance = bundle.getString("balance");
            status = bundle.getString("status");
        }

        loadCardInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wallet_card_detail_card_delete) {
            showConfirmDialog(7);
        } else if (id == R.id.wallet_card_detail_test_charge) {
            loadingDialog.show();
            loadingDialog.setText("更新中卡片中...");
        } else if (id == R.id.wallet_card_detail_unusual) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.wallet_card_detail_help) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.wallet_layout_header_back) {
            finish();
        }
    }

    /**
     * Asks SignClient to sign unSign and returns the result. SignClient.sign waits for the reply
     * before it returns, so the callback has already set lastResult by the time it is read.
     */
    @Override
    public String sign(final String unSign) {
        AppLog.log("SynVivoCardDetailActivity------>", "" + unSign);
        SignClient.getInstance().sign(unSign, new ResultCallback() {
            @Override
            public void onResult(int code, String content) {
                if (code == 0) {
                    lastResult = content;
                    AppLog.log("SynVivoCardDetailActivity------>", "" + content);
                } else {
                    AppLog.log("SynVivoCardDetailActivity------>", "" + content);
                    // On failure, the unsigned input is handed back as the result.
                    lastResult = unSign;
                }
            }
        });
        return lastResult;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cardManager.release();
        // Pending update or delete messages are dropped before the looper quits, so none of them
        // start after the activity is gone.
        workerHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    // who == 7: confirm deleting the card
    private void showConfirmDialog(int who) {
        // Only who == 7 sets a message; any other value shows a dialog with an empty title and
        // empty text.
        String title = "", msg = "";
        if (who == 7) {
            title = "";
            msg = "1. 删除卡片后您的卡号会被删除，门禁白名单需要重新录入！\n" +
                    "2. 卡内余额还会存在于账户中，如果需要可以再次创建卡片。";
        }
        new AlertDialog.Builder(context).setTitle(title)
                .setMessage(msg)
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    }
                })
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadingDialog.show();
                        loadingDialog.setText("正在删除卡片...");
                        // The delete runs on the worker, and its outcome reaches uiHandler as 8 or
                        // 9.
                        workerHandler.sendEmptyMessage(7);
                    }
                })
                .show();
    }

    // 5/6: card update succeeded/failed, 8/9: card deletion succeeded/failed
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        // uiHandler was built on the main thread with no looper argument, so these cases run on
        // the UI thread and may touch views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5: {
                    loadingDialog.dismiss();
                    // The worker set cardResult during its update before it sent 5; the balance
                    // view changes only when that result carries a balance entry.
                    String currentBalance = cardResult.data.get("balance");
                    if (currentBalance != null) {
                        balanceView.setText(AmountFormat.format(currentBalance));
                    }
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
                break;
                case 6: {
                    loadingDialog.dismiss();
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
                break;

                case 8: {
                    loadingDialog.dismiss();
                    // The screen closes once the card is deleted, while 9 only hides the dialog
                    // and leaves the screen open.
                    finish();
                }
                break;

                case 9: {
                    loadingDialog.dismiss();
                }
                break;
            }
        }
    };

    /**
     * Builds its own client and Retrofit instance on every call, posts the card lookup as JSON and
     * handles the reply asynchronously.
     */
    private void queryCardInfo(String cardId) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new SignInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://203.0.113.10:8089")
                .addConverterFactory(JsonConverterFactory.create(gson))
                .client(okHttpClient)
                .callbackExecutor(this::runOnUiThread)  // as on Android, also under a JVM host
                .build();

        CardService cardService = retrofit.create(CardService.class);

        // A JSONException is only logged, so a failed put still sends whatever was added before
        // it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idtype", "cardid");
            jsonObject.put("", cardId);
            jsonObject.put("get_merge", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<CardInfo> call = cardService.getCardInfo(
                RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        );

        call.enqueue(new Callback<CardInfo>() {
            @Override
            public void onResponse(Call<CardInfo> call, Response<CardInfo> response) {
                AppLog.log("SynVivoCardDetailActivity------>", "" + gson.toJson(response.body()));
                // Only a body with return code "0" is used; anything else just hides the dialog,
                // with no toast.
                if (response.body() != null && response.body().getReturnCode().equals("0")) {
                    CardInfo cardInfo = response.body();
                    if (cardInfo != null && cardInfo.getReturnCode().equals("0")) {
                        // Only the first record in obj is read, and its account is kept for
                        // recharge.
                        account = cardInfo.getObj().get(0).getAccount();
                        String amount = cardInfo.getObj().get(0).getUnsettle_amount();
                        // The amount is compared as text, so only the exact string "0" skips the
                        // card update. For example, "0" dismisses the dialog, while "12.50" queues
                        // message 4 and leaves the dialog shown.
                        if (!amount.equals("0")) {
                            // unsettled amount left: write it onto the card
                            workerHandler.sendEmptyMessage(4);
                            // The toast shows the formatted unsettled amount while the update
                            // waits in the worker's queue.
                            Toast.makeText(context, "" +
                                    AmountFormat.format(amount) + "", Toast.LENGTH_SHORT).show();
                            loadingDialog.setText("");
                        } else {
                            loadingDialog.dismiss();
                        }
                    }
                } else {
                    loadingDialog.dismiss();
                }
            }

            // Network or conversion failures hide the dialog and show the exception's message.
            @Override
            public void onFailure(Call<CardInfo> call, Throwable t) {
                AppLog.log("SynVivoCardDetailActivity------>", "failed------>" + t.toString());
                loadingDialog.dismiss();
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server to credit amount to the account that queryCardInfo found, and on success
     * queues message 4 to update the card.
     */
    private void recharge(String amount) {
        // account stays empty until queryCardInfo's reply arrives, so a charge tapped before that
        // is refused.
        if (account.isEmpty()) {
            Toast.makeText(context, "account 为空，请重试！", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new SignInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://203.0.113.10:8089")
                .addConverterFactory(JsonConverterFactory.create(gson))
                .client(okHttpClient)
                .callbackExecutor(this::runOnUiThread)  // as on Android, also under a JVM host
                .build();

        CardService cardService = retrofit.create(CardService.class);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", account);
            jsonObject.put("", amount);
            jsonObject.put("subsidytype", "300");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<ChargeResult> call = cardService.charge(
                RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        );

        call.enqueue(new Callback<ChargeResult>() {
            @Override
            public void onResponse(Call<ChargeResult> call, Response<ChargeResult> response) {
                ChargeResult chargeResult = response.body();
                if (chargeResult != null) {
                    // The dialog is hidden on any parsed reply and shown again only when a card
                    // update follows.
                    loadingDialog.dismiss();
                    AppLog.log("SynVivoCardDetailActivity------>", chargeResult.toString());
                    if (chargeResult.getReturnCode().equals("0")) {
                        // The toast formats getObj().getAmt() from the reply rather than the typed
                        // amount.
                        Toast.makeText(context, "领取补助成功！\n" +
                                AmountFormat.format(chargeResult.getObj().getAmt()) + "", Toast.LENGTH_SHORT).show();
                        // This card update takes the same message 4 path as an unsettled amount
                        // found by queryCardInfo.
                        workerHandler.sendEmptyMessage(4);
                        loadingDialog.show();
                        loadingDialog.setText("");
                    } else {
                        Toast.makeText(context, ""+chargeResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    loadingDialog.dismiss();
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ChargeResult> call, Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 4: update the card, 7: delete the card
    private class BackgroundHandler extends Handler {
        BackgroundHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on workerThread. Each message gets a fresh params map holding cardId and a fresh
         * reply Message from the pool. The CardManager result goes into cardResult before the
         * reply is posted, so uiHandler sees it.
         */
        @Override
        public void handleMessage(Message msg) {
            Map<String, String> params = new HashMap<String, String>();
            Message message = Message.obtain();

            switch (msg.what) {
              case 7: {
                params.put("cardId", cardId);
                cardResult = cardManager.deleteCard(params);
                AppLog.log("SynVivoCardDetailActivity------>", cardResult.toString());
                // Success posts 8, which closes the screen; failure posts 9, which only hides the
                // dialog.
                if (cardResult.success) {
                  Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                  message.what = 8;
                } else {
                  message.what = 9;
                  // For code 1011, the SDK's own message is shown before the generic toast.
                  if (cardResult.code == 1011) {
                    Toast.makeText(context, "" + cardResult.message, Toast.LENGTH_SHORT).show();
                  }
                  Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
                uiHandler.sendMessage(message);
              }
              break;

              case 4: {
                params.put("cardId", cardId);
                // uiHandler later reads the new balance from this result's data map.
                cardResult = cardManager.updateCard(params);
                AppLog.log("", cardResult.toString());
                if (cardResult.success) {
                  message.what = 5;
                  // The reply is posted before the failure toasts, so the dialog is hidden
                  // whichever code came back.
                  uiHandler.sendMessage(message);
                } else {
                  message.what = 6;
                  uiHandler.sendMessage(message);
                  switch (cardResult.code) {
                    case 1301:
                      Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                      break;
                    case 1302:
                      Toast.makeText(context, "卡片未开通，更新服务不可用!", Toast.LENGTH_SHORT).show();
                      break;
                    case 1304:
                      Toast.makeText(context, "当前登陆的 vivo 账号不是开卡时的账号!", Toast.LENGTH_SHORT).show();
                      break;
                    case 1011:
                      Toast.makeText(context, cardResult.message, Toast.LENGTH_SHORT).show();
                      break;
                    default:
                      break;
                  }
                }
              }
              break;

              default:
                break;
            }
        }
    }

    /**
     * sign's callback writes this and sign returns it; it is a field because an anonymous class
     * cannot assign a local variable of the enclosing method.
     */
    String lastResult = "";
}
