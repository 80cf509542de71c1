/*
 * Click action of one lobby entry (friend, friend request, invitation, room or member). It does
 * nothing while the service is missing or an action is still pending, and otherwise runs the
 * NetplayMenuAction of the same kind for the entry's JSON object.
 */
package jp.pridanex.emulator;

import org.json.JSONObject;

public final class NetplayEntryAction implements Runnable {
    public final NetplayActivity activity;
    public final JSONObject entry;
    public final int kind;

    public NetplayEntryAction(NetplayActivity activity, JSONObject entry, int kind) {
        this.activity = activity;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public final void run() {
        NetplayService service = activity.service;
        if (service == null || service.readySent) return;
        new NetplayMenuAction(activity, entry, kind).run();
    }
}
