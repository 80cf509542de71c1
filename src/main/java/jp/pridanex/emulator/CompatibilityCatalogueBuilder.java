/*
 * Collects paged compatibility rows into per-title count arrays. Pages must be given in order from
 * 0, each expected to carry 100 rows, and the reported total must not change between pages. Only
 * keys of eight hex digits other than "00000000" add to countsByKey, but every row counts toward
 * rowsLoaded. build succeeds only after exactly total rows have been added.
 */
package jp.pridanex.emulator;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CompatibilityCatalogueBuilder {
    /**
     * Upper bound given to boundedLong when reading the reported total.
     */
    private static final long MAX_GROUPS = 10_000L;
    public final HashSet<String> seenKeys = new HashSet<>();
    public final HashMap countsByKey = new HashMap<>();
    /**
     * -1 means no page has been added yet.
     */
    public int totalRows = -1;
    public int rowsLoaded;
    public int nextPage;

    @SuppressWarnings("unchecked")
    public final void addPage(final int pageIndex, final JSONObject response) throws JSONException {
        if (pageIndex != nextPage) {
            throw new IllegalArgumentException("Unexpected compatibility page");
        }
        final int pageTotal = (int) SettingsTransfer.boundedLong(MAX_GROUPS,
                response.opt("total"));
        if (totalRows != -1 && totalRows != pageTotal) {
            throw new IllegalArgumentException("Compatibility dataset changed while paging");
        }
        totalRows = pageTotal;
        final JSONArray rows = response.getJSONArray("rows");
        // For total 250, page 2 expects min(100, max(0, 250 - 200)) = 50 rows and page 3 expects
        // 0.
        final int expectedRows = Math.min(100, Math.max(0, totalRows - pageIndex * 100));
        if (rows.length() != expectedRows) {
            throw new IllegalArgumentException("Incomplete compatibility page");
        }
        for (int j = 0; j < rows.length(); j++) {
            final JSONObject row = rows.getJSONObject(j);
            final String groupKey = row.getString("key");
            // A key longer than 160 characters is rejected with the same message as a duplicate.
            if (groupKey.length() > 160 || !seenKeys.add(groupKey)) {
                throw new IllegalArgumentException("Duplicate compatibility group");
            }
            final long[] counts = SettingsTransfer.parseCounts(row.getJSONObject("counts"));
            // The key is parsed as a long and then cast, so "FFFFFFFF" becomes -1; keys that
            // differ only in letter case map to the same title and their counts merge.
            final Integer titleId = groupKey.matches("[0-9A-Fa-f]{8}") &&
                    !groupKey.equals("00000000") ?
                    (int) Long.parseLong(groupKey, 16) : null;
            if (titleId == null) {
                continue;
            }
            // The array made by IndexedFunction(9) is created only for a new title and is then
            // added to in place.
            final long[] target = (long[]) countsByKey.computeIfAbsent(titleId,
                    new ValueExtractor(9));
            for (int index = 0; index < target.length; index++) {
                // Totals must stay within JavaScript's exact integer range.
                if (counts[index] > 9007199254740991L -
                        target[index]) {
                    // A throw can leave earlier rows and counts already merged, while nextPage
                    // stays unchanged.
                    throw new IllegalArgumentException("Compatibility count overflow");
                }
                target[index] += counts[index];
            }
        }
        rowsLoaded += rows.length();
        nextPage++;
    }

    public final g1.b_2 build(final long generatedAt) {
        // Fails before any page, and after a partial load.
        if (totalRows < 0 || rowsLoaded != totalRows) {
            throw new IllegalStateException("Incomplete compatibility catalogue");
        }
        return new g1.b_2(generatedAt, countsByKey);
    }
}
