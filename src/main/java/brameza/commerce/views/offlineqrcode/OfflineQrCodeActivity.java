/*
 * Shows a payment QR code that joins a server-issued online code with a locally generated offline
 * code, and falls back to an offline-only code when the device has no network. On start it loads
 * pay accounts, then reuses or fetches a signed key, then fetches the online code and the code
 * parameters, and finally builds the offline payload in generateOfflineCode. Each step runs inside
 * the previous step's callback, and the JSON cached in SpUtils lets the offline path rebuild codes
 * without a server. A 60-second scheduler posts to a Handler, which triggers the pull-to-refresh
 * listener; that listener reruns the online or offline path, and the timer is paused after a
 * failed offline load and resumed after the next online success. A WebSocket receives the scan
 * result for the shown online code and opens a door-open or payment-result page, and many fields
 * are static, so they are shared by every instance of the page.
 */
package brameza.commerce.views.offlineqrcode;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import log.core.Logger;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.R;
import brameza.commerce.api.ApiSwitch;
import brameza.commerce.component.LoadingDialog;
import brameza.commerce.core.AppConfigHolder;
import brameza.commerce.core.AppInitializer;
import brameza.commerce.core.PersonSyncCallback;
import brameza.commerce.core.PersonSyncService;
import brameza.commerce.core.UserSession;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.model.UserMe;
import brameza.commerce.network.HttpsConfig;
import brameza.commerce.utils.BarcodeUtils;
import brameza.commerce.utils.SpUtils;
import brameza.commerce.utils.OfflineCodeUtils;
import brameza.commerce.utils.DeviceUtils;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.StatusBarUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.BarCodeActivity;
import brameza.commerce.views.BaseActivity;
import brameza.commerce.views.OpenDoorSucActivity;
import brameza.commerce.views.QrCodeActivity;
import brameza.commerce.views.ScanPayResultActivity;
import brameza.commerce.views.ScanQrcodePayActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebOpenPaymentActivity;
import brameza.commerce.views.SecurityMonitor;
import brameza.commerce.views.offlineqrcode.bean.DeskeyResponse;
import brameza.commerce.views.offlineqrcode.bean.QrCodeParamsResponse;
import brameza.commerce.views.offlineqrcode.bean.PayAccountResponse;
import brameza.commerce.views.offlineqrcode.bean.PayAccountResponse.PayAccount;
import brameza.commerce.views.offlineqrcode.bean.QrCodeResponse;
import brameza.commerce.views.offlineqrcode.bean.SignResponse;
import brameza.commerce.views.offlineqrcode.bean.TokenResponse;
import brameza.commerce.views.offlineqrcode.dialog.AccountItem;
import brameza.commerce.views.offlineqrcode.dialog.AccountPickerDialog;
import brameza.karics.library.zxing.android.CaptureActivity;

public class OfflineQrCodeActivity extends BaseActivity {

	/**
	 * These views are injected by ButterKnife.bind in onCreate, after setContentView has chosen
	 * one of two layouts, so each bound id has to exist in whichever layout is in use, or binding
	 * fails.
	 */
	@BindView(R.id.offline_bar_code)
	RadioButton mBarCode;
	@BindView(R.id.offline_scan)
	RadioButton mScan;
	@BindView(R.id.offline_car_code)
	RadioButton mCarCode;
	@BindView(R.id.offline_switch)
	Switch mOfflineSwitch;
	@BindView(R.id.title)
	TextView mOfflineTitle;
    @BindView(R.id.refresh_text)
    TextView mTvRefresh;
	@BindView(R.id.photo_img)
	ImageView accountImg;
	@BindView(R.id.account_name)
	TextView accountName;
	@BindView(R.id.ll_qr_fail_notice)
	LinearLayout llQrFailNotice;
	@BindView(R.id.btn_offline_qr_fail_retry)
	Button btnOfflineQrFailRetry;
	@BindView(R.id.ll_qr_security_notice)
	LinearLayout llQrSecurityNotice;
	@BindView(R.id.qr_security_button)
	Button qrSecurityButton;
	@BindView(R.id.qr_card_view)
	CardView qrCardView;
	@BindView(R.id.offline_img_qr_back)
	ImageView offlineImgQrBack;
	@BindView(R.id.offline_img_qr_code)
	ImageView offlineImgQrCode;
	@BindView(R.id.title_back)
	TextView titleBack;
	@BindView(R.id.offline_notice)
	TextView offlineNotice;
	@BindView(R.id.offline_ll_qr_account)
	RelativeLayout offlineLlQrAccount;
	@BindView(R.id.smartRefreshLayout)
	SmartRefreshLayout smartRefreshLayout;

	private Context appContext;

	/**
	 * Rebuilt each time the picker opens; the confirm listener reads the selected index from the
	 * current instance.
	 */
	private AccountPickerDialog accountDialog;
	private LoadingDialog loadingDialog;
	/**
	 * Created and registered once in onResume while still null, and unregistered in onDestroy.
	 */
	private BroadcastReceiver netWorkReceiver;

	/**
	 * Static, so it is shared by all instances of this page. It is set from the intent only for
	 * entries other than HOME, and when non-empty the account-switch message shows this text in
	 * place of the account's name and icon.
	 */
	private static String content = "";
	/**
	 * Sent with each online code request and passed on to BarCodeActivity.
	 */
	private static String ticketId;
	/**
	 * Filled by loadPayAccounts and compared with the key id of the cached deskey, to decide
	 * whether that key can be reused or a new one must be fetched.
	 */
	private String cardOwnerId = "";
	/**
	 * Offline codes allowed before the page insists on going online. It is 15 until
	 * loadOfflineData parses the cached parameters, and because it is static the last parsed value
	 * stays for later instances.
	 */
	private static int maxQrCodeNum = 15;
	/**
	 * In-memory copy of the persisted "offline_qr_code_used_num" count; loadOfflineData reloads it
	 * from SpUtils before each offline check.
	 */
	private static int usedQrCodeNum = 0;
	private String qrCodeValidTime;
	private String issuerCode;
	private String issuerList = "";
	private DeskeyResponse deskeyInfo;
	private QrCodeParamsResponse qrCodeParams;
	/**
	 * Online code returned by the server. generateOfflineCode treats an empty value as offline
	 * mode, and loadOfflineData clears it for that reason.
	 */
	private static String codeNum = "";
	/**
	 * Last payload produced by OfflineCodeUtils.generateCode; it is reused when the large QR page
	 * opens.
	 */
	private static String offlineCode = "";
	private static String account = "";
	private static String accType = "";
	private static String entryType = "HOME";
	/**
	 * "01" when the page is opened with key COUPON, otherwise "00". It is sent with the online
	 * code request and passed to BarCodeActivity.
	 */
	private static String payFlag = "00";
	private Gson gson = new Gson();
	private String validTimeRange = "";
	private List<PayAccount> accountList = new ArrayList<>();
	private String wsUrl = "";
	/**
	 * Position in accountList of the account on screen; loadPayAccounts resets it to 0 and the
	 * picker's confirm changes it.
	 */
	private int accountIndex = 0;
	private WebSocket webSocket;
	OkHttpClient okHttpClient;
	Request wsRequest;
	/**
	 * Shown from loadOfflineData when exactly three offline codes remain.
	 */
	NoticeDialogFragment noticeDialog = new NoticeDialogFragment();
	private SecurityMonitor securityMonitor;
	private boolean securityRegistered = false;
	private boolean qrCodeFailed = false; // 二维码获取失败标记，重新获取成功后用于恢复定时器

