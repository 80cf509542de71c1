/*
 * Wraps one SharedPreferences file chosen by kind and offers two groups of operations on it: game
 * folder sets kept under a static lock, and per-provider credentials stored AES-GCM encrypted with
 * a key held in the Android keystore. Folder paths are normalized before they are stored or looked
 * up, so one folder written in different forms matches one entry. Credentials are stored as Base64
 * of a length-prefixed IV followed by ciphertext, the layout decrypt parses; the provider key is
 * both the preference name and the associated data.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.HashSet;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class CredentialStore {

    /**
     * Shared by all instances, so folder read-modify-write sequences on different CredentialStore
     * objects do not interleave.
     */
    public static final Object lock = new Object();
    public final SharedPreferences prefs;

    public CredentialStore(Context context, int kind) {
        switch (kind) {
        case 1:
            prefs = context.getApplicationContext()
                .getSharedPreferences("initial_setup", Context.MODE_PRIVATE);
            break;

        case 2:
            prefs = context.getApplicationContext()
                .getSharedPreferences("metadata_api_credentials",
                    Context.MODE_PRIVATE);
            break;

        default:
            prefs = context.getSharedPreferences("android_library", 0);
            break;
        }
    }

    public static String decrypt(MetadataProvider provider, byte[] stored)
        throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        if (stored.length == 0) {
            throw new IllegalArgumentException("Empty credential payload");
        }

        final ByteBuffer payload = ByteBuffer.wrap(stored);
        final int ivLength = payload.get() & 0xff;
        // The IV length must be 12 to 32 and at least one ciphertext byte must follow. Example: a
        // 12-byte IV and a 5-byte value encrypt to 21 bytes with the 16-byte tag, so a valid
        // payload is 1 + 12 + 21 = 34 bytes.
        if (ivLength < 12 || ivLength >= 33 || payload.remaining() <= ivLength) {
            throw new IllegalArgumentException("Invalid credential payload");
        }

        final byte[] iv = new byte[ivLength];
        payload.get(iv);
        final byte[] ciphertext = new byte[payload.remaining()];
        payload.get(ciphertext);

        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), new GCMParameterSpec(128, iv));
        // The provider key is authenticated as associated data, so a value moved under another
        // provider's key fails in doFinal with a tag mismatch instead of decrypting.
        cipher.updateAAD(provider.key.getBytes(c2.a_2.a));
        byte[] plaintext = cipher.doFinal(ciphertext);
        return new String(plaintext, c2.a_2.a);
    }

    public static String normalizePath(String path) {
        if (path.startsWith("content://")) {
            return path;
        }
        try {
            // The canonical form resolves relative parts and links so equal folders compare equal;
            // the absolute path is the fallback when that lookup throws.
            return new File(path).getCanonicalPath();
        } catch (IOException ignored) {
            return new File(path).getAbsolutePath();
        }
    }

    public static SecretKey getOrCreateKey()
        throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException {
        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // An existing secret key under the alias is reused so stored values stay readable; a
        // missing key, or one of another type, leads to generating a new 256-bit AES key limited
        // to GCM without padding.
        final Key key = keyStore.getKey("x360_mobile_metadata_api_credentials_v1", null);
        if (key instanceof SecretKey) {
            return (SecretKey) key;
        }

        final KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
            "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(
                "x360_mobile_metadata_api_credentials_v1",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build());
        return generator.generateKey();
    }

    public static boolean isUnderFolder(String folder, String candidate) {
        // The separator is appended so a sibling with a shared prefix does not match: folder
        // /sd/games with candidate /sd/games2/a tests against /sd/games/ and returns false, while
        // /sd/games/a returns true.
        return folder.equals(candidate)
            || candidate.startsWith(folder.endsWith(File.separator)
                ? folder
                : folder + File.separator);
    }

    public static void commitOrThrow(SharedPreferences.Editor editor) throws UiIoException {
        if (!editor.commit()) {
            throw new UiIoException(2131559563);
        }
    }

    public HashSet<String> getGameFolders() {
        synchronized (lock) {
            return new HashSet<>(getStringSetCopy("game_folders"));
        }
    }

    public boolean isGameFolderEnabled(String path) {
        synchronized (lock) {
            // Any path absent from the disabled set counts as enabled, including paths never
            // added.
            return !getStringSetCopy("game_folders_disabled").contains(normalizePath(path));
        }
    }

    /** Whether the source is one of the registered game folders rather than a single game. */
    public boolean isFolderSource(String path) {
        synchronized (lock) {
            String key = normalizePath(path);
            for (String folder : getStringSetCopy("game_folders")) {
                if (normalizePath(folder).equals(key)) {
                    return true;
                }
            }
            return false;
        }
    }

    public String getCredential(MetadataProvider provider) {
        final String key = provider.key;
        final SharedPreferences prefs = this.prefs;
        final String storedValue = prefs.getString(key, null);
        if (storedValue == null) {
            return "";
        }

        Object result;
        try {
            final byte[] stored = Base64.decode(storedValue, Base64.NO_WRAP);
            result = decrypt(provider, stored);
        } catch (Throwable e) {
            // Decoding and decryption failures are all caught here, so a bad stored value never
            // makes this method throw.
            result = Y1.a_2.r(e);
        }

        // When I1.k_2.a returns non-null the stored entry is removed, so the next call takes the
        // missing-value path and returns an empty string.
        if (I1.k_2.a(result) != null) {
            prefs.edit().remove(key).apply();
        }
        return (String) (result instanceof I1.j_2 ? "" : result);
    }

    public void setPendingTree(String value) throws UiIoException {
        final SharedPreferences preferences = prefs;
        final SharedPreferences.Editor editor = preferences.edit();
        // Null or empty clears the entry; unlike the other writers this one commits synchronously
        // and throws if the write fails.
        if (value == null || value.isEmpty()) {
            editor.remove("edge_pending_tree_v1");
        } else {
            editor.putString("edge_pending_tree_v1", value);
        }
        commitOrThrow(editor);
    }

    public void addGameFolder(String path) {
        synchronized (lock) {
            final HashSet<String> folders = getGameFolders();
            final HashSet<String> disabled = getStringSetCopy("game_folders_disabled");
            final String normalized = normalizePath(path);
            folders.add(normalized);
            // Removing the path from the disabled set means adding a folder again also re-enables
            // it; adding a duplicate leaves the folder set unchanged.
            disabled.remove(normalized);
            prefs.edit()
                .putStringSet("game_folders", folders)
                .putStringSet("game_folders_disabled", disabled)
                .putBoolean("sources_v1", true)
                .apply();
        }
    }

    public void putCredential(MetadataProvider provider, String rawValue)
        throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        final String value = c2.d_2.l0(rawValue).toString();
        final boolean blank = c2.d_2.X(value);
        final String key = provider.key;
        final SharedPreferences prefs = this.prefs;
        if (blank) {
            prefs.edit().remove(key).apply();
            return;
        }

        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, so the cipher picks one during init; it is read back with getIV and
        // written in front of the ciphertext, with its length in byte 0, for decrypt.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
        cipher.updateAAD(key.getBytes(c2.a_2.a));
        final byte[] ciphertext = cipher.doFinal(value.getBytes(c2.a_2.a));
        final byte[] iv = cipher.getIV();
        final byte[] payload = ByteBuffer.allocate(1 + iv.length + ciphertext.length)
            .put((byte) iv.length)
            .put(iv)
            .put(ciphertext)
            .array();
        final String storedValue = Base64.encodeToString(payload, Base64.NO_WRAP);
        prefs.edit().putString(key, storedValue).apply();
    }

    public HashSet<String> getStringSetCopy(String key) {
        // The copy lets callers change the returned set without altering the set SharedPreferences
        // holds.
        return new HashSet<>(prefs.getStringSet(key, Collections.emptySet()));
    }
}
