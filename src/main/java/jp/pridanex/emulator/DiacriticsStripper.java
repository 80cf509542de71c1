/*
 * Builds a comparison form of a string. NFD decomposition splits accented letters into base
 * letters plus combining marks; the shared pattern deletes every run of marks; the rest is
 * lower-cased with the root locale and passed through c2.d_2.l0. For example, "Écran" becomes
 * "ecran" before that last step.
 */
package jp.pridanex.emulator;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class DiacriticsStripper {
    /**
     * The pattern is compiled once and shared; its e field holds the java.util.regex.Pattern used
     * below.
     */
    public static final W1.t_2 diacriticPattern = new W1.t_2("\\p{M}+");

    public static String stripAccents(String s) {
        String normalize = Normalizer.normalize(s, Normalizer.Form.NFD);
        W1.j_2.d(normalize, "normalize(...)");
        String replaceAll = ((Pattern) diacriticPattern.e).matcher(normalize).replaceAll("");
        W1.j_2.d(replaceAll, "replaceAll(...)");
        // Locale.ROOT keeps the lower-casing the same on every device, whatever the user's locale
        // is.
        Locale root = Locale.ROOT;
        W1.j_2.d(root, "ROOT");
        String lowerCase = replaceAll.toLowerCase(root);
        W1.j_2.d(lowerCase, "toLowerCase(...)");
        return c2.d_2.l0(lowerCase).toString();
    }
}
