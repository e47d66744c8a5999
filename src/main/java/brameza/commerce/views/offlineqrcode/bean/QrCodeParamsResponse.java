/*
 * Holds the offline-code parameter reply as BaseResponse data: the CardData fields plus
 * maxCodeNum, kept as a string.
 */
package brameza.commerce.views.offlineqrcode.bean;

/**
 * 脱机码参数
 */
public class QrCodeParamsResponse extends BaseResponse<QrCodeParamsResponse.Data> {
    public static class Data extends CardData {
        private String maxCodeNum;

        public String getMaxCodeNum() {
            return maxCodeNum;
        }
    }
}
