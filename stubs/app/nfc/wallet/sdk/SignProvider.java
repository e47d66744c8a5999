package nfc.wallet.sdk;

/**
 * Stand-in for the vivo wallet SDK's signing hook: the app signs the SDK's request text and hands
 * back the signature (or the unsigned text when it could not sign).
 */
public interface SignProvider {
    String sign(String unSign);
}
