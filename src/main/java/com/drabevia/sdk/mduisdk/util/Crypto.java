package com.drabevia.sdk.mduisdk.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The token handshake of AuthTokenManager. The token request ("envelope") answers a challenge
 * {challengeId, salt}: it carries the device fingerprint, two random strings, the time and a fresh random key, and
 * is signed with HMAC-SHA256 under that key over "challengeId.salt.fingerprint.nonce.clientRandom.timestamp".
 */
public class Crypto {
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String buildQuery(String url, String entry) {
        try {
            return url + "?entry=" + URLEncoder.encode(entry, "UTF-8") + "&ts=" + System.currentTimeMillis()
                    + "&nonce=" + randomString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String buildFingerprint(String imei, String cuid, String oaid, String cid, String entry, String extra,
                                          String envDigest, String risk, long timestamp) {
        String joined = imei + "|" + cuid + "|" + oaid + "|" + cid + "|" + entry + "|" + extra + "|" + envDigest
                + "|" + risk + "|" + timestamp;
        return toHex(sha256(joined));
    }

    /** The token request body, or null when it can't be signed. */
    public static String signEnvelope(JSONObject challenge, String fingerprint, String nonce, String clientRandom,
                                      byte[] key, long timestamp) {
        try {
            String challengeId = challenge.optString("challengeId");
            String text = challengeId + "." + challenge.optString("salt") + "." + fingerprint + "." + nonce + "."
                    + clientRandom + "." + timestamp;
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            JSONObject envelope = new JSONObject();
            envelope.put("challengeId", challengeId);
            envelope.put("fingerprint", fingerprint);
            envelope.put("nonce", nonce);
            envelope.put("clientRandom", clientRandom);
            envelope.put("timestamp", timestamp);
            envelope.put("key", Base64.getEncoder().encodeToString(key));
            envelope.put("sign", toHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
            return envelope.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    public static byte[] randomKey() {
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        return key;
    }

    /** Compact JSON with the keys of every object in sorted order. */
    public static String canonicalize(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) keys.add(it.next());
            Collections.sort(keys);
            StringBuilder sb = new StringBuilder("{");
            for (String key : keys) {
                if (sb.length() > 1) sb.append(',');
                sb.append(JSONObject.quote(key)).append(':').append(canonicalize(object.get(key)));
            }
            return sb.append('}').toString();
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < array.length(); i++) {
                if (i > 0) sb.append(',');
                sb.append(canonicalize(array.get(i)));
            }
            return sb.append(']').toString();
        }
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }

    public static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
