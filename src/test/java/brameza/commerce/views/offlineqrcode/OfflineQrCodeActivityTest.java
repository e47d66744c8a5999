/*
 * Robolectric tests that run OfflineQrCodeActivity against a mock SchoolServer and check what it
 * shows, what it stores in SpUtils and which screens it starts. Each test gets a fresh server
 * whose URL is stored as api_base_url before any screen opens; open() logs in and builds the
 * activity, replacing controller and activity so later helpers act on the newest screen.
 * Asynchronous results are awaited with Screens.idleUntil or Screens.settle, and started screens
 * are read from the activity's shadow. Codes have the form prefix, "SO", then more text, and the
 * server files each issued code under its prefix.
 */
package brameza.commerce.views.offlineqrcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import brameza.commerce.R;
import brameza.commerce.utils.SpUtils;
import brameza.commerce.views.OpenDoorSucActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebOpenPaymentActivity;
import brameza.karics.library.zxing.android.CaptureActivity;
import brameza.commerce.views.ScanPayResultActivity;
import brameza.commerce.views.ScanQrcodePayActivity;
import brameza.commerce.views.offlineqrcode.dialog.AccountPickerDialog;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import server.SchoolServer;
import server.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay-code screen's jobs. Named in run order: the coupon entry's content is static, so it runs last. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OfflineQrCodeActivityTest {
    private SchoolServer server;
    private ActivityController<OfflineQrCodeActivity> controller;
    private OfflineQrCodeActivity activity;
    /**
     * Keeps the active network saved by network(false) so network(true) can restore it.
     */
    private NetworkInfo networkInfo;

    @Before
    public void setUp() throws Exception {
        server = new SchoolServer();
        // Set before any screen opens so the app's requests reach this test's server.
        SpUtils.putString("api_base_url", server.url());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void open(String sno, String account, Intent intent) {
        // Login is stored first because the activity uses it as soon as setup() runs create, start
        // and resume.
        Screens.login(sno, account);
        controller = Robolectric.buildActivity(OfflineQrCodeActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Fills the cache by an online run, then opens the screen again without network. */
    private void openOffline(String sno, String account) {
        open(sno, account, new Intent());
        // Waiting for the first online code lets the online run finish and fill the cache before
        // the network goes down.
        nextQr(null);
        network(false);
        open(sno, account, new Intent());
    }

    private void network(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only turning off saves the current info; network(true) restores that saved value, so
        // without an earlier network(false) it would set no active network, and two offs in a row
        // would save null.
        if (!up) {
            networkInfo = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(up ? networkInfo : null);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks and idles, so that ButterKnife's click debounce lets the next click through. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        Screens.settle(50);
    }

    private Intent started() {
        // getNextStartedActivity consumes the intent, so each call returns the next started screen
        // and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Shows the screen that an intent of this screen starts, and what it shows. */
    private List<String> show(Intent intent) throws Exception {
        // Resolves the target class from the intent's component name and sets it up with that same
        // intent.
        return Screens.texts(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get());
    }

    /**
     * Runs the queued refresh task at once instead of waiting out its delay; peek leaves it
     * queued, and the 300 ms settle lets its result land.
     */
    private void tick() {
        ((Runnable) activity.refreshScheduler.getQueue().peek()).run();
        Screens.settle(300);
    }

    private String qr() {
        // Decodes the code image; gives null when no code is drawn, as b1 and b4 check.
        return Screens.decode(activity.findViewById(R.id.offline_img_qr_code));
    }

    /** Waits for a QR other than the one given, and returns it. */
    private String nextQr(String previous) {
        // Regeneration is asynchronous and the old code stays up until replaced, so a non-null
        // previous waits for a change while null accepts any code.
        Screens.idleUntil(() -> qr() != null && !qr().equals(previous));
        return qr();
    }

    /**
     * The picker appears asynchronously after the switch click, so it is awaited first; clicking a
     * row selects it through the shared handler, and confirm then dismisses and notifies the
     * screen.
     */
    private void pick(int index) {
        Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AccountPickerDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.account_picker_list)).getChildAt(index).performClick();
        dialog.findViewById(R.id.account_picker_confirm).performClick();
    }

    private Map<String, String> issued(String qr) {
        // The server files codes by the part before "SO"; for the a1 form that is the 18 leading
        // digits.
        return server.onlineCodes.get(qr.split("SO")[0]);
    }

    private void till(String code, String type) throws Exception {
        // Posts as a till would, straight to the server, with amount fixed at 350 that a5 then
        // finds in the pay result; execute is synchronous and close releases the response.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "till/scan")
                .post(new FormBody.Builder().add("code", code).add("type", type).add("amount", "350").build())
                .build()).execute().close();
    }

    @Test
    public void a1_showsTheCombinedCodeAndRegistersTheOnlineCode() {
        open("20230001", "100001", new Intent());
        String qr = nextQr(null);
        // An 18-digit online part, then SO, then at least 40 Base64 characters.
        assertTrue(qr, qr.matches("\\d{18}SO[A-Za-z0-9+/=]{40,}"));
        assertEquals("校园卡", ((TextView) activity.findViewById(R.id.account_name)).getText().toString());
        // The default entry registers flag 00; c1 contrasts the coupon flag.
        assertEquals("00", issued(qr).get("flag"));
        Screens.idleUntil(() -> server.sockets.containsKey(qr.split("SO")[0]));
        // Pulls keyId out of the cached JSON string with a regex; the cache is filled by this
        // online run.
        assertEquals("9001", SpUtils.getString("offline_deskey_sha1_params").replaceAll(".*\"keyId\":\"(\\d+)\".*", "$1"));
        // Destroying the screen must close its socket, which the server then drops.
        controller.pause().stop().destroy();
        Screens.idleUntil(() -> !server.sockets.containsKey(qr.split("SO")[0]));
    }

    @Test
    public void a2_accountWithoutOfflineGoesToTheOnlinePayCode() {
        // Account 100002 has no offline code, so the screen hands off to the online pay code with
        // key HOME and finishes.
        open("20230002", "100002", new Intent());
        Screens.idleUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanQrcodePayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HOME", next.getStringExtra("key"));
        ScanQrcodePayActivity pay = Robolectric.buildActivity(ScanQrcodePayActivity.class, next).setup().get();
        // The pay screen shows two texts once loaded; the second is an online code the server
        // issued.
        Screens.idleUntil(() -> Screens.texts(pay).size() == 2);
        assertTrue(server.onlineCodes.containsKey(Screens.texts(pay).get(1)));
    }

    @Test
    public void a3_pullTimerAndRetryEachRegenerate() {
        open("20230001", "100001", new Intent());
        String qr = nextQr(null);
        View layout = activity.findViewById(R.id.smartRefreshLayout);
        // A down then an up one layout height lower forms a pull gesture, which triggers a
        // refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10 + layout.getHeight(), 0));
        qr = nextQr(qr);
        ScheduledFuture<?> tick = (ScheduledFuture<?>) activity.refreshScheduler.getQueue().peek();
        // The periodic regeneration is scheduled more than 50 seconds out; running it directly
        // skips the wait.
        assertTrue(tick.getDelay(TimeUnit.SECONDS) > 50);
        ((Runnable) tick).run();
        qr = nextQr(qr);
        click(R.id.btn_offline_qr_fail_retry);
        nextQr(qr);
        // Four codes in all: the first, then pull, timer and retry.
        assertEquals(4, server.onlineCodes.size());
    }

    @Test
    public void a4_pickingAnotherAccountRegenerates() {
        open("20230001", "100001", new Intent());
        String qr = nextQr(null);
        click(R.id.btn_switch_account);
        // Row 1 is the second account: its name, account 100101 and accType 001 appear in the next
        // code's registration.
        pick(1);
        qr = nextQr(qr);
        assertEquals("补助账户", ((TextView) activity.findViewById(R.id.account_name)).getText().toString());
        assertEquals("100101", issued(qr).get("account"));
        assertEquals("001", issued(qr).get("accType"));
    }

    @Test
    public void a5_doorAndTillResultsOpenTheirScreens() throws Exception {
        open("20230001", "100001", new Intent());
        String qr = nextQr(null);
        // Waits for the code's socket before the till posts, so the result has a live connection
        // to reach the screen.
        Screens.idleUntil(() -> server.sockets.containsKey(qr.split("SO")[0]));
        till(qr, "door");
        Screens.idleUntil(activity::isFinishing);
        Intent door = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenDoorSucActivity.class.getName(), door.getComponent().getClassName());
        // The door result passes a timestamp extra starting with brameza_0|, which
        // OpenDoorSucActivity shows after its heading.
        assertTrue(door.getStringExtra("timestamp").startsWith("brameza_0|"));
        assertTrue(show(door).get(0).startsWith("开门成功\nbrameza_0|"));

        open("20230001", "100001", new Intent());
        // A second screen must draw a code different from the door one before the pay run starts.
        String pay = nextQr(qr);
        Screens.idleUntil(() -> server.sockets.containsKey(pay.split("SO")[0]));
        till(pay, "pay");
        Screens.idleUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanPayResultActivity.class.getName(), result.getComponent().getClassName());
        // PayResult is JSON carrying the till's amount 350.
        assertTrue(result.getStringExtra("PayResult").contains("\"amount\":\"350\""));
        assertEquals("支付结果\n" + result.getStringExtra("PayResult"), show(result).get(0));
    }

    @Test
    public void a6_switchResizesAndTappingOpensTheCode() throws Exception {
        open("20230001", "100001", new Intent());
        String qr = nextQr(null);
        View code = activity.findViewById(R.id.offline_img_qr_code);
        ((Switch) activity.findViewById(R.id.offline_switch)).setChecked(true);
        // Checked sets the code's width to 125 and unchecked gives height 185, both in layout
        // pixels.
        assertEquals(125, code.getLayoutParams().width);
        ((Switch) activity.findViewById(R.id.offline_switch)).setChecked(false);
        assertEquals(185, code.getLayoutParams().height);
        click(R.id.offline_img_qr_code);
        Intent big = started();
        // Tapping the code opens a screen that receives the full combined code as code_num.
        assertEquals(qr, big.getStringExtra("code_num"));
        assertTrue(show(big).contains("[code] " + qr));
    }

    @Test
    public void a7_securityEventHidesTheCardAndNetworkChangesShowTheAccountRow() {
        open("20230001", "100001", new Intent());
        // Screen-off counts as a security event: the notice replaces the card until closed.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Screens.settle(100);
        assertEquals(View.VISIBLE, visibility(R.id.ll_qr_security_notice));
        assertEquals(View.GONE, visibility(R.id.qr_card_view));
        click(R.id.qr_security_close);
        assertEquals(View.VISIBLE, visibility(R.id.qr_card_view));

        ShadowConnectivityManager networks = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With every network cleared, the connectivity broadcast hides the account row.
        networks.clearAllNetworks();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.settle(100);
        assertEquals(View.GONE, visibility(R.id.offline_ll_qr_account));
        networks.addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Pause and resume happen before the broadcast; the final count checks that resuming
        // leaves exactly one NetWorkStateReceiver registered, not a duplicate.
        controller.pause().resume();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.settle(100);
        assertEquals(View.VISIBLE, visibility(R.id.offline_ll_qr_account));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof OfflineQrCodeActivity.NetWorkStateReceiver).count());
    }

    @Test
    public void a8_cardPackageModeFillsTheOwnersCard() {
        // Card-package mode is set before the screen is built without an intent, and user_me
        // supplies the owner fields shown on the card.
        SpUtils.putString("card_package_mode", "1");
        Screens.login("20230001", "100001");
        SpUtils.putString("user_me", "{\"account\":\"100001\",\"sno\":\"20230001\",\"name\":\"张三\","
                + "\"college\":\"计算机学院\",\"identity\":\"学生\",\"token\":\"lt-20230001\"}");
        activity = Robolectric.buildActivity(OfflineQrCodeActivity.class).setup().get();
        assertEquals("电子校园卡", text(R.id.title));
        assertEquals("张三", text(R.id.owner_name));
        assertEquals("20230001", text(R.id.owner_identity_number));
        assertEquals("计算机学院", text(R.id.owner_department_or_college));
        assertEquals("学号 Student No.", text(R.id.owner_identity_cn) + " " + text(R.id.owner_identity_en));
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.owner_name)).getCurrentTextColor());
        ImageView badge = activity.findViewById(R.id.img_school_badge);
        assertEquals(R.drawable.school_image, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void b1_deskeyWithABadSignatureIsNotCachedAndNoCodeShows() {
        String secret = server.offlineSignSecret;
        // The server signs the key with another secret, so the app's check fails: nothing is
        // cached, no code shows and loading ends.
        server.offlineSignSecret = "not-the-apps-secret";
        open("20230001", "100001", new Intent());
        Screens.idleUntil(() -> "密钥签名校验失败".equals(Screens.toast()));
        assertEquals("", SpUtils.getString("offline_deskey_sha1_params"));
        assertNull(qr());
        assertFalse(Screens.loading());
        // Offline with an empty cache, the fail notice is shown.
        network(false);
        open("20230001", "100001", new Intent());
        assertEquals(View.VISIBLE, visibility(R.id.ll_qr_fail_notice));
        network(true);
        // Network and secret are restored before retry, so retry gets a valid key and a code.
        server.offlineSignSecret = secret;
        click(R.id.btn_offline_qr_fail_retry);
        nextQr(null);
    }

    @Test
    public void b2_payAccountErrorClosesThePage() {
        // Account 999999 is unknown to the server; its error text is toasted and the screen
        // closes.
        open("20239999", "999999", new Intent());
        Screens.idleUntil(activity::isFinishing);
        assertEquals("unknown account", Screens.toast());
    }

    @Test
    public void b3_offlineCodeComesFromTheCacheAndCountsOneUse() {
        // Without network and before any cache, only the fail notice appears.
        network(false);
        open("20230001", "100001", new Intent());
        assertEquals(View.VISIBLE, visibility(R.id.ll_qr_fail_notice));
        network(true);
        openOffline("20230001", "100001");
        String qr = nextQr(null);
        // Offline codes have 20 zeros in place of the online part.
        assertTrue(qr, qr.matches("0{20}SO[A-Za-z0-9+/=]{40,}"));
        assertEquals(View.VISIBLE, visibility(R.id.offline_notice));
        assertEquals(1, SpUtils.getInt("offline_qr_code_used_num"));
        click(R.id.offline_img_qr_code);
        assertEquals(qr, started().getStringExtra("code_num"));
    }

    @Test
    public void b4_threeLeftWarnsAndNoneLeftFailsUntilALaterSuccess() {
        openOffline("20230001", "100001");
        // With twelve recorded uses, opening offline adds the 13th and shows the NoticeDialog
        // warning.
        SpUtils.putInt("offline_qr_code_used_num", 12);
        open("20230001", "100001", new Intent());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("NoticeDialog") instanceof NoticeDialogFragment);
        assertEquals(13, SpUtils.getInt("offline_qr_code_used_num"));
        // At 15 uses no code is drawn and the fail notice shows.
        SpUtils.putInt("offline_qr_code_used_num", 15);
        open("20230001", "100001", new Intent());
        assertEquals(View.VISIBLE, visibility(R.id.ll_qr_fail_notice));
        assertNull(qr());
        network(true);
        int issued = server.onlineCodes.size();
        // While in the fail state a timer tick issues no code.
        tick();
        assertEquals(issued, server.onlineCodes.size());
        click(R.id.btn_offline_qr_fail_retry);
        nextQr(null);
        tick();
        // After retry succeeds, the next tick issues again: two new codes in all.
        Screens.idleUntil(() -> server.onlineCodes.size() == issued + 2);
    }

    @Test
    public void b5_listedIssuerOrExpiredValidTimeIsUnsupported() {
        // Account 100003 takes the listed-issuer path and is refused.
        openOffline("20230003", "100003");
        assertUnsupported();
        // openOffline left the network off, so it is restored before the next online run.
        network(true);
        SpUtils.putString("offline_token", "");
        openOffline("20230001", "100001");
        // A valid time 73 hours old counts as expired.
        SpUtils.putString("qr_code_valid_time", "" + (System.currentTimeMillis() - 73 * 3600000L));
        open("20230001", "100001", new Intent());
        assertUnsupported();
    }

    private void assertUnsupported() {
        assertEquals("您的账户不支持脱机码，请联网后重试！", text(R.id.offline_notice));
        ImageView code = activity.findViewById(R.id.offline_img_qr_code);
        assertEquals(R.drawable.qr_code_fail, shadowOf(code.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void b6_barCodeOpensWithTheCodeOrAsksForLogin() throws Exception {
        open("20230001", "100001", new Intent());
        String online = nextQr(null).split("SO")[0];
        click(R.id.offline_bar_code);
        Intent bar = started();
        // The bar-code screen gets the online part, account 100001, accType 000 and flag 00.
        assertEquals(online + " 100001 000 00", bar.getStringExtra("code_num") + " " + bar.getStringExtra("account")
                + " " + bar.getStringExtra("accType") + " " + bar.getStringExtra("flag"));
        assertEquals(Arrays.asList("[code] " + online, online), show(bar));
        click(R.id.offline_img_qr_barcode);
        // Both the barcode image and its number open type 2.
        assertEquals(2, started().getIntExtra("type", 0));
        click(R.id.tv_barcode_num);
        assertEquals(2, started().getIntExtra("type", 0));
        click(R.id.offline_car_code);
        assertEquals("此功能正在开发中,敬请期待...", Screens.toast());

        // login_state 0 sends the bar-code click to the server's web login page; offline it only
        // toasts err_unauthed.
        SpUtils.putString("login_state", "0");
        click(R.id.offline_bar_code);
        Intent login = started();
        Activity web = Robolectric.buildActivity(WebLoginActivity.class, login).setup().get();
        assertEquals(server.url() + "login", shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content))
                .getChildAt(0)).getLastLoadedUrl());
        network(false);
        click(R.id.offline_bar_code);
        assertEquals(activity.getString(R.string.err_unauthed), Screens.toast());
    }

    @Test
    public void b7_scanLoadsTheUserAndOpensTheWebPayment() throws Exception {
        open("20230001", "100001", new Intent());
        click(R.id.offline_scan);
        // The scan start is read from the for-result queue here and from the plain started queue
        // on the next line.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started().getComponent().getClassName());
        activity.onActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra("result", "http://shop/p?id=1"));
        Screens.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = started();
        // content is encoded twice: ':' becomes %3A, then %253A.
        String param = "account=100001&sno=20230001&content=http%253A%252F%252Fshop%252Fp%253Fid%253D1";
        assertEquals(param, pay.getStringExtra("param"));
        Activity web = Robolectric.buildActivity(WebOpenPaymentActivity.class, pay).setup().get();
        assertEquals(server.url() + "payment?" + param, shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content))
                .getChildAt(0)).getLastLoadedUrl());
    }

    private void scanned(int resultCode, String text, int toast) {
        // Feeds a scan result with request code 10001; toast 0 means the scanned text itself is
        // expected as the toast.
        activity.onActivityResult(10001, resultCode, new Intent().putExtra("result", text));
        String expected = toast == 0 ? text : activity.getString(toast);
        Screens.idleUntil(() -> expected.equals(Screens.toast()));
    }

    @Test
    public void b8_scanErrorPaths() {
        open("20230001", "100001", new Intent());
        // A "user:" result, unlike a URL, starts no screen within 500 ms.
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("result", "user:20230009"));
        Screens.settle(500);
        assertNull(started());
        Screens.login("20230001", "100001");
        // A stale token in user_me yields err_token_expired and opens the login screen.
        SpUtils.putString("user_me", SpUtils.getString("user_me").replace("lt-", "stale-"));
        scanned(Activity.RESULT_OK, "http://shop", R.string.err_token_expired);
        assertEquals(WebLoginActivity.class.getName(), started().getComponent().getClassName());
        // Each login swap changes the stored user: account 0 fails the account list, and sno
        // 20239999 fails loading.
        Screens.login("20230004", "0");
        scanned(Activity.RESULT_OK, "http://shop", R.string.error_accountList);
        Screens.login("20239999", "100001");
        scanned(Activity.RESULT_OK, "http://shop", R.string.err_load_data);
        // A cancelled scan toasts its own text.
        scanned(Activity.RESULT_CANCELED, "scan cancelled", 0);
        network(false);
        // Offline, the scan reports no network and starts nothing.
        scanned(Activity.RESULT_OK, "http://shop", R.string.err_network_unaviliable);
        assertNull(started());
    }

    @Test
    public void b9_onlineCodeErrorEndsTheLoading() {
        // Only the onlineCode path answers code 1 with message busy; every other path goes to the
        // normal server dispatch.
        server.web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().endsWith("onlineCode")
                        ? new MockResponse().setBody("{\"code\":\"1\",\"message\":\"busy\"}") : server.dispatch(request);
            }
        });
        open("20230001", "100001", new Intent());
        Screens.idleUntil(() -> "busy".equals(Screens.toast()));
        // The error must also hide the loading indicator.
        assertFalse(Screens.loading());
    }

    @Test
    public void c1_couponEntrySendsFlag01AndItsTicket() {
        // The coupon entry passes key COUPON with a ticket ID and display text.
        open("20230001", "100001", new Intent().putExtra("key", "COUPON")
                .putExtra("QuanID", "Q42").putExtra("content", "满10减2"));
        String qr = nextQr(null);
        // Coupon codes carry flag 01 and the ticket ID.
        assertEquals("01", issued(qr).get("flag"));
        assertEquals("Q42", issued(qr).get("ticketId"));
        click(R.id.btn_switch_account);
        pick(1);
        nextQr(qr);
        // After switching accounts the name row shows the coupon text, not the account name.
        assertEquals("满10减2", ((TextView) activity.findViewById(R.id.account_name)).getText().toString());

        // A HOME entry reopened afterwards goes back to flag 00.
        open("20230001", "100001", new Intent().putExtra("key", "HOME"));
        assertEquals("00", issued(nextQr(qr)).get("flag"));
    }
}
