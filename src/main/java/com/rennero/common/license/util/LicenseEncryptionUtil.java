/*
 * Builds and reads licensing strings: product keys made from an order number, shop name, product
 * ID and a machine identity; activation keys decoded into a fulfilment number, outlet count and
 * valid-up-to text; and Blowfish-encrypted license messages carried as Base64 text.
 * generateProductKey turns character sums into checksums, appends an encoded product ID, permutes
 * the result and splices the order-number suffix into it. The machine identity comes from
 * getHardDiskId, which reads a Windows volume serial or falls back to getMacAddress, which parses
 * network tool output. encodeLicenseMessage pads text to 8-byte blocks and encrypts it with
 * Blowfish ECB without padding; decodeLicenseMessage and decodeAddonMessage reverse that, trim the
 * padding, and then check the XML or map the JSON. Every method is static, and the class holds no
 * state beyond its logger.
 */
package com.rennero.common.license.util;

import com.rennero.common.license.model.ActivationKeyInfo;
import com.rennero.common.license.model.LicenseBean;
import com.rennero.common.license.model.LicenseResponse;
import com.rennero.raymedi.common.util.Base64Util;
import com.rennero.raymedi.common.util.BlowFishUtil;
import com.rennero.raymedi.common.util.CommonDebugLogManager;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.SystemUtil;
import com.rennero.raymedi.commonweb.util.CommonCustIdentityUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/*
 * This Util will provide all the Encryption required for Licensing operations
 * 
 */
public final class LicenseEncryptionUtil {

    /**
     * Shared by every method. Messages about keys and decrypted responses are logged only when
     * CommonDebugLogManager.license_debug is set, but generateProductKey logs the finished key at
     * INFO every time.
     */
    private static final Logger logger = Logger.getLogger("LicenseEncryptionUtil.class");

    /**
     * 
     * Private Constructor
     */
    private LicenseEncryptionUtil() {

    }
    
    /**
     * 
     * Return the Product key for the Product ID, order number and shop name
     * information
     * 
     * @param bean
     *            Object which carries Product ID, order number and shop name
     *            information
     * @return String return the Product Key
     * 
     * @throws Exception
     *             IllegalArgumentException or any other exception during
     *             operation of the method
     */
    public static String
            generateProductKey(LicenseBean bean) throws Exception {

        // Before permutation the key is the shop checksum, the order-number checksum, the
        // machine-identity checksum, the literal "1" and the encoded product ID. When these come
        // out at 4, 4, 3, 1 and 8 characters, the total is the 20 that permuteKey demands, and the
        // splicing below adds four more for a 24-character result.
        String productKey = null;

        try {

            String orderNo = bean.getOrderNo();

            // An order number of any length other than 19 returns null rather than throwing, so
            // callers must check for a null key.
            if (orderNo.length() != 19) {
                return null;
            }

            // The first 15 characters feed checksumOfId, and the last four (positions 15 to 18)
            // are hidden inside the permuted key later. For example, "123456789012345ABCD" splits
            // into "123456789012345" and "ABCD".
            String initialpart = orderNo.substring(0, 15);

            String appendedPart =
                    orderNo.substring(15, orderNo.length());

            // The machine identity is read fresh on each call by running an operating-system
            // command. The same order, shop and product on another host can therefore give a
            // different checksum and a different key.
            String macAddress = getHardDiskId();
            String productID = bean.getProductID();
            String shopName = bean.getShopName();

            StringBuilder key = new StringBuilder();

            // The shop name is upper-cased first, so the checksum does not depend on letter case:
            // "acme shop" and "ACME SHOP" both give 4708 (see the trace in checksumOfShop). The
            // identity is trimmed so surrounding whitespace from command output does not change
            // its sum.
            key.append(checksumOfShop(shopName.toUpperCase()));
            key.append(checksumOfId(initialpart));
            key.append(checksumOfHardDisk(macAddress.trim()));

            key.append("1");

            key.append(encodeProductID(productID));

            productKey = key.toString();
            productKey = permuteKey(productKey);

            if (appendedPart == null) {
                appendedPart = "0001";
            }
            
            // The characters at positions 2, 4, 11 and 13 of the permuted key are saved, replaced
            // by the four suffix characters, and then appended at the end, so no permuted
            // character is lost. With a 20-character key and suffix "ABCD", 'A' lands at position
            // 2, and the character that stood there becomes the 21st. The key must be at least 14
            // characters long for these positions to exist.
            StringBuilder string = new StringBuilder(productKey);
            StringBuilder tempString = new StringBuilder();

            tempString.append(productKey.charAt(2));
            tempString.append(productKey.charAt(4));
            tempString.append(productKey.charAt(11));
            tempString.append(productKey.charAt(13));

            string.setCharAt(2, appendedPart.charAt(0));
            string.setCharAt(4, appendedPart.charAt(1));
            string.setCharAt(11, appendedPart.charAt(2));
            string.setCharAt(13, appendedPart.charAt(3));

            productKey = string.toString() + tempString.toString();

        } catch (Exception exception) {
            // The exception is logged and rethrown unchanged, so callers see its original type,
            // such as the IllegalArgumentException from permuteKey or encodeProductID.
            logger.log(Level.SEVERE, "Exception while generating producy key:", exception);
            throw exception;
        }

        logger.log(Level.INFO, "Generated product key { " + productKey + " }");

        return productKey;
    }
    
    /**
     * 
     * Decode the Activation Key given for the Shop
     * 
     * @param activationKey
     *            Activation Key which is validated
     * @return ActivationKeyInfo Information about the Activation Key both
     *         clear text and Encrypted actual key
     * @throws Exception
     *             IllegalArgumentException or any other exception during
     *             operation of the method
     */
    public static ActivationKeyInfo
            decodeLicenseActivationKey(String activationKey) throws Exception {

        // Validates the input, reverses the scrambling with unscramble, and then decodes fixed
        // slices of the result through the position-keyed offset tables.
        ActivationKeyInfo activationKeyInfo = null;

        if (!ValidationUtil.isValidData(activationKey)) {
            throw new IllegalArgumentException("Empty or null parameter Activation key");
        }

        if (CommonDebugLogManager.license_debug) {
            logger.log(Level.INFO, "Activation Key before decoding: " + activationKey);
        }

        // After unscrambling, positions 20 to 23 hold the fulfilment number, 24 and 25 the outlet
        // count, 26 to 31 the valid-up-to value, and, only when the length is exactly 34,
        // positions 32 and 33 hold the leading outlet characters. Positions 0 to 19 are not read
        // here. unscramble returns an even length, 2*(len/2), so the activation key needs at least
        // 32 characters or substring throws StringIndexOutOfBoundsException.
        String orginalKey = unscramble(activationKey);

        String outlets = decodeFourMaps(orginalKey.substring(24, 26));

        // The extra pair is placed in front of the main pair. If slice 24-26 decodes to "25" and
        // slice 32-34 to "01", outlets becomes "0125", and Integer.valueOf yields 125. Lengths
        // above 34 skip this step entirely.
        if (orginalKey.length() == 34) {
            String temp = decodeFourMaps(orginalKey.substring(32, 34));
            outlets = temp + outlets;
        }

        activationKeyInfo = new ActivationKeyInfo();

        activationKeyInfo.setFullFilmentNumber(decodeFourMaps(orginalKey.substring(20, 24)));
        // Integer.valueOf throws NumberFormatException unless the decoded outlet text is a decimal
        // integer. Nothing here catches it, so it reaches the caller.
        activationKeyInfo.setOutlets(Integer.valueOf(outlets));
        // The valid-up-to value is stored as decoded text and is not parsed into a date here.
        activationKeyInfo.setValidUpto(decodeSixMaps(orginalKey.substring(26, 32)));

        return activationKeyInfo;
    }
    
