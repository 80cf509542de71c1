/*
 * Stores per-driver graphics options and turns them into the launch configuration for a driver's
 * layers. Options are kept in the "vulkan_drivers" SharedPreferences, as one JSON object per slot
 * and driver identity. getOption reads a value, clamps and validates it against defaultSettings,
 * and falls back to slot 0 and then to the default. saveOption validates a value, checks that the
 * driver supports it and commits it; setOptionWithFiles wraps that in ResourceLock and DriverLock.
 * buildLayerJson combines the driver's metadata with the resolved options to produce either an
 * environment-only config for radv-xclipse drivers or a layer list with paths, settings and
 * environment variables.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances need a Context for preferences and app directories; the validation helpers are static
 * and use no instance state.
 */
public final class DriverOptions {
  public final Context context;
  public DriverOptions(Context context) {
    this.context = context;
  }

  /**
   * Maps each radv option key to the environment variable written for radv-xclipse drivers;
   * insertion order fixes the order in which variables are written.
   */
  public static final Map<String, String> RADV_ENVIRONMENT_NAMES;
  static {
    Map<String, String> names = new LinkedHashMap<>();
    names.put("radv_bcsnorm_exact", "RADV_XCLIPSE_BCSNORM_EXACT");
    names.put("radv_bc7srgb_rgba8", "RADV_XCLIPSE_BC7SRGB_RGBA8");
    names.put("radv_bc6h_rgba16f", "RADV_XCLIPSE_BC6H_RGBA16F");
    names.put("radv_no_bc_emu", "RADV_XCLIPSE_NO_BC_EMU");
    RADV_ENVIRONMENT_NAMES = Collections.unmodifiableMap(names);
  }

  /**
   * The key set defines every known option, and each value's class (Boolean or Integer) is the
   * only type validateValue accepts for that key; values here are also the last fallback in
   * getOption.
   */
  public static final LinkedHashMap<String, Object> defaultSettings = new LinkedHashMap<>();
  static {
    defaultSettings.put("bcn_intercept", true);
    defaultSettings.put("force_bcn_emulation", false);
    defaultSettings.put("cpu_decode_primary", false);
    defaultSettings.put("depth_override_mode", 0);
    defaultSettings.put("cpu_fallback_max_upload_mb", 128);
    defaultSettings.put("disabled_bcn_mask", 0);
    defaultSettings.put("strict_dispatch", false);
    defaultSettings.put("log_level", 1);
    defaultSettings.put("helix_profile", 1);
    defaultSettings.put("helix_auto_profile", false);
    defaultSettings.put("helix_warmup", 0);
    defaultSettings.put("helix_upload_dedup", false);
    defaultSettings.put("helix_cache_compression", true);
    defaultSettings.put("helix_texture_cache_mb", 256);
    defaultSettings.put("helix_texture_cache_disk_mb", 512);
    defaultSettings.put("helix_sanitizer", 0);
    defaultSettings.put("helix_renderpass_heuristics", false);
    defaultSettings.put("nramv_profile", -1);
    // radv options default to off and are added after all others, so buildLayerJson's generic loop
    // meets them last and skips them.
    for (String option : RADV_ENVIRONMENT_NAMES.keySet()) {
      defaultSettings.put(option, false);
    }
  }

  /**
   * Both the name and the exact hash must match; a missing field reads as an empty string, so the
   * result is false.
   */
  public static boolean isBcnLayer(JSONObject layer) {
    return layer.optString("name").equals("VK_LAYER_EXYNOSTOOLS_bcn")
        && layer.optString("sha256").equals(
            "b8382380514ccef2352db40c36f0496ce8f525ef4be8a086478aa56db3a00d40");
  }

  /**
   * The hash is checked to be 64 lowercase hex characters before it is spliced into the pattern,
   * so it can hold no regex metacharacters; for example "options_00000002_" followed by that hash
   * matches.
   */
  public static boolean isOptionsKeyFor(String key, String sha256) {
    return sha256 != null && sha256.matches("[a-f0-9]{64}") && key != null
        && key.matches("options_[0-9A-Fa-f]{8}_" + sha256);
  }

