/*
 * Keeps the operator session in one private SharedPreferences file: the server, the set of
 * confirmed order ids, and the token encrypted with an AES key held in the Android keystore.
 * saveToken encrypts with key() and stores the IV plus the ciphertext as Base64, and token
 * reverses that. client builds an ApiClient from token and server, or returns null when no token
 * can be read. All methods are static and reach prefs through the application context, so any
 * Context gets the same file.
 */
package ru.dorrefen.eda.operator.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import ru.dorrefen.eda.operator.api.ApiClient;

public final class Session {
    public static final Session INSTANCE = new Session();
    public static final String DEFAULT_SERVER = "https://operator.example";
    public static final String LEGACY_SERVER = "https://legacy.example";
    private static final String KEYSTORE_KEY = "eda_operator_token";
    private static final String PREFS = "operator_session";

    private Session() {
    }

    /**
     * Returns the stored keystore key, or creates a 256-bit AES/GCM key under the same alias on
     * first use. A newly created key cannot decrypt a token saved under an earlier one, so token()
     * then returns null.
     */
    private static SecretKey key() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyStore.Entry entry = keyStore.getEntry(KEYSTORE_KEY, null);
        if (entry instanceof KeyStore.SecretKeyEntry) {
            return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // The same key both saves and reads the token.
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEYSTORE_KEY, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
        return keyGenerator.generateKey();
    }

    /**
     * Removes every key in the file: the token, the server and the confirmed ids alike.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    /**
     * Returns null when no token is stored or when it fails to decrypt, so callers must handle a
     * null client.
     */
    public static ApiClient client(Context context, String appVersion) {
        String token = token(context);
        if (token != null) {
            return new ApiClient(server(context), token, appVersion);
        }
        return null;
    }

    public static void confirmOrder(Context context, long orderId) {
        SharedPreferences prefs = prefs(context);
        Set<String> stored = prefs.getStringSet("confirmed_ids", null);
        // The set returned by getStringSet must not be changed in place, so a copy is edited and
        // written back. Adding an id that is already present leaves the set unchanged.
        Set<String> confirmed = stored != null ? new LinkedHashSet<>(stored) : new LinkedHashSet<>();
        confirmed.add(String.valueOf(orderId));
        prefs.edit().putStringSet("confirmed_ids", confirmed).apply();
    }

    public static boolean isConfirmed(Context context, long orderId) {
        Set<String> confirmed = prefs(context).getStringSet("confirmed_ids", null);
        // Returns false when no id has been confirmed yet, because the set is then absent.
        return confirmed != null && confirmed.contains(String.valueOf(orderId));
    }

    public static void migrateServer(Context context) {
        SharedPreferences prefs = prefs(context);
        String server = prefs.getString("server", null);
        // Keeps any stored server except LEGACY_SERVER and the http form of the default. Those
        // values, and an unset value, are replaced with DEFAULT_SERVER.
        if (server != null && !server.equals(LEGACY_SERVER) && !server.equals("http://operator.example")) {
            return;
        }
        prefs.edit().putString("server", DEFAULT_SERVER).apply();
    }

    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveToken(Context context, String token) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the cipher generates one for this call, and getIV returns it.
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] iv = cipher.getIV();
            // GCM output is the ciphertext followed by a 16-byte tag. A 10-byte token yields 26
            // bytes, and with a 12-byte IV in front, 38 stored bytes.
            byte[] encrypted = cipher.doFinal(token.getBytes(StandardCharsets.UTF_8));
            SharedPreferences.Editor edit = prefs(context).edit();
            // Stored as the IV followed by the ciphertext
            byte[] stored = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
            // NO_WRAP keeps line breaks out of the stored string. token() decodes with the same flag.
            edit.putString("token_enc", Base64.encodeToString(stored, Base64.NO_WRAP)).apply();
        } catch (Throwable unused) {
            // Any failure drops the stored token rather than keeping an older one, so token() then
            // returns null.
            prefs(context).edit().remove("token_enc").apply();
        }
    }

    public static String server(Context context) {
        String server = prefs(context).getString("server", null);
        return server == null ? DEFAULT_SERVER : server;
    }

    public static String token(Context context) {
        String stored = prefs(context).getString("token_enc", null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] decoded = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV, and the 128-bit tag matches the GCM default used when
            // saving.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, decoded, 0, 12));
            // Decrypts from byte 12 to the end, which holds the ciphertext and the tag. In the
            // 38-byte example that is 26 bytes, which give back the 10-byte token.
            return new String(cipher.doFinal(decoded, 12, decoded.length - 12), StandardCharsets.UTF_8);
        } catch (Throwable unused) {
            // Bad Base64, data shorter than the IV, a replaced key or a failed tag check all end
            // here as null.
            return null;
        }
    }
}
