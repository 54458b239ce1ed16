/*
 * Encrypts outgoing text and decrypts incoming text with AES in CBC mode, using keys fetched
 * through MessageSender. Encryption creates a 16-character random IV, encrypts with the device
 * key, and puts a text envelope in front. The envelope carries the key id and the IV among random
 * filler, with their offsets written as three-digit hex numbers. Decryption reads the offsets
 * back, looks the key up by id, and when the key is unknown marks the message and queues a key
 * request. The layout written in buildEnvelope and the offsets read in parseEnvelope must change
 * together.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.os.Bundle;
import android.util.Base64;

import com.lanlatro.ufaconnect.core.MessageSender;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedMessageCodec {

    /**
     * Layout: 2 random chars, the AppSettings.cipherIv tag, 1 random char, the key id offset, 2
     * random chars, the IV offset, 3 random chars, the data offset, 2 random chars, the key id
     * hex, 2 random chars, the IV (passed in as encData), and 2 random chars. With a two-character
     * tag the offsets sit at 5, 10 and 16 and the key id starts at 21.
     */
    private String buildEnvelope(String encData, Bundle bundle) {
        String str = generateIv(2);
        str += AppSettings.cipherIv;
        str += generateIv(1);

        // Calculate and pad app data length
        Long appDataLength = 21L; // fixed-length header components
        String hexStr = toHex(appDataLength);
        // Pads to three digits, so offsets must stay at or below 0xFFF; parseEnvelope always reads
        // exactly three.
        switch (hexStr.length()) {
            case 1:
                hexStr = "00" + hexStr;
                break;
            case 2:
                hexStr = "0" + hexStr;
                break;
            default:
                break;
        }
        str += hexStr;
        str += generateIv(2);

        long keyId = bundle.getLong("keyid");
        String keyIdHex = toHex(keyId);

        // The IV starts after the key id hex and 2 filler chars. For example, key id 300 is "12c",
        // giving 21 + 3 + 2 = 26, written "01a".
        Long chiperParamLength = appDataLength + keyIdHex.length() + 2;
        hexStr = toHex(chiperParamLength);
        switch (hexStr.length()) {
            case 1:
                hexStr = "00" + hexStr;
                break;
            case 2:
                hexStr = "0" + hexStr;
                break;
            default:
                break;
        }
        str += hexStr;
        str += generateIv(3);

        // Continuing the example, a 16-character IV puts the ciphertext at 26 + 16 + 2 = 44,
        // written "02c".
        Long envDataLength = chiperParamLength + encData.length() + 2;
        hexStr = toHex(envDataLength);
        switch (hexStr.length()) {
            case 1:
                hexStr = "00" + hexStr;
                break;
            case 2:
                hexStr = "0" + hexStr;
                break;
            default:
                break;
        }
        str += hexStr;
        str += generateIv(2);

        str += keyIdHex;
        str += generateIv(2);

        str += encData;
        // These 2 filler chars sit between the IV and the ciphertext that callers append next,
        // matching the gap parseEnvelope skips.
        str += generateIv(2);

        return str;
    }

    /**
     * Draws each character uniformly from the 62 digits and ASCII letters, using a fresh
     * SecureRandom.
     */
    private static String randomAlphanumeric(int length) {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(chars.charAt(rnd.nextInt(chars.length())));
        return sb.toString();
    }

    /**
     * With sortMode 0 the text is returned unchanged. Otherwise it is encrypted with the device
     * key and wrapped in lkkast with isenc 1, and msg holds the envelope followed by the
     * ciphertext.
     */
    public String encryptMessage(String str) {
        if (AppSettings.sortMode == 0) {
            return str;
        }
        MessageSender repository = new MessageSender(AppContext.instance);
        Bundle bundle = repository.getDeviceEncryptionKey();

        String key = bundle.getString("enckey");
        String method = bundle.getString("encmethod");
        // 16 ASCII characters give the 16-byte IV that CBC needs, since encryptAes uses their
        // UTF-8 bytes.
        String IV = generateIv(16);

        // every supported method uses the same CBC transformation
        switch (method) {
            case "AES-128-CBC":
            case "AES-192-CBC":
            case "AES-256-CBC":
                break;
        }
        String encrypted = encryptAes(str, method, key, IV, "AES/CBC/PKCS5PADDING");
        str = "<lkkast>";
        str += "<isenc>1</isenc>";

        str += "<msg>";
        // Empty unless cipherIv is "01"; in that case msg carries only the ciphertext, with no key
        // id or IV.
        str += generateIv(IV, bundle);
        str += encrypted;
        str += "</msg>";
        str += "</lkkast>";

        return str;
    }

    /**
     * Like encryptMessage, but it encrypts whatever sortMode is and returns only the envelope plus
     * ciphertext, without the lkkast wrapper.
     */
    public String encryptPayload(String str) {
        MessageSender repository = new MessageSender(AppContext.instance);
        Bundle bundle = repository.getDeviceEncryptionKey();

        String key = bundle.getString("enckey");
        String method = bundle.getString("encmethod");
        String IV = generateIv(16);

        // every supported method uses the same CBC transformation
        switch (method) {
            case "AES-128-CBC":
            case "AES-192-CBC":
            case "AES-256-CBC":
                break;
        }
        String encrypted = encryptAes(str, method, key, IV, "AES/CBC/PKCS5PADDING");
        String result = "";
        result += generateIv(IV, bundle);
        result += encrypted;

        return result;
    }

    /**
     * Parses as an int, so a value above 7fffffff throws NumberFormatException, which
     * parseEnvelope turns into null.
     */
    private int parseHex(String str) {
        return Integer.parseInt(str, 16);
    }

    /**
     * Returns "" when the type tag is not "01" or the envelope cannot be parsed. Returns null when
     * the key is unknown or AES fails, and otherwise the plaintext. A keyid of 0 skips the marking
     * and the key request.
     */
    public String decryptMessage(String str, long keyid) {
        String text = null;
        String type = str.length() >= 4 ? slice(str, 2, 2) : "";
        switch (type) {
            case "01":
                text = str;
                break;
            case "02":
                break;
        }
        Bundle bundle = null;
        if (text != null) {
            bundle = parseEnvelope(text);
        } else {
            return "";
        }
        if (bundle != null) {
            MessageSender repository = new MessageSender(AppContext.instance);
            Bundle bundle2 = repository.getEncryptionKey(bundle.getLong("keyid"));
            if (bundle2 != null) {
                String iv = bundle.getString("cbc");
                String encData = bundle.getString("encdata");
                // every supported method uses the same CBC transformation
                switch (bundle2.getString("encmethod")) {
                    case "AES-128-CBC":
                    case "AES-192-CBC":
                    case "AES-256-CBC":
                        break;
                }
                text = decryptAes(encData, bundle2.getString("encmethod"), bundle2.getString("enckey"), iv, "AES/CBC/PKCS5PADDING");
            } else {
                text = null;
                if (keyid != 0) {
                    // The message is set to state 2 with the envelope's key id, then a request for
                    // that key is queued.
                    new MessageSender(AppContext.instance).setMessageState(keyid, 2, bundle.getLong("keyid"));
                    sendKeyRequest(bundle.getLong("keyid"));
                }
            }
        } else {
            text = "";
        }

        return text;
    }

    // The first 21 characters hold three-digit hex offsets of the key id, the IV and the encrypted data
    private Bundle parseEnvelope(String cipherData) {

        if (cipherData.length() < 21) {
            return null;
        }
        String appData = slice(cipherData, 0, 21);

        int start;
        long len1;
        String ivHex;
        String encData;

        try {
            start = parseHex(slice(appData, 5, 3));
            int ivStart = parseHex(slice(appData, 10, 3));
            int encDataStart = parseHex(slice(appData, 16, 3));
            // Both the key id and the IV must be non-empty after their 2 filler chars, and the
            // data offset must not pass the end, so the substrings below stay in range.
            if (start < 0 || ivStart - 2 - start <= 0 || encDataStart - 2 - ivStart <= 0
                    || encDataStart > cipherData.length()) {
                return null;
            }
            // In the example this spans 26 − 2 − 21 = 3 characters, "12c", which gives 300.
            len1 = parseHex(slice(cipherData, start, ivStart - 2 - start));
            ivHex = slice(cipherData, ivStart, (encDataStart - 2 - ivStart));
            // A length of 0 means "to the end"; when the data offset equals the text length,
            // encData is empty.
            encData = slice(cipherData, encDataStart, 0);
        } catch (NumberFormatException e) {
            return null;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("keyid", len1);
        bundle.putString("cbc", ivHex);
        bundle.putString("encdata", encData);

        return bundle;
    }

    private String slice(String str, int start, int len) {
        if (len != 0) {
            return str.substring(start, start + len);
        } else {
            return str.substring(start);
        }
    }

    /**
     * Any failure, such as bad Base64, a wrong key or bad padding, returns null instead of
     * throwing.
     */
    private String decryptAes(String cipherText, String algorithm, String key, String iv, String transformation) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), algorithm);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            byte[] decodedEncrypted = android.util.Base64.decode(cipherText, Base64.DEFAULT);
            byte[] original = cipher.doFinal(decodedEncrypted);
            return new String(original);
        } catch (Exception e) {
        }
        return null;
    }

    private String encryptAes(String cipherText, String algorithm, String key, String iv, String transformation) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), algorithm);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
            byte[] encrypted = cipher.doFinal(cipherText.getBytes());
            // Base64.DEFAULT output contains line breaks, which Base64.decode in decryptAes
            // accepts.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    private String generateIv(int len) {
        return randomAlphanumeric(len);
    }


    /**
     * Builds the envelope only when cipherIv is "01"; any other value yields an empty string.
     */
    private String generateIv(String iv, Bundle bundle) {
        String str = "";

        switch (AppSettings.cipherIv) {
            case "01":
                str += buildEnvelope(iv, bundle);
                break;
            case "02":
                break;
        }

        return str;
    }

    /**
     * Lowercase and unpadded; 300 gives "12c".
     */
    private String toHex(long value) {
        return Long.toHexString(value);
    }

    /**
     * Queues a type-78 message that names this device, its own key id and the missing key id,
     * tagged ENC_KEY_REQUEST followed by that id.
     */
    private void sendKeyRequest(long kid) {
        MessageSender repository = new MessageSender(AppContext.instance);
        Bundle bundle = repository.getDeviceEncryptionKey();
        long deviceKeyid = bundle.getLong("keyid");
        String msg = "<lkkast>";
        msg += "<mtype>78</mtype>";
        msg += "<deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid>";
        msg += "<devicekid>" + deviceKeyid + "</devicekid>";
        msg += "<requestkid>" + kid + "</requestkid>";
        msg += "</lkkast>";
        AppContext.instance.coreManager.queueOutgoingMessage(msg, 78, "ENC_KEY_REQUEST" + kid, true, "");
    }
}
