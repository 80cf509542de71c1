/*
 * Builds the effective per-title recommended settings by combining a known catalog with a remotely
 * published one. The remote catalog is accepted only after its ECDSA-signed manifest, its size and
 * its SHA-256 hash all check out. syncCatalogCache is the entry point: it takes an in-process lock
 * and a file lock on the cache directory, re-verifies the stored pair in verified.json, optionally
 * refreshes it through fetchVerifiedCatalog, and passes the result to mergeCatalogs.
 * verifyManifest and verifyCatalog serve both the cache read and the network path, so a cached
 * copy passes the same checks as a fresh download. Failures in the remote path fall back to the
 * known catalog instead of propagating.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Loads, signature-verifies, and caches the per-title recommended settings catalog. */
public abstract class RecommendedSettings {
  public static final LruCache2 cache =
      new LruCache2(4, 0.75f, true, 0);

  /**
   * Reads the packaged catalog asset, capped at 1 MiB, and validates it in lenient mode, where
   * empty settings objects are allowed.
   */
  public static JSONObject loadBundledCatalog(Context context) throws IOException, JSONException {
    try (InputStream input = context.getAssets().open("recommended-settings/catalog.json")) {
      return validateCatalog(readLimited(input, 1_048_576), false);
    }
  }

  /**
   * stream is the X.509-encoded public key; when it is null, nothing is read from or fetched into
   * the cache and only the known catalog is returned. extractFunction requests a network refresh.
   * The static synchronized modifier serialises callers in this process, while the FileLock below
   * serialises other processes that share the directory.
   */
  public static synchronized JSONObject syncCatalogCache(
      File revision, byte[] stream, JSONObject known, boolean extractFunction,
      NoticeCatalogLoader text) throws IOException, JSONException {
    // Round-trips the caller's catalog through its serialized bytes, so it gets the same
    // validation and titleId normalisation as any other catalog without the caller's object being
    // modified.
    JSONObject data = validateCatalog(known.toString().getBytes(StandardCharsets.UTF_8), false);
    // If the directory neither exists nor can be created, no lock file can be made, so the known
    // catalog is returned with remoteRevision 0.
    if (!revision.isDirectory() && !revision.mkdirs()) {
      Log.w("RecommendedSettings", "Recommended settings cache unavailable; using bundled settings");
      return mergeCatalogs(data, null);
    }
    // The lock is released only when this try block closes the channel, so reading verified.json
    // and replacing it both happen under it.
    try (RandomAccessFile objectInput = new RandomAccessFile(new File(revision, "catalog.lock"), "rw");
        FileChannel input = objectInput.getChannel();
        FileLock unused = input.lock()) {
      File file = new File(revision, "verified.json");
      MetadataController divideResult = null;
      // The stored copy is re-verified on every call. Any parse, Base64, signature or hash failure
      // is logged and leaves divideResult null, which makes the refresh below send no ETag.
      if (stream != null && file.isFile()) {
        try (InputStream receiver = new FileInputStream(file)) {
          JSONObject output = parseCatalog(readLimited(receiver, 2_097_152));
          byte[] protocol = Base64.getDecoder().decode(requireText(output, "manifest", 2_097_152, true));
          byte[] optional = Base64.getDecoder().decode(requireText(output, "catalog", 2_097_152, true));
          // etag may be absent, in which case requireText yields an empty string.
          divideResult = verifyCatalog(requireText(output, "etag", 1024, false), protocol, optional, stream);
        } catch (Exception remoteCause) {
          Log.w("RecommendedSettings", "Ignoring invalid recommended settings cache: " + remoteCause.getMessage());
        }
      }
      // A failed refresh keeps whatever the cache check produced, so an older verified catalog
      // still applies.
      if (extractFunction && stream != null) {
        try {
          divideResult = fetchVerifiedCatalog(file, divideResult, stream, text);
        } catch (Exception remoteCause) {
          Log.w("RecommendedSettings", "Recommended settings refresh unavailable; keeping verified settings: "
              + remoteCause.getMessage());
        }
      }
      // pending holds the validated catalog JSON built by verifyCatalog.
      return mergeCatalogs(data, divideResult == null ? null : (JSONObject)divideResult.pending);
    } catch (IOException remoteCause) {
      Log.w("RecommendedSettings", "Recommended settings cache I/O unavailable; using bundled settings");
      return mergeCatalogs(data, null);
    }
  }

