/*
 * Validates result codes of the form name/number that a graphics probe reports, so only strings of
 * a known shape are passed on. resolveProbeError picks the first acceptable code from a reported
 * error, a recognized backend reason and a stage, and falls back to a fixed default.
 * validateResultCode accepts either a generic name/integer code or a no-result-at- or timeout-at-
 * code whose middle part validateStage must accept. validateStage checks compound image stages
 * against the three fixed sets.
 */
package jp.pridanex.emulator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ProbeResultCodes {
  /**
   * Group 1 is a lowercase name of at most 48 characters that starts with a letter. Group 2 is an
   * optionally negative decimal with no leading zeros and at most 10 digits, so the longest match
   * is 48 + 1 + 11 = 60 characters.
   */
  public static final Pattern resultCodePattern =
      Pattern.compile("([a-z][a-z0-9-]{0,47})/(-?(?:0|[1-9][0-9]{0,9}))");

  /**
   * Accepts exactly 64 lowercase hexadecimal characters; uppercase digits do not match.
   */
  public static final Pattern hashPattern = Pattern.compile("[a-f0-9]{64}");

  /**
   * Format names allowed between images- and the sub-stage. None of them contains a dash, which
   * validateStage relies on when it splits at the first dash.
   */
  public static final Set textureFormats =
      Collections.unmodifiableSet(
          new HashSet<>(
              Arrays.asList(
                  "rgba8", "bc1", "bc2", "bc3", "bc4", "bc5", "d32"
              )
          )
      );

  /**
   * Sub-stages accepted only after images-common-.
   */
  public static final Set backendStages =
      Collections.unmodifiableSet(
          new HashSet<>(
              Arrays.asList(
                  "symbols",
                  "missing-symbol",
                  "upload-create-buffer",
                  "upload-memory-req",
                  "upload-no-memory-type",
                  "upload-allocate-memory",
                  "upload-bind-memory",
                  "upload-map-memory",
                  "output-create-buffer",
                  "output-memory-req",
                  "output-no-memory-type",
                  "output-allocate-memory",
                  "output-bind-memory",
                  "output-map-memory",
                  "create-shader",
                  "create-set-layout",
                  "create-pipeline-layout",
                  "create-pipeline",
                  "create-desc-pool",
                  "allocate-set",
                  "create-cmd-pool",
                  "allocate-cmd",
                  "create-fence",
                  "get-queue",
                  "destroy-fence",
                  "destroy-cmd-pool",
                  "destroy-desc-pool",
                  "destroy-pipeline",
                  "destroy-pipeline-layout",
                  "destroy-set-layout",
                  "destroy-shader",
                  "unmap-upload",
                  "destroy-upload",
                  "free-upload",
                  "unmap-output",
                  "destroy-output",
                  "free-output"
              )
          )
      );

  /**
   * Sub-stages accepted only after a texture format, as in images-bc3-verify.
   */
  public static final Set imageStages =
      Collections.unmodifiableSet(
          new HashSet<>(
              Arrays.asList(
                  "format-properties",
                  "format-support",
                  "unsupported",
                  "create-image",
                  "memory-requirements",
                  "no-memory-type",
                  "allocate-memory",
                  "bind-memory",
                  "create-view",
                  "flush-upload",
                  "flush-output",
                  "update-set",
                  "reset-cmd-pool",
                  "reset-fence",
                  "begin-cmd",
                  "host-barrier",
                  "upload-barrier",
                  "upload-image",
                  "read-barrier",
                  "bind-pipeline",
                  "bind-set",
                  "dispatch",
                  "host-read-barrier",
                  "end-cmd",
                  "submit",
                  "wait-fence",
                  "invalidate-output",
                  "verify",
                  "mismatch",
                  "destroy-view",
                  "destroy-image",
                  "free-image"
              )
          )
      );

  /**
   * Returns the text after the X360_BACKEND_ERROR: prefix only when it is one of the two
   * recognized reasons. Any other suffix, a missing prefix or null gives null.
   */
  public static String backendErrorReason(final String error) {
    if (error == null || !error.startsWith("X360_BACKEND_ERROR:")) {
      return null;
    }
    final String reason = error.substring("X360_BACKEND_ERROR:".length());
    if ("xclipse-required".equals(reason) || "identity-unavailable".equals(reason)) {
      return reason;
    }
    return null;
  }

  /**
   * A valid reported code wins, then a recognized backend reason as reason/0, then the stage if it
   * is itself a valid result code. Otherwise the result is unknown-probe-error/0, so it is never
   * null.
   */
  public static String resolveProbeError(
      final String reportedError, final String backendReason, final String stage) {
    final String safeError = validateResultCode(reportedError);
    if (safeError != null) {
      return safeError;
    }
    if ("xclipse-required".equals(backendReason) || "identity-unavailable".equals(backendReason)) {
      return backendReason + "/0";
    }
    // The stage goes through validateResultCode, not validateStage, so a bare stage such as loader
    // is rejected while timeout-at-loader/0 passes.
    final String safeStage = validateResultCode(stage);
    return safeStage != null ? safeStage : "unknown-probe-error/0";
  }

  /**
   * Null counts as a probe error, as does either marker prefix.
   */
  public static boolean isProbeError(final String error) {
    return error == null
        || error.startsWith("X360_PROBE_ERROR:")
        || error.startsWith("X360_BACKEND_ERROR:");
  }

  /**
   * Builds no-result-at-<stage>/0. A null or invalid start becomes starting, so the result always
   * passes validateResultCode.
   */
  public static String noResultReason(final String start) {
    final String safeStart = validateStage(start);
    return "no-result-at-" + (safeStart != null ? safeStart : "starting") + "/0";
  }

  public static String validateResultCode(final String code) {
    if (code == null) {
      return null;
    }
    // A code carrying one of these prefixes is judged only by the prefix rule and never falls
    // through to the generic pattern.
    for (final String prefix : new String[] {"no-result-at-", "timeout-at-"}) {
      if (!code.startsWith(prefix)) {
        continue;
      }
      // The stage between the prefix and /0 may be at most 48 characters. For example,
      // timeout-at-images-bc1-dispatch/0 yields images-bc1-dispatch, which validateStage accepts.
      if (code.length() > prefix.length() + 50
          || !code.endsWith("/0")
          || validateStage(
                  code.substring(prefix.length(), code.length() - "/0".length()))
              == null) {
        return null;
      }
      return code;
    }
    if (code.length() > 60) {
      return null;
    }
    final Matcher matcher = resultCodePattern.matcher(code);
    if (!matcher.matches()) {
      return null;
    }
    try {
      // Parsing and printing the number again rejects values the pattern lets through. -0 parses
      // to 0 and prints as 0, and 9999999999 overflows int and throws, so both give null.
      if (Integer.toString(Integer.parseInt(matcher.group(2))).equals(matcher.group(2))) {
        return code;
      }
    } catch (final NumberFormatException ignored) {
    }
    return null;
  }

  public static String validateStage(final String stage) {
    if (stage == null || stage.length() > 48) {
      return null;
    }
    switch (stage) {
      case "starting":
      case "java-init":
      case "loader":
      case "create-instance":
      case "enumerate-devices":
      case "system-identity":
      case "driver-identity":
      case "commands":
      case "images":
        return stage;
      default:
        break;
    }
    // Remaining form: "images-<format>-<stage>" or "images-common-<stage>"
    if (!stage.startsWith("images-")) {
      return null;
    }
    // Searching from just past images- finds the dash that ends the owner. For example,
    // images-common-upload-map-memory gives owner common and sub-stage upload-map-memory.
    final int dash = stage.indexOf('-', "images-".length());
    if (dash < 0) {
      return null;
    }
    final String owner = stage.substring("images-".length(), dash);
    final String subStage = stage.substring(dash + 1);
    // common pairs only with backendStages and a format only with imageStages, so
    // images-common-dispatch is rejected.
    return (owner.equals("common") ? backendStages.contains(subStage) : textureFormats.contains(owner) && imageStages.contains(subStage))
        ? stage
        : null;
  }
}
