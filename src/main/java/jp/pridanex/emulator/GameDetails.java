/*
 * Holds one title's details as read-only values. The constructor copies each collection into a
 * fresh TreeMap, TreeSet or ArrayList and wraps it, so later changes to the caller's collections
 * do not show here, while the elements themselves stay shared.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

// Immutable snapshot of a title's details; collections are copied and wrapped read-only.
public final class GameDetails {
    public final PortableSettings titleInfo;
    public final int titleId;
    public final String title;
    public final Map metadata;
    public final List entries;
    public final String genre;
    public final String developer;
    public final String releaseDate;
    public final Map extras;
    public final Set flags;
    public final Map languages;
    public final Map ratings;

    public GameDetails(PortableSettings titleInfo, TreeMap metadata, ArrayList entries,
                String genre, String developer, String releaseDate,
                TreeMap extras, TreeSet flags,
                TreeMap languages, TreeMap ratings) {
        this.titleInfo = titleInfo;
        // The id and title come from titleInfo, and the name must be a String or the cast throws.
        this.titleId = titleInfo.titleId;
        this.title = (String) titleInfo.titleName;
        // Copying into a TreeMap sorts by key, so the keys must be mutually comparable and
        // non-null.
        this.metadata = Collections.unmodifiableMap(new TreeMap<>((Map) metadata));
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
        this.genre = genre;
        this.developer = developer;
        this.releaseDate = releaseDate;
        this.extras = Collections.unmodifiableMap(new TreeMap<>((Map) extras));
        this.flags = Collections.unmodifiableSet(new TreeSet<>((Collection) flags));
        this.languages = Collections.unmodifiableMap(new TreeMap<>((Map) languages));
        this.ratings = Collections.unmodifiableMap(new TreeMap<>((Map) ratings));
    }
}
