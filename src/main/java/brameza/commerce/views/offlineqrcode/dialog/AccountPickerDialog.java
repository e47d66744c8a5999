/*
 * Inflates one row per AccountItem, lets the user pick one and reports the pick through a confirm
 * callback. One shared click handler per row checks the tapped radio button, unchecks every other
 * one and stores the position in selectedIndex. Confirm dismisses the dialog and then calls the
 * listener, which reads getSelectedIndex for the choice.
 */
package brameza.commerce.views.offlineqrcode.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import brameza.commerce.R;

/**
 * 支付账户选择：点选一项后确认
 */
public class AccountPickerDialog extends Dialog {
    private final TextView titleView;
    private final List<RadioButton> checks = new ArrayList<>();
    /**
     * Starts at 0, so an empty list or no preselected item reports 0; with several preselected,
     * the last wins here though all stay checked until a tap.
     */
    private int selectedIndex;
    private OnConfirmListener listener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    public AccountPickerDialog(Context context, int theme, List<AccountItem> items) {
        super(context, theme);
        setContentView(R.layout.dialog_account_picker);
        titleView = findViewById(R.id.account_picker_title);
        ViewGroup list = findViewById(R.id.account_picker_list);
        for (int i = 0; i < items.size(); i++) {
            AccountItem item = items.get(i);
            View row = LayoutInflater.from(context).inflate(R.layout.item_account_picker, list, false);
            ((TextView) row.findViewById(R.id.account_item_name)).setText(item.name);
            ((TextView) row.findViewById(R.id.account_item_description)).setText(item.description);
            // Placeholder and error both use card_icon, so a slow or failed icon load shows the
            // default icon.
            Glide.with(context).load(item.iconUrl).placeholder(R.drawable.card_icon).error(R.drawable.card_icon)
                    .into((ImageView) row.findViewById(R.id.account_item_icon));
            RadioButton check = row.findViewById(R.id.account_item_check);
            check.setChecked(item.selected);
            if (item.selected) {
                selectedIndex = i;
            }
            checks.add(check);
            // A final per-row copy, since the lambda cannot capture the changing loop variable.
            final int index = i;
            View.OnClickListener select = v -> {
                selectedIndex = index;
                for (int j = 0; j < checks.size(); j++) {
                    checks.get(j).setChecked(j == index);
                }
            };
            // Set on row and button alike, so tapping either one runs the same selection.
            row.setOnClickListener(select);
            check.setOnClickListener(select);
            list.addView(row);
        }
        // Dismissing first means the listener runs with the dialog closed; selectedIndex stays
        // readable after dismiss.
        findViewById(R.id.account_picker_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