  /**
   * Copies the base catalog through its string form, then applies override entries keyed by
   * titleId. A titleId missing from the base is appended. An existing one is replaced only when
   * the override declares application "x360-mobile-edge" and its profileRevision is strictly
   * higher: a base revision of 3 is replaced by 4 but kept against 3. remoteRevision is set to the
   * override's revision, or to 0 when there is no override.
   */
  public static JSONObject mergeCatalogs(JSONObject merged, JSONObject override)
      throws JSONException {
    JSONObject result = new JSONObject(merged.toString());
    JSONArray identifier = result.getJSONArray("entries");
    // Appended entries are not added to this map; for an override that came from validateCatalog,
    // duplicate titleIds were already rejected, so it cannot collide with its own appended
    // entries.
    HashMap<String, Integer> indexByTitleId = new HashMap<>();
    for (int i = 0; i < identifier.length(); i++) {
      indexByTitleId.put(identifier.getJSONObject(i).getString("titleId"), i);
    }
    if (override != null) {
      for (int i = 0; i < override.getJSONArray("entries").length(); i++) {
        JSONObject entry = override.getJSONArray("entries").getJSONObject(i);
        Integer index = indexByTitleId.get(entry.getString("titleId"));
        if (index == null) {
          identifier.put(new JSONObject(entry.toString()));
        } else if ("x360-mobile-edge".equals(override.optString("application"))
            && entry.getInt("profileRevision")
                > identifier.getJSONObject(index).getInt("profileRevision")) {
          identifier.put(index, new JSONObject(entry.toString()));
        }
      }
    }
    return result.put("remoteRevision", override != null ? override.getInt("revision") : 0);
  }

  /**
   * Parses and checks a catalog, rewrites each titleId in place to its canonical form, and returns
   * the parsed object. gestureFlag is true for downloaded catalogs: there, an entry with an empty
   * settings object is rejected unless the catalog declares application "x360-mobile-edge". The
   * bundled and known catalogs pass false.
   */
  public static JSONObject validateCatalog(byte[] stream, boolean gestureFlag)
      throws IOException, JSONException {
    // The 1 MiB upper bound matches the catalog download cap in fetchVerifiedCatalog.
    if (stream.length < 1 || stream.length > 1_048_576) throw new IOException("Invalid catalog size");
    JSONObject uid = parseCatalog(stream);
    if (requireInteger(uid, "schemaVersion", 1) != 1) throw new IOException("Unsupported catalog schema");
    requireInteger(uid, "revision", 1);
    if (uid.has("application")) requireText(uid, "application", 80, true);
    JSONArray position = uid.getJSONArray("entries");
    if (position.length() > 4096) throw new IOException("Too many recommended profiles");
    HashSet<String> action = new HashSet<>();
    for (int i = 0; i < position.length(); i++) {
      JSONObject datasource = position.getJSONObject(i);
      // For example, "0xabcdef12" becomes "ABCDEF12". The 10-character limit is checked on the raw
      // value before trimming, so a prefixed ID with surrounding spaces is rejected.
      String language = requireText(datasource, "titleId", 10, true).trim()
          .replaceFirst("^0[xX]", "").toUpperCase(Locale.ROOT);
      // action.add returns false for a repeat, so duplicates are caught after normalisation;
      // "0xABCDEF12" and "abcdef12" collide.
      if (!language.matches("[A-F0-9]{8}") || language.equals("00000000")
          || language.equals("FFFFFFFF") || !action.add(language)) {
        throw new IOException("Invalid or duplicate recommended Title ID");
      }
      datasource.put("titleId", language);
      requireInteger(datasource, "profileRevision", 1);
      String parameters = requireText(datasource, "level", 32, true);
      if (!Arrays.asList("required", "recommended", "experimental").contains(parameters)) {
        throw new IOException("Invalid recommendation level");
      }
      if (datasource.has("name")) requireText(datasource, "name", 160, false);
      if (datasource.has("reason")) requireText(datasource, "reason", 1000, false);
      // Absent bounds count as 0, and a maximum of 0 means no upper bound. Only a nonzero maximum
      // below the minimum fails: min 50 with max 40 is rejected, min 50 with max 0 passes.
      int logging = datasource.has("minAppVersionCode")
          ? requireInteger(datasource, "minAppVersionCode", 0) : 0;
      int authentication = datasource.has("maxAppVersionCode")
          ? requireInteger(datasource, "maxAppVersionCode", 0) : 0;
      if (authentication != 0 && authentication < logging) {
        throw new IOException("Invalid app version range");
      }
      JSONObject execute = datasource.getJSONObject("settings");
      if (execute.length() > 96
          || (gestureFlag && execute.length() == 0
              && !"x360-mobile-edge".equals(uid.optString("application")))) {
        throw new IOException("Invalid setting count");
      }
      Iterator<String> host = execute.keys();
      while (host.hasNext()) {
        String session = host.next();
        // Keys must be 1 to 96 letters, digits, underscores, dots or hyphens. Values must be
        // strings of at most 16,384 characters, and empty strings are allowed.
        if (!session.matches("[A-Za-z0-9_.-]{1,96}")) throw new IOException("Invalid setting key");
        requireText(execute, session, 16_384, false);
      }
    }
    return uid;
  }

