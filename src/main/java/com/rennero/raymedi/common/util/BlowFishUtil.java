/*
 * Encrypts and decrypts text with Blowfish in two separate ways. The first pushes data through a
 * BlowFishWriter into an in-memory buffer, with mode 1 encrypting and mode 2 decrypting, and has
 * hex wrappers on top. The second uses the JCE Blowfish/ECB cipher, with PKCS5 padding, Base64
 * wrappers and a no-padding decrypt. The writer path takes the key string as given, while the JCE
 * path decodes the key from hex. hexToBytes and bytesToHex convert between the hex and byte forms,
 * and main is a command-line round-trip tester for the writer path.
 */
package com.rennero.raymedi.common.util;

import com.rennero.raymedi.common.io.BlowFishWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class BlowFishUtil {

    private static Logger logger =  Logger.getLogger("BlowFishUtil.class");

    private BlowFishUtil() {
    }

    /**
     * Bytes are taken from out1 only after close(), so whatever the writer emits when closing is
     * part of the result.
     */
    public static byte[] blowfishEncryption(String clearText, String key) throws Exception {
        byte[] c = null;
        ByteArrayOutputStream out1 = new ByteArrayOutputStream(1024);
        // mode 1 = encrypt
        BlowFishWriter enc_wr = new BlowFishWriter(out1, 1,
                key);
        enc_wr.write(clearText);
        enc_wr.close();
        c = out1.toByteArray();
        return c;
    }

    public static String blowfishDecryption(byte[] cipherText, String key) throws Exception {
        ByteArrayOutputStream out2 = new ByteArrayOutputStream(1024);
        // mode 2 = decrypt
        BlowFishWriter dec_wr = new BlowFishWriter(out2, 2,
                key);
        dec_wr.write(cipherText, 0, cipherText.length);
        dec_wr.close();
        // ByteArrayOutputStream.toString() decodes with the platform default charset, so the
        // recovered text depends on that charset.
        String s = out2.toString();
        return s;
    }

    /**
     * Hex form of blowfishEncryption: for example, cipher bytes {0x0A, 0xFF} become "0AFF", and
     * blowFishDecryptionasHex reverses this through hexToBytes.
     */
    public static String blowFishEncryptionInHex(String clearText, String key) throws Exception {
        byte[] cipherContent = blowfishEncryption(clearText, key);
        return bytesToHex(cipherContent);
    }

    public static String blowFishDecryptionasHex(String cipherText, String key) throws Exception {
        byte[] cipherContent = hexToBytes(cipherText);
        return blowfishDecryption(cipherContent, key);
    }

    /**
     * Null, empty and one-character input all return null rather than an empty array. An odd
     * length drops the last character, so "ABC" gives one byte from "AB", 0xAB. Characters outside
     * 0-9, a-f and A-F make parseInt throw NumberFormatException.
     */
    public static byte[] hexToBytes(String hexContent) {
        if (hexContent == null) {
            return null;
        }
        if (hexContent.length() < 2) {
            return null;
        } else {
            int bytesLength = hexContent.length() / 2;
            byte[] bytes = new byte[bytesLength];
            int i;
            for (i = 0; i < bytesLength; i++) {
                // i << 1 is 2*i, so byte i comes from characters 2i and 2i+1; "FF" parses to 255
                // and the cast wraps it to -1.
                bytes[i] = (byte) Integer.parseInt(hexContent.substring(i << 1,
                        (i << 1) + 2), 16);
            }
            return bytes;
        }
    }

    /**
     * An empty array gives an empty string, and each byte adds exactly two characters, so the
     * result is twice the input length.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int len = bytes.length;
        String hex = "";

        for (int i = 0; i < len; i++) {
            // Masking with 0xFF reads the byte as 0-255, so -1 becomes 255 and prints "ff". Values
            // under 16 get a leading zero, so 10 prints "0a" rather than "a", keeping each byte
            // two characters wide for hexToBytes.
            if ((bytes[i] & 0xFF) < 16) {
                hex = hex + "0" + Integer.toHexString((int) bytes[i] & 0xFF);
            } else {
                hex = hex + Integer.toHexString((int) bytes[i] & 0xFF);
            }
        }
        return hex.toUpperCase();
    }

    /**
     * Command-line tester: args[0] picks the command, and the remaining arguments supply content
     * or file names and the key. With no arguments or an unknown command it logs the usage text
     * and exits with status 1. The commands read args[1] onward without checking how many were
     * given, so too few arguments end in ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        String usage = "java CommonUtil blowfish <content> <key>  \n"
                + " java CommonUtil blowfish-hex <content> <key>  \n"
                + " java CommonUtil blowfish-raw <content> <key>  \n"
                + " java CommonUtil blowfish-decrypt-file <filename> <key> \n"
                + " java CommonUtil blowfish-encrypt-file <in_filename> <key> <out_filename> \n ";

        String command = null;

        if (args.length == 0) {
            logger.log(Level.INFO,usage);
            System.exit(1);
        }
        command = args[0];
        // Round trip through the byte-array methods, logging SUCCESS only when the decrypted text
        // equals the input.
        if ("blowfish".equals(command)) {

            String content = args[1];
            String key = args[2];
            logger.log(Level.INFO,"Content="+content);
            byte[] cipherTextBytes = blowfishEncryption(content, key);
            logger.log(Level.INFO,"Enc="+new String(cipherTextBytes));
            String plainText = blowfishDecryption(cipherTextBytes, key);
            logger.log(Level.INFO,"Dec=" + plainText);
            if (!content.equals(plainText)) {
                logger.log(Level.INFO,"Blowfish test status - FAILED");
            } else {
                logger.log(Level.INFO,"Blowfish test status - SUCCESS");
            }
        } else if ("blowfish-hex".equals(command)) {
            // Same round trip, here through the hex-string wrappers.
            String content = args[1];
            String key = args[2];
            logger.log(Level.INFO,"Content="+content);
            String plainContentHex = blowFishEncryptionInHex(content, key);
            logger.log(Level.INFO,"Enc=" + plainContentHex);
            String plainText = blowFishDecryptionasHex(plainContentHex, key);
            logger.log(Level.INFO,"Dec=" + plainText);
            if (!content.equals(plainText)) {
                logger.log(Level.INFO,"Blowfish test status - FAILED");
            } else {
                logger.log(Level.INFO,"Blowfish test status - SUCCESS");
            }

        } else if ("blowfish-raw".equals(command)) {

            // Drives the writers directly and feeds the cipher bytes back as a String built with
            // the default charset, not as the raw bytes.
            String content = args[1];
            String key = args[2];
            logger.log(Level.INFO,"Content="+content);
            ByteArrayOutputStream out1 = new ByteArrayOutputStream(1024);
            BlowFishWriter enc_wr = new BlowFishWriter(out1, 1,
                    key);
            enc_wr.write(content);
            enc_wr.close();

            ByteArrayOutputStream out2 = new ByteArrayOutputStream(1024);
            BlowFishWriter dec_wr = new BlowFishWriter(out2, 2,
                    key);
            byte[] c = out1.toByteArray();
            String cipherString = new String(c);
            logger.log(Level.INFO,"Enc=" + cipherString);
            dec_wr.write(cipherString);
            dec_wr.close();
            String s = out2.toString();
            logger.log(Level.INFO,"Dec=" + s);
            if (!content.equals(s)) {
                logger.log(Level.INFO,"Blowfish test status - FAILED");
            } else {
                logger.log(Level.INFO,"Blowfish test status - SUCCESS");
            }

        } else if ("blowfish-encrypt-file".equals(command)) {
            String filename = args[1];
            String key = args[2];
            String outfilename = args[3];

            FileInputStream in = new FileInputStream(filename);
            byte[] buffer = new byte[1024];
            int read = 0;
            String line = "";
            String file_content = "";

            // read() returns -1 at end of file, which ends the loop; each chunk of up to 1024
            // bytes is decoded to text on its own and appended.
            while ((read = in.read(buffer, 0, 1024)) >= 0) {
                line = new String(buffer, 0, read);
                file_content += line;
            }
            logger.log(Level.INFO,"file_content="+file_content);
            byte[] encBytes = blowfishEncryption(file_content, key);
            FileOutputStream fout = new FileOutputStream(outfilename);
            fout.write(encBytes);
            fout.close();
        } else if ("blowfish-decrypt-file".equals(command)) {

            String filename = args[1];
            String key = args[2];

            FileInputStream in = new FileInputStream(filename);

            byte[] buffer = new byte[1024];
            int read = 0;
            String line = "";
            String file_content = "";
            ByteArrayOutputStream file_bytes = new ByteArrayOutputStream(1024);

            while ((read = in.read(buffer, 0, 1024)) >= 0) {
                line = new String(buffer, 0, read);
                file_content += line;
                // The raw bytes are kept beside the text copy: decryption gets the exact file
                // bytes, and file_content is used only for logging.
                file_bytes.write(buffer, 0, read);
            }
            logger.log(Level.INFO,"file_content="+file_content);
            String decBytesStr = blowfishDecryption(file_bytes.toByteArray(), key);
            logger.log(Level.INFO,"Dec=" + decBytesStr);

        } else {
            logger.log(Level.INFO,"Invalid command");
            logger.log(Level.INFO,usage);
            System.exit(1);
        }
    }

    /**
     * Rejects null or whitespace-only text. ISO-8859-1 turns each character from U+0000 to U+00FF
     * into one byte and any higher character into '?'. PKCS5 pads to the 8-byte Blowfish block, so
     * 5 bytes of text give 8 bytes of cipher and 8 bytes give 16.
     */
    public static byte[] blowfishEncryptionPKCS5(String clearText, String hexKey) throws Exception {

        if (!isNonBlank(clearText)) {
            throw new IllegalArgumentException("Empty or null Parameter { Plaint text }");
        }
        byte[] cipherBytes = null;
        // hexToBytes returns null for a null or one-character key, and SecretKeySpec rejects a
        // null or empty key with IllegalArgumentException.
        byte[] keyBytes = BlowFishUtil.hexToBytes(hexKey);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        cipherBytes = cipher.doFinal(clearText.getBytes("ISO-8859-1"));
        return cipherBytes;
    }

    /**
     * Only null is rejected here. doFinal throws if the length is not a multiple of 8, or if the
     * padding found after decrypting is not valid, which a wrong key usually causes.
     */
    public static String blowfishDecryptionPKCS5(byte[] cipherBytes, String hexKey) throws Exception {

        //cipherBytes can be zero length ..
        if (cipherBytes == null) {
            throw new IllegalArgumentException("Empty or null Parameter { Cihper Content }");
        }
        byte[] plainTextBytes = null;
        byte[] keyBytes = BlowFishUtil.hexToBytes(hexKey);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        plainTextBytes = cipher.doFinal(cipherBytes);
        String output = new String(plainTextBytes, "ISO-8859-1");
        /* The decrypted text is trimmed of leading and trailing whitespace.
         * For content encrypted without padding use
         *  blowfishDecryptionWithNoPadding()
         */
        return output.trim();
    }

    /**
     * Blank input is refused before encrypting, and the cipher bytes are returned as Base64.
     * Because decryption trims, " hi " encrypted here comes back from decryptString as "hi".
     */
    public static String encryptString(String clearText, String hexKey) throws Exception {
        if (clearText == null || clearText.trim().length() <= 0) {
            throw new IllegalArgumentException("Empty or null parameter { plain text string }");
        }
        byte[] cipherText = null;
        cipherText = blowfishEncryptionPKCS5(clearText, hexKey);
        String encryptedString = Base64Util.byteArrayToBase64(cipherText);
        return encryptedString;
    }

    /**
     * Reverse of encryptString: Base64 decode, then PKCS5 decrypt with the same hex key.
     */
    public static String decryptString(String encryptedString, String hexKey) throws Exception {
        if (!isNonBlank(encryptedString)) {
            throw new IllegalArgumentException("Empty or null parameter { cipher text string }");
        }
        byte[] cipherText = Base64Util.base64ToByteArray(encryptedString);
        String clearText = blowfishDecryptionPKCS5(cipherText, hexKey);
        return clearText;
    }

    /**
     * Without padding, the cipher length must be a multiple of 8 or doFinal throws
     * IllegalBlockSizeException. A null array fails with NullPointerException at the length check.
     */
    public static String blowfishDecryptionWithNoPadding(byte[] cipherBytes, String hexKey) throws Exception {

        if (cipherBytes.length == 0 || hexKey == null || hexKey.trim().equals("")) {
            throw new IllegalArgumentException("All Params are mandarory");
        }

        byte[] plainTextBytes = null;
        byte[] keyBytes = BlowFishUtil.hexToBytes(hexKey);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        plainTextBytes = cipher.doFinal(cipherBytes);
        String output = new String(plainTextBytes, "ISO-8859-1");
        // trim() drops characters at or below U+0020 from both ends. Zero bytes or spaces that
        // fill the last block are removed, and so is any such character the plaintext really had.
        return output.trim();
    }

    /**
     * False for null, "" and whitespace-only strings such as "   ".
     */
    private static boolean isNonBlank(String content) {

        if (content == null) {
            return false;
        }
        if (content.trim().length() <= 0) {
            return false;
        }
        return true;
    }
}
