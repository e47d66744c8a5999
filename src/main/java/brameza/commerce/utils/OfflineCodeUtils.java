/*
 * Handles offline payment codes: it reads the cached token and checks a server key against an
 * HMAC-SHA256 signature. Only when the signature matches is the key written to a file on external
 * storage. generateCode later reads that file and encrypts payload JSON with Triple DES, so
 * verifySign must have succeeded first. Outcomes come back inside the same result JSON envelope
 * rather than being thrown; verifySign writes its code as a number, generateCode as a string.
 */
package brameza.commerce.utils;

import android.os.Environment;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 脱机码工具：令牌缓存、密钥签名校验（通过后密钥写入密钥文件）和用该密钥生成脱机码。
 * 结果为 {"result":{"code":..,"message":..,"data":{..}}} 形式的 JSON。
 */
public class OfflineCodeUtils {
    /**
     * HMAC key used to recompute the signature over signData.
     */
    private static final String SIGN_SECRET = "brameza-offline-sign-secret";
    /**
     * Appended to the external storage root; verifySign and generateCode both use this same key
     * file.
     */
    private static final String KEY_FILE = "/Android/data/brameza.commerce/files/APPAIBAAKB.txt";

    /** 缓存的令牌 JSON，没有时为 "" */
    public static String getToken() {
        return SpUtils.getString("offline_token");
    }

    /** 校验 signKey 是否为 signData 的 HMAC-SHA256 签名，正确时保存密钥 */
    public static String verifySign(String signData, String signKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(signData.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lower-case hex digits, so signKey must be lower-case hex
                // to match: 32 MAC bytes give 64 characters.
                hex.append(String.format("%02x", b));
            }
            if (!hex.toString().equals(signKey)) {
                return result(1, "密钥签名校验失败", null);
            }
            File file = keyFile();
            // Creates any missing directories. A false return is ignored, and a real failure
            // surfaces when the stream below opens.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Stores signData as it is, and generateCode treats the file contents as the
                // Base64 form of the Triple DES key.
                out.write(signData.getBytes(StandardCharsets.UTF_8));
            }
            return result(0, "success", null);
        } catch (Exception e) {
            return result(1, "密钥签名校验失败：" + e.getMessage(), null);
        }
    }

    /** 用密钥文件中的 3DES 密钥加密 json，得到脱机码 */
    public static String generateCode(String json) {
        try {
            File file = keyFile();
            // The buffer is sized to the file. A missing file gives length 0, then the open below
            // throws and a failure result is returned.
            byte[] key = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                // A single read may return fewer bytes than requested, and a short read is treated
                // as a failure rather than encrypting with a partial key.
                if (in.read(key) != key.length) {
                    throw new IOException("key file truncated");
                }
            }
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            // A decoded key of a length DESede does not accept makes init throw, which turns into
            // a failure result.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "DESede"));
            // PKCS5 pads to 8-byte blocks, so a 20-byte payload becomes 24 bytes of ciphertext and
            // 32 Base64 characters.
            String code = Base64.encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            return result("0", "success", new JSONObject().put("qrCode", code));
        } catch (Exception e) {
            return result("1", "脱机码生成失败：" + e.getMessage(), null);
        }
    }

    private static File keyFile() {
        return new File(Environment.getExternalStorageDirectory() + KEY_FILE);
    }

    /**
     * A null data argument makes put remove the key, so failure results carry no data field.
     */
    private static String result(Object code, String message, JSONObject data) {
        try {
            return new JSONObject().put("result",
                    new JSONObject().put("code", code).put("message", message).put("data", data)).toString();
        } catch (JSONException e) {
            // put throws only for a null name or a non-finite number, and neither can occur with
            // these arguments.
            throw new IllegalStateException(e);
        }
    }
}
