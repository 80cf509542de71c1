/*
 * Immutable value holder for a preview result, whose equality, hash and text form cover all eight
 * fields.
 */
package jp.pridanex.emulator;

import java.util.List;
import java.util.Map;

public final class PreviewData {
        public final List layouts;
        public final int bindings;
        public final int skipped;
        public final boolean available;
        public final boolean canImport;
        public final String fingerprint;
        public final Map gameSlots;
        public final Map settings;

        public PreviewData(List layouts, int bindings, int skipped, boolean available,
                    boolean canImport, String fingerprint, Map gameSlots,
                    Map settings) {
            this.layouts = layouts;
            this.bindings = bindings;
            this.skipped = skipped;
            this.available = available;
            this.canImport = canImport;
            this.fingerprint = fingerprint;
            this.gameSlots = gameSlots;
            this.settings = settings;
        }
        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PreviewData)) return false;
            PreviewData that = (PreviewData) o;
            // Only fingerprint is compared null-safely. layouts, gameSlots and settings must be
            // non-null, or equals and hashCode throw NullPointerException.
            return this.layouts.equals(that.layouts) && this.bindings == that.bindings
                    && this.skipped == that.skipped && this.available == that.available
                    && this.canImport == that.canImport && java.util.Objects.equals(this.fingerprint, that.fingerprint)
                    && this.gameSlots.equals(that.gameSlots) && this.settings.equals(that.settings);
        }
        @Override
        public final int hashCode() {
            // Combines the fields with multiplier 31 in the same order equals compares them, so
            // equal instances always hash alike.
            int h = this.layouts.hashCode();
            h = 31 * h + bindings;
            h = 31 * h + skipped;
            // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
            h = 31 * h + (available ? 1231 : 1237);
            h = 31 * h + (canImport ? 1231 : 1237);
            h = 31 * h + java.util.Objects.hashCode(this.fingerprint);
            h = 31 * h + this.gameSlots.hashCode();
            h = 31 * h + this.settings.hashCode();
            return h;
        }
        @Override
        public final String toString() {
            // The text label reads "Preview(" rather than the class name.
            return "Preview(" + "layouts=" + this.layouts + ", " + "bindings=" + this.bindings + ", "
                    + "skipped=" + this.skipped + ", " + "available=" + this.available + ", "
                    + "canImport=" + this.canImport + ", " + "fingerprint=" + this.fingerprint + ", "
                    + "gameSlots=" + this.gameSlots + ", " + "settings=" + this.settings + ")";
        }
    }
