/*
 * Rewrites a settings text by changing the recommended-settings journal that GameSettings keeps
 * inside it. Mode 0 restores the original values of the cvars the recommendation still controls,
 * empties the managed set and drops appliedRevision. Any other mode only records the dismissal.
 * Both modes store settings.profileRevision as dismissedRevision and return the rewritten text.
 */
package jp.pridanex.emulator;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecommendedStateApplier implements TemplateRenderer {
    public final RecommendedSettings2 settings;
    /**
     * 0 restores originals and then dismisses; any other value only dismisses.
     */
    public final int mode;

    public RecommendedStateApplier(final RecommendedSettings2 settings, final int mode) {
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public final String render(final String text, final String[][] groups) throws JSONException {
        switch (mode) {
            case 0 -> {
                final JSONObject journal =
                        DialogUtils.parseRecommendedSettingsJournal(GameSettings.recommendedStateNative(text));
                final HashMap<String, String[]> originalGroups = new HashMap<>();
                // Groups are indexed by their first element, and a later duplicate replaces an
                // earlier one.
                for (String[] group : groups) originalGroups.put(group[0], group);
                final HashMap<String, NamedFlag> optimised =
                        RecommendedSettingsManager.indexSettings(groups);
                String updated = text;
                // A TreeMap, so edits are applied in sorted cvar order.
                final TreeMap<String, String> restore = new TreeMap<>();
                final JSONObject managed = journal.getJSONObject("managed");
                for (String cvar : DialogUtils.sortedKeys(managed)) {
                    final NamedFlag setting = optimised.get(cvar);
                    final JSONObject record = managed.getJSONObject(cvar);
                    // A cvar is restored only if its optimised setting is enabled and still holds
                    // the value the journal recorded; e.g. a recorded "true" with a current
                    // "false" is left alone.
                    if (setting == null || !setting.enabled ||
                            !setting.name.equals(record.getString("value"))) {
                        continue;
                    }
                    // A JSON null original is passed on to editNative as a Java null.
                    restore.put(cvar, record.isNull("original") ?
                            null : record.getString("original"));
                }
                for (Map.Entry<String, String> entry : restore.entrySet()) {
                    // A cvar is edited only if isSafeCvar accepts it together with its original
                    // group.
                    if (RecommendedSettingsManager.isSafeCvar(entry.getKey(),
                            originalGroups.get(entry.getKey()))) {
                        updated = GameSettings.editNative(updated, entry.getKey(), entry.getValue());
                    }
                }
                // put returns the journal, so the managed set is emptied and appliedRevision
                // removed in one chain.
                journal.put("managed", new JSONObject()).remove("appliedRevision");
                journal.put("dismissedRevision", settings.profileRevision);
                return GameSettings.editRecommendedStateNative(updated, journal.toString());
            }
            default -> {
                final JSONObject journal =
                        DialogUtils.parseRecommendedSettingsJournal(GameSettings.recommendedStateNative(text));
                journal.put("dismissedRevision", settings.profileRevision);
                return GameSettings.editRecommendedStateNative(text, journal.toString());
            }
        }
    }
}
