/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The key and IV are read
 * once from SystemSettings when the class loads. Ciphertext travels as Base64 text. The safe
 * variants return null instead of throwing.
 */
package be.jalrato.athena.app.core.misc;

import android.util.Base64;

import androidx.annotation.NonNull;

import be.jalrato.athena.app.core.enums.SystemSetting;
import be.jalrato.athena.framework.core.database.settings.SystemSettings;

import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptography {
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    /**
     * Read during static initialisation, so a setting that changes later has no effect until the
     * class is loaded again.
     */
    private static final String KEY = SystemSettings.get(SystemSetting.AES_KEY);
    private static final String IV = SystemSettings.get(SystemSetting.AES_IV);
    private static final String ENCODING = "UTF-8";

    public static String encrypt(@NonNull String value) throws Exception {
        Objects.requireNonNull(value);

        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // The key and IV are the UTF-8 bytes of the stored strings. AES needs a key of 16, 24 or
        // 32 bytes and a 16-byte CBC IV, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(ENCODING), ALGORITHM), new IvParameterSpec(IV.getBytes(ENCODING)));
        // Base64.DEFAULT may insert line breaks. decrypt decodes with the same flag, so the two
        // methods round-trip.
        return Base64.encodeToString(cipher.doFinal(value.getBytes(ENCODING)), Base64.DEFAULT);
    }

    public static String decrypt(@NonNull String value) throws Exception {
        Objects.requireNonNull(value);

        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(ENCODING), ALGORITHM), new IvParameterSpec(IV.getBytes(ENCODING)));
        byte[] ciphertext = Base64.decode(value, Base64.DEFAULT);
        return new String(cipher.doFinal(ciphertext), ENCODING);
    }

    /**
     * Any failure, whether from a bad key, a bad IV or bad padding, is printed and turned into a
     * null return.
     */
    public static String safeEncrypt(@NonNull String value) {
        try {
            return encrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String safeDecrypt(@NonNull String value) {
        try {
            return decrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