	// 1：定时刷新二维码；2：切换账户后刷新二维码
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds the activity,
		// which is the main thread, so both cases can touch views even when the message comes from
		// the scheduler thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: // 自动刷新二维码（定时器触发）
					smartRefreshLayout.autoRefresh();
					break;
				case 2: // 切换账户刷新码
                    // Entries other than HOME can carry a content text. When they do, that text
                    // stays as the label and the icon is not reloaded; only the account and
                    // accType used for the code change.
                    if (!content.isEmpty()) {
                        accountName.setText(content);
                    } else {
                        accountName.setText(accountList.get(accountIndex).getName());
                        Glide
                            .with(appContext)
                            .load(ApiSwitch.getBaseUrl() + "phonepaymentimages/"
                                + accountList.get(accountIndex).getIcon())
                            .placeholder(R.drawable.card_icon)
                            .error(R.drawable.card_icon)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(accountImg);
                    }
					// The static account and accType are updated before the reload, so later timer
					// refreshes keep using the newly chosen account.
					account = accountList.get(accountIndex).getAccount();
					accType = accountList.get(accountIndex).getAccType();
					// Clearing the cached parameters empties the snapshot that prepareOfflineCode
					// reads, so it calls fetchQrCodeParams for the new account instead of reusing
					// the previous account's parameters.
					SpUtils.putString("offline_qr_code_params", "");
					prepareOfflineCode(accountList.get(accountIndex).getAccount(),
						accountList.get(accountIndex).getAccType());
					break;
			}
		}
	};

	/**
	 * 刷新定时器调度器，支持暂停/恢复，使用 Daemon 线程
	 */
	PauseResumeScheduler refreshScheduler = new PauseResumeScheduler(1,
			new BasicThreadFactory.Builder()
					.namingPattern("brameza-pause-resume-schedule-pool-%d")
					.daemon(true)
					.build());

	/**
	 * 启动定时刷新二维码
	 */
	private void startRefreshTimer() {
		// The first tick comes 60 s after start and then every 60 s. The task runs on the
		// scheduler's daemon thread and only posts message 1, so autoRefresh itself runs on the
		// handler's thread.
		refreshScheduler.scheduleAtFixedRate(
				() -> handler.sendEmptyMessage(1), // 60秒刷新二维码
				60 * 1000L,
				60 * 1000L,
				TimeUnit.MILLISECONDS
		);
	}

	/**
	 * 停止定时刷新二维码
	 */
	private void stopRefreshTimer() {
		// Pausing keeps the scheduled task, so resumeRefreshTimer can restart the same task
		// without scheduling it again.
		refreshScheduler.pause();
	}

	/**
	 * 重新启动定时器（用于重新获取成功后恢复定时刷新）
	 * 使用 PauseResumeScheduler 的 resume 方法，无需重新创建任务
	 */
	private void resumeRefreshTimer() {
		refreshScheduler.resume();
	}

	@SuppressLint("CheckResult")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Card-package mode uses a separate layout with card-face views, and initViews fills those
		// views only in the same mode.
		if (ScanQrcodePayActivity.isCardPackageMode()) {
			setContentView(R.layout.activity_offline_qr_code_new_ynysxy);
		} else {
			setContentView(R.layout.activity_offline_qr_code_new);
		}
		appContext = this;
		ButterKnife.bind(this);
		loadingDialog = new LoadingDialog(OfflineQrCodeActivity.this);
		securityMonitor = SecurityMonitor.create(this);

		// initData runs before initWebSocket. On the offline path loadOfflineData clears codeNum,
		// so generateOfflineCode takes the branch that never calls webSocket.send and does not
		// touch the socket before it exists.
		startRefreshTimer();
		initData();
		initWebSocket();
		initViews();
		setStatusBarAlpha();
	}

	private void initViews() {
		// This listener is reached by a manual pull, by timer message 1 and by the retry button,
		// all through autoRefresh. Online it always starts again from prepareOfflineCode with the
		// current static account and accType.
		smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
			if (NetworkUtils.isConnected(appContext)) {
				prepareOfflineCode(account, accType);
			} else {
				// 离线状态下刷新：
				// 二维码获取失败过则只结束刷新动画，否则重新生成离线二维码
				if (qrCodeFailed) {
					smartRefreshLayout.finishRefresh();
				} else {
					loadOfflineData();
				}
			}
		});

		if (ScanQrcodePayActivity.isCardPackageMode()) {
			mOfflineTitle.setText(R.string.title_card_package_for_ynysxy);
			// 设置数据
			ScanQrcodePayActivity.CardInfoBinder cardInfoBinder =
					new ScanQrcodePayActivity.CardInfoBinder();
			ImageView avatar = findViewById(R.id.img_avatar);
			TextView ownerName = findViewById(R.id.owner_name);
			TextView number = findViewById(R.id.owner_identity_number);
			TextView college = findViewById(R.id.owner_department_or_college);
			// 学工号和识别码
			TextView numberCn = findViewById(R.id.owner_identity_cn);
			TextView numberEn = findViewById(R.id.owner_identity_en);
			cardInfoBinder.with(getApplicationContext())
					.avatar(avatar)
					.ownerInfo(ownerName, number, college)
					.identityLabels(numberCn, numberEn)
					.frontSide(findViewById(R.id.img_school_word_arts)
							, findViewById(R.id.img_school_badge)
							, findViewById(R.id.img_school_banner)
							, findViewById(R.id.cl_front))
					.backSide(findViewById(R.id.img_school_badge_back)
							, findViewById(R.id.img_school_banner_back)
							, findViewById(R.id.cl_back))
					.textViews(new TextView[]{ownerName, number, college})
					.artsCenter(findViewById(R.id.img_arts_center));

		}



	}

	private void initData() {
		// Shown for the whole load chain and dismissed by whichever callback ends it, whether with
		// success or an error.
		loadingDialog.show();

		Intent intent = getIntent();
		// Computed before the extras check, so an intent without a "key" extra gives "00".
		payFlag = "COUPON".equals(intent.getStringExtra("key")) ? "01" : "00";
		// The static fields are only overwritten when extras are present, so an intent without
		// extras keeps entryType, ticketId and content from an earlier instance, or their initial
		// values.
		if (intent.getExtras() != null) {
			entryType = intent.getStringExtra("key");
			if (!entryType.equals("HOME")) {
				ticketId = intent.getStringExtra("QuanID");
				content = intent.getStringExtra("content");
			}
		}
		// Starting account from the stored user; it is replaced by the first pay account once
		// loadPayAccounts succeeds.
		account = UserMe.load().getAccount();
		wsUrl = ApiSwitch.getWebSocketUrl();
		// The service is initialised here, before any of the fetch calls made from
		// checkNetworkAndLoad.
		OfflineQrCodeService.getInstance().init();

		checkNetworkAndLoad();
	}

	/**
	 * 检查网络状态并加载数据
	 * 根据网络连接状态决定从本地读取还是从服务器获取数据
	 */
	private void checkNetworkAndLoad() {
		// A cached deskey is reused only while this file on external storage exists.
		String keyFilePath = Environment.getExternalStorageDirectory()+
			"/Android/data/brameza.commerce/files/APPAIBAAKB.txt";
		if (NetworkUtils.isConnected(this)) {
			// 有网络：隐藏离线提示，从服务器获取数据
			offlineNotice.setVisibility(View.GONE);
			// loadPayAccounts calls back only after a successful load, so a failed load never
			// reaches the key check.
			loadPayAccounts(account, (type, code, result) -> {
				if (code == 0) {
					String deskeySha1Params = SpUtils.getString("offline_deskey_sha1_params");
					// 本地文件存在且缓存的密钥编号一致时直接生成，否则重新获取密钥
					if (ValidityUtils.fileExists(keyFilePath) && !deskeySha1Params.isEmpty()) {
						// The keyId stored with the cached deskey has to equal the cardOwnerId
						// just returned with the accounts. For example, a cached key for one card
						// owner is dropped and fetched again after the card owner changes.
						if (gson.fromJson(deskeySha1Params, DeskeyResponse.class).getData().getKeyId()
								.equals(cardOwnerId)) {
							prepareOfflineCode(account, accType);
						} else {
							fetchDeskey(account);
						}
					} else {
						fetchDeskey(account);
					}
				}
			});
		} else {
			// 无网络：从本地SP读取缓存数据
			String payAccountListInfo = SpUtils.getString("offline_pay_list");
			// Filling accountList from the cache keeps the account-switch message, which indexes
			// this list, usable while offline.
			if (!payAccountListInfo.isEmpty()) {
				accountList = gson.fromJson(payAccountListInfo,
						PayAccountResponse.class).getData().getAccounts();
			}
			// 显示离线提示并生成离线二维码
			loadOfflineData();
		}
	}

	/**
	 * 加载离线二维码数据
	 */
	private void loadOfflineData() {
		// 显示离线提示
		offlineNotice.setVisibility(View.VISIBLE);
		// An empty codeNum makes generateOfflineCode count the code against the offline budget and
		// render the offline-only form.
		codeNum = "";
		usedQrCodeNum = SpUtils.getInt("offline_qr_code_used_num");
		String deskeySha1Params = SpUtils.getString("offline_deskey_sha1_params");
		String qrCodeParamsInfo = SpUtils.getString("offline_qr_code_params");
		deskeyInfo = gson.fromJson(deskeySha1Params, DeskeyResponse.class);
		qrCodeParams = gson.fromJson(qrCodeParamsInfo, QrCodeParamsResponse.class);
		// Gson returns null for an empty cached string. In that case maxQrCodeNum keeps its
		// previous value, which is 15 on a first run.
		if (qrCodeParams != null) {
			maxQrCodeNum = Integer.parseInt(qrCodeParams.getData().getMaxCodeNum().trim());
		}
		String payAccountListInfo = SpUtils.getString("offline_pay_list");
		qrCodeValidTime = SpUtils.getString("qr_code_valid_time");
		// The cached pay list takes precedence over the cached parameters for the issuer fields,
		// in the same order that generateOfflineCode uses for the payload.
		if (!payAccountListInfo.isEmpty()) {
			PayAccountResponse payAccountResponse = gson.fromJson(payAccountListInfo,
				PayAccountResponse.class);
			issuerList = payAccountResponse.getData().getIssuerList();
			issuerCode = payAccountResponse.getData().getPid();
			validTimeRange = payAccountResponse.getData().getValidTimeRange();
		} else if (qrCodeParams != null) {
			issuerCode = qrCodeParams.getData().getPid();
			issuerList = qrCodeParams.getData().getIssuerList();
			validTimeRange = qrCodeParams.getData().getValidTimeRange();
		}
		// Offline codes are only produced when the issuer code is absent from issuerList and the
		// cached valid time falls in validTimeRange; otherwise the page shows the unsupported
		// notice. With nothing cached yet, the fail notice shows.
		if (issuerCode == null || !issuerList.contains(issuerCode) && ValidityUtils.isInValidTime(qrCodeValidTime, validTimeRange)) {
			// Worked example with maxQrCodeNum 15: used 12 passes, because 12 > 11 and 15 - 12 ==
			// 3 show the notice before code 13 is made; used 14 still makes code 15; used 15 fails
			// the check and goes to the fail notice.
			boolean qrCodeAvailable = usedQrCodeNum < maxQrCodeNum;
			if (!deskeySha1Params.isEmpty() && !qrCodeParamsInfo.isEmpty() && qrCodeAvailable) {
				// Both inner branches generate a code; the only difference is that the notice
				// appears when exactly three codes remain.
				if (usedQrCodeNum > (maxQrCodeNum - 4)) {
					if (maxQrCodeNum - usedQrCodeNum == 3) {
						noticeDialog.show(getSupportFragmentManager(), "NoticeDialog");
					}
					generateOfflineCode(deskeyInfo, qrCodeParams);
				} else {
					generateOfflineCode(deskeyInfo, qrCodeParams);
				}
			} else {
				// 二维码条数不足或SP数据缺失：显示失败提示
				llQrFailNotice.setVisibility(View.VISIBLE);
				loadingDialog.dismiss();
				smartRefreshLayout.finishRefresh();
				// 暂停定时刷新，重新获取成功后恢复
				stopRefreshTimer();
				qrCodeFailed = true;
			}
		} else {
			// In the unsupported branch the refresh timer keeps running, and the QR image shows
			// the fail drawable with clicks turned off.
			offlineNotice.setText(
				"您的账户不支持脱机码，请联网后重试！");
			offlineImgQrCode.setImageResource(R.drawable.qr_code_fail);
			offlineImgQrCode.setClickable(false);
			loadingDialog.dismiss();
			smartRefreshLayout.finishRefresh();
		}
	}

	/**
	 * Gets a new signed key with the cached token. The key is stored and the code preparation
	 * continues only if the server code is "0" and the signature check passes.
	 */
	private void fetchDeskey(String account) {
		String token = getCachedToken();
		// With no cached token the deskey is not fetched, and the loading ends.
		if(!token.isEmpty()){
			OfflineQrCodeService.getInstance().fetchDeskey(token, account, (type, code, result) -> {
				if (code == 0) {
					deskeyInfo = gson.fromJson(result.toString(), DeskeyResponse.class);
					if (deskeyInfo.getCode().equals("0")) {
						if (verifySignature(deskeyInfo.getData().getSignData(), deskeyInfo.getData().getSignKey())) {
							// The raw response is cached only after the signature passes. This is
							// what lets prepareOfflineCode read it back as non-null instead of
							// calling fetchDeskey again.
							SpUtils.putString("offline_deskey_sha1_params", result.toString());
							prepareOfflineCode(account, accType);
						} else {
							loadingDialog.dismiss();
							smartRefreshLayout.finishRefresh();
						}
					} else {
						// A non-"0" server code shows the server's message and stops the loading
						// dialog.
						Toast.makeText(appContext, deskeyInfo.getMessage(), Toast.LENGTH_SHORT).show();
						loadingDialog.dismiss();
					}
				}
			});
		} else {
			loadingDialog.dismiss();
			smartRefreshLayout.finishRefresh();
		}
	}

	/**
	 * Needs a cached deskey. It fetches the online code for the account, then builds the offline
	 * code from the cached parameters, or fetches the parameters first when none are cached.
	 */
	private void prepareOfflineCode(String account, String accType) {
		String deskeyInfoJson = SpUtils.getString("offline_deskey_sha1_params");
		deskeyInfo = gson.fromJson(deskeyInfoJson, DeskeyResponse.class);
		// With no cached deskey (none fetched yet or its check failed) it is fetched first.
		if (deskeyInfo == null) {
			fetchDeskey(account);
			return;
		}
		// The result is discarded; this call only throws early if the cached deskey's data is
		// missing.
		deskeyInfo.getData().getKeyId();
		// The parameter cache is read before the online-code request, so the callback uses this
		// snapshot and not anything stored while the request was running.
		String qrCodeParamsInfo = SpUtils.getString("offline_qr_code_params");
		fetchOnlineBarCode(account, accType, payFlag, ticketId, (type, code, result) -> {
			if (code == 0) {
				if (!qrCodeParamsInfo.isEmpty()) {
					qrCodeParams = gson.fromJson(qrCodeParamsInfo, QrCodeParamsResponse.class);
					generateOfflineCode(deskeyInfo, qrCodeParams);
				} else {
					fetchQrCodeParams(account);
				}
			}
		});
	}

	/**
	 * Returns the token value from the JSON stored by OfflineCodeUtils, or "" when nothing is
	 * stored.
	 */
	private String getCachedToken() {
		String tokenJson = OfflineCodeUtils.getToken();
		if (tokenJson != null && !tokenJson.isEmpty()) {
			TokenResponse response = gson.fromJson(tokenJson, TokenResponse.class);
			return response.getData().getToken().getValue();
		}
		return "";
	}

	/**
	 * OfflineCodeUtils.verifySign answers with JSON; a result code of 0 means valid, and any other
	 * code shows its message and returns false.
	 */
	private boolean verifySignature(String signData, String signKey) {
		String returnCode = OfflineCodeUtils.verifySign(signData, signKey);
		SignResponse response = gson.fromJson(returnCode, SignResponse.class);
		if (response.getResult().getCode() == 0) {
			return true;
		}
		Toast.makeText(appContext,
				response.getResult().getMessage(),
				Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Fetches the per-account code parameters. When the server code is "0" it caches them, updates
	 * the issuer fields and generates the code; other outcomes only show a toast.
	 */
	private void fetchQrCodeParams(String account) {
		OfflineQrCodeService.getInstance().fetchQrCodeParams(account, (type, code, result) -> {
			if (code == 0) {
				qrCodeParams = gson.fromJson(result.toString().trim(), QrCodeParamsResponse.class);
				if (qrCodeParams.getCode().equals("0")) {
					// The untrimmed response is cached; the trim above only affects this parse.
					SpUtils.putString("offline_qr_code_params", result.toString());
					issuerCode = qrCodeParams.getData().getPid();
					issuerList = qrCodeParams.getData().getIssuerList();
 					generateOfflineCode(deskeyInfo, qrCodeParams);
				} else {
					Toast.makeText(appContext,
							qrCodeParams.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(appContext,
						result.toString(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds the JSON payload for OfflineCodeUtils.generateCode from the key fields, a counter,
	 * the creation time and the account fields, then renders the QR image as the online or offline
	 * form depending on codeNum.
	 */
	private void generateOfflineCode(DeskeyResponse deskeyInfo, QrCodeParamsResponse qrCodeParams) {
		JSONObject jsonObject = new JSONObject();
		QrCodeResponse qrCodeResponse;
		try {
			jsonObject.put("ver", deskeyInfo.getData().getVersion());
			jsonObject.put("algorithm_id", deskeyInfo.getData().getAlgorithmId());
			jsonObject.put("key_id", deskeyInfo.getData().getKeyId());
			// Offline, the persisted counter is increased and used, e.g. 4 becomes "5". Online,
			// the stored count resets to 0 and "1" is sent, so each online code restores the full
			// offline budget; loadOfflineData rereads the stored value before using it.
			if (codeNum.isEmpty()) {
				usedQrCodeNum += 1;
				SpUtils.putInt("offline_qr_code_used_num", usedQrCodeNum);
				jsonObject.put("order_num", "" + usedQrCodeNum);
			} else {
				SpUtils.putInt("offline_qr_code_used_num", 0);
				jsonObject.put("order_num", "1");
			}

			// Creation time in whole seconds, e.g. 12345678 ms gives "12345".
			jsonObject.put("qrcode_create_time", ""
					+ (System.currentTimeMillis() / 1000));
			jsonObject.put("qrcode_issuer_code", deskeyInfo.getData().getIssuerCode()
					.trim());
			String payAccountListInfo = SpUtils.getString("offline_pay_list");
			// Account fields come from the cached pay list when one exists, otherwise from the
			// code parameters, whose values are trimmed.
			if (!payAccountListInfo.isEmpty()) {
				PayAccountResponse payAccountResponse = gson.fromJson(payAccountListInfo,
					PayAccountResponse.class);
				jsonObject.put("account", payAccountResponse.getData().getAccount());
				jsonObject.put("cardid", payAccountResponse.getData().getCardId());
				jsonObject.put("pid", payAccountResponse.getData().getPid());
				jsonObject.put("sex", payAccountResponse.getData().getSex());
				jsonObject.put("identityid", payAccountResponse.getData().getIdentityId());
				jsonObject.put("cardacc_online_balance", payAccountResponse.getData().getBalance());
				// Each loop pass overwrites both values, so the last entry of the map wins, and an
				// empty map leaves both at 0.
				Map<Integer, Integer> map = ValidityUtils.parseExpireDate(payAccountResponse.getData().getExpDate());
				int qrCodeExpDate = 0;
				int qrCodeExpDateUnit = 0;
				for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
					qrCodeExpDate = entry.getKey();
					qrCodeExpDateUnit = entry.getValue();
				}
				jsonObject.put("qrcode_expdate_unit", "" + qrCodeExpDateUnit);
				jsonObject.put("qrcode_expdate", "" + qrCodeExpDate);
				jsonObject.put("name", payAccountResponse.getData().getName());
				jsonObject.put("sno", payAccountResponse.getData().getSno());
				issuerList = payAccountResponse.getData().getIssuerList();
				issuerCode = payAccountResponse.getData().getPid();
				validTimeRange = payAccountResponse.getData().getValidTimeRange();
			} else {
				jsonObject.put("account", qrCodeParams.getData().getAccount());
				jsonObject.put("cardid", qrCodeParams.getData().getCardId().trim());
				jsonObject.put("pid", qrCodeParams.getData().getPid().trim());
				jsonObject.put("sex", qrCodeParams.getData().getSex());
				jsonObject.put("identityid", qrCodeParams.getData().getIdentityId().trim());
				jsonObject.put("cardacc_online_balance", qrCodeParams.getData().getBalance());
				Map<Integer, Integer> map = ValidityUtils.parseExpireDate(qrCodeParams.getData().getExpDate().trim());
				int qrCodeExpDate = 0;
				int qrCodeExpDateUnit = 0;
				for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
					qrCodeExpDate = entry.getKey();
					qrCodeExpDateUnit = entry.getValue();
				}
				jsonObject.put("qrcode_expdate_unit", "" + qrCodeExpDateUnit);
				jsonObject.put("qrcode_expdate", "" + qrCodeExpDate);
				jsonObject.put("name", qrCodeParams.getData().getName());
				jsonObject.put("sno", qrCodeParams.getData().getSno());
				// Every caller passes the qrCodeParams field itself, so this.qrCodeParams and the
				// parameter are the same object here.
				issuerList = this.qrCodeParams.getData().getIssuerList();
				issuerCode = this.qrCodeParams.getData().getPid();
				validTimeRange = this.qrCodeParams.getData().getValidTimeRange();
			}
			Logger.debug("qrCodeParams------>%s", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String qrCode = OfflineCodeUtils.generateCode(jsonObject.toString());
		qrCodeResponse = gson.fromJson(qrCode, QrCodeResponse.class);
		// A non-"0" result shows its message and returns before the image or codeNum handling.
		if (!qrCodeResponse.getResult().getCode().equals("0")) {
			Toast.makeText(appContext,
					qrCodeResponse.getResult().getMessage(),
					Toast.LENGTH_SHORT).show();
			loadingDialog.dismiss();
			return;
		}
		offlineCode = qrCodeResponse.getResult().getData().getQrCode();
		qrCodeValidTime = SpUtils.getString("qr_code_valid_time");
		Logger.debug("offline code------>%s", "\n长度------>" + offlineCode.length());
		refreshQrCodeView();
		if (!codeNum.isEmpty()) {
			// The offline payload is appended after "SO" only when the issuer is not in issuerList
			// and the valid time check passes; otherwise the QR holds the online code alone.
			if (!issuerList.contains(issuerCode) && ValidityUtils.isInValidTime(qrCodeValidTime, validTimeRange)) {
				offlineImgQrCode.setImageBitmap(BarcodeUtils.encodeQrCode(
					codeNum + "SO" + offlineCode, 0));
			} else {
				offlineImgQrCode.setImageBitmap(BarcodeUtils.encodeQrCode(codeNum, 0));
			}
			// The online code is announced over the socket in parentheses; replies to it arrive in
			// onMessage and close this page.
			webSocket.send("(" + codeNum + ")");
			offlineNotice.setVisibility(View.GONE);
			llQrFailNotice.setVisibility(View.GONE);
			smartRefreshLayout.finishRefresh();
			loadingDialog.dismiss();
			// 二维码获取成功后，如果之前是失败状态需要恢复定时器
			if (qrCodeFailed) {
				resumeRefreshTimer();
				qrCodeFailed = false;
			}
		} else {
			// Offline form: a fixed run of zeros, then "SO" and the offline payload; showBigQr
			// builds the same string when offline.
			offlineImgQrCode.setImageBitmap(BarcodeUtils.encodeQrCode(
				"00000000000000000000SO" + offlineCode, 0));
			smartRefreshLayout.finishRefresh();
			loadingDialog.dismiss();
		}
	}

	/**
	 * 设置离线二维码背景
	 */
	private void refreshQrCodeView() {
		// 根据不同单位设置
		if (isSchoolBuild()) {
			// 设置离线二维码的大小
			setQrCodeSize(105, 105, 50, 0);
			// 设置背景色和字体颜色
			applySchoolTheme();
			String backUrl = AppConfigHolder.getInstance().getQrBackgroundUrl();
			// 设置二维码的背景
			if (backUrl != null) {
				Glide.with(this).load(backUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(offlineImgQrBack);
			}
		}
	}

	private void applySchoolTheme() {
		try {
			String titleBackgroundColor = SchoolProfileModel.getSchoolConfig()
					.viewconfig
					.getTitle_backgroundcolor();
			if (isSchoolBuild()) {
				smartRefreshLayout.setBackgroundColor(Color.parseColor(titleBackgroundColor));
				mTvRefresh.setTextColor(Color.WHITE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 当前构建的单位编号与该单位不同，恒为 false
	private boolean isSchoolBuild() {
		return "9910423".equals("9910335");
	}

	/**
	 * Builds the OkHttp client and opens the socket whose text messages carry scan results for the
	 * online code sent from generateOfflineCode.
	 */
	private void initWebSocket() {
		okHttpClient = new OkHttpClient.Builder()
				.connectionSpecs(HttpsConfig.create())
				.hostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String s, SSLSession sslSession) {
						// Host names are checked by delegating to the platform's default
						// HttpsURLConnection verifier.
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
					}
				})
				.cookieJar(new CookieJar() {
					// Cookies are kept in memory, keyed by the exact HttpUrl, so a cookie is sent
					// back only to the same URL and is lost with the client.
					private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

					@Override
					public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
						cookieStore.put(httpUrl, list);
					}

					@Override
					public List<Cookie> loadForRequest(HttpUrl httpUrl) {
						List<Cookie> cookies = cookieStore.get(httpUrl);
						return cookies != null ? cookies : new ArrayList<Cookie>();
					}
				})
				.build();
		wsRequest = new Request.Builder().url(wsUrl).build();
		// newWebSocket connects in the background, and the listener methods run on OkHttp's
		// threads rather than the main thread.
		webSocket = okHttpClient.newWebSocket(wsRequest, new WebSocketListener() {
			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				super.onOpen(webSocket, response);
				Logger.debug("onOpen");
			}

			@Override
			public void onMessage(WebSocket webSocket, String text) {
				super.onMessage(webSocket, text);
				Logger.debug("onMessage" + text);
				try {
					String result = URLDecoder.decode(text, "UTF-8");
					// The payload is URL-decoded first; a text starting with "brameza_0" is a
					// door-open result, and any other text is a payment result. Either way this
					// page closes.
					if (result.startsWith("brameza_0")) {
						Intent intent = new Intent(appContext,
								OpenDoorSucActivity.class);
						intent.putExtra("timestamp", result);
						startActivity(intent);
					} else {
						Intent intent = new Intent(appContext,
								ScanPayResultActivity.class);
						intent.putExtra("PayResult", result);
						startActivity(intent);
					}
					// Either result ends this page, so a single message always leaves it.
					finish();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMessage(WebSocket webSocket, ByteString bytes) {
				super.onMessage(webSocket, bytes);
				// Binary frames are only logged.
				Logger.debug("onMessage" + bytes.toByteArray());
			}

			@Override
			public void onClosing(WebSocket webSocket, int code, String reason) {
				super.onClosing(webSocket, code, reason);
				Logger.debug("onClosing");
			}

			@Override
			public void onClosed(WebSocket webSocket, int code, String reason) {
				super.onClosed(webSocket, code, reason);
				Logger.debug("onClosed");
			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable t, Response response) {
				super.onFailure(webSocket, t, response);
				Logger.debug("onFailure");
			}
		});
	}

	/**
	 * Requests the online code. A success stores it in codeNum and calls payCallback with code 0;
	 * failures show a toast, end the spinners and never call payCallback.
	 */
	private void fetchOnlineBarCode(String account, String accType,
                                    String flag, String ticketId, PersonSyncCallback payCallback) {
		OfflineQrCodeService.getInstance().fetchOnlineBarCode(account, accType, flag, ticketId, (type, code, result) -> {
			if (code == 0) {
				codeNum = result.toString();
				Logger.debug("onlineBarCode------>" + codeNum.length());
				payCallback.onResult(0, 0, "succeed");
			} else if (code == 1) {
				Toast.makeText(appContext,
						result.toString(),
						Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();
				smartRefreshLayout.finishRefresh();
			} else {
				Toast.makeText(appContext, "获取联机码失败！请重试", Toast.LENGTH_SHORT).show();
				smartRefreshLayout.finishRefresh();
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * Loads the pay accounts. It leaves for ScanQrcodePayActivity when offline codes are not
	 * supported, otherwise caches the list, selects the first account and calls accountCallback
	 * with 0.
	 */
	private void loadPayAccounts(String account, PersonSyncCallback accountCallback) {
		OfflineQrCodeService.getInstance().fetchPayAccounts(account, (type, code, result) -> {
			if (code == 0) {
				PayAccountResponse payAccountResponse = gson.fromJson(result.toString(),
					PayAccountResponse.class);
				if (payAccountResponse.getCode().equals("0")) {
					// 根据是否支持脱机码标志，判断该用户是否支持使用脱机码
					if (!payAccountResponse.getData().getSupportOffline().equals("1")) {
						SpUtils.putString("is_support_offline_qr_code", "false");
						Intent intent = new Intent(appContext,ScanQrcodePayActivity.class);
						intent.putExtra("key","HOME");
						startActivity(intent);
						finish();
						return;
					}

					// The raw JSON cached here is what the offline path and generateOfflineCode
					// read back.
					SpUtils.putString("offline_pay_list", result.toString());
					cardOwnerId = payAccountResponse.getData().getCardOwnerId();
					accountList = payAccountResponse.getData().getAccounts();
					accountIndex = 0;
					// The class name is needed because the parameter named account hides the
					// static field; get(0) expects at least one account in the list.
					OfflineQrCodeActivity.account = accountList.get(0).getAccount();
					accType = accountList.get(0).getAccType();
					accountName.setText(accountList.get(0).getName());
					Glide
						.with(appContext)
						.load(ApiSwitch.getBaseUrl() + "phonepaymentimages/"
							+ accountList.get(0).getIcon())
						.placeholder(R.drawable.card_icon)
						.error(R.drawable.card_icon)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(accountImg);
					accountCallback.onResult(0, 0, "succeed");
				} else {
					Toast.makeText(appContext,
						payAccountResponse.getMessage(),
						Toast.LENGTH_SHORT).show();
					loadingDialog.dismiss();
					finish();
				}
			}
		});
	}

	@OnCheckedChanged(R.id.offline_switch)
	void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked gives a 125 dp code, unchecked gives 185 dp, with 30 dp margins in both cases.
		if (isChecked) {
			setQrCodeSize(125, 125, 30, 30);
		} else {
			setQrCodeSize(185, 185, 30, 30);
		}
	}

	/**
	 * A radio button opens its page only when it is checked, the device is online and
	 * needLoginRedirect returns false.
	 */
	@OnClick({R.id.offline_bar_code,
            R.id.offline_car_code,
            R.id.offline_scan})
	void onRadioButtonClicked(View view) {
		boolean checked = ((RadioButton) view).isChecked();
		switch (view.getId()) {
			case R.id.offline_bar_code:
				if (checked) {
					if (NetworkUtils.isConnected(appContext)) {
						// 检查登录状态，未登录则跳转登录页
						if (needLoginRedirect()) {
							break;
						}
					}else{
						ToastUtils.show(appContext,R.string.err_unauthed);
						break;
					}

					Intent intent = new Intent(appContext, BarCodeActivity.class);
					intent.putExtra("code_num", codeNum);
					intent.putExtra("account", account);
					intent.putExtra("accType", accType);
					intent.putExtra("flag", payFlag);
					intent.putExtra("ticketId", ticketId);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				}
				break;
			case R.id.offline_car_code:
				if (checked) {
					Toast.makeText(appContext,
							"此功能正在开发中,敬请期待...",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.offline_scan:
				if (checked) {
					if (NetworkUtils.isConnected(appContext)) {
						// 检查登录状态，未登录则跳转登录页
						if (needLoginRedirect()) {
							break;
						}
					}else{
						break;
					}

					Intent intent = new Intent(appContext, CaptureActivity.class);
					intent.putExtra("TYPE", "OFFLINEACTIVITY");
					// Request code 10001 is matched in onActivityResult.
					startActivityForResult(intent, 10001);
				}
				break;
			default:
				break;
		}
	}


	/**
	 * 检查登录状态，未登录则跳转登录页
	 * @return true=需要登录（已跳转或已提示），false=已登录
	 */
	private boolean needLoginRedirect() {
		// 检查是否有用户信息
		if (AppInitializer.hasUserInfo()) {
			// 检查是否已登录
			String isLogin = UserSession.getInstance().getLoginState();
			if (isLogin.equals("0")) {
				// 跳转到WebLoginActivity
				startActivity(WebLoginActivity.class);
				return true; // 需要登录，已跳转
			}
			return false; // 已登录
		} else {
			ToastUtils.show(appContext, R.string.err_unauthed);
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10001) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String result = data.getStringExtra("result");
					if (NetworkUtils.isConnected(appContext)) {
						// "user:" 开头的扫码结果不处理
						if (result.length() <= 5 || !result.substring(0, 5).equals("user:")) {
							openWebPayment(result);
						}
					} else {
						ToastUtils.show(appContext, R.string.err_network_unaviliable);
					}
				}
			} else {
				if (data != null) {
					String result = data.getStringExtra("result");
					ToastUtils.show(appContext, result);
				}
			}
		}
	}

	/**
	 * Reloads the user and opens WebOpenPaymentActivity with the scan result. A missing, empty or
	 * "0" account stops with an error, and status 2 sends the user to login.
	 */
	private void openWebPayment(String result) {
		// 获取用户信息
		PersonSyncService.getInstance()
				.loadUserInfo(new PersonSyncCallback() {
					// 获取结果回调
					@Override
					public void onResult(int accountType,
								 int status,
								 Object data) {
						if (status == 0) {
							if (UserSession.getInstance().getUser().getAccount() == null ||
								UserSession.getInstance().getUser().getAccount().equals("") ||
								UserSession.getInstance().getUser().getAccount().equals("0")) {
								ToastUtils.show(appContext,
										R.string.error_accountList);
								return;
							}
							Intent intent = new Intent(appContext, WebOpenPaymentActivity.class);
							// 拼装url参数
							String param = null;
							try {
								// The content is URL-encoded twice, e.g. "&" becomes "%26" and
								// then "%2526".
								param = "account=" + UserSession.getInstance().getUser().getAccount() + "&sno="
										+ UserSession.getInstance().getUser().getUserSno()
										+ "&content="
										+ URLEncoder.encode(URLEncoder.encode(result, "UTF-8"), "utf-8");
								intent.putExtra("param", param);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							startActivity(intent);
						} else if (status == 2) {
							// 登录凭证过期,重新登录
							ToastUtils.show(appContext, R.string.err_token_expired);
							startActivity(WebLoginActivity.class);
						} else {
							ToastUtils.show(appContext, R.string.err_load_data);
						}
					}
				});
	}

	/**
	 * 设置离线二维码大小、margin-top, margin-bottom
	 */
	private void setQrCodeSize(int widthDp, int heightDp, int bottomMarginDp, int topMarginDp) {
		// The cast requires offlineImgQrCode to sit inside a RelativeLayout; every size is
		// converted from dp to px before it is applied.
		RelativeLayout.LayoutParams layoutParams =
				(RelativeLayout.LayoutParams) offlineImgQrCode.getLayoutParams();
		layoutParams.width = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, widthDp);
		layoutParams.height = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, heightDp);
		layoutParams.bottomMargin = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, bottomMarginDp);
		layoutParams.topMargin = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, topMarginDp);
		offlineImgQrCode.setLayoutParams(layoutParams);
	}

	@OnClick(R.id.btn_switch_account)
	void switchAccount() {
		if (NetworkUtils.isConnected(this)) {
			showAccountPicker();    //切换支付账户
		} else {
			Toast.makeText(appContext, "请联网后切换支付账户！", Toast.LENGTH_SHORT).show();
		}
	}

	private void showAccountPicker() {
		// With no accounts loaded, they are loaded as on start, and the codes with them.
		if (accountList == null || accountList.size() == 0) {
			checkNetworkAndLoad();//刷新一次,获取账户
			return;
		}
		List<AccountItem> accountItems = new ArrayList<>();
		for (int i = 0; i < accountList.size(); ++i) {
			PayAccount accountInfo = accountList.get(i);
			// Each item is marked selected when its index equals accountIndex, so the dialog opens
			// on the current account.
			accountItems.add(
                new AccountItem(accountInfo.getName(),
                    ApiSwitch.getBaseUrl() + "phonepaymentimages/" + accountList.get(i).getIcon(),
                    accountInfo.getDescription(),
                    i == accountIndex));
		}
		accountDialog = new AccountPickerDialog(appContext,
                R.style.Theme_Light_Dialog, accountItems);
		Window dialogWindow = accountDialog.getWindow();
		Display screenDisplay = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is stretched to the display width and pinned to the bottom.
		lp.width = screenDisplay.getWidth();
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.BOTTOM);
		// 根据系统语言样式调整
		if (DeviceUtils.getInstance().isChinese()) {
			accountDialog.setTitle(R.string.pay_type_choice);
		} else {
			accountDialog.setTitleText("Select Account"); //英文
		}
		accountDialog.show();
		// Choosing the account already shown does nothing; a different choice updates accountIndex
		// before message 2 reads it.
		accountDialog.setOnConfirmListener(() -> {
                int newAccountIndex = accountDialog.getSelectedIndex();
                if (accountIndex == newAccountIndex) {
                    return;
                }
                accountIndex = newAccountIndex;
                handler.sendEmptyMessage(2);//刷新二维码
            });

	}

	@OnClick(R.id.title_back)
	void closePage() {
		finish();
	}

	/**
	 * Unlike the bar-code radio button, this and showBarNum send only the code and type 2, without
	 * account, flag or ticket extras.
	 */
	@OnClick(R.id.offline_img_qr_barcode)
	void showBigBar() {
		Intent intent = new Intent(appContext, BarCodeActivity.class);
		intent.putExtra("code_num", codeNum);
		intent.putExtra("type", 2);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	@OnClick(R.id.tv_barcode_num)
	void showBarNum() {
		Intent intent = new Intent(appContext, BarCodeActivity.class);
		intent.putExtra("code_num", codeNum);
		intent.putExtra("type", 2);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	@OnClick(R.id.offline_img_qr_code)
	void showBigQr() {
		Intent intent = new Intent(appContext, QrCodeActivity.class);
		if (NetworkUtils.isConnected(appContext)) {
			// Online, the large QR always appends the offline payload, even where
			// generateOfflineCode showed the online code alone.
			intent.putExtra("code_num", codeNum + "SO" + offlineCode);
		} else {
			intent.putExtra("code_num", "00000000000000000000" + "SO" + offlineCode);
		}
		intent.putExtra("type", 1);
		// The QR image is animated into the next page under the transition name "profile".
		ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
				offlineImgQrCode,
                "profile");
		ActivityCompat.startActivity(appContext, intent, options.toBundle());
	}

	@OnClick(R.id.btn_offline_qr_fail_retry)
	void checkNetData() {
		if (NetworkUtils.isConnected(appContext)) {
			// autoRefresh goes through the refresh listener, which calls prepareOfflineCode while
			// online.
			smartRefreshLayout.autoRefresh();
		} else {
			Toast.makeText(appContext,
					"请连接网络后重试！",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver was registered in onResume, and the socket is closed with the standard
		// normal-closure code 1000.
		unregisterReceiver(netWorkReceiver);
		Logger.debug("注销");
		webSocket.close(1000, null);

		super.onDestroy();
		// 取消加载对话框
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// 注销安全监视器
		unregisterSecurityMonitor();
		// 关闭刷新定时器
		refreshScheduler.shutdownNow();
	}

	public void setStatusBarAlpha() {
		StatusBarUtils.setStatusBarAlpha(this, 255);
	}

	@Override
	protected void onResume() {
		//注册网络状态监听广播
		if(netWorkReceiver == null) {
			netWorkReceiver = new NetWorkStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkReceiver, filter);
		Logger.debug("注册");
		}
		super.onResume();
		// 注册安全广播监视器
		registerSecurityMonitor();
	}

	@OnClick(R.id.qr_security_close)
	void closeNotice() {
		llQrSecurityNotice.setVisibility(View.GONE);
		qrCardView.setVisibility(View.VISIBLE);
	}

	/**
	 * 注册安全监听器
	 * 触发时显示安全提示并隐藏二维码卡片
	 */
	private void registerSecurityMonitor() {
		// The flag stops a second registration on later resumes.
		if (!securityRegistered && securityMonitor != null) {
			securityMonitor.setListener(new SecurityMonitor.SecurityListener() {
				@Override
				public void onEvent(String type) {
					// Any security event hides the QR card and shows the notice; closeNotice
					// reverses this.
					llQrSecurityNotice.setVisibility(View.VISIBLE);
					qrCardView.setVisibility(View.GONE);
				}
			});
			securityMonitor.register();
			securityRegistered = true;
		}
	}

	/**
	 * 注销安全监听器
	 */
	private void unregisterSecurityMonitor() {
		if (securityRegistered && securityMonitor != null) {
			securityMonitor.unregister();
			securityRegistered = false;
		}
	}

	/**
	 * Shows the account row while any network is usable and hides it when none is, so accounts
	 * cannot be switched offline.
	 */
	public class NetWorkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug("网络状态发生变化");

			// Before Lollipop the Wi-Fi and mobile states are read by network type.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){

				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info_WIFI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo info_MOBILE = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				// getNetworkInfo by type returns null on devices without that radio.
				boolean wifi = info_WIFI != null && info_WIFI.isConnected();
				boolean mobile = info_MOBILE != null && info_MOBILE.isConnected();
				if (wifi && mobile) {
					Logger.debug("WIFI已连接,移动数据已连接");
					if(offlineLlQrAccount.getVisibility() != View.VISIBLE){
						offlineLlQrAccount.setVisibility(View.VISIBLE);
					}


				} else if (wifi && !mobile) {
					Logger.debug("WIFI已连接,移动数据已断开");
					if(offlineLlQrAccount.getVisibility() != View.VISIBLE){
						offlineLlQrAccount.setVisibility(View.VISIBLE);
					}

				} else if (!wifi && mobile) {
					Logger.debug("WIFI已断开,移动数据已连接");
					if(offlineLlQrAccount.getVisibility() != View.VISIBLE){
						offlineLlQrAccount.setVisibility(View.VISIBLE);
					}
				}  else {
					offlineLlQrAccount.setVisibility(View.GONE);
					Logger.debug("WIFI已断开,移动数据已断开");
				}


			}else{

				//API 21及以上使用下面的方式进行网络监听


				ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// On Lollipop and later every known network is visited, and its type and state are
				// added into the call score.
				Network[] networks = connManager.getAllNetworks();

				StringBuilder sb = new StringBuilder();
				int call = 0;
				for (int i = 0; i < networks.length; i++) {
					//获取ConnectivityManager对象对应的NetworkInfo对象
					NetworkInfo networkInfo = connManager.getNetworkInfo(networks[i]);

					// A mobile network that is not connected adds 1, so a Wi-Fi network plus an
					// idle mobile network gives 4 + 1 = 5, the same as Wi-Fi alone.
					if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected() != true){
						call +=1;
					}

					if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()){
						call +=2;
					}
					if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI ){
						call +=4;
					}
				}

				// call sums 1 per disconnected mobile network, 2 per connected mobile network and
				// 4 per Wi-Fi network, so 5 means one Wi-Fi plus one disconnected mobile entry and 6
				// both connected; sums such as 1, 3 or 7 match no case and leave the account row
				// unchanged.
				switch(call){

					// 0 means no network entries at all, so the account row is hidden.
					case 0:
						Logger.debug("WIFI已断开,移动数据已断开");
						offlineLlQrAccount.setVisibility(View.GONE);
						break;
					case 2:
						Logger.debug("WIFI已断开,移动数据已连接");

						if(offlineLlQrAccount.getVisibility() != View.VISIBLE){
							offlineLlQrAccount.setVisibility(View.VISIBLE);
						}

						break;
					case 4:
					case 5:
						Logger.debug("WIFI已连接,移动数据已断开");
						if(offlineLlQrAccount.getVisibility() != View.VISIBLE){
							offlineLlQrAccount.setVisibility(View.VISIBLE);
						}

						break;
					case 6:
						Logger.debug("WIFI已连接,移动数据已连接");
						if(offlineLlQrAccount.getVisibility() != View.VISIBLE){
							offlineLlQrAccount.setVisibility(View.VISIBLE);
						}

						break;


				}
			}
		}
	}
}
