/*
 * Drives the wallet NFC card screen under Robolectric against a local SchoolServer: each test
 * clicks the screen's buttons in turn, then matches the start of the hw_nfc_result text or a
 * toast, and some also check values left in PrefsUtils. setUp starts a fresh server and launches
 * the activity with a student number, the server's URL and a pass type as extras; tearDown stops
 * that server. The steps depend on one another through stored prefs, in the order token,
 * signature, public key, modify params, write. The last test checks that a step clicked before its
 * predecessor only toasts and sends nothing.
 */
package com.brameza.xuepay.hwwalletnfc;

import android.content.Intent;
import android.widget.TextView;

import com.brameza.xuepay.hwwalletnfc.ui.activity.XuepayCreateCardNfcActivity;
import com.brameza.xuepay.hwwalletnfc.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SchoolServer;
import server.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XuepayCreateCardNfcActivityTest {
    private SchoolServer server;
    private XuepayCreateCardNfcActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new SchoolServer();
        // syn_card_server points the screen at this test's server, and 20230001 is the student
        // number that the pass_data check later looks for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XuepayCreateCardNfcActivity.class)
                .putExtra("syn_card_sno", "20230001")
                .putExtra("syn_card_server", server.url())
                .putExtra("syn_card_pass_type", "hwpass.brameza.xuepay.pass.nfccard");
        activity = Robolectric.buildActivity(XuepayCreateCardNfcActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Clicks the view, waits until the result text starts with expected, then returns the whole
     * text so callers can read what follows the prefix, as the token test does.
     */
    private String clickForResult(int id, String expected) {
        TextView result = activity.findViewById(R.id.hw_nfc_result);
        activity.findViewById(id).performClick();
        Screens.idleUntil(() -> result.getText().toString().startsWith(expected));
        return result.getText().toString();
    }

    /**
     * Like clickForResult, but for steps that report only through a toast: the latest toast text
     * must equal expected exactly.
     */
    private void clickForToast(int id, String expected) {
        activity.findViewById(id).performClick();
        Screens.idleUntil(() -> expected.equals(Screens.toast()));
    }

    @Test
    public void checksCreatesAndAddsThePass() {
        // The add-card button is expected to be disabled until the can-add check reports "可以"
        // (yes).
        assertFalse(activity.findViewById(R.id.hw_nfc_add_card).isEnabled());
        clickForResult(R.id.hw_nfc_can_add, "测试是否可以添加卡券：可以");
        assertTrue(activity.findViewById(R.id.hw_nfc_add_card).isEnabled());
        // The create step shows the same prefix whether the server accepts or rejects it, as the
        // rejection test also shows, so the stored pass_data is what proves the pass was created.
        clickForResult(R.id.hw_nfc_add_sno, "成功------>");
        assertTrue(PrefsUtils.getString("pass_data").contains("\"sno\":\"20230001\""));
        clickForResult(R.id.hw_nfc_add_card, "测试添加卡券：成功");
    }

    @Test
    public void tokenSignatureKeyAndParamsWriteTheCard() {
        // The token is the text after the prefix and one space, and it must equal what was stored
        // under hw_pass_token.
        String token = clickForResult(R.id.hw_nfc_get_token, "gettoken：可以").substring("gettoken：可以 ".length());
        assertEquals(token, PrefsUtils.getString("hw_pass_token"));
        clickForResult(R.id.hw_nfc_get_sign, "成功---签名--->{\"code\":\"0\"");
        // 64 characters is a hex-encoded HMAC-SHA256: 32 bytes at two digits each.
        assertEquals(64, PrefsUtils.getString("hw_pass_signature").length());
        clickForResult(R.id.hw_nfc_get_public_key, "获取公钥：成功");
        String params = clickForResult(R.id.hw_nfc_get_modify_params, "成功---修改卡参数和签名--->");
        // The card params for student 20230001 are expected to carry cardNo 880001; params is
        // passed as the failure message so a mismatch shows the whole text.
        assertTrue(params, params.contains("\"cardNo\":\"880001\""));
        clickForToast(R.id.hw_nfc_write_card, "写卡：成功");
    }

    @Test
    public void rejectedWalletTokenStoresNoPassData() {
        // With a different secret, SchoolServer's walletToken digest no longer matches, so the
        // create request is answered "walletToken mismatch".
        server.walletSecret = "another-secret";
        String result = clickForResult(R.id.hw_nfc_add_sno, "成功------>");
        assertTrue(result, result.contains("walletToken mismatch"));
        // After a rejected create, pass_data must stay empty, and adding the card then only toasts
        // that the development parameters are empty.
        assertEquals("", PrefsUtils.getString("pass_data"));
        clickForToast(R.id.hw_nfc_add_card, "开发参数为空！");
    }

    @Test
    public void launchWithOnlyTheCardNumberKeepsTheServerAndPassType() {
        // This launch carries neither syn_card_server nor syn_card_pass_type; the can-add and code
        // 0 checks expect the screen to still use the server and pass type from the launch in
        // setUp.
        activity = Robolectric.buildActivity(XuepayCreateCardNfcActivity.class, new Intent()
                .putExtra("syn_card_sno", "20230001")).setup().get();
        clickForResult(R.id.hw_nfc_can_add, "测试是否可以添加卡券：可以");
        String result = clickForResult(R.id.hw_nfc_add_sno, "成功------>");
        assertTrue(result, result.contains("\"code\":\"0\""));
    }

    @Test
    public void stepsTakenTooEarlyOnlyToast() {
        // Each click skips the step before it (no token, no signature, no temporary public key, no
        // modify params), so each must only toast, and the server must count zero requests.
        clickForToast(R.id.hw_nfc_get_sign, "token为空");
        clickForToast(R.id.hw_nfc_get_public_key, "签名为空！");
        clickForToast(R.id.hw_nfc_get_modify_params, "临时公钥为空！");
        clickForToast(R.id.hw_nfc_write_card, "修改卡参数为空！");
        assertEquals(0, server.web.getRequestCount());
    }
}
