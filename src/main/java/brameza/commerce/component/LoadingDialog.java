/*
 * Exposes the shared loading dialog from the wallet package under this app's component package.
 */
package brameza.commerce.component;

import android.content.Context;

/**
 * 加载中对话框（与 vivo 模块共用同一实现）
 */
public class LoadingDialog extends com.brameza.xuepay.vivowalletnfc.ui.view.LoadingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
