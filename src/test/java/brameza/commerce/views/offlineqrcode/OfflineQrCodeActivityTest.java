package brameza.commerce.views.offlineqrcode;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import brameza.commerce.R;
import brameza.commerce.utils.SpUtils;
import brameza.commerce.views.OpenDoorSucActivity;
import brameza.commerce.views.ScanPayResultActivity;
import brameza.commerce.views.ScanQrcodePayActivity;
import brameza.commerce.views.offlineqrcode.dialog.AccountPickerDialog;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.SchoolServer;
import server.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 4, 5, 6 and 12: the pay-code screen online. Named in run order (the entry is static). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OfflineQrCodeActivityTest {
    private SchoolServer server;
    private OfflineQrCodeActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new SchoolServer();
        SpUtils.putString("api_base_url", server.url());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void open(String sno, String account, Intent intent) {
        Screens.login(sno, account);
        activity = Robolectric.buildActivity(OfflineQrCodeActivity.class, intent).setup().get();
    }

    private String qr() {
        return Screens.decode(activity.findViewById(R.id.offline_img_qr_code));
    }

    /** Waits for a QR other than the one given, and returns it. */
    private String nextQr(String previous) {
        Screens.idleUntil(() -> qr() != null && !qr().equals(previous));
        return qr();
    }

    private void pick(int index) {
        Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AccountPickerDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.account_picker_list)).getChildAt(index).performClick();
        dialog.findViewById(R.id.account_picker_confirm).performClick();
    }

    private Map<String, String> issued(String qr) {
        return server.onlineCodes.get(qr.split("SO")[0]);
    }

    private void till(String code, String type) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "till/scan")
                .post(new FormBody.Builder().add("code", code).add("type", type).add("amount", "350").build())
                .build()).execute().close();
    }

    @Test
    public void a1_showsTheCombinedCodeAndRegistersTheOnlineCode() {
        open("20230001", "100001", new Intent());
        String qr = nextQr(null);
        assertTrue(qr, qr.matches("\\d{18}SO[A-Za-z0-9+/=]{40,}"));
        assertEquals("校园卡", ((TextView) activity.findViewById(R.id.account_name)).getText().toString());
        assertEquals("00", issued(qr).get("flag"));
        Screens.idleUntil(() -> server.sockets.containsKey(qr.split("SO")[0]));
        assertEquals("9001", SpUtils.getString("offline_deskey_sha1_params").replaceAll(".*\"keyId\":\"(\\d+)\".*", "$1"));
    }

    @Test
    public void a2_accountWithoutOfflineGoesToTheOnlinePayCode() {
        open("20230002", "100002", new Intent());
        Screens.idleUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanQrcodePayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HOME", next.getStringExtra("key"));
    }

    @Test
    public void a3_pullTimerAndRetryEachRegenerate() {
        open("20230001", "100001", new Intent());
        String qr = nextQr(null);
        View layout = activity.findViewById(R.id.smartRefreshLayout);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10 + layout.getHeight(), 0));
        qr = nextQr(qr);
        ScheduledFuture<?> tick = (ScheduledFuture<?>) activity.refreshScheduler.getQueue().peek();
        assertTrue(tick.getDelay(TimeUnit.SECONDS) > 50);
        ((Runnable) tick).run();
        qr = nextQr(qr);
        activity.findViewById(R.id.btn_offline_qr_fail_retry).performClick();
        nextQr(qr);
        assertEquals(4, server.onlineCodes.size());
    }

    @Test
    public void a4_pickingAnotherAccountRegenerates() {
        open("20230001", "100001", new Intent());
        String qr = nextQr(null);
        activity.findViewById(R.id.btn_switch_account).performClick();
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
        Screens.idleUntil(() -> server.sockets.containsKey(qr.split("SO")[0]));
        till(qr, "door");
        Screens.idleUntil(activity::isFinishing);
        Intent door = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenDoorSucActivity.class.getName(), door.getComponent().getClassName());
        assertTrue(door.getStringExtra("timestamp").startsWith("brameza_0|"));

        open("20230001", "100001", new Intent());
        String pay = nextQr(qr);
        Screens.idleUntil(() -> server.sockets.containsKey(pay.split("SO")[0]));
        till(pay, "pay");
        Screens.idleUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanPayResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getStringExtra("PayResult").contains("\"amount\":\"350\""));
    }

    @Test
    public void b1_deskeyWithABadSignatureIsNotCachedAndNoCodeShows() {
        server.offlineSignSecret = "not-the-apps-secret";
        open("20230001", "100001", new Intent());
        Screens.idleUntil(() -> "密钥签名校验失败".equals(Screens.toast()));
        assertEquals("", SpUtils.getString("offline_deskey_sha1_params"));
        assertNull(qr());
    }

    @Test
    public void b2_payAccountErrorClosesThePage() {
        open("20239999", "999999", new Intent());
        Screens.idleUntil(activity::isFinishing);
        assertEquals("unknown account", Screens.toast());
    }

    @Test
    public void c1_couponEntrySendsFlag01AndItsTicket() {
        open("20230001", "100001", new Intent().putExtra("key", "COUPON")
                .putExtra("QuanID", "Q42").putExtra("content", "满10减2"));
        String qr = nextQr(null);
        assertEquals("01", issued(qr).get("flag"));
        assertEquals("Q42", issued(qr).get("ticketId"));
        activity.findViewById(R.id.btn_switch_account).performClick();
        pick(1);
        nextQr(qr);
        assertEquals("满10减2", ((TextView) activity.findViewById(R.id.account_name)).getText().toString());

        open("20230001", "100001", new Intent().putExtra("key", "HOME"));
        assertEquals("00", issued(nextQr(qr)).get("flag"));
    }
}
