/*
 * The account backend that compatibility reports and player progress share: password sign-in,
 * the stored session and authenticated JSON calls. The session {access_token, expires_at, user{id, email}} is
 * kept AES-GCM encrypted (key in the Android keystore) in files/compatibility-session.enc, written
 * and read under ArchiveUtils.lock, the lock that sign-out takes to delete it. The backend's
 * address and public key are not part of the app's code: BASE_URL and API_KEY are placeholders
 * to configure.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class CloudApi {
    public static final String BASE_URL = "https://api.pocket-console.example";
    public static final String API_KEY = "YOUR_BACKEND_API_KEY";
    public static final String SESSION_FILE = "compatibility-session.enc";

    private CloudApi() {
    }

    /** The stored session, or null when the player is signed out or the file can't be read. */
    public static JSONObject readSession(Context context) {
        synchronized (ArchiveUtils.lock) {
            AtomicFile file = new AtomicFile(new File(context.getFilesDir(), SESSION_FILE));
            if (!file.getBaseFile().isFile()) {
                return null;
            }
            try (InputStream input = file.openRead()) {
                byte[] stored = AppStorage.readStreamLimited(input, 65536);
                if (stored.length < 13) {
                    return null;
                }
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, CredentialStore.getOrCreateKey(),
                        new GCMParameterSpec(128, Arrays.copyOfRange(stored, 1, 13)));
                byte[] plain = cipher.doFinal(stored, 13, stored.length - 13);
                JSONObject session = new JSONObject(new String(plain, StandardCharsets.UTF_8));
                return session.optString("access_token").isEmpty() ? null : session;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** The stored session for a job that needs one; without one the sign-in has to be renewed. */
    public static JSONObject loadSession(Context context) throws WorkStoppedException {
        JSONObject session = readSession(context);
        if (session == null) {
            throw new WorkStoppedException();
        }
        return session;
    }

    /** Refuses a session without an access token or user id: the sign-in has to be renewed. */
    public static void checkSession(JSONObject session) throws WorkStoppedException {
        JSONObject user = session == null ? null : session.optJSONObject("user");
        if (user == null || user.optString("id").isEmpty() || session.optString("access_token").isEmpty()) {
            throw new WorkStoppedException();
        }
    }

    /** Encrypts and stores {access_token, expires_at, user{id, email}}, replacing the previous session. */
    public static void saveSession(Context context, JSONObject session) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, CredentialStore.getOrCreateKey());
            byte[] iv = cipher.getIV();
            byte[] sealed = cipher.doFinal(session.toString().getBytes(StandardCharsets.UTF_8));
            // One version byte, the 12-byte nonce, then the sealed JSON.
            ByteBuffer out = ByteBuffer.allocate(1 + iv.length + sealed.length);
            out.put((byte) 1).put(iv).put(sealed);
            synchronized (ArchiveUtils.lock) {
                AtomicFile file = new AtomicFile(new File(context.getFilesDir(), SESSION_FILE));
                FileOutputStream stream = file.startWrite();
                try {
                    stream.write(out.array());
                    file.finishWrite(stream);
                } catch (IOException e) {
                    file.failWrite(stream);
                    throw e;
                }
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Signs in with email and password, stores the session, schedules the progress upload for the
     * new account and tells open screens. A refused login throws UiIoException(login_failed).
     */
    public static JSONObject login(Context context, String email, String password) throws IOException, JSONException {
        I.m_2 response = request("/auth/v1/token?grant_type=password", null,
                new JSONObject().put("email", email.trim()).put("password", password));
        JSONObject body = (JSONObject) response.e;
        if (response.d == 400 || response.d == 401) {
            throw new UiIoException(R.string.login_failed);
        }
        if (response.d != 200 || body == null || body.optString("access_token").isEmpty()
                || body.optJSONObject("user") == null) {
            throw new UiIoException(R.string.login_unavailable, response.d);
        }
        JSONObject user = body.getJSONObject("user");
        JSONObject session = new JSONObject()
                .put("access_token", body.getString("access_token"))
                .put("expires_at", body.getLong("expires_at"))
                .put("user", new JSONObject().put("id", user.getString("id")).put("email", user.optString("email", email.trim())));
        saveSession(context, session);
        EmulatorUtils.schedulePlayerProgressUpload(context);
        EmulatorUtils.broadcastPlayerChanged(context);
        return session;
    }

    /** POSTs a JSON body with the session's bearer token; d is the HTTP code, e the JSON reply or null. */
    public static I.m_2 postJson(String path, String accessToken, JSONObject body) throws IOException {
        return request(path, accessToken, body);
    }

    private static I.m_2 request(String path, String accessToken, JSONObject body) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(BASE_URL + path).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("apikey", API_KEY);
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(payload.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(payload);
            }
            int code = connection.getResponseCode();
            InputStream input = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            Object reply = null;
            if (input != null) {
                try (InputStream stream = input) {
                    String text = new String(AppStorage.readStreamLimited(stream, 4194304), StandardCharsets.UTF_8);
                    try {
                        Object value = new JSONTokener(text).nextValue();
                        reply = value instanceof JSONObject ? value : null;
                    } catch (JSONException ignored) {
                        // A reply that is not a JSON object leaves e null.
                    }
                }
            }
            return new I.m_2(code, reply);
        } finally {
            connection.disconnect();
        }
    }
}