  public static boolean isRadvXclipse(DriverEntry driver) {
    return driver.manifest.optString("backendFamily").equals("radv-xclipse");
  }

  /**
   * An unknown option always throws; a null value passes the type check and means "unset", while a
   * Long, Double or JSONObject.NULL fails against an Integer or Boolean default.
   */
  public static void validateValue(Object value, String option) throws UiIoException {
    Object defaultValue = defaultSettings.get(option);
    if (defaultValue == null || value != null && !defaultValue.getClass().isInstance(value))
      throw new UiIoException(R.string.error_driver_manifest);
    // Only Integer values get a range check, using minValue and maxValue.
    if (value instanceof Integer && (((Integer) value) < minValue(option)
        || ((Integer) value) > maxValue(option)))
      throw new UiIoException(R.string.error_driver_manifest);
  }
  /**
   * Lower bounds default to 0; nramv_profile allows -1, which is its default.
   */
  public static int minValue(String option) {
    if (option.equals("helix_texture_cache_mb")) return 16;
    if (option.equals("helix_texture_cache_disk_mb")) return 32;
    if (option.equals("cpu_fallback_max_upload_mb")) return 16;
    if (option.equals("nramv_profile")) return -1;
    return 0;
  }
  /**
   * The upper bounds match the arrays in buildLayerJson: helix_profile and helix_warmup stop at 2
   * (three names), helix_sanitizer at 3 (four names); disabled_bcn_mask allows 0 to 127.
   */
  public static int maxValue(String option) {
    if (option.equals("helix_texture_cache_mb")) return 1024;
    if (option.equals("helix_texture_cache_disk_mb")) return 4096;
    if (option.equals("cpu_fallback_max_upload_mb")) return 512;
    if (option.endsWith("_mb")) return 2048;
    if (option.equals("disabled_bcn_mask")) return 127;
    return option.equals("depth_override_mode") || option.equals("helix_sanitizer") ? 3 : 2;
  }
  /**
   * Only the two helix cache sizes are clamped, and only if the stored value lies in 0..2048; for
   * example 8 MB becomes 16 and 2000 becomes 1024, while 3000 or -1 stays unchanged and is then
   * rejected by validateValue.
   */
  public static Object clampValue(Object value, String option) throws UiIoException {
    if ((option.equals("helix_texture_cache_mb") || option.equals("helix_texture_cache_disk_mb"))
        && value instanceof Integer
        && ((Integer) value) >= 0 && ((Integer) value) <= 2048) {
      value = Math.max(minValue(option), Math.min(maxValue(option), (Integer) value));
    }
    validateValue(value, option);
    return value;
  }
  /**
   * Decides whether this driver's manifest supports an option; the checks run in order and the
   * first that applies gives the answer.
   */
  public static boolean isOptionEnabled(DriverEntry driver, String option)
      throws UiIoException {
    if (!defaultSettings.containsKey(option)) return false;
    // radv-xclipse drivers accept exactly the radv options and nothing else.
    if (isRadvXclipse(driver)) return RADV_ENVIRONMENT_NAMES.containsKey(option);
    if (option.startsWith("radv_")) return false;
    // nramv options depend only on a non-empty "nramv" manifest entry.
    if (option.startsWith("nramv_")) return !driver.manifest.optString("nramv").isEmpty();
    JSONArray layers = driver.manifest.optJSONArray("layers");
    // Layers are scanned in manifest order, and entries that are not objects are skipped.
    for (int i = 0; layers != null && i < layers.length(); ++i) {
      JSONObject layer = layers.optJSONObject(i);
      if (layer == null) continue;
      // A BCn layer grants only these three options; any other option falls through to the checks
      // below for the same layer.
      if (isBcnLayer(layer) && (option.equals("bcn_intercept") || option.equals("strict_dispatch")
          || option.equals("log_level"))) return true;
      // helix options need a VK_LAYER_HELIX layer; other layers are skipped rather than ending the
      // scan.
      if (option.startsWith("helix_")) {
        if (layer.optString("name").equals("VK_LAYER_HELIX")) return true;
        continue;
      }
      if (!layer.optString("name").equals("VK_LAYER_VORTEK_XCLIPSE")) continue;
      String sha256 = layer.optString("sha256");
      // With no hash in the manifest, the hash is computed from the layer's library, resolved
      // inside the driver directory; any failure, including a missing "library", becomes a
      // manifest error.
      if (sha256.isEmpty()) {
        try {
          sha256 = ArchiveUtils.sha256Hex(DriverStore.resolveEntry(
              driver.directory, layer.getString("library")));
        } catch (Exception error) {
          throw new UiIoException(R.string.error_driver_manifest);
        }
      }
      // The first Xclipse layer decides; the build with this hash takes none of these options.
      return !sha256.equals(
          "5455d2059d91dac2032f0d2158074811adfff034746b918768ee04a400c22867");
    }
    // No layer matched, so the option is unsupported.
    return false;
  }
  /**
   * Resolution chain: for slot 3 with the option unset, this recurses to slot 0, which returns its
   * stored value if present and otherwise the default; a stored value that fails validation throws
   * instead of falling back.
   */
  public final Object getOption(int slot, String identity, String option)
      throws UiIoException {
    if (!defaultSettings.containsKey(option)) throw new UiIoException(R.string.error_driver_manifest);
    JSONObject options = loadOptions(slot, identity);
    if (options.has(option))
      return clampValue(options.opt(option), option);
    // Unset options fall back to slot 0, then to the built-in default.
    return slot == 0
        ? defaultSettings.get(option) : getOption(0,
        identity, option);
  }
  /**
   * Builds the config handed over at launch; getOption applies the slot's stored values and any
   * JSON or index error surfaces as a manifest error.
   */
  public final JSONObject buildLayerJson(DriverEntry driver, int slot) throws IOException {
    boolean radvXclipse = isRadvXclipse(driver);
    JSONObject metadata = driver.manifest;
    String identity = driver.id;
    if (radvXclipse) {
      Map<String, Object> radvOptions = new LinkedHashMap<>();
      for (String option : RADV_ENVIRONMENT_NAMES.keySet())
        radvOptions.put(option, getOption(slot, identity, option));
      JSONArray metadataLayers = metadata.optJSONArray("layers");
      // A radv-xclipse manifest must declare no layers and no nramv; anything else is treated as a
      // malformed manifest.
      if (!isRadvXclipse(driver) || metadataLayers != null && metadataLayers.length() != 0
          || !metadata.optString("nramv").isEmpty()
          || !radvOptions.keySet().equals(RADV_ENVIRONMENT_NAMES.keySet()))
        throw new UiIoException(R.string.error_driver_manifest);
      try {
        JSONObject environment = new JSONObject();
        for (Map.Entry<String, String> option : RADV_ENVIRONMENT_NAMES.entrySet()) {
          Object enabled = radvOptions.get(option.getKey());
          validateValue(enabled, option.getKey());
          // Makes the Boolean cast below always hold.
          if (!(enabled instanceof Boolean))
            throw new UiIoException(R.string.error_driver_manifest);
          // RADV_XCLIPSE_NO_BC_EMU is written only when enabled, while the other three are always
          // written; with all defaults the result is three variables set to "0".
          if (option.getKey().equals("radv_no_bc_emu") && !(Boolean) enabled) continue;
          environment.put(option.getValue(), ((Boolean) enabled) ? "1" : "0");
        }
        // Uses the same keys as the layered result, with an empty layer list, no nramv and profile
        // -1.
        return new JSONObject()
            .put("layers", new JSONArray())
            .put("environment", environment)
            .put("xclipseOnly", true)
            .put("nramv", "")
            .put("nramvProfile", -1)
            .put("identity", identity)
            .put("backendFamily", "radv-xclipse");
      } catch (JSONException error) {
        throw new UiIoException(R.string.error_driver_manifest);
      }
    }
    try {
      JSONArray layers = new JSONArray();
      JSONArray metadataLayers = metadata.optJSONArray("layers");
      // Each manifest layer becomes its name, the absolute library path resolved inside the driver
      // directory, and a settings object.
      for (int i = 0; metadataLayers != null && i < metadataLayers.length(); ++i) {
        JSONObject source = metadataLayers.getJSONObject(i);
        JSONObject settings = new JSONObject();
        String layerName = source.getString("name");
        // Only the Xclipse layer gets settings, and only when bcn_intercept is supported; every
        // other layer gets an empty object.
        if (layerName.equals("VK_LAYER_VORTEK_XCLIPSE")
            && isOptionEnabled(driver, "bcn_intercept")) {
          // Copies every generic option with its resolved value for this slot, in defaultSettings
          // order.
          for (String option : defaultSettings.keySet()) {
            if (option.startsWith("helix_") || option.startsWith("nramv_")
                || option.startsWith("radv_")) continue;
            settings.put(option, getOption(slot, identity, option));
          }
          settings.put("xclipse_only", true).put("enabled", true)
              .put("drop_on_missing_commandbuffer_map", false)
              .put("block_incompatible_virtual_copies", true)
              .put("microbenchmark_enabled", false);
        }
        layers.put(new JSONObject()
            .put("name", layerName)
            .put("path", DriverStore.resolveEntry(
                driver.directory, source.getString("library")).getAbsolutePath())
            .put("settings", settings));
      }
      // Each BCn layer gets a legacy config file holding three options, and
      // EXYNOSTOOLS_CONFIG_PATH points to it.
      JSONObject environment = new JSONObject();
      for (int i = 0; metadataLayers != null && i < metadataLayers.length(); ++i) {
        if (!isBcnLayer(metadataLayers.getJSONObject(i))) continue;
        try {
          File legacy = EmulatorUtils.writeLegacyConfigSnapshot(
              new File(context.getFilesDir(), "graphics_layer_settings/" + identity),
              (Boolean) getOption(slot, identity, "bcn_intercept"),
              (Boolean) getOption(slot, identity, "strict_dispatch"),
              (Integer) getOption(slot, identity, "log_level"));
          environment.put("EXYNOSTOOLS_CONFIG_PATH", legacy.getAbsolutePath());
        } catch (IOException error) {
          // Failure to write the file is logged and reported as a storage error rather than a
          // manifest error.
          Log.e("X360Graphics", "Legacy configuration could not be prepared", error);
          throw new UiIoException(R.string.error_storage);
        }
      }
      boolean helix = false;
      // Helix detection uses the layers just built, not the raw metadata.
      for (int i = 0; i < layers.length(); ++i) {
        helix |= layers.getJSONObject(i).getString("name").equals("VK_LAYER_HELIX");
      }
      if (helix) {
        File cache = new File(context.getCacheDir(), "graphics_layers/" + identity);
        // The per-identity cache directory must exist before its paths are exported.
        if (!cache.isDirectory() && !cache.mkdirs())
          throw new UiIoException(R.string.error_storage);
        environment.put("PERFCACHE_PIPELINE_CACHE_DIR", new File(cache, "pipeline").getPath())
            .put("PERFCACHE_TEXTURE_CACHE_DIR", new File(cache, "textures").getPath())
            .put("PERFCACHE_CONFIG_PATH", new File(cache, "profiles.json").getPath())
            .put("PERFCACHE_METRICS_DUMP_FILE", "0")
            .put("PERFCACHE_PIPELINE_WARMUP_PRECREATE", "0")
            .put("PERFCACHE_PIPELINE_BLACKLIST", "0")
            .put("PERFCACHE_SANITIZE_PIPELINES", "0")
            .put("PERFCACHE_DRIVER_VERSIONED_CACHE", "1");
        String[] profiles = {"LIGHT", "MEDIUM", "HIGH"};
        String[] warmups = {"OFF", "LIGHT", "AGGRESSIVE"};
        String[] sanitizers = {"OFF", "SAFE", "BALANCED", "AGGRESSIVE"};
        // The stored integers index the name arrays, e.g. helix_profile 1 gives "MEDIUM"; an
        // out-of-range index is caught below as a manifest error.
        environment.put("PERFCACHE_PROFILE",
            profiles[(Integer) getOption(slot, identity, "helix_profile")]);
        environment.put("PERFCACHE_PIPELINE_WARMUP",
            warmups[(Integer) getOption(slot, identity, "helix_warmup")]);
        environment.put("PERFCACHE_SANITIZER_MODE", sanitizers[
            (Integer) getOption(slot, identity, "helix_sanitizer")]);
        // Each option maps to PERFCACHE_ plus its upper-cased suffix; Booleans become "1" or "0"
        // and integers their decimal text, e.g. helix_texture_cache_mb 256 gives
        // PERFCACHE_TEXTURE_CACHE_MB="256".
        for (String option : new String[] {"auto_profile", "upload_dedup",
            "cache_compression", "renderpass_heuristics", "texture_cache_mb",
            "texture_cache_disk_mb"}) {
          Object value = getOption(slot, identity, "helix_" + option);
          environment.put("PERFCACHE_" + option.toUpperCase(Locale.ROOT),
              value instanceof Boolean ? ((Boolean) value) ? "1" : "0" : value.toString());
        }
      }
      // A non-empty nramv entry is resolved inside the driver directory; an empty one stays empty.
      String nramv = metadata.optString("nramv");
      return new JSONObject()
          .put("layers", layers)
          .put("environment", environment)
          .put("xclipseOnly", metadata.optBoolean("xclipseOnly"))
          .put("nramv", nramv.isEmpty() ? "" :
              DriverStore.resolveEntry(driver.directory, nramv).getPath())
          .put("nramvProfile", getOption(slot, identity, "nramv_profile"))
          .put("identity", identity);
    } catch (JSONException | IndexOutOfBoundsException error) {
      throw new UiIoException(R.string.error_driver_manifest);
    }
  }
  /**
   * The key uses 8 upper-case hex digits for the slot, e.g. slot 2 and identity "abc" give
   * "options_00000002_abc"; a missing key yields an empty object, and stored text that is not
   * valid JSON becomes a manifest error.
   */
  public final JSONObject loadOptions(int slot, String identity)
      throws UiIoException {
    try {
      return new JSONObject(context.getSharedPreferences("vulkan_drivers",
          Context.MODE_PRIVATE).getString(String.format(Locale.ROOT, "options_%08X_%s",
              slot, identity), "{}"));
    } catch (JSONException error) {
      throw new UiIoException(R.string.error_driver_manifest);
    }
  }
  /**
   * Both locks are held for the whole save and are closed in reverse order; the store is checked
   * before anything is written.
   */
  public final void setOptionWithFiles(int slot, String identity, String option,
      Object value) throws IOException {
    try (ResourceLock transaction = new ResourceLock(context.getFilesDir());
        DriverLock lock = new DriverLock(context)) {
      DriverStore.ensureNoPendingRemoval(context);
      saveOption(slot, identity, option, value);
    }
  }
  /**
   * A null value clears the option and is allowed even if the driver doesn't support it; a
   * non-null value must pass both validation and the support check.
   */
  public final void saveOption(int slot, String identity, String option, Object value)
      throws IOException {
    validateValue(value, option);
    DriverStore store = new DriverStore(context);
    DriverEntry driver = store.loadDriver(identity);
    if (value != null && !isOptionEnabled(driver, option))
      throw new UiIoException(R.string.error_no_profile);
    JSONObject options = loadOptions(slot, identity);
    try {
      if (value == null) options.remove(option);
      else options.put(option, value);
    } catch (JSONException error) {
      throw new UiIoException(R.string.error_driver_manifest);
    }
    // commit writes the whole slot object at once and returns false on failure, which is reported
    // as a storage error.
    if (!context.getSharedPreferences("vulkan_drivers", Context.MODE_PRIVATE).edit()
        .putString(String.format(Locale.ROOT, "options_%08X_%s", slot, identity),
            options.toString())
        .commit()) {
      throw new UiIoException(R.string.error_storage);
    }
  }

}
