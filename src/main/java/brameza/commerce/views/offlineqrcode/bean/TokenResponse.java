/*
 * Holds the token string three levels deep, data then token then value, so a reader must
 * null-check data and token before reaching value.
 */
package brameza.commerce.views.offlineqrcode.bean;

/**
 * 脱机码接口令牌
 */
public class TokenResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Token token;

        public Token getToken() {
            return token;
        }
    }

    public static class Token {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
