/*
 * One action of the lobby screen, chosen by kind: 0 redraws after the window got focus, 1 asks for
 * a user name to send a friend request to, 2 asks for the account's name and password and signs
 * in, 3 asks for the netplay user name to claim, 4 opens the create-room dialog, 5 asks for a room
 * search text, 6 scrolls the chat to its end, 8 goes back (leaving a room after confirmation,
 * otherwise closing the screen), 9 offers the online friends for an invitation to the room and 10
 * opens the friends dialog.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetplayAction implements Runnable {
    public final NetplayActivity activity;
    public final int kind;

    public NetplayAction(NetplayActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        NetplayActivity activity = this.activity;
        switch (kind) {
            case 0 -> activity.sessionUpdated();
            case 1 -> {
                EditText name = activity.createInput(R.string.netplay_username, false);
                new DialogBuilder(activity).setTitle(R.string.netplay_add_friend).setView(name)
                        .setPositiveButton(R.string.netplay_add_friend, new DialogClickListener2(activity, name, 2))
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
            case 2 -> {
                LinearLayout fields = SettingsTransfer.createColumn(activity);
                EditText name = activity.createInput(R.string.netplay_login_name, false);
                EditText password = activity.createInput(R.string.netplay_password, true);
                fields.addView(name);
                fields.addView(password);
                // DialogClickListener3 kind 13 reads the password field first, then the name.
                new DialogBuilder(activity).setTitle(R.string.settings_login).setView(fields)
                        .setPositiveButton(R.string.settings_login, new DialogClickListener3(activity, password, name, 13))
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
            case 3 -> {
                EditText name = activity.createInput(R.string.netplay_username, false);
                new DialogBuilder(activity).setTitle(R.string.netplay_username).setView(name)
                        .setPositiveButton(R.string.netplay_confirm, new DialogClickListener2(activity, name, 0))
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
            case 4 -> activity.showCreateRoomDialog();
            case 5 -> {
                EditText query = activity.createInput(R.string.netplay_search, false);
                query.setText(activity.searchQuery);
                new DialogBuilder(activity).setTitle(R.string.netplay_search).setView(query)
                        .setPositiveButton(R.string.netplay_search, new DialogClickListener2(activity, query, 1))
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
            case 6 -> activity.chatScroll.fullScroll(View.FOCUS_DOWN);
            case 8 -> {
                boolean inRoom = activity.roomState != null && activity.roomState.optJSONObject("room") != null;
                // In a room the confirmed leave runs a redraw once the lobby is back; outside a
                // room the screen closes at once.
                activity.leaveRunnable(inRoom ? new NetplayAction(activity, 0) : activity::finish);
            }
            case 9 -> {
                JSONArray friends = activity.roomState == null ? null : activity.roomState.optJSONArray("friends");
                ArrayList<String> names = new ArrayList<>();
                ArrayList<Runnable> actions = new ArrayList<>();
                if (friends != null) for (int i = 0; i < friends.length(); i++) {
                    JSONObject friend = friends.optJSONObject(i);
                    if (friend == null || !friend.optBoolean("online")) continue;
                    names.add(friend.optString("name"));
                    actions.add(new NetplayMenuAction(activity, friend, 6));
                }
                DialogBuilder builder = new DialogBuilder(activity);
                builder.setTitle(R.string.netplay_invite);
                if (names.isEmpty()) builder.setMessage(R.string.netplay_friends_empty);
                else builder.setItems(names.toArray(new String[0]), new ItemClickListener(1, actions));
                builder.setNegativeButton(android.R.string.cancel, null).show();
            }
            case 10 -> {
                activity.friendsLayout = SettingsTransfer.createColumn(activity);
                activity.friendsScroll = new ScrollView(activity);
                activity.friendsScroll.addView(activity.friendsLayout);
                // An empty snapshot makes refreshFriends draw the new layout.
                activity.friendsSnapshot = "";
                activity.dialog = new DialogBuilder(activity).setTitle(R.string.netplay_friends)
                        .setView(activity.friendsScroll).setNegativeButton(android.R.string.cancel, null).show();
                activity.refreshFriends();
            }
            default -> {
            }
        }
    }
}
