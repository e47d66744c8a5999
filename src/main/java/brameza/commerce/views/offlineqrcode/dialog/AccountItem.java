/*
 * Immutable row for the account picker; fields are package-private so AccountPickerDialog reads
 * them directly, and selected sets the row's initial check.
 */
package brameza.commerce.views.offlineqrcode.dialog;

/**
 * 支付账户选择列表的一项
 */
public class AccountItem {
    final String name;
    final String iconUrl;
    final String description;
    final boolean selected;

    public AccountItem(String name, String iconUrl, String description, boolean selected) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.description = description;
        this.selected = selected;
    }
}