    /**
     * 
     * Encrypt the Plain Text Product Key for later use
     * 
     * @param plainText
     *            Plain Product key which needs the encryption
     * @param keystr
     *            Encryption key which is used to encrypt the key
     * @return byte[] Encrypted Key
     * @throws Exception
     *             IllegalArgumentException or any other exception during
     *             operation of the method
     */
    public static byte[] blowfishEncryption(String plainText, String keystr) throws Exception {

        if (!ValidationUtil.isValidData(plainText)) {
            throw new IllegalArgumentException("Empty or null Parameter { Plaint text }");
        }

        byte dstBytes[] = null;
        byte finalBytes[] = null;

        // A null key falls back to the built-in hex key. encodeLicenseMessage,
        // decodeLicenseMessage and decodeAddonMessage fall back to the same key text, so data
        // produced with a null key can be read back with a null key.
        if (keystr == null) {
            keystr = "YOUR_DATA_KEY_HEX";
        }

        // The key is given as hex text and converted to raw bytes. The decoded length must be one
        // that the Blowfish provider accepts, or cipher.init fails.
        finalBytes = BlowFishUtil.hexToBytes(keystr);

        SecretKeySpec skeyspec = new SecretKeySpec(finalBytes, "Blowfish");

        /* Encrypt the plain text */

        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
        // With PKCS5 padding in ECB mode, the output is the input length rounded up to the next
        // multiple of 8 bytes, and a whole extra block is added when the input is already aligned:
        // 20 bytes become 24, and 16 become 24. ISO-8859-1 turns each character into one byte, and
        // characters above U+00FF become '?'.
        dstBytes = cipher.doFinal(plainText.getBytes("ISO-8859-1"));

        return dstBytes;
    }
    
    /**
     * 
     * Decrypt the Product Key from the Encrypted Product KEy
     * 
     * @param cipherText
     *            Encrypted Product Key
     * @param keystr
     *            Encryption key which is used to encrypt the key
     * @return String Decrypted Product Key
     * @throws Exception
     *             IllegalArgumentException or any other exception during
     *             operation of the method
     */
    public static String blowfishDecryption(byte[] cipherText, String keystr) throws Exception {

        // Pure delegation. The decrypting half lives in CommonCustIdentityUtil, and no input
        // checks are made here.
        return CommonCustIdentityUtil.blowfishDecryption(cipherText, keystr);
    }
    
    /**
     * Encode the License response
     * 
     * @param xmlString Message String to be encoded
     * @param dataKey Key used for encoding licence data.
     * @return encodedLicenseMsg Encoded Message
     * @throws Exception IllegalArgumentException or any other exception during operation of the method
     */
    public static String encodeLicenseMessage(String xmlString, String dataKey) throws Exception {

        String encodedLicenseMsg = null;
        int padding = 0;

        if (!ValidationUtil.isValidData(xmlString)) {
            throw new IllegalArgumentException("Null or Empty parameter { XML String }");
        }
        
        if (dataKey == null) {
            dataKey = "YOUR_DATA_KEY_HEX";
        }

        StringBuilder xmlStr = new StringBuilder();
        xmlStr.append(xmlString);
        // NoPadding requires whole 8-byte blocks, so the text is padded with NUL characters. A
        // length of 13 gives 13 % 8 = 5, so padding is 3 and the total is 16. A length of 16 gives
        // padding 8, which the check below skips. The decoders remove these NULs with trim.
        padding = 8 - xmlString.length() % 8;

        if (padding != 8) {
            for (int i = 0; i < padding; i++) {
                xmlStr.append('\0');
            }
        }

        CipherOutputStream cipherOutputStream = null;

        try {

            // 1024 is only the starting capacity; the buffer grows for longer messages.
            ByteArrayOutputStream encodedOutputStream = new ByteArrayOutputStream(1024);

            byte[] keyBytes = BlowFishUtil.hexToBytes(dataKey);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "Blowfish");
            Cipher encryptCipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);

            cipherOutputStream = new CipherOutputStream(encodedOutputStream, encryptCipher);
            cipherOutputStream.write(xmlStr.toString().getBytes(), 0, xmlStr.toString().length());

