package com.rennero.raymedi.common.io;

import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes what it is given, encrypted (mode 1) or decrypted (mode 2) with
 * Blowfish (ECB, PKCS5 padding; the key is the bytes of the key string), to
 * the output stream. The last block is written on close().
 * Strings are clear text (UTF-8) when encrypting and cipher bytes
 * (ISO-8859-1) when decrypting.
 */
public class BlowFishWriter {

    public static final int ENCRYPT = 1;
    public static final int DECRYPT = 2;

    private final OutputStream out;
    private final int mode;
    private final Cipher cipher;

    public BlowFishWriter(OutputStream out, int mode, String key) throws Exception {
        this.out = out;
        this.mode = mode;
        cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(mode == ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish"));
    }

    public void write(String s) throws IOException {
        byte[] b = s.getBytes(mode == ENCRYPT ? "UTF-8" : "ISO-8859-1");
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        byte[] o = cipher.update(b, off, len);
        if (o != null) {
            out.write(o);
        }
    }

    public void close() throws IOException {
        try {
            out.write(cipher.doFinal());
        } catch (Exception ex) {
            throw new IOException(ex);
        }
        out.flush();
        out.close();
    }
}
