/*
 * Runs one Robolectric test that starts SchoolServer, stores its URL as api_base_url, opens the
 * activity chosen by the screen property, then applies each comma-separated clicks entry in order,
 * printing the screen after start and after every entry. "till:x" posts the decoded offline QR
 * code with type x and amount 100 to till/scan, "id=text" sets a TextView's text, and any other id
 * clicks that view in a showing dialog, else in the activity.
 */
package server;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import brameza.commerce.utils.SpUtils;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeActivity;

import com.brameza.xuepay.hwwalletnfc.ui.activity.XuepayCreateCardNfcActivity;
import com.brameza.xuepay.vivowalletnfc.ui.activity.SynVivoCardDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.robolectric.Shadows.shadowOf;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the replacement server in-process, opens the chosen screen
 * (-Dscreen=offline|hw|vivo) under Robolectric, with the app's api_base_url pointed at the server, clicks the views named in -Dclicks (ids, comma-separated) and
 * prints what the screen shows after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        SchoolServer server = new SchoolServer();
        SpUtils.putString("api_base_url", server.url());
        String screen = System.getProperty("screen", "offline");
        Intent intent;
        switch (screen) {
            case "hw":
                intent = new Intent(RuntimeEnvironment.getApplication(), XuepayCreateCardNfcActivity.class)
                        .putExtra("syn_card_sno", "20230001")
                        .putExtra("syn_card_server", server.url())
                        .putExtra("syn_card_pass_type", "hwpass.brameza.xuepay.pass.nfccard");
                break;
            case "offline":
                Screens.login(System.getProperty("sno", "20230001"), System.getProperty("account", "100001"));
                intent = new Intent(RuntimeEnvironment.getApplication(), OfflineQrCodeActivity.class);
                break;
            case "vivo":
                intent = new Intent(RuntimeEnvironment.getApplication(), SynVivoCardDetailActivity.class)
                        .putExtra("cardId", System.getProperty("cardId", "VC002"))
                        .putExtra("student_name", "李四")
                        .putExtra("", "20230002")
                        .putExtra("balance", "3000")
                        .putExtra("status", "1");
                break;
            default:
                throw new IllegalArgumentException("unknown screen " + screen);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        show(activity, "start");
        for (String id : System.getProperty("clicks", "").split(",")) {
            if (id.isEmpty()) continue;
            if (id.startsWith("till:")) {
                String code = Screens.decode(activity.findViewById(activity.getResources()
                        .getIdentifier("offline_img_qr_code", "id", activity.getPackageName())));
                new OkHttpClient().newCall(new Request.Builder().url(server.url() + "till/scan").post(new FormBody.Builder()
                        .add("code", String.valueOf(code)).add("type", id.substring(5)).add("amount", "100").build())
                        .build()).execute().close();
            } else if (id.contains("=")) {
                ((TextView) activity.findViewById(activity.getResources().getIdentifier(id.split("=")[0], "id",
                        activity.getPackageName()))).setText(id.substring(id.indexOf('=') + 1));
            } else {
                int viewId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
                Dialog dialog = ShadowDialog.getLatestDialog();
                View view = dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null
                        ? dialog.findViewById(viewId) : activity.findViewById(viewId);
                view.performClick();
            }
            show(activity, "click " + id);
        }
        server.stop();
    }

    private static void show(Activity activity, String step) {
        Screens.settle(1500);
        System.out.println("== " + step + ": " + activity.getClass().getSimpleName());
        for (String text : Screens.texts(activity)) System.out.println("  " + text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            for (String text : Screens.texts(dialog.getWindow().getDecorView())) System.out.println("    " + text);
        }
        if (Screens.toast() != null) System.out.println("  toast: " + Screens.toast());
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) System.out.println("  started: " + next.getComponent().getShortClassName() + " " + next.getExtras());
        if (activity.isFinishing()) System.out.println("  (finishing)");
    }
}
