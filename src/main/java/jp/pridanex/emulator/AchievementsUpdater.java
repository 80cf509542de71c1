/*
 * Applies the result of a background load to an OfflineAchievementsActivity on behalf of one load
 * request. Kind 0 handles a list of IdNameEntry titles and any other kind handles a list of
 * NamedFile profiles. Both paths first drop results from an outdated session, then show either the
 * error or a freshly built list, and finally reopen the entry the user had selected before the
 * reload. The activity's filteredItems, items, savedTitleId and savedProfile fields are shared
 * state that this runnable both reads and overwrites.
 */
package jp.pridanex.emulator;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class AchievementsUpdater implements Runnable {
    public final int kind;

    public final OfflineAchievementsActivity activity;
    /**
     * Session token captured when the load started; compared with the activity's current session
     * so that stale results are ignored.
     */
    public final int session;
    /**
     * Non-null when the load failed; in that case results is not used.
     */
    public final Exception error;
    public final ArrayList results;

    public AchievementsUpdater(OfflineAchievementsActivity offlineAchievementsActivity, int session, Exception error, ArrayList results, int kind) {
        this.kind = kind;
        this.activity = offlineAchievementsActivity;
        this.session = session;
        this.error = error;
        this.results = results;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ArrayList arrayList = this.results;
        Exception exc = this.error;
        OfflineAchievementsActivity offlineAchievementsActivity = this.activity;
        int session = this.session;
        switch (kind) {
            case 0:
                int titleMode = OfflineAchievementsActivity.ROOT_MODE;
                // A result from an earlier session is dropped without any change to the activity.
                if (offlineAchievementsActivity.isCurrentSession(session)) {
                    if (exc != null) {
                        offlineAchievementsActivity.showError(exc);
                    } else {
                        offlineAchievementsActivity.filteredItems = arrayList;
                        ArrayList titleItems = new ArrayList();
                        Iterator it = offlineAchievementsActivity.filteredItems.iterator();
                        while (it.hasNext()) {
                            IdNameEntry idNameEntry = (IdNameEntry) it.next();
                            // The id is shown as eight uppercase hex digits, for example id 0x1234
                            // becomes "00001234". It serves as the item key, as the fallback title
                            // and as the start of the subtitle.
                            String upperCase = String.format(Locale.ROOT, "%08X", idNameEntry.id);
                            String title = idNameEntry.name;
                            if (title.isEmpty()) {
                                title = upperCase;
                            }
                            // A timestamp of 0 gives the bare hex id. Any other value appends a
                            // middle dot and the date formatted for the activity's locale.
                            String subtitle = idNameEntry.timestamp == 0 ? upperCase : upperCase + " \u00b7 " + DateFormat.getDateFormat(offlineAchievementsActivity).format(new Date(idNameEntry.timestamp));
                            titleItems.add(new AchievementItem(upperCase, title, subtitle, null, new DeferredAction(11, offlineAchievementsActivity, idNameEntry)));
                        }
                        offlineAchievementsActivity.showTitleList(titleItems);
                        // The status text depends only on whether the title list is empty.
                        offlineAchievementsActivity.statusView.setText(offlineAchievementsActivity.filteredItems.isEmpty() ? 2131559983 : 2131559978);
                        // Reopen the title that was selected before the list was reloaded.
                        if (offlineAchievementsActivity.savedTitleId != 0) {
                            Iterator titleIterator = offlineAchievementsActivity.filteredItems.iterator();
                            while (titleIterator.hasNext()) {
                                IdNameEntry savedEntry = (IdNameEntry) titleIterator.next();
                                if (savedEntry.id == offlineAchievementsActivity.savedTitleId) {
                                    // Clearing savedTitleId before opening the title means the
                                    // restore happens only once. If no entry matches, the saved id
                                    // is kept for a later reload.
                                    offlineAchievementsActivity.savedTitleId = 0;
                                    offlineAchievementsActivity.openTitle(savedEntry);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                break;
            default:
                int profileMode = OfflineAchievementsActivity.ROOT_MODE;
                if (offlineAchievementsActivity.isCurrentSession(session)) {
                    if (exc != null) {
                        offlineAchievementsActivity.showError(exc);
                    } else {
                        // The profile path stores its list in items, not filteredItems, so the two
                        // lists are tracked separately.
                        offlineAchievementsActivity.items = arrayList;
                        ArrayList profileItems = new ArrayList();
                        for (NamedFile namedFile : (List<NamedFile>) offlineAchievementsActivity.items) {
                            String profileId = namedFile.name;
                            String subtitle = offlineAchievementsActivity.getString(2131559979);
                            DeferredAction loadRunnable = new DeferredAction(10, offlineAchievementsActivity, namedFile);
                            // The visible title comes from the file's extension field, while its
                            // name is the key that savedProfile is matched against.
                            String title = namedFile.extension;
                            profileItems.add(new AchievementItem(profileId, title, subtitle, null, loadRunnable));
                        }
                        offlineAchievementsActivity.showTitleList(profileItems);
                        offlineAchievementsActivity.statusView.setText(offlineAchievementsActivity.items.isEmpty() ? 2131559984 : 2131559986);
                        // Reopen the profile that was selected before the list was reloaded.
                        if (offlineAchievementsActivity.savedProfile != null) {
                            Iterator profileIterator = offlineAchievementsActivity.items.iterator();
                            while (profileIterator.hasNext()) {
                                NamedFile savedFile = (NamedFile) profileIterator.next();
                                // The match is by exact name equality. The saved name is cleared
                                // before the profile's titles are shown, so the restore runs at
                                // most once.
                                if (savedFile.name.equals(offlineAchievementsActivity.savedProfile)) {
                                    offlineAchievementsActivity.savedProfile = null;
                                    offlineAchievementsActivity.showTitlesFor(savedFile);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                break;
        }
    }
}
