/*
 * One row of the compatibility report manager's games list: the reports of one title (key = the
 * title id), or one report of an unknown title (key = "report:<id>"), with the newest report's
 * title id and game name, the report counts by state and whether the title is excluded from
 * recording.
 */
package jp.pridanex.emulator;

public final class CompatibilityPage {
    public final String key;
    public final String titleId;
    public final String name;
    public final int reportCount;
    public final int drafts;
    public final int ready;
    public final int frozen;
    public final boolean excluded;
    /** True when the page has no recorded report, only an exclusion or a library title. */
    public final boolean noData;

    public CompatibilityPage(String key, String titleId, String name, int reportCount, int drafts,
                             int ready, int frozen, boolean excluded) {
        this.key = key;
        this.titleId = titleId == null ? "00000000" : titleId;
        this.name = name == null ? "" : name;
        this.reportCount = reportCount;
        this.drafts = drafts;
        this.ready = ready;
        this.frozen = frozen;
        this.excluded = excluded;
        this.noData = reportCount == 0;
    }
}
