package brameza.commerce.views.offlineqrcode.bean;

/**
 * 脱机码参数
 */
public class QrCodeParamsResponse {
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

    public static class Data extends CardData {
        private String maxCodeNum;

        public String getMaxCodeNum() {
            return maxCodeNum;
        }
    }
}
