/*
 * A Function1 whose kind picks one small mapping. The mappings are a liveness test, a type test,
 * byte-to-hex formatting, a blank check, pair projection, capitalisation and key = value
 * formatting. Each instance always applies the same branch, so one object can stand in for a
 * lambda of that shape.
 */
package jp.pridanex.emulator;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ValueTransform implements Function1 {
    public final int kind;

    public ValueTransform(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object entry) {
        switch (this.kind) {
            case 0: {
                final ViewSelectionEntry selectionEntry = (ViewSelectionEntry) entry;
                Intrinsics.checkNotNullParameter(selectionEntry, "it");
                // True when either view.get() or selection.get() returns null.
                return selectionEntry.view.get() == null || selectionEntry.selection.get() == null;
            }
            case 1: {
                final FocusTarget target = (FocusTarget) entry;
                Intrinsics.checkNotNullParameter(target, "it");
                return target.key instanceof Suggestion;
            }
            case 2:
                // Masking with 0xFF turns the signed byte into 0..255 before formatting, so (byte)
                // -1 gives ff and 10 gives 0a. Locale.ROOT keeps the output the same in every
                // locale.
                return String.format(Locale.ROOT, "%02x", Arrays.copyOf(new Object[]{(Byte) entry & 0xFF}, 1));
            case 3: {
                final String s = (String) entry;
                Intrinsics.checkNotNullParameter(s, "it");
                // Whitespace-only strings count as blank, so " " maps to false.
                return !StringsKt.isBlank(s);
            }
            case 4: {
                final I1.h_2 pair = (I1.h_2) entry;
                Intrinsics.checkNotNullParameter(pair, "it");
                return (String) pair.d;
            }
            case 5:
                // Same hex output as kind 2, but formatted with the default locale.
                return String.format("%02x", Arrays.copyOf(new Object[]{(Byte) entry & 0xFF}, 1));
            case 6: {
                String substring = (String) entry;
                Intrinsics.checkNotNullParameter(substring, "it");
                if (substring.length() > 0) {
                    final char first = Character.toUpperCase(substring.charAt(0));
                    final String rest = substring.substring(1);
                    Intrinsics.checkNotNullExpressionValue(rest, "substring(...)");
                    // Only the first character is upper-cased, so "left stick" becomes "Left
                    // stick". An empty string is returned unchanged.
                    substring = first + rest;
                }
                return substring;
            }
            default: {
                // Any other kind formats a map entry as key = value. A null value fails
                // checkNotNull.
                final Map.Entry mapEntry = (Map.Entry) entry;
                Intrinsics.checkNotNullParameter(mapEntry, "it");
                final String key = String.valueOf(mapEntry.getKey());
                final Object value = mapEntry.getValue();
                Intrinsics.checkNotNull(value);
                return key + " = " + LayoutCodec.formatValue(value);
            }
        }
    }
}
