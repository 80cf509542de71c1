/*
 * Keeps a string beside its uppercase form. upper is derived from lower, so instances with equal
 * lower always have equal upper.
 */
package jp.pridanex.emulator;

import java.util.Locale;

public final class CaseName implements Marker {
    public final String lower;
    public final String upper;

    public CaseName(String value) {
        this.lower = value;

        Locale locale = Locale.ROOT;
        String uppercase = value.toUpperCase(locale);

        this.upper = uppercase;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CaseName)) return false;
        CaseName character = (CaseName) other;
        if (!W1.j_2.a(this.lower, character.lower)) return false;
        if (!W1.j_2.a(this.upper, character.upper)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines as lower's hash times 31 plus upper's hash; the leading 0 adds nothing.
        return 0 + this.lower.hashCode() * 31 + this.upper.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Character(lower=");
        sb.append(this.lower);
        sb.append(", upper=");
        return D.s_2.p(sb, this.upper, ')');
    }
}
