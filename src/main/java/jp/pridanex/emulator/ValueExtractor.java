/*
 * Acts as a one-argument Function whose behavior is fixed by kind. Most kinds pull a sort or
 * search key out of an item, such as a lower-cased name, a file name or a path. A few kinds ignore
 * their argument and return a new, empty container. Every branch casts its input without a check,
 * so the wrong input type for a kind throws ClassCastException, and a null input throws
 * NullPointerException in any branch that reads a field.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.function.Function;

/** Key and value extractors selected by {@code kind}. */
public final class ValueExtractor implements Function {

    private static final int LOWERCASE_DISPLAY_NAME = 0;

    private static final int FIRST_VALUE = 1;

    private static final int LOWERCASE_DISPLAY_NAME_2 = 2;

    private static final int DISPLAY_NAME = 3;

    private static final int PATH_STRING = 4;

    private static final int FILE_NAME_STRING = 5;

    private static final int ENTRY_LABEL = 6;

    private static final int CACHE_FILE_NAME = 7;

    private static final int LOWERCASE_DISPLAY_NAME_3 = 8;

    /**
     * Ignores its Integer argument and returns a new four-element long array of zeros.
     */
    private static final int NEW_LONG_ARRAY_4 = 9;

    private static final int FILE_NAME_STRING_2 = 10;

    /**
     * Kinds 11 and 12 both ignore their Integer argument and return a new, empty SelectionBucket.
     */
    private static final int NEW_BACKUP_CANDIDATE = 11;

    private static final int NEW_BACKUP_CANDIDATE_2 = 12;

    private static final int NEW_HASH_SET = 13;

    /**
     * Returns File.getPath, the path exactly as the File was built, which may be relative.
     */
    private static final int ABSOLUTE_PATH = 14;

    private static final int LOWERCASE_DISPLAY_NAME_4 = 15;

    private static final int LOWERCASE_DISPLAY_NAME_5 = 16;

    private static final int ARRAY_LIST = 17;

    /**
     * Kinds 18, 23 and 26, and the default, all return the game entry's path.
     */
    private static final int DESCRIPTION = 18;

    private static final int DESCRIPTION_2 = 19;

    private static final int DISPLAY_NAME_2 = 20;

    private static final int LOWERCASE_DISPLAY_NAME_6 = 21;

    private static final int LOWERCASE_DISPLAY_NAME_7 = 22;

    private static final int DESCRIPTION_3 = 23;

    private static final int HASH_SET = 24;

    private static final int LOWERCASE_DISPLAY_NAME_8 = 25;

    private static final int DESCRIPTION_4 = 26;

    private static final int INDEX_LETTER = 27;

    private static final int NFKD_NORMALIZED_SEARCH_NAME = 28;

    private static final int DESCRIPTION_5 = 29;

    /**
     * Chooses the branch; values outside 0 to 29 fall to the default, which returns the game path.
     */
    public final int kind;

    public ValueExtractor(final int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(final Object input) {
        return switch (kind) {
            case LOWERCASE_DISPLAY_NAME -> {
                final NamedFile namedFile = (NamedFile) input;
                // Locale.ROOT keeps lower-casing independent of the device language, so "TITLE"
                // becomes "title" even under a Turkish default locale, where default lower-casing
                // would give a dotless i.
                yield namedFile.name.toLowerCase(Locale.ROOT);
            }
            case FIRST_VALUE -> {
                final String[] item = (String[]) input;
                yield item[0];
            }
            case LOWERCASE_DISPLAY_NAME_2 -> {
                final GameEntry item = (GameEntry) input;
                yield item.name.toLowerCase(Locale.ROOT);
            }
            case DISPLAY_NAME -> {
                final BackupCandidate candidate = (BackupCandidate) input;
                // Concatenates group, label and file name with no separator, so group "A", label
                // "B" and file "c.bin" give "ABc.bin".
                yield candidate.titleId + candidate.label + candidate.file.getName();
            }
            case PATH_STRING -> ((Path) input).toString();
            // getFileName returns null for a path with no name element, such as a root, and the
            // toString call then throws.
            case FILE_NAME_STRING -> ((Path) input).getFileName().toString();
            case ENTRY_LABEL -> ((StampedEntry) input).key;
            case CACHE_FILE_NAME -> ((Path) input).getFileName().toString();
            case LOWERCASE_DISPLAY_NAME_3 -> {
                final CompatibilityPage page = (CompatibilityPage) input;
                yield page.name.toLowerCase(Locale.ROOT);
            }
            case NEW_LONG_ARRAY_4 -> {
                final Integer ignored = (Integer) input;
                yield new long[4];
            }
            case FILE_NAME_STRING_2 -> ((Path) input).getFileName().toString();
            case NEW_BACKUP_CANDIDATE -> {
                final Integer ignored = (Integer) input;
                yield new SelectionBucket();
            }
            case NEW_BACKUP_CANDIDATE_2 -> {
                final Integer ignored = (Integer) input;
                yield new SelectionBucket();
            }
            case NEW_HASH_SET -> {
                final Integer ignored = (Integer) input;
                yield new HashSet<Object>();
            }
            case ABSOLUTE_PATH -> ((File) input).getPath();
            case LOWERCASE_DISPLAY_NAME_4 -> {
                final TimestampedPair pair = (TimestampedPair) input;
                yield pair.value.toLowerCase(Locale.ROOT);
            }
            case LOWERCASE_DISPLAY_NAME_5 -> {
                final DriverEntry entry = (DriverEntry) input;
                yield entry.name.toLowerCase(Locale.ROOT);
            }
            case ARRAY_LIST -> {
                final String ignored = (String) input;
                yield new ArrayList<Object>();
            }
            case DESCRIPTION -> ((GameEntry) input).path;
            case DESCRIPTION_2 -> ((GameMetadata) input).title;
            case DISPLAY_NAME_2 -> {
                final String tag = (String) input;
                // Names the language in that language itself, so "fr" gives "français" and "de"
                // gives "Deutsch".
                yield java.util.Locale.forLanguageTag(tag)
                    .getDisplayName(java.util.Locale.forLanguageTag(tag));
            }
            case LOWERCASE_DISPLAY_NAME_6 -> {
                final GameEntry item = (GameEntry) input;
                yield item.name.toLowerCase(Locale.ROOT);
            }
            case LOWERCASE_DISPLAY_NAME_7 -> {
                final GameEntry item = (GameEntry) input;
                yield item.name.toLowerCase(Locale.ROOT);
            }
            case DESCRIPTION_3 -> ((GameEntry) input).path;
            case HASH_SET -> {
                final String ignored = (String) input;
                yield new HashSet<Object>();
            }
            case LOWERCASE_DISPLAY_NAME_8 -> ((GameEntry) input).name.toLowerCase(Locale.ROOT);
            case DESCRIPTION_4 -> ((GameEntry) input).path;
            case INDEX_LETTER -> ArchiveUtils.indexLetter(((GameEntry) input).name);
            case NFKD_NORMALIZED_SEARCH_NAME -> {
                // NFKD splits accented letters into a base letter plus combining marks, \p{M}
                // deletes the marks, and lower-casing follows, so "Éclair" becomes "eclair" and a
                // full-width "Ａ" becomes "a".
                final String plain = java.text.Normalizer.normalize(((GameEntry) input).name,
                        java.text.Normalizer.Form.NFKD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
                yield plain;
            }
            default -> ((GameEntry) input).path;
        };
    }
}