  /**
   * Accepts exactly one top-level JSON object. nextClean returns '\0' only at end of input, so any
   * trailing text, such as a second value, is rejected.
   */
  public static JSONObject parseCatalog(byte[] input) throws IOException, JSONException {
    JSONTokener populate = new JSONTokener(new String(input, StandardCharsets.UTF_8));
    Object selected = populate.nextValue();
    if (!(selected instanceof JSONObject) || populate.nextClean() != '\0') {
      throw new IOException("Invalid catalog JSON");
    }
    return (JSONObject) selected;
  }

  /**
   * Only values parsed as Integer or Long pass, so 1.0 or "1" fail. The value must lie between the
   * given minimum and Integer.MAX_VALUE. A missing key makes get throw JSONException rather than
   * IOException.
   */
  public static int requireInteger(JSONObject key, String json, int value)
      throws IOException, JSONException {
    Object type = key.get(json);
    if ((type instanceof Integer || type instanceof Long)
        && ((Number) type).longValue() >= value
        && ((Number) type).longValue() <= Integer.MAX_VALUE) {
      return ((Number) type).intValue();
    }
    throw new IOException("Invalid integer: " + json);
  }

  /**
   * Reads in 8 KiB chunks and fails as soon as the running total would pass the limit, so no more
   * than limit bytes are ever buffered. The stream is not closed here.
   */
  public static byte[] readLimited(InputStream ctx, int position) throws IOException {
    ByteArrayOutputStream unused = new ByteArrayOutputStream();
    byte[] aKey = new byte[8192];
    int priority;
    while ((priority = ctx.read(aKey)) != -1) {
      if (unused.size() + priority > position) {
        throw new IOException("Response exceeds size limit");
      }
      unused.write(aKey, 0, priority);
    }
    return unused.toByteArray();
  }

  /**
   * With id false, a missing key yields "", but a JSON null or a non-string value still fails.
   * With id true, the value must also contain non-whitespace. The length limit applies to the
   * untrimmed string.
   */
  public static String requireText(
      JSONObject parameter, String host, int position, boolean id) throws IOException {
    Object value = parameter.opt(host);
    if (value == null && !id) return "";
    if (!(value instanceof String) || ((String) value).length() > position
        || (id && ((String) value).trim().isEmpty())) {
      throw new IOException("Invalid text: " + host);
    }
    return (String) value;
  }

