/*
 * Forwards screen-off broadcasts to a listener, passing the intent action as the event type. Call
 * register before events are wanted and unregister exactly once on the same instance, since
 * unregistering a receiver that is not registered throws.
 */
package brameza.commerce.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 安全事件监视：息屏时通知监听者
 */
public class SecurityMonitor {
    private final Context context;
    private SecurityListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener can be set or cleared after registering, and events that arrive with no
            // listener are dropped.
            if (listener != null) {
                listener.onEvent(intent.getAction());
            }
        }
    };

    public interface SecurityListener {
        void onEvent(String type);
    }

    private SecurityMonitor(Context context) {
        this.context = context;
    }

    public static SecurityMonitor create(Context context) {
        return new SecurityMonitor(context);
    }

    public void setListener(SecurityListener listener) {
        this.listener = listener;
    }

    public void register() {
        // SCREEN_OFF is delivered only to receivers registered in code, so this broadcast needs
        // dynamic registration.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
