package talents.learnearn.adapter;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Despite the name, text is encrypted with AES/GCM under the key passed to the constructor
 * (16, 24 or 32 bytes); each message gets a fresh random nonce, written in front of the cipher
 * text. The IV passed to the constructor is not used by the cipher.
 */
public class TripleDESEncryption {
    private byte[] key;
    private byte[] initializationVector;

    public TripleDESEncryption(byte []key, byte [] initialIV) {
        this.key = key;
        this.initializationVector = initialIV;
    }

    public String encryptText(String txt) throws Exception  {

        byte[] strBytes = txt.getBytes();
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);


        SecretKey key = new SecretKeySpec(this.key, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte [] cipherTextBytes = cipher.doFinal(txt.getBytes());

        String cipherText = Base64.encodeToString(ByteBuffer.allocate(iv.length + cipherTextBytes.length)
                .put(iv).put(cipherTextBytes).array(), Base64.DEFAULT);

        return cipherText;

    }



    public String decryptText(String  cipherText) throws Exception {
        // encryptText returns Base64 of the nonce and the cipher text, so decode before decrypting
        byte [] data = Base64.decode(cipherText, Base64.DEFAULT);

        SecretKey key = new SecretKeySpec(this.key, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));

        byte [] plainTextBytes =  cipher.doFinal(data, 12, data.length - 12);

        return new String(plainTextBytes);
    }



        public static void main(String[] argv) {
            try {

                byte[] rawKey;
                byte[] iv;
                rawKey = new byte[24];

                iv = new byte[]{0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39};


                new TripleDESEncryption(rawKey, iv);

            } catch (Exception e) {
            }
        }

}
