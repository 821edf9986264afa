package net.fenrezo.shisheng.utils.security;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.fenrezo.shisheng.App;

/**
 * 3DES (DESede/ECB/PKCS5Padding) signature of the joined parts, Base64 encoded. The key is
 * App.KEY padded with zeros to 24 bytes.
 */
public class DES3 {

    // Never null: "" when encryption fails.
    public static String des3Encode(String[] parts, String separator) {
        try {
            byte[] key = Arrays.copyOf(App.KEY.getBytes(StandardCharsets.UTF_8), 24);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            byte[] data = cipher.doFinal(TextUtils.join(separator, parts).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
