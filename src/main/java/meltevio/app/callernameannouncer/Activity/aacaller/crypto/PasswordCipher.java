/*
 * Builds a pair of password-based ciphers, one for encryption and one for decryption, with
 * PBEWithMD5AndDES. The key comes from a fixed password string, an 8-byte salt and 19 iterations.
 * Both ciphers are created and initialized once, in the constructor.
 */
package meltevio.app.callernameannouncer.Activity.aacaller.crypto;

import android.content.Context;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PasswordCipher {
    /**
     * Used for both the key spec and the parameter spec; the two must agree for the key to work.
     */
    private final int iterations = 19;
    private byte[] salt = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    public PasswordCipher(Context context) {
        try {
            SecretKey secretKey = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec("PASSWORD_PLACEHOLDER".toCharArray(), this.salt, this.iterations));
            this.encryptCipher = Cipher.getInstance(secretKey.getAlgorithm());
            this.decryptCipher = Cipher.getInstance(secretKey.getAlgorithm());
            PBEParameterSpec pBEParameterSpec = new PBEParameterSpec(this.salt, this.iterations);
            // Both ciphers share pBEParameterSpec, so their settings match.
            this.encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, pBEParameterSpec);
            this.decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, pBEParameterSpec);
        } catch (Exception e) {
        }
    }
}
