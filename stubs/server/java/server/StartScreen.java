package server;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import brameza.commerce.utils.SpUtils;

import com.brameza.xuepay.hwwalletnfc.ui.activity.XuepayCreateCardNfcActivity;
import com.brameza.xuepay.vivowalletnfc.ui.activity.SynVivoCardDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the replacement server in-process, opens the chosen screen
 * (-Dscreen=hw|vivo) under Robolectric, with the app's api_base_url pointed at the server, clicks the views named in -Dclicks (ids, comma-separated) and
 * prints what the screen shows after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        SchoolServer server = new SchoolServer();
        SpUtils.putString("api_base_url", server.url());
        String screen = System.getProperty("screen", "hw");
        Intent intent;
        switch (screen) {
            case "hw":
                intent = new Intent(RuntimeEnvironment.getApplication(), XuepayCreateCardNfcActivity.class)
                        .putExtra("syn_card_sno", "20230001")
                        .putExtra("syn_card_server", server.url())
                        .putExtra("syn_card_pass_type", "hwpass.brameza.xuepay.pass.nfccard");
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
            View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
            view.performClick();
            show(activity, "click " + id);
        }
        server.stop();
    }

    private static void show(Activity activity, String step) {
        Screens.settle(1500);
        System.out.println("== " + step + ": " + activity.getClass().getSimpleName());
        for (String text : Screens.texts(activity)) System.out.println("  " + text);
        if (Screens.toast() != null) System.out.println("  toast: " + Screens.toast());
    }
}
