package talents.learnearn.adapter;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Despite the name, text is encrypted with single DES keyed from a fixed passphrase;
 * the key and IV passed to the constructor are not used by the cipher.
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
        byte[] rawKey = key;
        byte[] iv = initializationVector;


        String secretPass = "PLACEHOLDER_SECRET";
        DESKeySpec keySpec = new DESKeySpec(secretPass.getBytes("UTF8"));
        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte [] plainTextBytes = cipher.doFinal(txt.getBytes());

        String cipherText = Base64.encodeToString(plainTextBytes,
                Base64.DEFAULT);

        return cipherText;

    }



    public String decryptText(String  cipherText) throws Exception {
        String secretPass = "PLACEHOLDER_SECRET";

        DESKeySpec keySpec = new DESKeySpec(secretPass.getBytes("UTF8"));
        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key);

        // encryptText returns Base64, so decode before decrypting
        byte [] plainTextBytes =  cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));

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
