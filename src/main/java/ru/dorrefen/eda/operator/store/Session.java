package ru.dorrefen.eda.operator.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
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

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/**
 * Singleton keeping the server URL, the encrypted token and the confirmed order ids in one private
 * SharedPreferences file.
 */
public final class Session {
    public static final Session INSTANCE = new Session();
    public static final String DEFAULT_SERVER = "https://operator.example";
    public static final String LEGACY_SERVER = "https://legacy.example";
    private static final String KEYSTORE_KEY = "eda_operator_token";
    private static final String PREFS = "operator_session";

    private Session() {
    }

    /**
     * Returns the token key from the Android Keystore. If no key exists under the alias, it first
     * generates a 256-bit AES/GCM key there.
     */
    private static SecretKey key() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {
        KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
        instance.load(null);
        KeyStore.Entry entry = instance.getEntry(KEYSTORE_KEY, null);
        // An entry of another type under the alias counts as missing, and a new secret key is
        // generated in its place.
        if (!(entry instanceof KeyStore.SecretKeyEntry)) {
            entry = null;
        }
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) entry;
        if (secretKeyEntry != null) {
            SecretKey secretKey = secretKeyEntry.getSecretKey();
            Intrinsics.checkNotNullExpressionValue(secretKey, "getSecretKey(...)");
            return secretKey;
        }
        KeyGenerator instance2 = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose 3 is encrypt plus decrypt (1 | 2). The same key both saves and reads the token.
        instance2.init(new KeyGenParameterSpec.Builder(KEYSTORE_KEY, 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
        SecretKey generateKey = instance2.generateKey();
        Intrinsics.checkNotNullExpressionValue(generateKey, "generateKey(...)");
        return generateKey;
    }

    /**
     * Wipes the whole file: token, server and confirmed ids alike.
     */
    public static void clear(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        prefs(context).edit().clear().apply();
    }

    /**
     * Returns null when no token is stored or when it cannot be decrypted.
     */
    public static ApiClient client(Context context, String str) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(str, "appVersion");
        String token = token(context);
        if (token != null) {
            return new ApiClient(server(context), token, str);
        }
        return null;
    }

    /**
     * The set from getStringSet must not be modified, so a copy is edited and written back. Ids
     * are kept as decimal strings, and the set only grows.
     */
    public static void confirmOrder(Context context, long j) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = prefs(context);
        Set<String> stringSet = prefs.getStringSet("confirmed_ids", null);
        Set<String> linkedHashSet = stringSet != null ? new LinkedHashSet<>(stringSet) : new LinkedHashSet<>();
        linkedHashSet.add(String.valueOf(j));
        prefs.edit().putStringSet("confirmed_ids", linkedHashSet).apply();
    }

    /**
     * Ids compare as decimal strings, so 42 matches the stored "42".
     */
    public static boolean isConfirmed(Context context, long j) {
        Intrinsics.checkNotNullParameter(context, "context");
        Set<String> stringSet = prefs(context).getStringSet("confirmed_ids", null);
        return stringSet != null && stringSet.contains(String.valueOf(j));
    }

    /**
     * A missing, legacy or plain-http server is rewritten to DEFAULT_SERVER. Any other value is
     * kept as set.
     */
    public static void migrateServer(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = prefs(context);
        String string = prefs.getString("server", null);
        if (string != null && !string.equals(LEGACY_SERVER) && !string.equals("http://operator.example")) {
            return;
        }
        prefs.edit().putString("server", DEFAULT_SERVER).apply();
    }

    public static SharedPreferences prefs(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS, 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        return sharedPreferences;
    }

    public static void saveToken(Context context, String str) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(str, "token");
        try {
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 1 is ENCRYPT_MODE. No IV is passed, so the cipher generates one for this call,
            // and getIV returns it.
            instance.init(1, key());
            byte[] iv = instance.getIV();
            Charset charset = Charsets.UTF_8;
            byte[] bytes = str.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            byte[] doFinal = instance.doFinal(bytes);
            SharedPreferences.Editor edit = prefs(context).edit();
            Intrinsics.checkNotNull(iv);
            Intrinsics.checkNotNull(doFinal);
            // Stored as the IV followed by the ciphertext
            byte[] copyOf = Arrays.copyOf(iv, iv.length + doFinal.length);
            // A 12-byte IV, a 5-byte token and a 16-byte tag give 33 bytes. token() relies on the
            // IV being exactly 12 bytes.
            System.arraycopy(doFinal, 0, copyOf, iv.length, doFinal.length);
            Intrinsics.checkNotNull(copyOf);
            // Base64 flag 2 is NO_WRAP, so the stored string has no line breaks. token() decodes
            // with the same flag.
            edit.putString("token_enc", Base64.encodeToString(copyOf, 2)).apply();
        } catch (Throwable unused) {
            // Any failure removes the stored token instead of leaving an older one behind, so the
            // next read returns null.
            prefs(context).edit().remove("token_enc").apply();
        }
    }

    public static String server(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String string = prefs(context).getString("server", null);
        // Falls back to DEFAULT_SERVER when no server was saved.
        return string == null ? DEFAULT_SERVER : string;
    }

    public static String token(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String string = prefs(context).getString("token_enc", null);
        if (string == null) {
            return null;
        }
        try {
            byte[] decode = Base64.decode(string, 2);
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 2 is DECRYPT_MODE. The first 12 bytes are the IV, and the 128-bit tag matches
            // the GCM default used when saving.
            instance.init(2, key(), new GCMParameterSpec(128, decode, 0, 12));
            // The remaining bytes are ciphertext plus tag. Altered data or a different key fails
            // the tag check.
            byte[] doFinal = instance.doFinal(decode, 12, decode.length - 12);
            Intrinsics.checkNotNullExpressionValue(doFinal, "doFinal(...)");
            return new String(doFinal, Charsets.UTF_8);
        } catch (Throwable unused) {
            return null;
        }
    }
}
