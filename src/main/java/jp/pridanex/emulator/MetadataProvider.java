/*
 * Two metadata providers, each carrying a lowercase key string.
 */
package jp.pridanex.emulator;

public enum MetadataProvider {
    Rawg("rawg"),
    TheGamesDb("thegamesdb");

    public final String key;
    MetadataProvider(String key) {
        this.key = key;
    }

}
