/*
 * Nests the verify outcome under result, which is null when absent; an unfilled code stays at the
 * int default 0 and message at null.
 */
package brameza.commerce.views.offlineqrcode.bean;

/**
 * OfflineCodeUtils.verifySign 的结果，code 为 0 表示签名正确
 */
public class SignResponse {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
