/*
 * Reads and writes touch control layouts stored as a small TOML-like text: a root table followed
 * by repeated [[controls]] tables whose values are parsed as single literals. readLayout gathers a
 * stream into bytes and calls decodeLayout. decodeLayout decodes strict UTF-8, splits lines into
 * key/value maps and checks every key and value against the key sets and ranges here. It then
 * rebuilds canonical text for ArchiveUtils.parseTouchLayout and reapplies any explicit display
 * name, author and labels. encode runs decodeLayout over its own output, so it never returns bytes
 * that fail to read back, and every rejection is a LayoutException carrying a FieldKind.
 */
package jp.pridanex.emulator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class LayoutCodec {
	/**
	 * encode uses this shared instance to check a layout's preserved source text.
	 */
	public static final LayoutCodec instance = new LayoutCodec();
	/**
	 * Keys allowed before the first [[controls]] header; any other root key fails with
	 * UNSUPPORTED.
	 */
	public static final Set<String> rootKeys = ListUtils.Sets.of(
		"schema_version",
		"layout_id",
		"display_name",
		"author",
		"base_template"
	);
	/**
	 * Keys allowed in each control table, checked by requireKnownKeys. Listing a key here does not
	 * make it required; each value gets its own typed check in decodeLayout.
	 */
	public static final Set<String> controlKeys = ListUtils.Sets.of(
		"id",
		"label",
		"label_uses_default",
		"label_hidden",
		"kind",
		"type",
		"action",
		"shape",
		"x", "y",
		"center_x", "center_y",
		"width", "height",
		"button_mask",
		"round",
		"has_portrait_frame",
		"portrait_frame",
		"deadzone",
		"activation_radius",
		"visual_opacity",
		"tint_style",
		"hold_while_captured",
		"enables_relative_look",
		"drag_output",
		"analog_tuning",
		"relative_look_scale",
		"held_look_scale",
		"held_move_scale",
		"move_with_dpad_ring",
		"secondary_behavior",
		"capture_priority",
		"mapped_left_trigger", "mapped_right_trigger"
	);
	/**
	 * Keys allowed inside an analog_tuning inline table, both on a control and inside its
	 * secondary_behavior.
	 */
	public static final Set<String> analogTuningKeys = ListUtils.Sets.of(
		"deadzone",
		"activation_radius",
		"horizontal_scale", "vertical_scale", "diagonal_scale",
		"response_curve",
		"acceleration_scale",
		"smoothing",
		"max_output",
		"invert_x", "invert_y"
	);
	public static final Set<String> secondaryKeys = ListUtils.Sets.of(
		"trigger",
		"action",
		"analog_output",
		"analog_tuning",
		"enables_relative_look",
		"relative_look_scale",
		"hold_seconds",
		"drag_threshold_points"
	);
	/**
	 * Values accepted for a control's action and for a secondary behavior's action.
	 */
	public static final Set<String> actionNames = ListUtils.Sets.of(
		"none",
		"a", "b", "x", "y",
		"lb", "rb", "ls", "rs",
		"lt", "rt", "start", "back",
		"dpad_up", "dpad_down", "dpad_left", "dpad_right",
		"move", "look",
		"pause"
	);
	public static final Set<String> analogOutputNames = ListUtils.Sets.of("none", "move", "look");

	/**
	 * Reads the stream in 8192-byte chunks and stops with SIZE as soon as the total would pass
	 * 262144 bytes, before any decoding. A negative read means end of stream and hands the
	 * collected bytes to decodeLayout. The interrupt check on every pass lets a waiting reader
	 * give up with InterruptedIOException.
	 */
	public final TouchLayout readLayout(InputStream stream) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			while (!Thread.currentThread().isInterrupted()) {
				int read = stream.read(buffer);
				if (read >= 0) {
					// A read of zero bytes falls back to a single-byte read, so the loop still
					// advances or reaches end of stream.
					if (read == 0) {
						int single = stream.read();
						if (single < 0) {
							return decodeLayout(bytes.toByteArray());
						}
						// The test is == here because only one byte is added at a time: at exactly
						// 262144 bytes, one more would pass the cap.
						if (bytes.size() == 262144) {
							throw new LayoutException(FieldKind.SIZE);
						}
						bytes.write(single);
						continue;
					}

					if (bytes.size() + read > 262144) {
						throw new LayoutException(FieldKind.SIZE);
					}
					bytes.write(buffer, 0, read);
					continue;
				}
				return decodeLayout(bytes.toByteArray());
			}
			throw new InterruptedIOException();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	public final TouchLayout decodeLayout(byte[] bytes) {
		// An empty file is rejected with SIZE as well as an oversized one, using the same cap as
		// readLayout.
		if (bytes.length == 0 || bytes.length > 262144) {
			throw new LayoutException(FieldKind.SIZE);
		}

		String text;
		try {
			CharsetDecoder decoder = strings.TextEncodings.utf8.newDecoder();
			CodingErrorAction reportAction = CodingErrorAction.REPORT;
			// REPORT makes malformed or unmappable bytes throw instead of being replaced, so
			// invalid UTF-8 becomes a FORMAT error.
			text = decoder.onMalformedInput(reportAction).onUnmappableCharacter(reportAction).decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException ex) {
			throw new LayoutException(FieldKind.FORMAT);
		}

		// A leading byte-order mark is dropped so that the first key still matches the key
		// pattern.
		text = strings.StringUtils.removePrefix(text, "\uFEFF");
		Map<String, Object> root = new LinkedHashMap<>();
		List<Map<String, Object>> controls = new ArrayList<>();
		// Key/value lines go into current, which is the root map until the first [[controls]]
		// header and the newest control map after it.
		Map<String, Object> current = root;
		strings.LineReader lines = new strings.LineReader(text);
		while (lines.hasNext()) {
			String raw = (String) lines.next();
			if (raw.length() > 16384) {
				throw new LayoutException(FieldKind.SIZE);
			}
			int commentStart = -1;

			// Holds the open quote character, or 0 outside quotes. A backslash escapes the next
			// character only inside double quotes, so in 'a\' the single quote still closes. In
			// name = "a#b" # note, the first # is quoted and the comment starts at the second.
			int quote = 0;

			// Find a '#' comment that is not inside a quoted string.
			boolean escaped = false;
			for (int i = 0; i < raw.length(); i++) {
				char character = raw.charAt(i);
				if (escaped) {
					escaped = false;
				} else if (quote == '"' && character == '\\') {
					escaped = true;
				} else if (quote != 0) {
					if (character == ((char) quote)) {
						quote = 0;
					}
				} else if (character == '"' || character == '\'') {
					quote = character;
				} else if (character == '#') {
					commentStart = i;
					break;
				}
			}

			String line = strings.StringUtils.trim(commentStart < 0 ? raw : raw.substring(0, commentStart)).toString();
			if (line.isEmpty()) {
				continue;
			}
			if (line.equals("[[controls]]")) {
				// The check runs before the add, so the 128th header is accepted and the 129th
				// fails.
				if (controls.size() >= 128) {
					throw new LayoutException(FieldKind.SIZE);
				}
				current = new LinkedHashMap<>();
				controls.add(current);
				continue;
			}
			// Any other table header, such as [controls] or [[other]], is unsupported.
			if (strings.StringUtils.startsWith(line, '[')) {
				throw new LayoutException(FieldKind.UNSUPPORTED);
			}
			int separator = strings.StringUtils.indexOf(line, '=', 0, false, 6);
			// A negative result means there is no '=', and 0 means the key is empty; both are
			// FORMAT errors.
			if (separator < 1) {
				throw new LayoutException(FieldKind.FORMAT);
			}
			String key = strings.StringUtils.trim(line.substring(0, separator)).toString();
			Pattern pattern = Pattern.compile("[a-z][a-z0-9_]*");
			// Keys must be lowercase snake case and unique within their own table, though the same
			// key may appear in the root and in a control.
			if (!pattern.matcher(key).matches() || current.containsKey(key)) {
				throw new LayoutException(FieldKind.FORMAT);
			}
			String valueText = line.substring(separator + 1);
			PipJsonParser parser = new PipJsonParser(valueText);
			Serializable value = parser.readValue(0);
			parser.skipWhitespace();
			// The whole text after '=' must form exactly one value: after trailing whitespace the
			// parser must stand at the end, so name = "a" "b" fails with FORMAT.
			if (parser.pos != valueText.length()) {
				throw new LayoutException(FieldKind.FORMAT);
			}
			current.put(key, value);
		}

		requireKnownKeys(root, rootKeys);
		// schema_version is required and must be a whole number from 1 to 5, and layout_id must be
		// present and not blank.
		requireInteger(root, "schema_version", 1, 5, true);
		requireString(root, "layout_id", 96, true);
		requireString(root, "display_name", 256, false);
		requireString(root, "author", 256, false);
		requireString(root, "base_template", 256, false);
		// A layout without any [[controls]] table is rejected.
		if (controls.isEmpty()) {
			throw new LayoutException(FieldKind.VALUES);
		}
		Set<String> controlIds = new HashSet<>();
		for (Map<String, Object> control : controls) {
			requireKnownKeys(control, controlKeys);
			requireString(control, "id", 96, true);
			requireString(control, "label", 128, false);
			// Kind names come from each ButtonKind's tomlName and are rebuilt for every control.
			ArrayList<String> kindNames = new ArrayList<>(ListUtils.Copies.collectionSize(ButtonKind.entries));
			for (ButtonKind kind : (Iterable<ButtonKind>) ButtonKind.entries) {
				kindNames.add(kind.tomlName());
			}
			requireOneOf(control, "kind", ListUtils.CollectionsHelper.distinctValues(kindNames));
			requireOneOf(control, "type", ListUtils.Sets.of("action_button", "pause_button", "move_stick", "look_zone"));
			// Either kind or type must be present; if both are given, each is checked against its
			// own list.
			if (!control.containsKey("kind") && !control.containsKey("type")) {
				throw new LayoutException(FieldKind.VALUES);
			}
			requireOneOf(control, "action", actionNames);
			requireOneOf(control, "shape", ListUtils.Sets.of("circle", "rounded_rect"));
			requireOneOf(control, "drag_output", analogOutputNames);
			requireOneOf(control, "tint_style", ListUtils.Sets.of("auto", "amber", "sky", "mint", "rose", "lime", "coral", "slate"));
			// Width and height are required, and their values feed the center checks below.
			double widthValue = requireNumber(control, "width", 0.03, 1.0, true);
			double heightValue = requireNumber(control, "height", 0.03, 1.0, true);
			requireNumber(control, "x", -1.0, 1.0, false);
			requireNumber(control, "y", -1.0, 1.0, false);
			// Without an explicit center, the offset plus half the size must stay inside the screen.
			for (tuples.SnapResult spec : (List<tuples.SnapResult>) ListUtils.Lists.listOf(
				new tuples.SnapResult("center_x", "x", widthValue),
				new tuples.SnapResult("center_y", "y", heightValue)
			)) {
				String centerKey = (String) spec.key;
				String offset = (String) spec.source;
				double size = ((Number) spec.value).doubleValue();
				if (control.containsKey(centerKey)) {
					// When center_x or center_y is given, only the center is bound to 0..1, and
					// the offset keeps just its optional -1..1 check from above.
					requireNumber(control, centerKey, 0.0, 1.0, false);
				} else {
					// In this branch x or y becomes required. For example, x = 0.7 with width 0.4
					// gives 0.7 + 0.2 = 0.9 and passes, while x = 0.9 gives 1.1 and fails with
					// VALUES.
					double value = requireNumber(control, offset, -1.0, 1.0, true) + size * 0.5;
					if (!(0.0 <= value && value <= 1.0)) {
						throw new LayoutException(FieldKind.VALUES);
					}
				}
			}
			for (String field : (List<String>) ListUtils.Lists.listOf(
				"label_uses_default",
				"label_hidden",
				"round",
				"has_portrait_frame",
				"hold_while_captured",
				"enables_relative_look",
				"move_with_dpad_ring"
			)) {
				requireBoolean(control, field);
			}
			// Integer fields must hold whole numbers within range: 2.0 passes but 2.5 fails with
			// VALUES.
			requireInteger(control, "button_mask", 0, 65535, false);
			requireInteger(control, "capture_priority", 0, 255, false);
			requireInteger(control, "mapped_left_trigger", 0, 255, false);
			requireInteger(control, "mapped_right_trigger", 0, 255, false);
			// Absent optional numbers pass; requireNumber returns the minimum for them, but the
			// result is discarded here.
			requireNumber(control, "deadzone", 0.0, 0.95, false);
			requireNumber(control, "activation_radius", 0.0, 1.0, false);
			requireNumber(control, "visual_opacity", 0.0, 1.0, false);
			requireNumber(control, "relative_look_scale", 0.01, 16.0, false);
			requireNumber(control, "held_look_scale", 0.25, 4.0, false);
			requireNumber(control, "held_move_scale", 0.25, 4.0, false);
			Map<String, Object> analogTuning = optionalMap(control, "analog_tuning");
			if (analogTuning != null) {
				validateAnalogTuning(analogTuning);
			}
			Map<String, Object> secondary = optionalMap(control, "secondary_behavior");
			if (secondary != null) {
				// secondary_behavior has its own key set, and its nested analog_tuning gets the
				// same checks as the control's.
				requireKnownKeys(secondary, secondaryKeys);
				requireOneOf(secondary, "trigger", ListUtils.Sets.of("none", "hold", "hold_drag", "double_tap", "double_tap_forward"));
				requireOneOf(secondary, "action", actionNames);
				requireOneOf(secondary, "analog_output", analogOutputNames);
				requireBoolean(secondary, "enables_relative_look");
				requireNumber(secondary, "relative_look_scale", 0.01, 16.0, false);
				requireNumber(secondary, "hold_seconds", 0.05, 1.0, false);
				requireNumber(secondary, "drag_threshold_points", 2.0, 96.0, false);
				Map<String, Object> secondaryTuning = optionalMap(secondary, "analog_tuning");
				if (secondaryTuning != null) {
					validateAnalogTuning(secondaryTuning);
				}
			}
			Map<String, Object> portraitFrame = optionalMap(control, "portrait_frame");
			// A portrait frame must be present exactly when has_portrait_frame is true.
			if (!(Boolean.TRUE.equals(control.get("has_portrait_frame")) && portraitFrame == null)
				&& (portraitFrame == null || Boolean.TRUE.equals(control.get("has_portrait_frame")))) {
				// The frame's x, y, width and height are all required, and its center must land
				// within 0..1 on both axes, as for the control itself.
				if (portraitFrame != null) {
					requireKnownKeys(portraitFrame, ListUtils.Sets.of("x", "y", "width", "height"));
					double portraitWidth = requireNumber(portraitFrame, "width", 0.03, 1.0, true);
					double portraitHeight = requireNumber(portraitFrame, "height", 0.03, 1.0, true);
					double portraitX = requireNumber(portraitFrame, "x", -1.0, 1.0, true);
					double portraitY = requireNumber(portraitFrame, "y", -1.0, 1.0, true);
					double portraitCenterX = portraitX + portraitWidth * 0.5;
					if (!(0.0 <= portraitCenterX && portraitCenterX <= 1.0)) {
						throw new LayoutException(FieldKind.VALUES);
					}
					double portraitCenterY = portraitY + portraitHeight * 0.5;
					if (!(0.0 <= portraitCenterY && portraitCenterY <= 1.0)) {
						throw new LayoutException(FieldKind.VALUES);
					}
				}
				// Ids must be unique across all controls; this check runs only after the portrait
				// frame rule has passed.
				if (!controlIds.add(requireString(control, "id", 96, true))) {
					throw new LayoutException(FieldKind.VALUES);
				}
			} else {
				throw new LayoutException(FieldKind.VALUES);
			}
		}
		// Rebuilds the accepted maps as canonical text in file order, since LinkedHashMap keeps
		// insertion order. Comments, blank lines and spacing are dropped.
		StringBuilder canonical = new StringBuilder();
		for (Map.Entry<String, Object> entry : root.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			canonical.append(key).append(" = ").append(formatValue(value)).append('\n');
		}
		for (Map<String, Object> control : controls) {
			canonical.append("\n[[controls]]\n");
			for (Map.Entry<String, Object> entry : control.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				canonical.append(key).append(" = ").append(formatValue(value)).append('\n');
			}
		}

		TouchLayout externalLayout = ArchiveUtils.parseTouchLayout(canonical.toString());
		// The label lookup below pairs parsed controls with control maps by position, so a null
		// result or a different control count fails with VALUES.
		if (externalLayout == null || externalLayout.controls.size() != controls.size()) {
			throw new LayoutException(FieldKind.VALUES);
		}
		Object displayName = root.get("display_name");
		String resolvedDisplayName;
		// An explicit string in the file wins; an absent key falls back to what parseTouchLayout
		// produced.
		if (displayName instanceof String) {
			resolvedDisplayName = (String) displayName;
		} else {
			resolvedDisplayName = null;
		}
		if (resolvedDisplayName == null) {
			resolvedDisplayName = externalLayout.displayName;
		}
		Object author = root.get("author");
		String resolvedAuthor;
		if (author instanceof String) {
			resolvedAuthor = (String) author;
		} else {
			resolvedAuthor = null;
		}
		if (resolvedAuthor == null) {
			resolvedAuthor = externalLayout.author;
		}
		List<TouchControl> namedControls = new ArrayList<>(ListUtils.Copies.collectionSize(externalLayout.controls));
		int index = 0;
		for (Object element : externalLayout.controls) {
			TouchControl touchControl = (TouchControl) element;
			// Control maps and parsed controls are paired by index, which the count check above
			// keeps in step.
			Object labelValue = controls.get(index).get("label");
			String resolvedLabel;
			if (labelValue instanceof String) {
				resolvedLabel = (String) labelValue;
			} else {
				resolvedLabel = null;
			}
			if (resolvedLabel == null) {
				resolvedLabel = touchControl.label;
			}
			namedControls.add(TouchControl.copy(touchControl, resolvedLabel, null, 0.0f, 0.0f, 0.0f, 0.0f, 0, false, null, false, null, null, null, null, 0.0f, 0.0f, 0.0f, null, false, false, null, 0.0f, 0.0f, 0.0f, false, null, 0, 0, 0, -3, 1));
			index++;
		}
		return TouchLayout.copy(externalLayout, null, resolvedDisplayName, namedControls, resolvedAuthor, 17);
	}

	public final byte[] encode(TouchLayout layout) {
		// If the layout carries its source text, that text must still decode, or encode throws
		// before writing anything.
		String preserved = layout.sourceToml;
		if (preserved != null) {
			instance.decodeLayout(preserved.getBytes(strings.TextEncodings.utf8));
		}
		// The new text is decoded once as a check, and the bytes are returned only if that decode
		// succeeds.
		byte[] result = TouchLayout.copy(layout, null, null, null, null, 31).toToml().getBytes(strings.TextEncodings.utf8);
		decodeLayout(result);
		return result;
	}

	public static void throwError(FieldKind kind) {
		throw new LayoutException(kind);
	}

	public static void throwInvalidValues(LayoutCodec codec) {
		throw new LayoutException(FieldKind.VALUES);
	}

	/**
	 * Only key names are checked here; values are left to the typed checks.
	 */
	public static void requireKnownKeys(Map<String, Object> object, Set<String> supported) {
		for (String key : object.keySet()) {
			if (!supported.contains(key)) {
				throwError(FieldKind.UNSUPPORTED);
			}
		}
	}

	/**
	 * Absent keys pass. A present value must be a string of at most 64 characters: a non-string
	 * fails with VALUES, and a string not in allowed fails with UNSUPPORTED.
	 */
	public final void requireOneOf(Map<String, Object> object, String key, Set<String> allowed) {
		if (object.containsKey(key)) {
			String value = requireString(object, key, 64, false);
			if (!allowed.contains(value)) {
				throwError(FieldKind.UNSUPPORTED);
			}
		}
	}

	/**
	 * Checks the range through requireNumber, then rejects fractions by comparing the double with
	 * its int cast.
	 */
	public final void requireInteger(Map<String, Object> object, String key, int minimum, int maximum, boolean required) {
		if (object.containsKey(key) || required) {
			double value = requireNumber(object, key, minimum, maximum, required);
			if (value != (int) value) {
				throw new LayoutException(FieldKind.VALUES);
			}
			if (key.equals("schema_version") && value > 5) {
				throwError(FieldKind.UNSUPPORTED);
			}
		}
	}

	public final void requireBoolean(Map<String, Object> object, String key) {
		if (object.containsKey(key) && !(object.get(key) instanceof Boolean)) {
			throw new LayoutException(FieldKind.VALUES);
		}
	}

	/**
	 * An absent optional key returns minimum. The abs test rejects NaN and both infinities, since
	 * none of them is <= Double.MAX_VALUE.
	 */
	public final double requireNumber(Map<String, Object> object, String key, double minimum, double maximum, boolean required) {
		Object value = object.get(key);
		if (value == null) {
			if (required) {
				throw new LayoutException(FieldKind.VALUES);
			}
			return minimum;
		}
		if (!(value instanceof Number)) {
			throw new LayoutException(FieldKind.VALUES);
		}
		Number number = (Number) value;
		if (!(Math.abs(number.doubleValue()) <= Double.MAX_VALUE) || !(minimum <= number.doubleValue() && number.doubleValue() <= maximum)) {
			throw new LayoutException(FieldKind.VALUES);
		}
		return number.doubleValue();
	}

	/**
	 * Rejects non-strings, strings longer than maximumLength and any character below U+0020 or
	 * equal to U+007F. An absent optional string yields "", and a required one must not be blank.
	 */
	public final String requireString(Map<String, Object> object, String key, int maximumLength, boolean required) {
		Object value = object.get(key);
		if (value == null) {
			if (required) {
				throw new LayoutException(FieldKind.VALUES);
			}
			return "";
		}
		if (!(value instanceof String) || ((String) value).length() > maximumLength) {
			throw new LayoutException(FieldKind.VALUES);
		}
		String text = (String) value;
		for (int index = 0; index < ((CharSequence) value).length(); index++) {
			char character = text.charAt(index);
			if (character < '\u0020' || character == '\u007F') {
				throw new LayoutException(FieldKind.VALUES);
			}
		}
		if (required && strings.StringUtils.isBlank((CharSequence) value)) {
			throw new LayoutException(FieldKind.VALUES);
		}
		return text;
	}

	/**
	 * Returns null when the key is absent; any other non-map value fails with VALUES.
	 */
	public final Map<String, Object> optionalMap(Map<String, Object> object, String key) {
		Object value = object.get(key);
		if (value == null) {
			return null;
		}
		if (!(value instanceof Map)) {
			throw new LayoutException(FieldKind.VALUES);
		}
		return (Map) value;
	}

	/**
	 * Every tuning key is optional. activation_radius here must be at least 0.05, while the
	 * control-level activation_radius allows 0.
	 */
	public final void validateAnalogTuning(Map<String, Object> object) {
		requireKnownKeys(object, analogTuningKeys);
		requireNumber(object, "deadzone", 0.0, 0.95, false);
		requireNumber(object, "activation_radius", 0.05, 1.0, false);
		for (String key : (List<String>) ListUtils.Lists.listOf("horizontal_scale", "vertical_scale", "diagonal_scale", "response_curve")) {
			requireNumber(object, key, 0.1, 4.0, false);
		}
		requireNumber(object, "acceleration_scale", 0.0, 2.0, false);
		requireNumber(object, "smoothing", 0.0, 0.95, false);
		requireNumber(object, "max_output", 0.1, 1.0, false);
		requireBoolean(object, "invert_x");
		requireBoolean(object, "invert_y");
	}

	/**
	 * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
	 * doubled again: a"b\ becomes "a\"b\\". Inline tables are joined inside "{ " and " }" with ",
	 * ", and other values such as numbers and booleans use toString.
	 */
	public static String formatValue(Object value) {
		if (value instanceof String) {
			String escaped = strings.FileNames.replace((String) value, "\\", "\\\\");
			return '"' + strings.FileNames.replace(escaped, "\"", "\\\"") + '"';
		}
		if (value instanceof Map) {
			return ListUtils.CollectionsHelper.join(((Map<?, ?>) value).entrySet(), ", ", "{ ", " }", new ValueTransform(7), 24);
		}
		return value.toString();
	}

	/**
	 * Only indices 0 and 1 are accepted. The slot id comes from TouchLayouts.slotIds, and the
	 * display name is Secondary only when that id is "secondary".
	 */
	public static TouchLayout defaultSlotLayout(int index, TouchLayout primary) {
		if (index < 0 || index >= 2) {
			throw new IllegalArgumentException("Failed requirement.");
		}
		String slotId = (String) TouchLayouts.slotIds.get(index);
		String defaultName = slotId.equals("secondary") ? "Secondary" : "Primary";
		return TouchLayout.copy(primary, slotId, defaultName, null, null, 28);
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
