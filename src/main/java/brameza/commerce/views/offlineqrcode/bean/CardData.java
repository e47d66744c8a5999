/*
 * Plain holder of card fields that Gson fills by field name and callers read through getters.
 * PayAccountResponse.Data extends it, so the account list response carries the same card details.
 * Every field is kept as text, so callers convert numbers such as balance and validTimeRange
 * themselves.
 */
package brameza.commerce.views.offlineqrcode.bean;

/**
 * 生成脱机码所需的卡片信息（支付账户列表和二维码参数共用）
 */
public class CardData {
    private String pid;
    private String issuerList;
    private String validTimeRange;
    private String account;
    private String cardId;
    private String sex;
    private String identityId;
    private String balance;
    private String expDate;
    private String name;
    private String sno;

    public String getPid() {
        return pid;
    }

    public String getIssuerList() {
        return issuerList;
    }

    public String getValidTimeRange() {
        return validTimeRange;
    }

    public String getAccount() {
        return account;
    }

    public String getCardId() {
        return cardId;
    }

    public String getSex() {
        return sex;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getBalance() {
        return balance;
    }

    public String getExpDate() {
        return expDate;
    }

    public String getName() {
        return name;
    }

    public String getSno() {
        return sno;
    }
}
