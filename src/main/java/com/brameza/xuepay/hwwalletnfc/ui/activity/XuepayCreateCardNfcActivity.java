/*
 * Screen that walks a pass through a numbered sequence of buttons, mixing calls to the wallet SDK
 * client with POST requests to a backend. Each step stores its result in a field, and usually also
 * in PrefsUtils, and the next button checks that field before it proceeds. Calls into the SDK run
 * on a new thread each time and post their outcome back with runOnUiThread. The backend requests
 * carry a walletToken built from the same values they post. The card write ends in modifyCallback
 * rather than in a return value.
 */
package com.brameza.xuepay.hwwalletnfc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.huawei.wallet.hmspass.service.b_2;
import com.brameza.xuepay.hwwalletnfc.R;
import com.brameza.xuepay.hwwalletnfc.model.CardResult;
import com.brameza.xuepay.hwwalletnfc.model.ModifyParamsResult;
import com.brameza.xuepay.hwwalletnfc.utils.PrefsUtils;
import com.brameza.xuepay.hwwalletnfc.utils.WalletTokenUtils;
import com.wallet.client.WalletPassClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * NFC版实例界面
 */
public class XuepayCreateCardNfcActivity extends XuepayHwWalletBaseActivity {
    /**
     * Static, so a value taken from the launching intent stays for every later instance in the
     * same process. Each request appends a path such as "wallet/kit/create" straight onto it, so
     * it has to end with a separator.
     */
    private static String serverUrl = "";
    /**
     * Static default, replaced by the "syn_card_pass_type" extra when the intent supplies one.
     */
    private static String passType = "hwpass.brameza.xuepay.pass.nfccard";
    /**
     * Sent as the passId field in both requestSign and the SDK calls that take a passId.
     */
    private static String appId = "123456789";

    /**
     * Card number from the "syn_card_sno" extra. It is posted to create the pass and again to
     * fetch the modify parameters.
     */
    private static String sno = "";
    private String passData = "";
    /**
     * Filled only by a successful fetchToken. The sign button refuses to run while it is empty,
     * but requestModifyParams sends whatever it holds.
     */
    private String token = "";
    /**
     * Set from the sign response data when its code is "0". The public key button checks it first.
     */
    private String signature = "";
    /**
     * Set from d() of a successful requireAccessCardSec. It gates the modify-parameters request,
     * which posts it as tempAccessSec.
     */
    private String tempPublicKey = "";
    /**
     * This field and cardSign are filled together by a successful requestModifyParams, and both
     * must be non-empty before writeCard is called.
     */
    private String cardParams = "";
    /**
     * Overwritten with "0000" on every write click, the same reason string that
     * requestModifyParams sends.
     */
    private String modifyReason = "";
    private String cardSign = "";
    Gson gson = new Gson();

    private TextView backView;
    private TextView titleView;
    private ImageView refreshView;
    private Button canAddButton;
    private Button addSnoButton;
    private Button addCardButton;
    private Button getTokenButton;
    private Button getSignButton;
    private Button getPublicKeyButton;
    private Button getModifyParamsButton;
    private Button writeCardButton;

    // 显示结果
    private TextView resultView;
    private Context context;

