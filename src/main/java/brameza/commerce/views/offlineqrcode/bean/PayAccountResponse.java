/*
 * Describes the payment account response: card details inherited from CardData plus offline
 * support, the card owner id and a list of payable accounts.
 */
package brameza.commerce.views.offlineqrcode.bean;

import java.util.List;

/**
 * 支付账户列表
 */
public class PayAccountResponse extends BaseResponse<PayAccountResponse.Data> {
    /**
     * Extending CardData lets one parsed object serve both as the account list and as the card
     * details.
     */
    public static class Data extends CardData {
        /**
         * Kept as a string, so callers compare its text rather than a boolean.
         */
        private String supportOffline;
        private String cardOwnerId;
        /**
         * Null when the key is absent from the JSON, because Gson leaves missing fields unset.
         */
        private List<PayAccount> accounts;

        public String getSupportOffline() {
            return supportOffline;
        }

        public String getCardOwnerId() {
            return cardOwnerId;
        }

        public List<PayAccount> getAccounts() {
            return accounts;
        }
    }

    public static class PayAccount {
        private String name;
        private String icon;
        private String account;
        private String accType;
        private String description;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getAccount() {
            return account;
        }

        public String getAccType() {
            return accType;
        }

        public String getDescription() {
            return description;
        }
    }
}