  /**
   * Refreshes the remote catalog. The manifest is requested with the previous ETag, and a 304
   * reuses the cached result. Otherwise the new manifest must be signed, must not be older than
   * the cached one, and must not republish the same revision with a different hash. TaggedBytes
   * carries the HTTP status in index, the body in data and the ETag in name. In parameter,
   * redoStack holds the cached manifest JSON and undoStack the cached catalog bytes.
   */
  public static MetadataController fetchVerifiedCatalog(
      File first, MetadataController parameter, byte[] extras, NoticeCatalogLoader second)
      throws IOException, URISyntaxException, InvalidKeyException, NoSuchAlgorithmException,
      SignatureException, InvalidKeySpecException, JSONException {
    TaggedBytes sessionId = NoticeCatalogLoader.fetchCatalog(65_536,
        "https://raw.githubusercontent.com/example-owner/example-repo/main/recommended-settings/manifest-v1.json",
        parameter == null ? "" : (String)parameter.current);
    // A 304 can only be used with a cached result, because no ETag is sent otherwise.
    if (sessionId.index == 304) {
      if (parameter == null) throw new IOException("304 without a verified cached catalog");
      return parameter;
    }
    if (sessionId.index != 200) throw new IOException("Manifest HTTP " + sessionId.index);
    byte[] mask = sessionId.data;
    JSONObject shortcut = verifyManifest(mask, extras);
    int configuration = requireInteger(shortcut, "revision", 1);
    String accessMode = requireText(shortcut, "catalogSha256", 64, true);
    if (parameter != null) {
      JSONObject continuation = (JSONObject)parameter.peer;
      int device = requireInteger(continuation, "revision", 1);
      // A cached revision of 7 against a manifest at 6 is refused, while 7 with the same hash, or
      // 8, is accepted.
      if (configuration < device) throw new IOException("Catalog downgrade rejected");
      if (configuration == device
          && !accessMode.equals(continuation.getString("catalogSha256"))) {
        throw new IOException("Published catalog revision changed without a revision increase");
      }
    }
    byte[] property;
    // An unchanged hash means the cached catalog bytes are exactly what the manifest describes, so
    // the download is skipped; the bytes are still re-verified below.
    if (parameter != null && accessMode.equals(
        ((JSONObject)parameter.peer).getString("catalogSha256"))) {
      property = (byte[])parameter.support;
    } else {
      TaggedBytes feature = NoticeCatalogLoader.fetchCatalog(
          1_048_576, shortcut.getString("catalogUrl"), "");
      if (feature.index != 200) throw new IOException("Catalog HTTP " + feature.index);
      property = feature.data;
    }
    // Re-checks the signature, size, hash and revision match before anything is written.
    MetadataController text = verifyCatalog(sessionId.name, mask, property, extras);
    // verified.json uses this manifest/catalog/etag layout, which syncCatalogCache reads back.
    String manifest = new JSONObject()
        .put("manifest", Base64.getEncoder().encodeToString((byte[])text.owner))
        .put("catalog", Base64.getEncoder().encodeToString((byte[])text.support))
        .put("etag", (String)text.current)
        .toString();
    byte[] entry = manifest.getBytes(StandardCharsets.UTF_8);
    if (entry.length > 2_097_152) throw new IOException("Verified cache exceeds size limit");
    // The temp file is created in the target's own directory so the move stays on one file system
    // and can be atomic.
    Path index = Files.createTempFile(
        first.getParentFile().toPath(), "catalog-", ".tmp");
    try {
      try (FileOutputStream start = new FileOutputStream(index.toFile())) {
        start.write(entry);
        start.flush();
        // Syncing before the rename keeps a crash from leaving a renamed but incomplete file.
        start.getFD().sync();
      }
      Files.move(index, first.toPath(),
          StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    } finally {
      // After a successful move the temp path no longer exists, so this only removes a leftover
      // when writing or moving failed.
      Files.deleteIfExists(index);
    }
    return text;
  }

  /**
   * Allow-lists catalog URLs. The URL must use https and the fixed host, on the default port or
   * 443. It must have no user info, query, fragment or percent-escapes. Its path must start with
   * the fixed repository prefix, compared case-insensitively, and must be unchanged by
   * normalisation, which rules out "." and ".." segments. Any parse error returns false.
   */
  public static boolean isTrustorKeys(String text) {
    try {
      URI uri = new URI(text);
      String level = uri.getPath();
      return "https".equalsIgnoreCase(uri.getScheme())
          && "raw.githubusercontent.com".equalsIgnoreCase(uri.getHost())
          && (uri.getPort() == -1 || uri.getPort() == 443)
          && uri.getUserInfo() == null && uri.getQuery() == null
          && uri.getFragment() == null && !uri.getRawPath().contains("%")
          && level.toLowerCase(Locale.ROOT).startsWith(
              "/example-owner/example-repo/".toLowerCase(Locale.ROOT))
          && uri.normalize().getPath().equals(level);
    } catch (Exception unused) {
      return false;
    }
  }

  /**
   * Ties a catalog body to its signed manifest. The body length must equal catalogSize, its
   * lowercase hex SHA-256 must equal catalogSha256, it must validate in strict mode, and its
   * revision must match the manifest's. The returned MetadataController carries, in order, the
   * manifest bytes, catalog bytes, manifest JSON, catalog JSON and the ETag.
   */
  public static MetadataController verifyCatalog(String request, byte[] file, byte[] expectedSize,
      byte[] block) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
          SignatureException, InvalidKeySpecException, JSONException {
    JSONObject descriptor = verifyManifest(file, block);
    if (expectedSize.length != descriptor.getInt("catalogSize")
        || expectedSize.length > 1_048_576) {
      throw new IOException("Catalog size/hash mismatch");
    }
    StringBuilder tag = new StringBuilder();
    byte[] frame = MessageDigest.getInstance("SHA-256").digest(expectedSize);
    // Masking with 0xff keeps negative bytes as two hex digits, so (byte)-1 becomes "ff".
    for (byte asKey : frame) tag.append(String.format(Locale.ROOT, "%02x", asKey & 0xff));
    if (!tag.toString().equals(descriptor.getString("catalogSha256"))) {
      throw new IOException("Catalog size/hash mismatch");
    }
    JSONObject uid = validateCatalog(expectedSize, true);
    if (uid.getInt("revision") != descriptor.getInt("revision")) {
      throw new IOException("Catalog revision mismatch");
    }
    return new MetadataController(file, expectedSize, descriptor, uid, request);
  }

  /**
   * Parses the manifest and checks its fields before verifying the signature over them.
   * protocolHandler is the X.509-encoded EC public key, and a null key is rejected up front.
   */
  public static JSONObject verifyManifest(byte[] buffer, byte[] protocolHandler)
      throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException,
          InvalidKeySpecException, JSONException {
    if (buffer.length < 1 || buffer.length > 65_536 || protocolHandler == null) {
      throw new IOException("Missing or oversized signed manifest");
    }
    JSONObject settings = parseCatalog(buffer);
    if (requireInteger(settings, "schemaVersion", 1) != 1) {
      throw new IOException("Unsupported manifest schema");
    }
    requireInteger(settings, "revision", 1);
    if (!isTrustorKeys(requireText(settings, "catalogUrl", 2048, true))) {
      throw new IOException("Catalog URL is not trusted");
    }
    if (!requireText(settings, "catalogSha256", 64, true).matches("[a-f0-9]{64}")) {
      throw new IOException("Invalid catalog hash");
    }
    if (requireInteger(settings, "catalogSize", 1) > 1_048_576) {
      throw new IOException("Catalog exceeds size limit");
    }
    if (!"x360-settings-p256-2026-01".equals(requireText(settings, "keyId", 80, true))) {
      throw new IOException("Unknown signing key");
    }
    Signature projectId = Signature.getInstance("SHA256withECDSA");
    KeyFactory keyFactory = KeyFactory.getInstance("EC");
    projectId.initVerify(keyFactory.generatePublic(new X509EncodedKeySpec(protocolHandler)));
    // The signed text is a fixed header line plus six key=value lines in this fixed order, each
    // value rendered by its JSON toString; revision 5, for example, contributes "revision=5\n".
    // The signature field itself is not covered, and changing the order or set of fields would
    // stop existing manifests from verifying.
    StringBuilder target = new StringBuilder("x360-mobile-recommended-settings\n");
    for (String support : new String[]{"schemaVersion", "revision", "catalogUrl", "catalogSha256",
        "catalogSize", "keyId"}) {
      target.append(support).append('=').append(settings.get(support)).append('\n');
    }
    projectId.update(target.toString().getBytes(StandardCharsets.UTF_8));
    if (!projectId.verify(Base64.getDecoder().decode(
        requireText(settings, "signature", 512, true)))) {
      throw new IOException("Manifest signature verification failed");
    }
    return settings;
  }

}
