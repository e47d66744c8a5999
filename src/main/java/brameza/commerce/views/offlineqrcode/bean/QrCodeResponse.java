/*
 * Nests the generated code two levels down: result is a BaseResponse whose Data holds qrCode, and
 * any level stays null if unset.
 */
package brameza.commerce.views.offlineqrcode.bean;

/**
 * OfflineCodeUtils.generateCode 的结果
 */
public class QrCodeResponse {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result extends BaseResponse<Data> {
    }

    public static class Data {
        private String qrCode;

        public String getQrCode() {
            return qrCode;
        }
    }
}
