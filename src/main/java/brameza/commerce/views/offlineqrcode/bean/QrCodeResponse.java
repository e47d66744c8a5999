package brameza.commerce.views.offlineqrcode.bean;

/**
 * OfflineCodeUtils.generateCode 的结果
 */
public class QrCodeResponse {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String code;
        private String message;
        private Data data;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private String qrCode;

        public String getQrCode() {
            return qrCode;
        }
    }
}
