/*
 * Shows a single text view, built in code, with the open_door_success resource formatted using the
 * timestamp extra.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.widget.TextView;

import brameza.commerce.R;

/**
 * 开门成功（extra timestamp）
 */
public class OpenDoorSucActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.open_door_success, getIntent().getStringExtra("timestamp")));
        setContentView(text);
    }
}
