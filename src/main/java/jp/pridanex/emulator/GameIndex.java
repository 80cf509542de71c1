/*
 * Mutable holder of game lookup state: maps by id and by key, aliases, insertion-ordered titles, a
 * pending set and two counters. It has no logic of its own.
 */
package jp.pridanex.emulator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

public final class GameIndex {
    public final HashMap aliases = new HashMap<>();
    public final HashMap entriesById = new HashMap<>();
    public final LinkedHashMap entriesByKey = new LinkedHashMap<>();
    public int entryCount;
    public final HashSet pending = new HashSet<>();
    public final LinkedHashMap titles = new LinkedHashMap<>();
    public int titleCount;
}