    // 华为钱包接口
    private WalletPassClient walletApi;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xuepay_create_cardnfc);
        context = this;

        // One client per activity instance; onDestroy releases it.
        walletApi = new WalletPassClient(this);

        readIntentExtras();
        initViews();

    }


    //读取意图参数
    private void readIntentExtras() {
        Intent intent = getIntent();
        // All three extras are read only when the card number extra is present; either of the
        // other two that is absent keeps its earlier value or default.
        if (intent.hasExtra("syn_card_sno")) {
            sno = intent.getStringExtra("syn_card_sno");
            serverUrl = intent.getExtras().getString("syn_card_server", serverUrl);
            passType = intent.getExtras().getString("syn_card_pass_type", passType);
        }
    }


    private void initViews() {
        backView = findViewById(R.id.hw_layout_header_back);
        titleView = findViewById(R.id.hw_layout_header_title);
        refreshView = findViewById(R.id.hw_layout_header_refresh);

        canAddButton = findViewById(R.id.hw_nfc_can_add);
        addSnoButton = findViewById(R.id.hw_nfc_add_sno);
        addCardButton = findViewById(R.id.hw_nfc_add_card);
        // Stays disabled until checkCanAddCard gets a() equal to "0". Nothing in this class
        // disables it again.
        addCardButton.setEnabled(false);
        // 获取token
        getTokenButton = findViewById(R.id.hw_nfc_get_token);

        // 获取签名
        getSignButton = findViewById(R.id.hw_nfc_get_sign);

        // 获取临时公钥
        getPublicKeyButton = findViewById(R.id.hw_nfc_get_public_key);

        // 获取修改NFC卡参数和签名
        getModifyParamsButton = findViewById(R.id.hw_nfc_get_modify_params);

        // 给华为服务器写卡
        writeCardButton = findViewById(R.id.hw_nfc_write_card);

        //显示请求结果
        resultView = findViewById(R.id.hw_nfc_result);


        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "refresh", Toast.LENGTH_SHORT).show();
            }
        });

        // 是否可以添加
        canAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the class-level appId and passType, so a pass type from the intent is the
                // one checked.
                checkCanAddCard(appId, passType);

            }
        });


        // 1 获取开放参数
        addSnoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建请求
                createCard(sno);

            }
        });


        // 2 添加卡
        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read from preferences rather than from the field, so pass data saved by an
                // earlier create response, even from an earlier run, can be added without pressing
                // create again.
                passData = PrefsUtils.getString("pass_data");

                if (!passData.isEmpty()) {
                    testAddCard(passData);
                } else {
                    Toast.makeText(context, "开发参数为空！", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // 3 获取token
        getTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchToken(passType);
            }
        });

        // 4 获取签名---返回签名值
        getSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a missing token is checked here. A token left over from an earlier
                // successful fetch is reused as is.
                if (token.equals("")) {
                    Toast.makeText(context, "token为空", Toast.LENGTH_SHORT).show();
                } else {
                    requestSign(token);
                    Log.e("XP_HW_NFC", "token------>***");


                }

            }
        });

        // 5 获取临时公钥---返回临时公钥
        getPublicKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks step 5 until requestSign has succeeded at least once in this activity
                // instance.
                if (!signature.isEmpty()) {
                    Log.e("XP_HW_NFC", "pass_type--->" + passType);
                    Log.e("XP_HW_NFC", "app_id--->" + appId);
                    Log.e("XP_HW_NFC", "sign--->" + signature);
                    fetchPublicKey(passType, appId, signature);
                } else {
                    Toast.makeText(context, "签名为空！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // 5拓展 获取修改卡参数和签名
        getModifyParamsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tempPublicKey.isEmpty()) {

                    // The reason is fixed at "0000" here and must match the one passed to
                    // modifyNfcCard in the write step.
                    requestModifyParams(sno, token, "0000", tempPublicKey);

                } else {
                    Toast.makeText(context, "临时公钥为空！", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // 6 写卡
        writeCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyReason = "0000";
                // Checks run in order and only the first empty value is reported. The reason check
                // cannot trigger, because the line above always sets it.
                if (cardParams.isEmpty()) {
                    Toast.makeText(context, "修改卡参数为空！", Toast.LENGTH_SHORT).show();
                } else if (modifyReason.isEmpty()) {
                    Toast.makeText(context, "修改卡原因为空！", Toast.LENGTH_SHORT).show();

                } else if (cardSign.isEmpty()) {
                    Toast.makeText(context, "修改卡签名为空！", Toast.LENGTH_SHORT).show();
                } else {
                    writeCard(passType, appId, cardParams, modifyReason, cardSign);
                }

            }
        });


    }

    /**
     * Parameters shadow the static fields of the same names, so the values are captured when the
     * thread starts.
     */
    private void checkCanAddCard(final String appId, final String passType) {

        // 在子线程中调用华为钱包SDK
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The blocking SDK call runs off the main thread. Its result is then handed to the
                // UI thread, because views may only be changed there.
                final WalletPassApiResponse response = walletApi.canAddPass(appId, passType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != response) {
                            if ("0".equals(response.a())) {
                                resultView.setText("测试是否可以添加卡券：可以");

                                // Enabling here is what makes step 2 reachable. A non-zero or null
                                // response leaves the button disabled.
                                addCardButton.setEnabled(true);

                            } else {
                                resultView.setText("测试是否可以添加卡券：不可以" + "\n returnCode = " + response.a()
                                        + "\n returnRes = " + response.b());
                            }
                        } else {
                            resultView.setText("测试是否可以添加卡券：不可以" + "\n response = null");
                        }
                    }
                });


            }
        }).start();

    }


    // 1 请求信息
    private void createCard(String sno) {
        // The map holds exactly the fields posted beside walletToken and is signed by createToken.
        // A field added to the request should be added here too.
        Map params = new HashMap<>();
        params.put("sno", sno);

        com.zhy.http.okhttp.OkHttpUtils
                .post()
                .url(serverUrl + "wallet/kit/create")
                .addParams("sno", sno)
                .addParams("walletToken", WalletTokenUtils.createToken(params))
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {

                        resultView.setText("成功------>" + response);
                        // Only a code of "0" saves the data under "pass_data". Any other code
                        // leaves the value from the last success in place.
                        CardResult cardResult = gson.fromJson(response, CardResult.class);
                        if (cardResult.getCode().equals("0")) {
                            PrefsUtils.putString("pass_data", cardResult.getData());
                        }

                        Log.e("XP_HW_NFC", response);

                        // Holds the raw response text. The add button ignores this field and reads
                        // "pass_data" from preferences instead.
                        passData = response;


                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        resultView.setText("失败------>" + e.toString());
                    }
                });
    }


    //2 添加卡
    private void testAddCard(String passData) {

        // 在子线程中调用华为钱包SDK
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The lambda-style capture of passData is the method parameter, that is, the value
                // read from preferences at click time.
                final WalletPassApiResponse response = walletApi.addPass(passData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != response) {
                            if ("0".equals(response.a())) {
                                resultView.setText("测试添加卡券：成功");
                            } else {
                                resultView.setText("测试添加卡券：失败" + "\n returnCode = " + response.a()
                                        + "\n returnRes = " + response.b());
                            }
                        } else {
                            resultView.setText("测试添加卡券：失败" + "\n response = null");
                        }
                    }
                });


            }
        }).start();

    }

    // 3 获取token
    private void fetchToken(final String passId) {

        // 在子线程中调用华为钱包SDK
        new Thread(new Runnable() {
            @Override
            public void run() {

                // passId here is the pass type string that the caller passes in.
                final WalletPassApiResponse response = walletApi.requestToken(passId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == response) {
                            resultView.setText("gettoken：不可以" + "\n response = null");
                        } else if ("0".equals(response.a())) {
                            // c() of a successful response becomes the token. It is kept both in
                            // memory, for the following steps, and in preferences under
                            // "hw_pass_token".
                            token = response.c();

                            PrefsUtils.putString("hw_pass_token", token);
                            Log.d("XP_HW_NFC", "gettoken：可以");
                            resultView.setText("gettoken：可以 " + token);
                        } else {
                            Log.d("XP_HW_NFC",
                                    "gettoken：不可以" + "\n returnCode = " + response.a() + "\n returnRes = "
                                            + response.b());
                            resultView.setText("gettoken：不可以" + "\n returnCode = " + response.a() + "\n returnRes = "
                                    + response.b());
                        }
                    }
                });


            }
        }).start();

    }


    // 4 请求签名  wallet/kit/sign
    private void requestSign(String token) {

        // The four map entries mirror the posted fields so that walletToken is computed over the
        // same values.
        Map params = new HashMap<>();
        params.put("passType", passType);
        params.put("passId", appId);
        params.put("token", token);

        com.zhy.http.okhttp.OkHttpUtils
                .post()
                .url(serverUrl + "wallet/kit/sign")
                .addParams("passType", passType)
                .addParams("passId", appId)
                .addParams("token", token)
                .addParams("walletToken", WalletTokenUtils.createToken(params))
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        resultView.setText("成功---签名--->" + response);

                        CardResult cardResult = gson.fromJson(response, CardResult.class);
                        // On a non-zero code, signature keeps its previous value and the text view
                        // still shows the raw response.
                        if (cardResult.getCode().equals("0")) {
                            String sign = cardResult.getData();
                            signature = sign;
                            // 存储签名
                            PrefsUtils.putString("hw_pass_signature", sign);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        resultView.setText("失败---签名--->" + e.toString());
                    }
                });
    }


    // 5 获取临时公钥
    private void fetchPublicKey(String passType, String passId, String sign) {

        // 在子线程中调用华为钱包SDK
        new Thread(new Runnable() {
            @Override
            public void run() {

                // passId receives appId from the caller, and sign is the signature stored by
                // requestSign.
                final WalletPassApiResponse response = walletApi.requireAccessCardSec(passType, passId, sign);
                Log.i("XP_HW_NFC", "3th App requireAccessCardSec");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (null != response) {
                            if ("0".equals(response.a())) {
                                Log.d("XP_HW_NFC", "获取公钥：成功" + response.d());
                                resultView.setText("获取公钥：成功" + response.d());

                                // Set only on success, so a failed retry leaves an earlier key
                                // usable by step 5a.
                                tempPublicKey = response.d();
                            } else {
                                Log.d("XP_HW_NFC",
                                        "获取公钥：失败" + "\n returnCode = " + response.a() + "\n returnRes = "
                                                + response.b());
                                resultView.setText("获取公钥：失败" + "\n returnCode = " + response.a() + "\n returnRes = "
                                        + response.b());
                            }
                        } else {
                            // A null response is reported only as a toast. The text view keeps
                            // whatever the previous step wrote.
                            Toast.makeText(context, "返回数据错误，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            }
        }).start();
    }



    // 6 获取修改卡的签名和参数
    private void requestModifyParams(String sno, String token, String reason, String tempAccessSec) {

        // tempAccessSec is the temporary public key from step 5. Together with sno, reason and
        // token it is signed into walletToken.
        Map params = new HashMap<>();
        params.put("sno", sno);
        params.put("reason", reason);
        params.put("token", token);
        params.put("tempAccessSec", tempAccessSec);


        com.zhy.http.okhttp.OkHttpUtils
                .post()
                .url(serverUrl + "wallet/kit/modifyNFCCard")
                .addParams("sno", sno)
                .addParams("reason", reason)
                .addParams("token", token)
                .addParams("tempAccessSec", tempAccessSec)
                .addParams("walletToken", WalletTokenUtils.createToken(params))
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        resultView.setText("成功---修改卡参数和签名--->" + response);


                        ModifyParamsResult modifyParamsResult = gson.fromJson(response, ModifyParamsResult.class);


                        // Both values are replaced together on code "0". Any other code only shows
                        // the server message, and the previous pair stays in place.
                        if (modifyParamsResult.getCode().equals("0")) {
                            cardSign = modifyParamsResult.getData().getSign();
                            Log.e("sign------>", cardSign);
                            // The card parameters are passed on to modifyNfcCard in whatever
                            // string form this object's toString produces.
                            cardParams = modifyParamsResult.getData().getCardParams().toString();
                            Log.e("cardParams------>", cardParams);
                        } else {
                            Toast.makeText(context, modifyParamsResult.getMessage(), Toast.LENGTH_SHORT).show();
                        }


                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        resultView.setText("失败---修改卡参数和签名--->" + e.toString());
                    }
                });
    }


    //7 给华为服务器写卡
    private void writeCard(String passType, String passId, String cardParams, String modifyReason, String cardSign) {
        // 在子线程中调用华为钱包SDK
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The call hands modifyCallback to the SDK, and the outcome arrives through that
                // callback instead of a return value.
                walletApi.modifyNfcCard(passType, passId, cardParams, modifyReason, cardSign, modifyCallback);


            }
        }).start();

    }


    // 写卡回调
    b_2 modifyCallback = new b_2.a_2() {

        @Override
        public void a(final WalletPassApiResponse apiResponse) throws RemoteException {
            Log.i("XP_HW_NFC", "3th App mIpassModifyNFCCardImpl");

            // The callback may run off the main thread, so the toast is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != apiResponse) {
                        // Success is judged the same way as in the other SDK steps, by a() equal
                        // to "0".
                        if ("0".equals(apiResponse.a())) {
                            Toast.makeText(context, "写卡：成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "写卡：失败" + " returnCode = " + apiResponse.a() + " returnRes = "
                                    + apiResponse.b(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "写卡：失败" + " response = null", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };


    @Override
    protected void onDestroy() {
        // The client is released before the superclass teardown. Any thread still running an SDK
        // call at that point keeps its reference to the same client.
        walletApi.release();
        super.onDestroy();
    }
}