            // The ciphertext is Base64-encoded and then URL-encoded as UTF-8, so Base64 characters
            // such as '+', '/' and '=' become %2B, %2F and %3D and survive being sent as a form or
            // query value.
            encodedLicenseMsg =
                    URLEncoder.encode(Base64Util.byteArrayToBase64(encodedOutputStream
                            .toByteArray()), "UTF-8");

        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception: ", exception);
            throw exception;
        } finally {

            // The finally block closes the stream on both the success path and the failure path. A
            // close failure propagates as an exception.
            if (cipherOutputStream != null) {
                cipherOutputStream.close();
            }
        }

        return encodedLicenseMsg;
    }
    
    /**
     * Decode the Encoded License Message with required Data Key
     * 
     * @param encodedLicenseMsg
     *            Encoded License Message which is recieved
     * @param dataKey
     *            Key used for encoding licence data.
     * @return LicenseResponse
     * @throws Exception
     *             IllegalArgumentException or any other exception during
     *             operation of the method
     */
    public static LicenseResponse decodeLicenseMessage(String encodedLicenseMsg, String dataKey)
            throws Exception {

        if (!ValidationUtil.isValidData(encodedLicenseMsg)) {
            throw new IllegalArgumentException("Null or Empty { Encoded XML String }");
        }
        
        if (dataKey == null) {
            dataKey = "YOUR_DATA_KEY_HEX";
        }

        // After the empty-input check, every failure is reported as a response with status "FAIL",
        // a short error message and a detailed message, rather than as an exception. Only invalid
        // input or a failing close throws.
        LicenseResponse licenseResponse = new LicenseResponse();

        // The payload starts at index 4, the length of "<AK>", and runs up to the closing tag, so
        // the message is expected to begin with the opening tag. startTagIndex only confirms that
        // the tag is present. For example, "<AK>abc=</AK>" yields "abc=".
        int startTagLength = 4;
        int startTagIndex = encodedLicenseMsg.indexOf("<AK>");
        int endTagIndex = encodedLicenseMsg.indexOf("</AK>");

        if (startTagIndex < 0 || endTagIndex < 0) {
            licenseResponse.setStatus("FAIL");
            licenseResponse.setErrorMessage("Invalid response from SAM.");
            licenseResponse.setDetailErrorMessage("Missing AK tag in Encrypted message from SAM. Encrypted message: { "
                            + encodedLicenseMsg + " }");
            return licenseResponse;
        }

        String encodedMsg = encodedLicenseMsg.substring(startTagLength, endTagIndex);
        ByteArrayOutputStream decodedOutputStream = null;
        CipherOutputStream cipherOutputStream = null;

        try {
            // Reverses encodeLicenseMessage, except for its URL encoding: Base64-decode, then
            // decrypt with Blowfish ECB without padding and the same hex key, into an in-memory
            // buffer.
            byte[] encodedBytes = Base64Util.base64ToByteArray(encodedMsg);
            decodedOutputStream = new ByteArrayOutputStream(1024);

            byte[] keyBytes = BlowFishUtil.hexToBytes(dataKey);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "Blowfish");
            Cipher decryptCipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);

            cipherOutputStream = new CipherOutputStream(decodedOutputStream, decryptCipher);
            cipherOutputStream.write(encodedBytes, 0, encodedBytes.length);

        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Unexpected Exception decrypting response from server: ", exception);
            // A Base64, key or cipher error returns a FAIL response that carries the encoded
            // payload. The finally block still closes the stream before the return completes.
            licenseResponse.setStatus("FAIL");
            licenseResponse.setErrorMessage("Error Decrypting XML String");
            licenseResponse.setDetailErrorMessage("Error Decrypting XML String: { " + encodedMsg
                            + " }");
            return licenseResponse;
        } finally {

            if (cipherOutputStream != null) {
                cipherOutputStream.close();
            }
        }

        // Read only after closing so the final cipher block has been flushed
        String decodedXML = decodedOutputStream.toString().trim();

        if (CommonDebugLogManager.license_debug) {
            logger.log(Level.INFO, "Decrypted License Activation Response from SAM: " + decodedXML);
        }

        try {
            // This is only a well-formedness check. The parsed Document is thrown away, and the
            // raw XML string goes into the response for the caller to parse.
            checkForProperXmlFormat(decodedXML);
        } catch (Exception exception) {
            logger.log(Level.SEVERE,
                    "Unexpected Exception checking for proper XML format: ",
                    exception);
            licenseResponse.setStatus("FAIL");
            licenseResponse.setErrorMessage("Error Parsing XML String");
            licenseResponse.setDetailErrorMessage("Response from SAM successfully decrypted. "
                            + "Error parsing XML String: { " + decodedXML + " }");
            return licenseResponse;
        }

        // SUCCESS is set only after decryption finished and the text parsed as XML.
        licenseResponse.setStatus("SUCCESS");
        licenseResponse.setXmlString(decodedXML);

        return licenseResponse;
    }
    
    /*
     * Decodes up to four characters; each position subtracts the offset
     * found for that character in its own map.
     */
    private static String decodeFourMaps(String str) {

        // The tables are rebuilt on every call. The table used for a character depends on its
        // position, so input longer than four characters throws ArrayIndexOutOfBoundsException,
        // and shorter input uses only the leading tables.
        Map map1 = new HashMap();

        map1.put('C', 19);
        map1.put('F', 21);
        map1.put('I', 23);
        map1.put('L', 25);
        map1.put('O', 27);
        map1.put('S', 30);
        map1.put('Q', 27);
        map1.put('P', 25);
        map1.put('M', 21);
        map1.put('K', 18);

        Map map2 = new HashMap();
        map2.put('R', 34);
        map2.put('Q', 32);
        map2.put('P', 30);
        map2.put('O', 28);
        map2.put('N', 26);
        map2.put('M', 24);
        map2.put('L', 22);
        map2.put('K', 20);
        map2.put('J', 18);
        map2.put('I', 16);

        Map map3 = new HashMap();

        map3.put('A', 17);
        map3.put('C', 18);
        map3.put('F', 20);
        map3.put('I', 22);
        map3.put('L', 24);
        map3.put('O', 26);
        map3.put('R', 28);
        map3.put('U', 30);
        map3.put('X', 32);
        map3.put('Z', 33);

        Map map4 = new HashMap();
        map4.put('B', 18);
        map4.put('E', 20);
        map4.put('K', 25);
        map4.put('N', 27);
        map4.put('R', 30);
        map4.put('P', 27);
        map4.put('O', 25);
        map4.put('S', 28);
        map4.put('M', 21);
        map4.put('L', 19);

        Map[] decryMap = new Map[] { map1, map2, map3, map4 };

        String originalStr = "";
        Integer iObj = null;
        int temp = 0;
        char ch;

        // Each character has its table's offset subtracted from its code, so the same letter
        // decodes differently by position. 'L' loses 25 at position 0, 22 at position 1, 24 at
        // position 2 and 19 at position 3.
        for (int i = 0; i < str.length(); i++) {
            ch = str.charAt(i);
            iObj = (Integer) decryMap[i].get(ch);
            if (null == iObj) {
                logger.log(Level.SEVERE, "iObj is null for value ch=" + ch + " i=" + i);
            }
            temp = iObj.intValue();
            ch = (char) (ch - temp);
            originalStr = originalStr + ch;
        }

        return originalStr;
    }
    
    /*
     * Decodes up to six characters; each position subtracts the offset
     * found for that character in its own map.
     */
    private static String decodeSixMaps(String str) {

        // These tables are arranged differently from decodeFourMaps. The first and third tables
        // match that method's first and third, this fourth table equals its second, and this
        // second table is close to its fourth but differs on some letters. So the two decoders are
        // not interchangeable.
        Map map1 = new HashMap();
        map1.put('C', 19);
        map1.put('F', 21);
        map1.put('I', 23);
        map1.put('L', 25);
        map1.put('O', 27);
        map1.put('S', 30);
        map1.put('Q', 27);
        map1.put('P', 25);
        map1.put('M', 21);
        map1.put('K', 18);

        Map map2 = new HashMap();

        map2.put('B', 18);
        map2.put('E', 20);
        map2.put('K', 25);
        map2.put('N', 27);
        map2.put('R', 30);
        map2.put('P', 27);
        map2.put('O', 25);
        map2.put('M', 22);
        map2.put('J', 18);
        map2.put('L', 19);

        Map map3 = new HashMap();

        map3.put('A', 17);
        map3.put('C', 18);
        map3.put('F', 20);
        map3.put('I', 22);
        map3.put('L', 24);
        map3.put('O', 26);
        map3.put('R', 28);
        map3.put('U', 30);
        map3.put('X', 32);
        map3.put('Z', 33);

        Map map4 = new HashMap();

        map4.put('I', 16);
        map4.put('J', 18);
        map4.put('K', 20);
        map4.put('L', 22);
        map4.put('M', 24);
        map4.put('N', 26);
        map4.put('O', 28);
        map4.put('P', 30);
        map4.put('Q', 32);
        map4.put('R', 34);

        // Positions 4 and 5 reuse the first two tables. For six characters the lookup order is
        // map1, map2, map3, map4, map1, map2, and a seventh character would throw
        // ArrayIndexOutOfBoundsException.
        Map[] decryMap = new Map[] { map1, map2, map3, map4, map1, map2 };

        String originalStr = "";
        Integer iObj = null;
        int temp = 0;
        char ch;

        for (int i = 0; i < str.length(); i++) {

            ch = str.charAt(i);

            iObj = (Integer) decryMap[i].get(ch);
            if (null == iObj) {
                logger.log(Level.SEVERE, "iObj is null for value ch=" + ch + " i=" + i);
            }
            temp = iObj.intValue();
            ch = (char) (ch - temp);
            originalStr = originalStr + ch;
        }

        return originalStr;
    }
    
    /**
     * 
     * Get the Machine identity information
     * 
     * @return String Machine Identity
     * @throws Exception
     *             IllegalArgumentException or any other exception during
     *             operation of the method
     */
    public static String getHardDiskId() throws Exception {

        // Collects the command, working directory, standard output and error text. It is logged
        // only when no identity was found, and only the Windows branch fills it.
        StringBuilder debugInfo = new StringBuilder(1024);
        String macAddress = "";
        String os = System.getProperty("os.name");
        String[] commandArgs;
        // The choice rests on os.name. On Windows the identity is the volume serial number
        // reported by "vol"; on every other system it comes from getMacAddress.
        if (os.indexOf("Windows") >= 0) {
            commandArgs =
                new String[] {CommonUtil.getWindowsCommand(), "/c", "vol" }; //$NON-NLS-1$
           
            for (int i = 0; i < commandArgs.length; i++) {
                debugInfo.append("cmd="+"[" + i + "]" + "="
                        + commandArgs[i]);
                debugInfo.append(CommonUtil.nl);
            }
            String[] resultString = null;
            // The command runs in the process's working directory, and "vol" without a drive
            // argument reports the drive of that directory. The identity therefore depends on
            // where the process is started.
            File f = new File(".");
            resultString = SystemUtil.executeCommand(commandArgs, f);
            debugInfo.append("f="+f.getAbsolutePath());
            debugInfo.append("output="+resultString[0]);
            debugInfo.append(CommonUtil.nl);
            debugInfo.append("error="+resultString[1]);
            debugInfo.append(CommonUtil.nl);
            StringTokenizer nlToken =
                new StringTokenizer(resultString[0], CommonUtil.nl);
            while (nlToken.hasMoreTokens()) {
                String data = nlToken.nextToken();
                String volumeMarker = "Volume Serial Number is ";
                if (data.indexOf(volumeMarker) >= 0) {
                    int index = data.indexOf(volumeMarker);
                    // Takes the nine characters after the marker, the length of a serial in the
                    // form XXXX-XXXX, so "Volume Serial Number is 1A2B-3C4D" yields "1A2B-3C4D".
                    // This early return skips the trim and the debug logging below.
                    macAddress =
                            data.substring(index
                                            + volumeMarker.length(),
                                    index
                                            + volumeMarker.length()
                                            + 9);
                    return macAddress;
                }
            }
        } else {
            
            macAddress = getMacAddress();
        }
        
        // An empty result writes the collected command output to the log to help diagnose why no
        // identity was found.
        if (macAddress.length() == 0) {
            logger.log(Level.INFO, "Debug Info" + debugInfo);
        }

        if (CommonDebugLogManager.license_debug) {
            logger.log(Level.INFO, "MAC Number for this System: " + macAddress);
        }

        // Trimming removes the leading space that some network-tool parsers in getMacAddress leave
        // in front of the address.
        return macAddress.trim();
    }

    /**
     * Runs the platform's network listing tool and extracts one hardware address from its text.
     * ipconfig is used when CommonUtil.isWindows is set, ifconfig -a on SunOS, lanscan on HP-UX
     * and plain ifconfig elsewhere. The result may be null when no line matches, and it may carry
     * a leading space that the caller trims.
     */
    private static String getMacAddress() throws Exception {

        StringTokenizer stTokenizer = null;
        String macAddress = null;
        String[] resultString = null;

        String os = System.getProperty("os.name");
        String[] commandArgs;

        // Physical Address lines count only after a "Local Area Connection" header has been seen.
        // The loop has no break, so the last qualifying line wins. Eighteen characters after the
        // colon are taken: a space plus a 17-character address such as 00-11-22-33-44-55.
        if (CommonUtil.isWindows) {

            commandArgs =
                new String[] {CommonUtil.getWindowsCommand(), "ipconfig", "/all" };
            try {
                resultString = SystemUtil.executeCommand(commandArgs, new File("."));
            } catch (Exception exception) {
                logger.log(Level.SEVERE, "Exception: ", exception);
                // If ipconfig cannot be run, the identity falls back to getHardDiskId instead of
                // failing.
                return getHardDiskId();
            }

            stTokenizer = new StringTokenizer(resultString[0], CommonUtil.nl);
            int lanCount = 0;

            while (stTokenizer.hasMoreTokens()) {
                String data = stTokenizer.nextToken();

                if (data.indexOf("Local Area Connection") >= 0) {
                    ++lanCount;
                }

                if (data.indexOf("Physical Address") >= 0 && lanCount > 0) {
                    int index = data.indexOf(':');

                    if (index > 0) {
                        macAddress =
                                data.substring(index + 1,
                                        index + 1
                                                + 18);
                    }
                }
            }

        } else if (os.indexOf("SunOS") >= 0) {

            // On SunOS the first line containing "ether" ends the search. The address is the text
            // after "ether " up to the next space, so trailing fields on that line are dropped.
            commandArgs =
                    new String[] { "/sbin/ifconfig", "-a" };

            resultString = SystemUtil.executeCommand(commandArgs, new File("."));

            stTokenizer = new StringTokenizer(resultString[0], CommonUtil.nl);

            while (stTokenizer.hasMoreTokens()) {
                String data = stTokenizer.nextToken();

                if (data.indexOf("ether") >= 0) {
                    int index = data.indexOf("ether");

                    if (index > 0) {
                        macAddress =
                                data.substring(index
                                        + 6);
                        if (macAddress.indexOf(' ') > 0) {
                            macAddress =
                                    macAddress
                                            .substring(0, macAddress.indexOf(' '));
                        }
                    }
                    break;
                }
            }

        } else if (os.indexOf("HP-UX") >= 0) {

            // On HP-UX the first lanscan line containing "0x" ends the search. The address is the
            // hex digits after the "0x" prefix, up to the next space.
            commandArgs = new String[] { "/usr/sbin/lanscan" };

            resultString = SystemUtil.executeCommand(commandArgs, new File("."));

            stTokenizer = new StringTokenizer(resultString[0], CommonUtil.nl);

            while (stTokenizer.hasMoreTokens()) {
                String data = stTokenizer.nextToken();

                if (data.indexOf("0x") >= 0) {
                    int index = data.indexOf("0x");

                    if (index > 0) {
                        macAddress =
                                data.substring(index
                                        + 2);
                        if (macAddress.indexOf(' ') > 0) {
                            macAddress =
                                    macAddress
                                            .substring(0, macAddress.indexOf(' '));
                        }
                    }
                    break;
                }
            }

        } else {

            // The ifconfig output is split into per-interface blocks at blank lines (two line
            // separators in a row). A block is searched only if it mentions "running" in any case
            // and its name starts with one of the listed prefixes; "en" also covers names such as
            // enp0s3 and eno1.
            commandArgs = new String[] { "/sbin/ifconfig" };
            resultString = SystemUtil.executeCommand(commandArgs, new File("."));

            String[] networkDetails =
                    resultString[0].split(System.getProperty("line.separator")
                            + System.getProperty("line.separator"));
            for (String networkDetail : networkDetails) {
                if (networkDetail.toLowerCase().contains("running")) {
                    if (networkDetail.trim().startsWith("eth")
                            || networkDetail.trim().startsWith("em")
                            || networkDetail.trim().startsWith("p4p")
                            || networkDetail.trim().startsWith("p2p")
                            || networkDetail.trim().startsWith("wlan")
                            || networkDetail.trim().startsWith("en")
                            || networkDetail.trim().startsWith("wlp")) {

                        StringTokenizer st =
                                new StringTokenizer(networkDetail, System
                                        .getProperty("line.separator"));

                        while (st.hasMoreTokens()) {
                            {
                                String line = st.nextToken();

                                // Older ifconfig prints "HWaddr" and newer versions print "ether".
                                // Eighteen characters after the marker are taken, a space plus a
                                // 17-character address, so "ether 08:00:27:ab:cd:ef  txqueuelen"
                                // yields " 08:00:27:ab:cd:ef". The line must hold that many
                                // characters after the marker, or substring throws.
                                if (line.indexOf("HWaddr") >= 0) {
                                    int index = line.indexOf("HWaddr");
                                    macAddress =
                                            line
                                                    .substring(
                                                            index
                                                                    + 6,
                                                            index
                                                                    + 6
                                                                    + 18);
                                    break;
                                } else if (line.indexOf("ether") >= 0) {
                                    int index = line.indexOf("ether");
                                    macAddress =
                                            line
                                                    .substring(
                                                            index
                                                                    + 5,
                                                            index
                                                                    + 5
                                                                    + 18);

                                    break;
                                }
                            }
                        }
                    }

                    // The first matching interface that yields an address ends the search. Blocks
                    // without a marker leave macAddress null, and the loop moves on.
                    if (macAddress != null) {
                        break;
                    }
                }
            }
        }

        if (CommonDebugLogManager.license_debug) {
            logger.log(Level.INFO, "Machine Identity: " + macAddress);
        }

        return macAddress;
    }
    
    /*
     * Interleaves the second and first halves of the key character by
     * character and reverses the result.
     */
    private static String unscramble(String orig) {
        // Example: "ABCDEF" splits into "ABC" and "DEF", interleaves into "DAEBFC", and reverses
        // to "CFBEAD". For an odd length the second half is one character longer, and its last
        // character is not copied, so the result always has length 2*(len/2).
        String origCopy = orig;
        int len = orig.length();
        int hnlen = len / 2;
        String str1 = "";
        String str2 = "";
        str1 = origCopy.substring(0, hnlen);
        str2 = origCopy.substring(hnlen, len);
        StringBuilder ns = new StringBuilder(255);
        for (int i = 0; i < hnlen; i++) {
            String s1 = str2.substring(i, i + 1);
            String s2 = str1.substring(i, i + 1);
            String snew = s1 + s2;
            ns.append(snew);
        }
        String hd = ns.reverse().toString();
        return hd;
    }
    
    /**
     * 
     * Check for proper XML format
     * 
     * @param xmlContent
     *            content to be checked in xml form
     * 
     * @throws Exception
     *             IllegalArgumentException or any other exception during
     *             operation of the method
     */
    public static void checkForProperXmlFormat(String xmlContent) throws Exception {

        // Parses only to detect bad XML. On failure it logs the full content with the exception
        // and rethrows the same exception, so decodeLicenseMessage can turn it into a FAIL
        // response.
        try {
            parseXMLContent(xmlContent);
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Error parsing xml { " + xmlContent + " }", exception);
            throw exception;
        }

    }

    /**
     * 
     * Parse the XML response
     * 
     * @param xmlContent
     *            xml content recieved
     * @return Document XML Document
     * @throws Exception
     *             IllegalArgumentException or any other exception during
     *             operation of the method
     */
    public static Document parseXMLContent(String xmlContent) throws Exception {

        Document doc = null;

        // A new factory and builder are created on every call, so concurrent callers share no
        // parser state.
        DocumentBuilderFactory incomingEJBquoteICXDocFactory = DocumentBuilderFactory.newInstance();
        incomingEJBquoteICXDocFactory.setIgnoringElementContentWhitespace(true);

        DocumentBuilder incomingEJBparser =
                incomingEJBquoteICXDocFactory.newDocumentBuilder();
        // External entities resolve to empty content
        incomingEJBparser.setEntityResolver(new EntityResolver() {
            // Any DOCTYPE or external entity reference resolves to empty input, so the parser
            // opens no external file or URL. Documents that name an external DTD still parse, but
            // none of its definitions apply.
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new ByteArrayInputStream(new byte[] {}));
            }
        });

        doc =
                incomingEJBparser
                        .parse(new ByteArrayInputStream(xmlContent.getBytes()));

        return doc;
    }
    
    /**
     * 
     * Encrypt the Plain Text Product Key for later use
     * 
     * @param plainTextKey
     *            Plain Product key which needs the encryption
     * @param encryptionKey
     *            Encryption key which is used to encrypt the key
     * @return String Base64 encoded Encrypted Key
     * @throws Exception
     *             IllegalArgumentException or any other exception during
     *             operation of the method
     */
    public static String encryptString(String plainTextKey, String encryptionKey)
            throws Exception {

        try {

            // The result is Base64 of the PKCS5-padded ciphertext. A 20-character key becomes 24
            // encrypted bytes and 32 Base64 characters.
            if (!ValidationUtil.isValidData(plainTextKey)) {
                throw new IllegalArgumentException(
                        "Empty or null parameter plain text string");
            }

            return Base64Util.byteArrayToBase64(blowfishEncryption(plainTextKey,
                    encryptionKey));

        } catch (Exception exception) {
            // The failure is logged without its stack trace and rethrown unchanged, so the caller
            // still gets the original exception type.
            logger.log(Level.SEVERE, "Exception while Encrypting String");
            throw exception;
        }    
    }

    /**
     * 
     * Decrypt the Product Key from the Encrypted Product KEy
     * 
     * @param cipherTextStr
     *            Encrypted Product Key
     * @param keystr
     *            Encryption key which is used to encrypt the key
     * @return String Decrypted Product Key
     * @throws Exception
     *             IllegalArgumentException or any other exception during
     *             operation of the method
     */
    public static String decryptString(String cipherTextStr, String keystr)
            throws Exception {

        // Pure delegation to CommonCustIdentityUtil. It is the textual counterpart of
        // encryptString.
        return CommonCustIdentityUtil.decryptString(cipherTextStr, keystr);
    }
    
    /**
     * Decode the Encoded Addon Message with required Data Key
     * 
     * @param encodedLicenseMsg
     *            Encoded License Message which is recieved
     * @param dataKey
     *            Key used for encoding licence data.
     * @return LicenseResponse
     * @throws Exception
     *             any exception during operation of the method
     */
    public static LicenseResponse decodeAddonMessage(String encodedLicenseMsg, String dataKey)
            throws Exception {

        // Decrypts in the same way as decodeLicenseMessage, with Base64 and Blowfish ECB without
        // padding, but expects bare Base64 without AK tags. The plaintext is then read as JSON
        // into a LicenseResponse instead of being checked as XML.
        String decodedXML = null;
        ByteArrayOutputStream decodedOutputStream = null;
        CipherOutputStream cipherOutputStream = null;

        try {
            
            if (dataKey == null) {
                dataKey = "YOUR_DATA_KEY_HEX";
            }

            byte[] encodedBytes = Base64Util.base64ToByteArray(encodedLicenseMsg);
            decodedOutputStream = new ByteArrayOutputStream(1024);

            byte[] keyBytes = BlowFishUtil.hexToBytes(dataKey);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "Blowfish");
            Cipher decryptCipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);

            cipherOutputStream = new CipherOutputStream(decodedOutputStream, decryptCipher);
            cipherOutputStream.write(encodedBytes, 0, encodedBytes.length);

        } catch (Exception exception) {
            // Decryption errors are logged but not rethrown, and execution goes on to read the
            // buffer below.
            logger.log(Level.SEVERE, "Exception while decrypting String ", exception);
        } finally {

            // Closing a ByteArrayOutputStream has no effect, so the cipher stream closed next can
            // still flush its final block into it before the read below.
            if (decodedOutputStream != null) {
                decodedOutputStream.close();
            }
            if (cipherOutputStream != null) {
                cipherOutputStream.close();
            }
        }

        // trim strips the trailing NUL padding and whitespace before the JSON parser sees the
        // text.
        decodedXML = decodedOutputStream.toString().trim();

        if (CommonDebugLogManager.license_debug) {
            logger.log(Level.INFO, "Decrypted Fetch Addons Response from SAM: " + decodedXML);
        }

        // Jackson maps the fields of the JSON object onto LicenseResponse properties. By default
        // an unrecognised property throws instead of being ignored.
        return new ObjectMapper().readValue(decodedXML, LicenseResponse.class);
    }
    
    /**
     * Reverses the key and puts the characters at odd positions before
     * those at even positions.
     * 
     * @param str key of at least 20 characters
     * @return permuted key
     * @throws Exception IllegalArgumentException if the key is too short
     */
    private static String permuteKey(String str) throws Exception {

        // The 20-character minimum matches the key layout built in generateProductKey: three
        // checksums, the "1" marker and the encoded product ID.
        if (str.length() < 20) {
            logger.log(Level.SEVERE, "Product key { " + str + " }");
            throw new IllegalArgumentException("Product key length must be 20");
        }

        int loopCounter = 0;
        int i = 0;
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        // Example: "ABCDEFGHIJKLMNOPQRST" reverses to "TSRQPONMLKJIHGFEDCBA". Its odd positions
        // give "SQOMKIGECA" and its even positions give "TRPNLJHFDB", so the result is
        // "SQOMKIGECATRPNLJHFDB". The length never changes.
        String revStr = sb.reverse().toString();

        sb.setLength(0);
        for (loopCounter = 1, i = loopCounter; loopCounter < revStr.length(); loopCounter += 2, i = loopCounter) {
            sb.append(revStr.charAt(i));
        }

        String revStr1 = sb.toString();
        sb.setLength(0);
        for (loopCounter = 0, i = loopCounter; loopCounter < revStr.length(); loopCounter += 2, i = loopCounter) {
            sb.append(revStr.charAt(i));
        }

        String revStr2 = sb.toString();
        return revStr1 + revStr2;
    }
    
    /**
     * Checksum of the order number part.
     * 
     * @param key order number part
     * @return checksum as a string
     * @throws Exception any exception during operation of the method
     */
    private static String checksumOfId(String key) throws Exception {

        // Adds the character codes. "123456789012345" sums to 720 + 60 = 780. Any 15-digit part
        // sums to between 720 and 855, so it always takes the small-sum branch and yields four
        // digits, from 2667 to 2802.
        int loopCounter = 0;
        int sum = 0;

        for (loopCounter = 0; loopCounter < key.length(); loopCounter++) {
            sum = sum + key.charAt(loopCounter);
        }

        String numStr = String.valueOf(sum);

        // Sums up to 999 gain 1947 (780 becomes 2727), and sums from 1000 to 9999 are returned as
        // they are. Above 9999, the last four digits minus 321 are used: 12345 gives 2345 - 321 =
        // 2024, while 10100 gives 100 - 321 = -221.
        if (sum <= 999) {
            sum = sum + 1947;
            numStr = String.valueOf(sum);
        } else if (sum > 9999) {
            numStr = String.valueOf(sum);
            int num = Integer.parseInt(numStr.substring(numStr.length() - 4));
            num = num - 321;
            numStr = String.valueOf(num);
        }

        return numStr;
    }
    
    /**
     * Checksum of the machine identity.
     * 
     * @param key machine identity
     * @return checksum as a string
     * @throws Exception any exception during operation of the method
     */
    private static String checksumOfHardDisk(String key) throws Exception {

        int loopCounter = 0;
        int sum = 0;
        String numStr = "";

        // Each character adds its code plus 13. "ABCD-1234" adds codes totalling 513 plus 9 × 13 =
        // 117, giving 630.
        for (loopCounter = 0; loopCounter < key.length(); loopCounter++) {
            sum = sum + key.charAt(loopCounter);
            sum = sum + 13;
        }

        // The result is always three characters. Sums up to 99 occur only for an empty key (0
        // gives 555) or a single character with code 86 or less ('A' gives 78 + 555 = 633). Larger
        // sums keep their last three digits, with leading zeros: 630 gives "630", 1234 gives
        // "234", and 1050 gives "050".
        if (sum <= 99) {
            sum = sum + 555;
            numStr = String.valueOf(sum);
        } else if (sum > 99) {
            numStr = String.valueOf(sum);
            numStr = numStr.substring(numStr.length() - 3);
        }

        return numStr;
    }
    
    /**
     * Checksum of the shop name.
     * 
     * @param key shop name in upper case
     * @return checksum as a string
     * @throws Exception any exception during operation of the method
     */
    private static String checksumOfShop(String key) throws Exception {

        // Example: "ACME SHOP" has length 9 and a code sum of 624. Both length and sum pass the
        // check below, the 6-to-10 band adds 73 to give 697, and the final step adds 4011 to give
        // "4708".
        int len = key.length();
        String numStr = "";
        int loopCounter = 0;
        int sum = 0;

        for (loopCounter = 0; loopCounter < len; loopCounter++) {
            sum = sum + key.charAt(loopCounter);
        }

        // Names of five characters or fewer, or with a sum of 60 or less, add 86 instead of a band
        // value: "ABC" sums to 198, gets 284, then 4295. Names longer than 50 characters with a
        // larger sum add nothing at this step.
        if (len > 5
                && sum > 60) {

            if (len <= 10) {
                sum = sum + 73;
            } else if (len <= 15) {
                sum = sum + 61;
            } else if (len <= 20) {
                sum = sum + 55;
            } else if (len <= 25) {
                sum = sum + 47;
            } else if (len <= 30) {
                sum = sum + 39;
            } else if (len <= 35) {
                sum = sum + 23;
            } else if (len <= 40) {
                sum = sum + 18;
            } else if (len <= 45) {
                sum = sum + 41;
            } else if (len <= 50) {
                sum = sum + 33;
            }
        } else {
            sum = sum + 86;
        }

        numStr = String.valueOf(sum);

        // Sums up to 999 gain 4011, and sums from 1000 to 9999 are kept as they are. Above 9999
        // the last four digits minus 789 are used, so 12345 gives 2345 - 789 = 1556.
        if (sum <= 999) {
            sum = sum + 4011;
            numStr = String.valueOf(sum);
        } else if (sum > 9999) {
            String numStr1 = String.valueOf(sum);
            int num =
                    Integer.parseInt(numStr1.substring(numStr1.length()
                            - 4));
            num = num - 789;
            numStr = String.valueOf(num);
        }

        return numStr;
    }
    
    /**
     * Encodes the product ID character by character.
     * 
     * @param prodID product ID of at least 6 characters
     * @return encoded product ID
     * @throws Exception IllegalArgumentException if the product ID is too short
     */
    private static String encodeProductID(String prodID) throws Exception {

        String arg1 = prodID;
        // At least six characters are required, because positions 0 to 5 are read unconditionally
        // below.
        if (arg1.length() < 6) {
            logger.log(Level.SEVERE, "Product ID { " + arg1 + " }");
            throw new IllegalArgumentException(
                    "Product ID should not be less than 6 characters");
        }

        // Pads to eight characters: "123456" becomes "12345600" and "1234567" becomes "12345670".
        // Longer IDs are left unchanged, but only their first eight characters are encoded below.
        if (arg1.length() < 7) {
            arg1 = arg1 + "00";
        } else if (arg1.length() < 8) {
            arg1 = arg1 + "0";
        }

        char ch = arg1.charAt(0);
        String tempStr = "";
        int index = 0;
        // Any ID containing "EMPLOYEE" is returned padded but not encoded, so the key's tail is
        // that raw text and the key length differs from the usual 20.
        index = arg1.indexOf("EMPLOYEE");

        if (index != -1) {
            return arg1;
        }

        int num = 0;

        // Positions 0 to 5 accept digits only, each shifted by an offset that depends on both the
        // position and the digit. A non-digit adds nothing, which shortens the output. Example:
        // "12345600" encodes to "GMNTGLFB", for instance '1' + 22 = 'G' at position 0 and '2' + 27
        // = 'M' at position 1.
        if (ch == '0') {
            char c = arg1.charAt(0);
            num = c + 20;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '1') {
            char c = arg1.charAt(0);
            num = c + 22;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '2') {
            char c = arg1.charAt(0);
            num = c + 24;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '3') {
            char c = arg1.charAt(0);
            num = c + 26;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '4') {
            char c = arg1.charAt(0);
            num = c + 28;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '5') {
            char c = arg1.charAt(0);
            num = c + 19;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '6') {
            char c = arg1.charAt(0);
            num = c + 21;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '7') {
            char c = arg1.charAt(0);
            num = c + 23;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '8') {
            char c = arg1.charAt(0);
            num = c + 25;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '9') {
            char c = arg1.charAt(0);
            num = c + 27;
            tempStr = tempStr + String.valueOf((char) num);
        }

        ch = arg1.charAt(1);
        char c = '0';
        if (ch == '0') {
            c = arg1.charAt(1);
            num = c + 23;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '1') {
            c = arg1.charAt(1);
            num = c + 25;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '2') {
            c = arg1.charAt(1);
            num = c + 27;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '3') {
            c = arg1.charAt(1);
            num = c + 29;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '4') {
            c = arg1.charAt(1);
            num = c + 31;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '5') {
            c = arg1.charAt(1);
            num = c + 24;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '6') {
            c = arg1.charAt(1);
            num = c + 26;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '7') {
            c = arg1.charAt(1);
            num = c + 28;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '8') {
            c = arg1.charAt(1);
            num = c + 30;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '9') {
            c = arg1.charAt(1);
            num = c + 32;
            tempStr = tempStr + String.valueOf((char) num);
        }

        ch = arg1.charAt(2);
        if (ch == '0') {
            c = arg1.charAt(2);
            num = c + 21;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '1') {
            c = arg1.charAt(2);
            num = c + 23;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '2') {
            c = arg1.charAt(2);
            num = c + 25;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '3') {
            c = arg1.charAt(2);
            num = c + 27;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '4') {
            c = arg1.charAt(2);
            num = c + 29;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '5') {
            c = arg1.charAt(2);
            num = c + 22;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '6') {
            c = arg1.charAt(2);
            num = c + 24;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '7') {
            c = arg1.charAt(2);
            num = c + 26;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '8') {
            c = arg1.charAt(2);
            num = c + 28;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '9') {
            c = arg1.charAt(2);
            num = c + 30;
            tempStr = tempStr + String.valueOf((char) num);
        }

        ch = arg1.charAt(3);
        if (ch == '0') {
            c = arg1.charAt(3);
            num = c + 24;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '1') {
            c = arg1.charAt(3);
            num = c + 26;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '2') {
            c = arg1.charAt(3);
            num = c + 28;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '3') {
            c = arg1.charAt(3);
            num = c + 30;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '4') {
            c = arg1.charAt(3);
            num = c + 32;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '5') {
            c = arg1.charAt(3);
            num = c + 25;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '6') {
            c = arg1.charAt(3);
            num = c + 27;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '7') {
            c = arg1.charAt(3);
            num = c + 29;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '8') {
            c = arg1.charAt(3);
            num = c + 31;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '9') {
            c = arg1.charAt(3);
            num = c + 33;
            tempStr = tempStr + String.valueOf((char) num);
        }

        ch = arg1.charAt(4);
        if (ch == '0') {
            c = arg1.charAt(4);
            num = c + 17;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '1') {
            c = arg1.charAt(4);
            num = c + 19;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '2') {
            c = arg1.charAt(4);
            num = c + 21;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '3') {
            c = arg1.charAt(4);
            num = c + 23;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '4') {
            c = arg1.charAt(4);
            num = c + 25;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '5') {
            c = arg1.charAt(4);
            num = c + 18;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '6') {
            c = arg1.charAt(4);
            num = c + 20;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '7') {
            c = arg1.charAt(4);
            num = c + 22;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '8') {
            c = arg1.charAt(4);
            num = c + 24;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '9') {
            c = arg1.charAt(4);
            num = c + 26;
            tempStr = tempStr + String.valueOf((char) num);
        }

        ch = arg1.charAt(5);
        if (ch == '0') {
            c = arg1.charAt(5);
            num = c + 19;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '1') {
            c = arg1.charAt(5);
            num = c + 21;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '2') {
            c = arg1.charAt(5);
            num = c + 23;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '3') {
            c = arg1.charAt(5);
            num = c + 25;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '4') {
            c = arg1.charAt(5);
            num = c + 27;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '5') {
            c = arg1.charAt(5);
            num = c + 20;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '6') {
            c = arg1.charAt(5);
            num = c + 22;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '7') {
            c = arg1.charAt(5);
            num = c + 24;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '8') {
            c = arg1.charAt(5);
            num = c + 26;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == '9') {
            c = arg1.charAt(5);
            num = c + 28;
            tempStr = tempStr + String.valueOf((char) num);
        }

        // At position 6, '0' is shifted by 22 and each listed letter is replaced through a fixed
        // substitution. Any other character, including the digits 1 to 9 and unlisted letters,
        // adds nothing.
        ch = arg1.charAt(6);
        if (ch == '0') {
            c = arg1.charAt(6);
            num = c + 22;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == 'A') {
            tempStr = tempStr + "U";
        } else if (ch == 'B') {
            tempStr = tempStr + "G";
        } else if (ch == 'C') {
            tempStr = tempStr + "I";
        } else if (ch == 'D') {
            tempStr = tempStr + "M";
        } else if (ch == 'E') {
            tempStr = tempStr + "J";
        } else if (ch == 'F') {
            tempStr = tempStr + "P";
        } else if (ch == 'G') {
            tempStr = tempStr + "V";
        } else if (ch == 'H') {
            tempStr = tempStr + "R";
        } else if (ch == 'I') {
            tempStr = tempStr + "E";
        } else if (ch == 'J') {
            tempStr = tempStr + "Q";
        } else if (ch == 'K') {
            tempStr = tempStr + "C";
        } else if (ch == 'L') {
            tempStr = tempStr + "Y";
        } else if (ch == 'M') {
            tempStr = tempStr + "B";
        } else if (ch == 'N') {
            tempStr = tempStr + "A";
        } else if (ch == 'P') {
            tempStr = tempStr + "W";
        } else if (ch == 'R') {
            tempStr = tempStr + "K";
        } else if (ch == 'S') {
            tempStr = tempStr + "X";
        } else if (ch == 'U') {
            tempStr = tempStr + "Z";
        }

        // Position 7 works like position 6, but with an offset of 18 for '0' and its own letter
        // table, which also includes 'T'.
        ch = arg1.charAt(7);
        if (ch == '0') {
            c = arg1.charAt(7);
            num = c + 18;
            tempStr = tempStr + String.valueOf((char) num);
        } else if (ch == 'A') {
            tempStr = tempStr + "Q";
        } else if (ch == 'B') {
            tempStr = tempStr + "V";
        } else if (ch == 'C') {
            tempStr = tempStr + "I";
        } else if (ch == 'D') {
            tempStr = tempStr + "G";
        } else if (ch == 'E') {
            tempStr = tempStr + "J";
        } else if (ch == 'F') {
            tempStr = tempStr + "A";
        } else if (ch == 'G') {
            tempStr = tempStr + "N";
        } else if (ch == 'H') {
            tempStr = tempStr + "R";
        } else if (ch == 'I') {
            tempStr = tempStr + "W";
        } else if (ch == 'J') {
            tempStr = tempStr + "T";
        } else if (ch == 'K') {
            tempStr = tempStr + "D";
        } else if (ch == 'L') {
            tempStr = tempStr + "Y";
        } else if (ch == 'M') {
            tempStr = tempStr + "B";
        } else if (ch == 'N') {
            tempStr = tempStr + "E";
        } else if (ch == 'P') {
            tempStr = tempStr + "X";
        } else if (ch == 'R') {
            tempStr = tempStr + "K";
        } else if (ch == 'S') {
            tempStr = tempStr + "P";
        } else if (ch == 'T') {
            tempStr = tempStr + "H";
        } else if (ch == 'U') {
            tempStr = tempStr + "Z";
        }

        // When all eight positions match a rule, the encoded ID has eight characters, which
        // completes the 20-character layout that generateProductKey passes to permuteKey.
        return tempStr;
    }
    

}
