/*
 * Immutable value object holding one required string. Two instances are equal when their values
 * are equal, and the hash comes from the value alone, so it agrees with equals.
 */
package jp.pridanex.emulator;

import checks.ContextChecks;

public final class Suggestion implements Marker {
    public final String value;

    public Suggestion(
            final String value
    ) {
        ContextChecks.requireParameter(value, "value");

        this.value = value;
    }

    @Override
    public final boolean equals(
            final java.lang.Object o
    ) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Suggestion)) {
            return false;
        }

        final Suggestion higherLayer = (Suggestion) o;

        if (!ContextChecks.areEqual(this.value, higherLayer.value)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        // Produces text in the form Suggestion(value=...).
        return StringUtils.appendAndClose(new StringBuilder("Suggestion(value="), this.value, ')');
    }
}
