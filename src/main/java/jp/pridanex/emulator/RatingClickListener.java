/*
 * Runs one of six unrelated jobs chosen by kind, each reading target and payload as a different
 * pair of types: a profile chooser, a compatibility report, a netplay ready message, a patch
 * refresh and download, the rebuild of a tools section, and an update-manifest check. The patch
 * and update branches hand their results to the main thread, through runOnUiThread and the
 * checker's handler. The other branches build views or dialogs directly. The meaning of flag
 * depends on the branch.
 */
package jp.pridanex.emulator;

import android.content.SharedPreferences;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import result.TimedResult;

public final class RatingClickListener implements Runnable {
    /**
     * Selects the branch: 0 profiles, 1 compatibility, 2 netplay, 3 patches, 4 tools, and any
     * other value the update check.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    public final boolean flag;

    public RatingClickListener(Object obj, Object obj2, boolean z, int i) {
        this.kind = i;
        this.target = obj;
        this.payload = obj2;
        this.flag = z;
    }

    /**
     * Sets the same fields as the other constructor, with payload and flag in swapped argument
     * order.
     */
    public RatingClickListener(Object obj, boolean z, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.flag = z;
        this.payload = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.payload;
        Object obj2 = this.target;
        boolean z = this.flag;
        switch (this.kind) {
            case 0:
                String[] strArr = (String[]) obj;
                AndroidProfiles androidProfiles = (AndroidProfiles) obj2;
                // A null array means the lookup was abandoned, so onCancelled runs. An empty array
                // means there are no profiles yet, so createProfile is called with flag.
                if (strArr == null) {
                    androidProfiles.onCancelled.run();
                    return;
                }
                if (strArr.length == 0) {
                    androidProfiles.createProfile(z);
                    return;
                }
                // If the profiles helper is no longer active, the entries are dropped and nothing
                // is shown.
                if (androidProfiles.isActive()) {
                    // Entries come in pairs; the second one is the display name, the first the fallback.
                    String[] strArr2 = new String[strArr.length / 2];
                    // Example: ["a","Alice","b",""] gives ["Alice","b"]. With an odd length, the
                    // last element is dropped by the halving.
                    for (int i = 0; i < strArr2.length; i++) {
                        strArr2[i] = strArr[(i * 2) + 1].isEmpty() ? strArr[i * 2] : strArr[(i * 2) + 1];
                    }
                    // The item listener gets the original paired array, not the display names
                    // built above.
                    new DialogBuilder(androidProfiles.activity).setTitle(2131559180).setItems(strArr2, new DialogClickListener4(0, androidProfiles, strArr)).setPositiveButton(2131559169, new ProfileClickListener(androidProfiles, 0)).setNegativeButton(2131558424, new ProfileClickListener(androidProfiles, 1)).setOnCancelListener(new ProfilesCancelListener(androidProfiles, 0)).show();
                    return;
                }
                return;
            case 1:
                JSONObject jSONObject = (JSONObject) obj;
                int i2 = CompatibilityActivity.UNSET;
                CompatibilityActivity compatibilityActivity = (CompatibilityActivity) obj2;
                // When flag is true, only a plain message with an OK button is shown and no report
                // is built.
                if (z) {
                    new DialogBuilder(compatibilityActivity).setMessage(2131558468).setPositiveButton(android.R.string.ok, null).show();
                    return;
                }
                try {
                    // Any exception while showing the report falls back to a long toast instead of
                    // propagating.
                    EmulatorUtils2.showReport(compatibilityActivity, jSONObject, new CompatibilityRunnable(compatibilityActivity, 13));
                    return;
                } catch (Exception unused) {
                    Toast.makeText(compatibilityActivity, 2131558463, 1).show();
                    return;
                }
            case 2:
                int i3 = NetplayActivity.DEFAULT_FLAG;
                NetplayActivity netplayActivity = (NetplayActivity) obj2;
                JSONObject jSONObject2 = (JSONObject) obj;
                // A null payload resets the netplay session instead of sending a reply.
                if (jSONObject2 == null) {
                    netplayActivity.showCreateRoomDialog();
                    return;
                }
                JSONObject jSONObject3 = NetplayActivity.jsonOf(z, "ready");
                try {
                    // optString gives an empty string when the payload has no generation, so the
                    // message still carries the key. A JSONException is rethrown unchecked.
                    jSONObject3.put("generation", jSONObject2.optString("generation"));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                netplayActivity.sendCommand("ready", jSONObject3);

                return;
            case 3:
                String str = (String) obj;
                int i4 = PatchesActivity.CODE_NONE;
                PatchesActivity patchesActivity = (PatchesActivity) obj2;
                String s;
                try {
                    // refresh always runs. With flag set, an empty title downloads every listed
                    // title, and a non-empty title downloads only that one.
                    patchesActivity.store.loadBundledPatches();
                    if (z) {
                        for (String title : str.isEmpty() ? patchesActivity.store.getRepositories() : Collections.singletonList(str)) {
                            patchesActivity.store.syncRepository(title);
                        }
                    }
                    s = null;
                } catch (Exception e2) {
                    // A failure here becomes a message, but the patches are still loaded below.
                    s = DialogUtils.describeError(patchesActivity, e2);
                }
                ArrayList list;
                try {
                    // A load failure gives an empty list, and its message replaces any earlier
                    // one, so only the last error reaches the UI. s stays null when both steps
                    // succeed.
                    list = patchesActivity.store.listPatchFiles(str);
                } catch (Exception e3) {
                    list = new ArrayList<>();
                    s = DialogUtils.describeError(patchesActivity, e3);
                }
                // Titles are listed again after the downloads, so the UI step gets the set as it
                // is now.
                patchesActivity.runOnUiThread(new TaskRunnable2(patchesActivity, list, patchesActivity.store.getRepositories(), s));
                return;
            case 4:
                ToolsActivity toolsActivity = (ToolsActivity) obj2;
                // loading is cleared before the finishing check, so it ends false even when the
                // screen is closing and nothing is rebuilt.
                toolsActivity.loading = false;
                if (toolsActivity.isFinishing() || toolsActivity.isDestroyed()) {
                    return;
                }
                // The state key joins section, itemId and revision with colons. Example:
                // tools:patches:7:2 for section patches, item 7, revision 2.
                toolsActivity.header.setCurrentTag("tools:" + toolsActivity.section + ":" + toolsActivity.itemId + ":" + toolsActivity.revision);
                // The content, status and action areas are all emptied first, so each run rebuilds
                // the section from scratch.
                toolsActivity.contentLayout.removeAllViews();
                toolsActivity.statusView.setText("");
                toolsActivity.header.titleView.setText(ToolsActivity.titleFor(toolsActivity.section));
                toolsActivity.actionsLayout.removeAllViews();
                toolsActivity.actionsLayout.addView(SettingsTransfer.createLabel(toolsActivity, toolsActivity.getString(ToolsActivity.titleFor(toolsActivity.section)), 22, -854541, false), SettingsTransfer.createLayoutParams(toolsActivity, -2, 12));
                // Several sections share actions. For example, content gets actions 1 and 3 from
                // the content-or-install block and action 4 from the saves-or-content block.
                if (toolsActivity.section.equals("profiles") || toolsActivity.section.equals("profile") || toolsActivity.section.equals("saves")) {
                    toolsActivity.addAction(toolsActivity.getString(2131559974), new ToolsMenuAction(toolsActivity, 0));
                }
                if (toolsActivity.section.equals("profiles")) {
                    toolsActivity.addAction(toolsActivity.getString(2131559169), new BackgroundRunnable(1, toolsActivity, (String[][]) obj));
                }
                if (toolsActivity.section.equals("content") || toolsActivity.section.equals("install")) {
                    toolsActivity.addAction(toolsActivity.getString(2131559804), new ToolsMenuAction(toolsActivity, 1));
                    toolsActivity.contentLayout.addView(SettingsTransfer.createLabel(toolsActivity, toolsActivity.getString(2131558509), 14, -4669252, false), SettingsTransfer.createLayoutParams(toolsActivity, -2, 12));
                    toolsActivity.addAction(toolsActivity.getString(2131558404), new ToolsMenuAction(toolsActivity, 3));
                }
                if (toolsActivity.section.equals("saves") || toolsActivity.section.equals("content")) {
                    toolsActivity.addAction(toolsActivity.getString(2131558848), new ToolsMenuAction(toolsActivity, 4));
                }
                if (toolsActivity.section.equals("patches")) {
                    toolsActivity.addAction(toolsActivity.getString(2131559496), new ToolsMenuAction(toolsActivity, 5));
                }
                if (toolsActivity.section.equals("patches")) {
                    toolsActivity.addAction(toolsActivity.getString(2131559813), new ToolsMenuAction(toolsActivity, 6));
                }
                if (toolsActivity.section.equals("patches")) {
                    toolsActivity.addAction(toolsActivity.getString(2131559077), new ToolsMenuAction(toolsActivity, 7));
                }
                // Move the action buttons added so far into the actions area.
                while (toolsActivity.contentLayout.getChildCount() > 0) {
                    // Children are always taken from index 0, so their order is kept. This also
                    // moves the explanatory text added for content and install, and it leaves
                    // contentLayout empty.
                    View childAt = toolsActivity.contentLayout.getChildAt(0);
                    toolsActivity.contentLayout.removeViewAt(0);
                    toolsActivity.actionsLayout.addView(childAt);
                }
                // With no rows, a placeholder line is shown: one text for profiles, another for
                // every other section.
                if (((String[][]) obj).length == 0) {
                    toolsActivity.contentLayout.addView(SettingsTransfer.createLabel(toolsActivity, toolsActivity.getString(toolsActivity.section.equals("profiles") ? 2131559171 : 2131559055), 14, -4669252, false));
                }
                if (toolsActivity.section.equals("patches")) {
                    toolsActivity.contentLayout.addView(SettingsTransfer.createLabel(toolsActivity, toolsActivity.getString(2131559468), 13, -4669252, false), SettingsTransfer.createLayoutParams(toolsActivity, -2, 8));
                }
                if (toolsActivity.section.equals("patches")) {
                    // The text of the second patches line depends on flag.
                    TextView textView = SettingsTransfer.createLabel(toolsActivity, toolsActivity.getString(z ? 2131559796 : 2131559797), 13, -4669252, false);
                    toolsActivity.contentLayout.addView(textView, SettingsTransfer.createLayoutParams(toolsActivity, -2, 8));
                }
                // Each row is a String array whose layout depends on section. Index 0 holds a key
                // or id, and index 1 holds the main text in most sections.
                for (String[] strArr3 : (String[][]) obj) {
                    if (toolsActivity.section.equals("profiles")) {
                        // Field 2 is a count. "0" gets its own text; any other value must parse as
                        // an integer, so "3" is formatted into the counted text.
                        String string = strArr3[2].equals("0") ? toolsActivity.getString(2131559616) : toolsActivity.getString(2131559155, Integer.valueOf(Integer.parseInt(strArr3[2])));
                        View rowView = SettingsTransfer.createRow(toolsActivity, strArr3[1] + "\n" + string, "user", false);
                        rowView.setOnClickListener(new MultiClickListener(toolsActivity, rowView, strArr3, string, 7));
                        toolsActivity.actionsLayout.addView(rowView, SettingsTransfer.createLayoutParams(toolsActivity, -2, 5));
                        if (toolsActivity.contentLayout.getChildCount() == 0) {
                            // contentLayout is empty when the first row is added, so the first
                            // profile is always clicked. Later rows are clicked only if
                            // contentLayout is still empty at that point.
                            rowView.performClick();
                        }
                    } else if (toolsActivity.section.equals("profile")) {
                        // Profile rows work as follows: an icon key becomes an action, a
                        // three-field row ending in readonly becomes selectable text, and any
                        // other row becomes an editable action.
                        if (strArr3[0].equals("icon")) {
                            toolsActivity.addAction(toolsActivity.getString(2131559173), new ToolsMenuAction(toolsActivity, 8));
                        } else if (strArr3.length == 3 && strArr3[2].equals("readonly")) {
                            TextView readOnlyView = SettingsTransfer.createLabel(toolsActivity, toolsActivity.labelFor(strArr3[0]) + ": " + strArr3[1], 16, -854541, false);
                            readOnlyView.setTextIsSelectable(true);
                            toolsActivity.contentLayout.addView(readOnlyView, SettingsTransfer.createLayoutParams(toolsActivity, -2, 12));
                        } else {
                            // Options are "value:label"; pick the label of the current value.
                            String string2 = strArr3[1];
                            // Options from index 2 are scanned in order, and the last match wins.
                            // Example: value "1" with options "0:Off" and "1:On" shows On; with no
                            // match, the raw value is shown.
                            for (int i6 = 2; i6 < strArr3.length; i6++) {
                                if (strArr3[i6].startsWith(strArr3[1] + ":")) {
                                    String option = strArr3[i6];
                                    string2 = option.substring(option.indexOf(':') + 1);
                                }
                            }
                            toolsActivity.addAction(toolsActivity.labelFor(strArr3[0]) + ": " + ArchiveUtils.getLocalizedLabel(toolsActivity, strArr3[0], strArr3[1], string2), new ToolsActionTask(toolsActivity, strArr3, 0));
                        }
                    } else if (toolsActivity.section.equals("patches")) {
                        Switch patchSwitch = new Switch(toolsActivity);
                        patchSwitch.setText(strArr3[1]);
                        SettingsTransfer.styleSwitch(patchSwitch);
                        // Field 4 sets the checked state, and only the text true, ignoring case,
                        // checks it. Field 2 is shown as a smaller line under the switch.
                        patchSwitch.setChecked(Boolean.parseBoolean(strArr3[4]));
                        patchSwitch.setOnCheckedChangeListener(new CheckedChangeListener(toolsActivity, strArr3));
                        toolsActivity.contentLayout.addView(patchSwitch, SettingsTransfer.createLayoutParams(toolsActivity, -2, 4));
                        toolsActivity.contentLayout.addView(SettingsTransfer.createLabel(toolsActivity, strArr3[2], 13, -4669252, false), SettingsTransfer.createLayoutParams(toolsActivity, -2, 12));
                    } else if (toolsActivity.section.equals("stats")) {
                        if (strArr3[0].equals("compatibility")) {
                            String[] stringArray = toolsActivity.getResources().getStringArray(2130771970);
                            // Field 1 indexes the compatibility string array and must be an
                            // integer within its range, or this throws.
                            toolsActivity.contentLayout.addView(SettingsTransfer.createLabel(toolsActivity, toolsActivity.getString(2131558552) + ": " + stringArray[Integer.parseInt(strArr3[1])], 16, -854541, true));
                            // Fields 2 and 3 hold optional links. Each one becomes an action only
                            // when it has the accepted URL prefix, labelled Canary for field 2 and
                            // Master for field 3.
                            for (int i7 = 2; i7 < 4; i7++) {
                                String str2 = strArr3[i7];
                                if (str2.startsWith("https://github.com/")) {
                                    toolsActivity.addAction(i7 == 2 ? "Canary" : "Master", new ToolsActionTask2(toolsActivity, str2, 1));
                                }
                            }
                        } else {
                            toolsActivity.contentLayout.addView(SettingsTransfer.createLabel(toolsActivity, strArr3[1] + "\n" + toolsActivity.getString(2131558402) + ": " + strArr3[2] + " · " + strArr3[3], 16, -854541, false), SettingsTransfer.createLayoutParams(toolsActivity, -2, 12));
                        }
                    } else {
                        // Other sections show fields 1 and 2. When the row has more than five
                        // fields, field 5 is a byte count shown as a formatted size.
                        toolsActivity.addAction(strArr3[1] + "\n" + strArr3[2] + (strArr3.length > 5 ? " · " + Formatter.formatFileSize(toolsActivity, Long.parseLong(strArr3[5])) : ""), new ToolsActionTask(toolsActivity, strArr3, 1));
                    }
                }
                if ((toolsActivity.section.equals("content") || toolsActivity.section.equals("install")) && toolsActivity.getIntent().getBooleanExtra("pick_content", false)) {
                    // The pick_content extra is removed before pickContent runs, so a later
                    // rebuild from the same intent does not open the picker again.
                    toolsActivity.getIntent().removeExtra("pick_content");
                    toolsActivity.pickContent();
                    return;
                }
                return;
            default:
                WeakReference weakReference = (WeakReference) obj;
                UpdateChecker updateChecker = (UpdateChecker) obj2;
                TimedResult result;
                HttpsURLConnection connection = null;
                try {
                    // If the URL check rejects the manifest address, the update check fails before
                    // any request is made and goes to the cached fallback below.
                    if (!AppUpdater.isTrustedUrl("https://updates.example/app/update-manifest.json")) {
                        throw new UiIoException(2131560033, new Object[0]);
                    }
                    // The body and ETag from the last good fetch are read, so the request can be
                    // conditional and a 304 response can reuse the body.
                    SharedPreferences sharedPreferences = updateChecker.context.getSharedPreferences("x360_update_cache", 0);
                    String string3 = sharedPreferences.getString("feed_body", "");
                    String string4 = sharedPreferences.getString("feed_etag", "");
                    // An ETag of 512 characters or more is not sent, and flag is passed through to
                    // openConnection.
                    connection = AppUpdater.openConnection("https://updates.example/app/update-manifest.json", string4.length() < 512 ? string4 : "", z, new MultiConsumer(4), new FeatureFlagSupplier(6));
                    int responseCode = connection.getResponseCode();
                    // 304 keeps the cached body, 200 reads a new body, and any other code fails
                    // with that code in the message.
                    if (responseCode != 304) {
                        if (responseCode != 200) {
                            throw new UiIoException(2131560032, Integer.valueOf(responseCode));
                        }
                        // A declared length above 524288 bytes is refused. getContentLengthLong
                        // returns -1 when the length is unknown, so such a response passes this
                        // check.
                        if (connection.getContentLengthLong() > 524288) {
                            throw new UiIoException(2131560035, new Object[0]);
                        }
                        InputStream inputStream = connection.getInputStream();
                        // The stream is closed on both the error and success paths; if closing
                        // fails after a read error, that failure is attached to the read error as
                        // suppressed.
                        try {
                            string3 = new String(EmulatorUtils2.readAll(inputStream), StandardCharsets.UTF_8);
                        } catch (Throwable th) {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                            }
                            throw th;
                        }
                        inputStream.close();
                    } else if (string3.isEmpty()) {
                        // Not modified, but there is no cached body to reuse.
                        throw new UiIoException(2131560035, new Object[0]);
                    }
                    ReleaseInfo releaseInfo;
                    try {
                        // A parse failure is reported as the same error as an oversized response
                        // or a 304 with no cache.
                        releaseInfo = updateChecker.parseReleases(string3);
                    } catch (Exception unused2) {
                        throw new UiIoException(2131560035, new Object[0]);
                    }
                    long jCurrentTimeMillis = System.currentTimeMillis();
                    String headerField = connection.getHeaderField("ETag");
                    // The new ETag is the response header if present; otherwise it is the old ETag
                    // on a 304 and empty on a 200.
                    String str3 = headerField == null ? responseCode == 304 ? string4 : "" : headerField;
                    // Only store ETags that are short and safe to send back as a header.
                    if (str3.length() > 512 || str3.contains("\r") || str3.contains("\n")) {
                        str3 = "";
                    }
                    // Body, ETag and check time are stored in one edit, and the result carries the
                    // same time.
                    sharedPreferences.edit().putString("feed_body", string3).putString("feed_etag", str3).putLong("checked_at_v2", jCurrentTimeMillis).apply();
                    result = new TimedResult(releaseInfo, jCurrentTimeMillis, null);
                } catch (Exception e4) {
                    // Errors other than BackendException are replaced by one generic error. The
                    // last cached release and its timestamp are then returned with the error, or
                    // null and 0 when there is no cache.
                    if (!(e4 instanceof RowValues)) {
                        e4 = new UiIoException(2131560029, new Object[0]);
                    }
                    TimedResult cached = updateChecker.readCachedFeed();
                    ReleaseInfo cachedInfo = cached == null ? null : (ReleaseInfo) cached.value;
                    long jA = cached == null ? 0L : cached.timestamp;
                    result = new TimedResult(cachedInfo, jA, e4);
                } finally {
                    // The connection is disconnected whether the check succeeded or failed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // The result is posted to the checker's handler together with the weak reference,
                // so this task never holds the receiver strongly.
                updateChecker.mainHandler.post(new DeferredAction(28, weakReference, result));
                return;
        }
    }
}
