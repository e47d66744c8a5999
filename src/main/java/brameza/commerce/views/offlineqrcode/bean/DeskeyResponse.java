/*
 * Describes the data part of the key response, nested in the generic code, message and data
 * envelope, with every field arriving as a string.
 */
package brameza.commerce.views.offlineqrcode.bean;

/**
 * 脱机码密钥，signKey 为 signData 的签名
 */
public class DeskeyResponse extends BaseResponse<DeskeyResponse.Data> {
    /**
     * Field names must match the JSON keys, since Gson binds by name and none are annotated.
     */
    public static class Data {
        private String keyId;
        private String signData;
        private String signKey;
        private String version;
        private String algorithmId;
        private String issuerCode;

        public String getKeyId() {
            return keyId;
        }

        public String getSignData() {
            return signData;
        }

        public String getSignKey() {
            return signKey;
        }

        public String getVersion() {
            return version;
        }

        public String getAlgorithmId() {
            return algorithmId;
        }

        public String getIssuerCode() {
            return issuerCode;
        }
    }
}
