package nfc.wallet.sdk;

import java.util.Map;

/**
 * Stand-in for the vivo wallet SDK's result: success, code (0 on success), message, data.
 */
public class CardResult {
    public final boolean success;
    public final int code;
    public final String message;
    public final Map<String, String> data;

    CardResult(int code, String message, Map<String, String> data) {
        this.success = code == 0;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    public String toString() {
        return "CardResult{success=" + success + ", code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
