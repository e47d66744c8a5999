/*
 * Drives the wallet card detail screen under Robolectric against a SchoolServer. open stores the
 * server URL as api_base_url and launches the screen with card extras; the tests then read
 * requests in the order the server handled them. The seen field indexes the next unread entry of
 * server.handled, so each nextRequest call consumes one request and asserts its path, and tests
 * must call it in the order the screen sends. charge and confirmDelete drive the amount field and
 * the delete dialog. Several tests swap in a QueueDispatcher to force an HTTP 500 or an empty
 * answer.
 */
package com.brameza.xuepay.vivowalletnfc;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.brameza.xuepay.vivowalletnfc.ui.activity.SynVivoCardDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import brameza.commerce.utils.SpUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import server.SchoolServer;
import server.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SynVivoCardDetailActivityTest {
    private SchoolServer server;
    private SynVivoCardDetailActivity activity;
    /**
     * Index into server.handled of the next entry nextRequest reads; it only grows, so a test must
     * consume each earlier request to reach a later one.
     */
    private int seen;
    /**
     * Scheme written into api_base_url by open; the https test sets it before open, so the stored
     * URL names the plain-HTTP server with https:.
     */
    private String scheme = "http:";

    private void open(String cardId) throws Exception {
        server = new SchoolServer();
        SpUtils.putString("api_base_url", server.url().replace("http:", scheme));
        // The student number goes under the empty key, and balance is in cents: the first test
        // expects 20230002 and 30.00 (3000 / 100) on screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SynVivoCardDetailActivity.class)
                .putExtra("cardId", cardId)
                .putExtra("student_name", "李四")
                .putExtra("", "20230002")
                .putExtra("balance", "3000")
                .putExtra("status", "1");
        activity = Robolectric.buildActivity(SynVivoCardDetailActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Waits for the next request to the server and returns its path and body. */
    private String nextRequest(String path) {
        // Each handled entry is "path body", so the prefix check with a trailing space keeps a
        // path from matching a longer path that starts with it.
        Screens.idleUntil(() -> server.handled.size() > seen);
        String request = server.handled.get(seen++);
        assertTrue(request, request.startsWith(path + " "));
        return request;
    }

    private void charge(String yuan) {
        // Waits until the screen is not finishing, then types the amount in yuan and clicks the
        // test-charge button.
        Screens.idleUntil(() -> !activity.isFinishing());
        ((EditText) activity.findViewById(R.id.test_balance)).setText(yuan);
        activity.findViewById(R.id.wallet_card_detail_test_charge).performClick();
    }

    private void confirmDelete() {
        // The positive button is pressed only once an AlertDialog is the latest dialog.
        activity.findViewById(R.id.wallet_card_detail_card_delete).performClick();
        Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void detailShowsExtrasAndSettlesTheUnsettledAmount() throws Exception {
        open("VC002");
        assertEquals("VC002", ((TextView) activity.findViewById(R.id.wallet_card_detail_card_id)).getText().toString());
        assertEquals("20230002", ((TextView) activity.findViewById(R.id.wallet_card_detail_card_sno)).getText().toString());
        assertEquals("30.00", ((TextView) activity.findViewById(R.id.wallet_card_detail_card_balance)).getText().toString());
        // The info request must carry the card id under the empty key, the key SchoolServer's
        // vivoCardInfo reads.
        assertTrue(nextRequest("/vivo/card/info").contains("\"\":\"VC002\""));
        // The screen is expected to toast the unsettled amount as 5.00, then send an update to
        // /vivo/sign naming VC002.
        Screens.idleUntil(() -> ShadowToast.showedToast("5.00"));
        String unsign = nextRequest("/vivo/sign");
        assertTrue(unsign, unsign.contains("update") && unsign.contains("VC002"));
        Screens.idleUntil(() -> "".equals(Screens.toast()));
    }

    @Test
    public void testChargeChargesTheAmountAndUpdatesTheCard() throws Exception {
        open("VC001");
        nextRequest("/vivo/card/info");
        charge("12.5");
        // 12.5 yuan must go out as 1250 cents (12.5 × 100) under the empty key, and the "领取补助成功"
        // (subsidy received) toast shows 12.50 with two decimals.
        assertTrue(nextRequest("/vivo/card/charge").contains("\"\":\"1250\""));
        Screens.idleUntil(() -> ShadowToast.showedToast("领取补助成功！\n12.50"));
        // After a successful charge, the screen is expected to sign an update request.
        assertTrue(nextRequest("/vivo/sign").contains("update"));
    }

    @Test
    public void chargeRejectedByTheServerShowsItsMessage() throws Exception {
        open("VC001");
        nextRequest("/vivo/card/info");
        // The zero amount still reaches the server, which answers "invalid amount" for any amount
        // of 0 or less; the screen must toast that message as sent.
        charge("0");
        nextRequest("/vivo/card/charge");
        Screens.idleUntil(() -> "invalid amount".equals(Screens.toast()));
    }

    @Test
    public void chargeWithAnHttpErrorEndsTheLoading() throws Exception {
        open("VC001");
        nextRequest("/vivo/card/info");
        // A QueueDispatcher holding one 500 answer makes the next request fail at HTTP level; the
        // test passes once Screens.loading reports false.
        server.web.setDispatcher(new QueueDispatcher());
        server.web.enqueue(new MockResponse().setResponseCode(500));
        charge("1");
        Screens.idleUntil(() -> !Screens.loading());
    }

    @Test
    public void unknownCardEndsTheLoading() throws Exception {
        // VC999 is expected to be unknown to the server, so the info call fails and the loading
        // must still end.
        open("VC999");
        nextRequest("/vivo/card/info");
        Screens.idleUntil(() -> !Screens.loading());
    }

    @Test
    public void deleteAfterConfirmFinishesTheScreen() throws Exception {
        open("VC001");
        // After the delete is confirmed, the info request comes first, then a sign request whose
        // text holds "delete", and then the screen must finish.
        confirmDelete();
        nextRequest("/vivo/card/info");
        assertTrue(nextRequest("/vivo/sign").contains("delete"));
        Screens.idleUntil(activity::isFinishing);
    }

    @Test
    public void signGetsTheServersSignature() throws Exception {
        open("VC001");
        // The signature must be 64 lower-case hex digits, the form of a hex-encoded HMAC-SHA256.
        String signature = activity.sign("{\"cardId\":\"VC001\",\"op\":\"update\"}");
        assertTrue(signature, signature.matches("[0-9a-f]{64}"));
    }

    @Test
    public void signWithNoAnswerKeepsTheUnsignedText() throws Exception {
        open("VC001");
        nextRequest("/vivo/card/info");
        String unsigned = "{\"cardId\":\"VC001\",\"op\":\"update\"}";
        // sign then meets the normal dispatcher, a QueueDispatcher with one empty 200 answer, the
        // normal dispatcher again, and finally a stopped server. With the empty answer and with
        // the stopped server, sign must return the unsigned text unchanged.
        activity.sign(unsigned);
        server.web.setDispatcher(new QueueDispatcher());
        server.web.enqueue(new MockResponse());
        assertEquals(unsigned, activity.sign(unsigned));
        // server can be set back as the dispatcher because SchoolServer is itself a Dispatcher.
        server.web.setDispatcher(server);
        activity.sign(unsigned);
        server.stop();
        assertEquals(unsigned, activity.sign(unsigned));
    }

    @Test
    public void signFailureKeepsTheUnsignedTextAndTheUpdateFailsWith1011() throws Exception {
        open("VC003");
        String unsigned = "{\"cardId\":\"VC003\",\"op\":\"update\"}";
        // VC003 is expected to be refused by the server's signer, so sign returns the unsigned
        // text, and the SDK's update then fails with the 1011 message the toast shows.
        assertEquals(unsigned, activity.sign(unsigned));
        nextRequest("/vivo/card/info");
        nextRequest("/vivo/sign");
        Screens.idleUntil(() -> ShadowToast.showedToast("sign failed: the app could not sign the update request"));
    }

    @Test
    public void requestsReachTheHostOfApiSwitch() throws Exception {
        open("VC001");
        // takeRequest reads MockWebServer's own queue, not handled, so it gets the first request
        // without nextRequest; the Host header must name this server's host and port.
        RecordedRequest request = server.web.takeRequest();
        assertEquals("/vivo/card/info", request.getPath());
        assertEquals(server.web.getHostName() + ":" + server.web.getPort(), request.getHeader("Host"));
    }

    @Test
    public void anHttpsHostIsNotSentInClearAndItsFailureEndsTheLoading() throws Exception {
        // With https: in the stored URL, the plain-HTTP server must record no request through
        // Screens.settle(300), and stopping it must still end the loading.
        scheme = "https:";
        open("VC001");
        Screens.settle(300);
        assertTrue(server.handled.isEmpty());
        server.stop();
        Screens.idleUntil(() -> !Screens.loading());
    }
}
