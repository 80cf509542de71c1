/*
 * Runs the online lobby screen. It binds to NetplayService, gets sessionUpdated callbacks, and
 * from the service's room JSON rebuilds the status line, the room list or member list, the chat
 * log and a five-slot navigation menu. Each section is rebuilt only when a string snapshot of its
 * input differs from the last one drawn, so focus and scroll survive frequent updates. User
 * actions leave through sendCommand or small action objects, and their results come back in the
 * next sessionUpdated. onStart binds and onStop unbinds and clears service, so every handler must
 * cope with a null service.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetplayActivity extends TvAwareActivity implements NetplayListener {
    public static final int DEFAULT_FLAG;
    /**
     * Parallel to menuEnabled: five slots in the order the navigation view shows them.
     * dispatchKeyEvent runs a slot only if its flag is set.
     */
    public Runnable[] menuActions;
    public boolean[] menuEnabled;
    /**
     * Deferred action that sessionUpdated runs once, and clears, as soon as the service reports
     * lobby state with no room and no ready sent.
     */
    public Runnable pendingAction;
    public NetplayService service;
    public boolean bound;
    public boolean resumed;
    public boolean launchingGame;
    /**
     * Latest copy of service.roomInfo. Null means the service has no session state, and the screen
     * then shows only login or profile prompts.
     */
    public JSONObject roomState;
    public TextView statusText;
    public TextView errorText;
    public TextView chatText;
    public TextView headerText;
    public EditText chatInput;
    /**
     * Trimmed text of the last chat sent. sessionUpdated uses it to decide whether the input box
     * can be cleared.
     */
    public String lastChatText;
    public AlertDialog dialog;
    public LinearLayout friendsLayout;
    public ScrollView roomsScroll;
    public ScrollView friendsScroll;
    public LinearLayout roomsLayout;
    public ScrollView chatScroll;
    /**
     * Filter applied to lobby room entries. An empty string shows every room.
     */
    public String searchQuery = "";
    /**
     * The snapshots hold the model string last drawn for each section. They start empty so the
     * first real update always renders.
     */
    public String friendsSnapshot = "";
    public String roomsSnapshot = "";
    public String messagesSnapshot = "";
    public String menuSnapshot = "";
    public final NetplayServiceConnection serviceConnection = new NetplayServiceConnection(this);

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Builds a one-key object; note the argument order is value then key. A JSONException is
     * rethrown unchecked so callers can use it inline.
     */
    public static JSONObject jsonOf(Object value, String key) {
        try { return new JSONObject().put(key, value); } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }

    /**
     * The id goes both into the plain tag, which sessionUpdated's findViewWithTag uses to restore
     * focus, and into the focus-group tag. Ids must be unique within one layout or focus can land
     * on the wrong item.
     */
    public final void addMenuItem(LinearLayout parent, String text, String id, Runnable action) {
        View button = SettingsTransfer.createButton(this, text, false); button.setTag(id);
        button.setTag(R.id.metro_focus_group, id); button.setOnClickListener(view -> action.run());
        AccessibilityUtil.bindAction(button, id, new UiActionRunner(3));
        // In a horizontal row every button gets weight 1 and width 0, so the buttons share the row
        // equally. For example, two buttons each take half the width, minus the 8dp right margin.
        if (parent.getOrientation() == LinearLayout.HORIZONTAL) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, SettingsTransfer.dpToPx(this, 48.0F), 1.0F); params.rightMargin = SettingsTransfer.dpToPx(this, 8.0F);
            parent.addView(button, params);
            return;
        }
        parent.addView(button, SettingsTransfer.createLayoutParams(this, -2, 8));
    }

    @Override public final void sessionUpdated() {
        // Updates can arrive after the activity is closing, before onCreate built the views, or
        // after onStop cleared service. All of these are ignored.
        if (isFinishing() || isDestroyed() || statusText == null || service == null) return;
        roomState = service.roomInfo; showError(service.errorCode);
        String focusTag = null;
        // A sent chat is cleared from the input only if the server reported no error and the user
        // has not edited the text since. The text is forgotten either way, so a later update never
        // clears new typing.
        if (!service.readySent && lastChatText != null) {
            if (service.errorCode.isEmpty() && chatInput.getText().toString().trim().equals(lastChatText)) chatInput.setText("");
            lastChatText = null;
        }
        // The pending action runs before any rendering and returns early. Whatever it triggers
        // produces the next update, which then renders normally.
        if (pendingAction != null && !service.readySent && roomState != null && roomState.optJSONObject("room") == null) { Runnable action = pendingAction; pendingAction = null; action.run(); return; }
        JSONObject room = roomState == null ? null : roomState.optJSONObject("room");
        navigationView.titleView.setText(room == null ? getString(R.string.netplay_menu) : getString(R.string.netplay_room, room.optString("name")));
        // Chat is locked while offline and after ready has been sent.
        headerText.setText(room == null ? R.string.netplay_chat : R.string.netplay_room_chat); chatInput.setEnabled(roomState != null && !service.readySent);
        // The session's own lastError is shown only when the service has no error code, so a
        // service error always takes precedence.
        if (service.errorCode.isEmpty() && !service.netplayState.pendingEvent.isEmpty()) showError(service.netplayState.pendingEvent);
        String username = roomState == null ? "" : roomState.optString("username");
        if (room == null) statusText.setText(username.isEmpty() ? getString(R.string.netplay_offline) : username + " \u00b7 " + getString(R.string.netplay_lobby));
        else if (room.optString("phase").equals("starting")) {
            try {
                // Countdown of three seconds from the moment every member was ready, in server time.
                long remaining = 3000L - (OffsetDateTime.parse(roomState.getString("serverTime")).toInstant().toEpochMilli()
                        - OffsetDateTime.parse(room.getString("readySince")).toInstant().toEpochMilli());
                // Worked example: serverTime minus readySince is 1200 ms, so remaining is 1800 and
                // the ceiling of 1.8 shows 2. Once more than 3000 ms have passed, remaining goes
                // negative and Math.max keeps the display at 1. Missing or unparsable timestamps
                // fall back to the offline text.
                statusText.setText(getString(R.string.netplay_starting, Math.max(1, (int) Math.ceil(remaining / 1000.0))));
            } catch (Exception e) { statusText.setText(R.string.netplay_offline); }
        } else statusText.setText(room.optString("phase").equals("playing") ? getString(R.string.netplay_playing) : getString(R.string.netplay_offline));
        // The lobby model covers the rooms array and the error code, while the in-room model
        // covers the whole room object. Any change in a member's ready or connected state
        // therefore forces a rebuild.
        var roomRenderModel = room == null ? "lobby:" + (roomState == null ? ""
                : roomState.optJSONArray("rooms")) + ":" + service.errorCode : "room:" + room.toString();
        roomsBlock:
        if (!roomRenderModel.equals(roomsSnapshot) && !DialogStack.hasDialogs(this)) {
            roomsSnapshot = roomRenderModel; Bundle roomScrollState = SettingsTransfer.saveFocusState(roomsScroll);
            // The tag of the focused view is read before removeAllViews, so the item with the same
            // id can get focus back after the rebuild.
            Object currentTag = getCurrentFocus() == null ? null : getCurrentFocus().getTag();
            if (currentTag instanceof String) focusTag = (String) currentTag;
            roomsLayout.removeAllViews();
            // With no session state only one prompt can appear, chosen by the error code. Any
            // other code leaves the list empty.
            if (roomState == null) {
                if (service != null && service.errorCode.equals("login_required"))
                    addMenuItem(roomsLayout, getString(R.string.settings_login), "login", new NetplayAction(this, 2));
                else if (service != null && service.errorCode.equals("profile_required"))
                    addMenuItem(roomsLayout, getString(R.string.netplay_username), "username", new NetplayAction(this, 3));
            } else {
                if (room == null) {
                    LinearLayout actions = SettingsTransfer.createRow(this);
                    addMenuItem(actions, getString(R.string.netplay_create_room), "create", new NetplayAction(this, 4));
                    addMenuItem(actions, getString(R.string.netplay_search), "search", new NetplayAction(this, 5)); roomsLayout.addView(actions);
                    JSONArray rooms = roomState.optJSONArray("rooms");
                    if (rooms == null || rooms.length() == 0) roomsLayout.addView(SettingsTransfer.createLabel(this, getString(R.string.netplay_no_rooms), 20, 0xFFB8C0BC, false));
                    else for (int i = 0; i < rooms.length(); i++) {
                        JSONObject item = rooms.optJSONObject(i); if (item == null) continue;
                        // The search is case-insensitive with Locale.ROOT over name, game name and
                        // host joined by spaces. For example, the query "abc" matches a room
                        // hosted by "ABCD" even if its name does not contain it.
                        if (!searchQuery.isEmpty() && !(item.optString("name") + " " + item.optString("gameName") + " " + item.optString("host")).toLowerCase(Locale.ROOT).contains(searchQuery.toLowerCase(Locale.ROOT))) continue;
                        // The room id becomes the focus tag, so a focused room keeps focus across
                        // updates. Capacity defaults to 2 when the server omits it.
                        addMenuItem(roomsLayout, (item.optBoolean("private") ? "\ud83d\udd12 " : "") + item.optString("name") + "\n" + item.optString("gameName") + " \u00b7 " + item.optString("host") + " \u00b7 " + getString(R.string.netplay_players_format, item.optInt("players"), item.optInt("capacity", 2)) + (item.optString("visibility").equals("friends") ? " \u00b7 " + getString(R.string.netplay_visibility_friends) : ""), item.optString("id"), new NetplayEntryAction(this, item, 4));
                    }
                } else {
                    roomsLayout.addView(SettingsTransfer.createLabel(this, room.optString("name"), 24, 0xFFF2F5F3, false));
                    roomsLayout.addView(SettingsTransfer.createLabel(this, room.optString("gameName"), 16, 0xFFB8C0BC, false));
                    roomsLayout.addView(SettingsTransfer.createLabel(this, getString(room.optString("visibility").equals("friends") ? R.string.netplay_visibility_friends : R.string.netplay_visibility_public), 14, 0xFFB8C0BC, false));
                    // Without a member list the focus and scroll state are left as they are.
                    JSONArray members = room.optJSONArray("members"); if (members == null) break roomsBlock;
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject member = members.optJSONObject(i); if (member == null) continue;
                        var userId = member.optString("id"); var username2 = member.optString("name");
                        var text = username2 + (room.optString("owner").equals(userId) ? " \u00b7 " + getString(R.string.netplay_owner) : "") + "\n" + getString(member.optBoolean("ready") ? R.string.netplay_ready : R.string.netplay_not_ready) + " \u00b7 " + getString(member.optBoolean("connected") ? R.string.netplay_online : R.string.netplay_offline);
                        // Priority order: another member with a non-empty uid gets an entry
                        // action. If the user is the owner, any other member without a uid gets
                        // the owner action before play starts. Everyone else, including the user's
                        // own row, is a plain label.
                        if (!userId.equals(roomState.optString("self")) && !member.optString("uid").isEmpty())
                            addMenuItem(roomsLayout, text, userId, new NetplayEntryAction(this, member, 5));
                        else if (room.optString("owner").equals(roomState.optString("self")) && !userId.equals(roomState.optString("self")) && !room.optString("phase").equals("playing"))
                            addMenuItem(roomsLayout, text, userId, new DispatchRunnable4(this, username2, userId, 16));
                        else roomsLayout.addView(SettingsTransfer.createLabel(this, text, 18, 0xFFF2F5F3, false));
                    }
                    // Fewer than two members, for example a room holding only its owner, adds the
                    // waiting notice below the list.
                    if (members.length() < 2)
                        roomsLayout.addView(SettingsTransfer.createLabel(this, getString(R.string.netplay_waiting_opponent), 16, 0xFFB8C0BC, false));
                }
                // Focus and scroll are restored only in this branch. Offline rebuilds and rooms
                // without a member list skip the restore.
                if (focusTag != null) { var focusView = roomsLayout.findViewWithTag(focusTag); if (focusView != null) focusView.requestFocus(); }
                SettingsTransfer.bindStateRestore(roomsScroll, roomScrollState);
            }
        }
        if (roomState != null) {
            // The raw array string is the snapshot, so any edit to any message redraws the whole
            // chat text.
            var messages = roomState.optJSONArray("messages"); String messageSnapshot = messages == null ? "" : messages.toString();
            if (!messagesSnapshot.equals(messageSnapshot)) {
                // Checked before the text changes. Within 24dp of the end counts as the bottom, so
                // a user who has scrolled up to read is not moved.
                boolean atBottom = chatScroll.getScrollY() + chatScroll.getHeight() >= chatText.getHeight() - SettingsTransfer.dpToPx(this, 24.0F);
                messagesSnapshot = messageSnapshot; StringBuilder chat = new StringBuilder();
                if (messages != null) for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.optJSONObject(i); if (message == null) continue;
                    chat.append(message.optString("name")).append(": ").append(message.optString("text")).append("\n\n");
                }
                chatText.setText(chat);
                // Posted to chatScroll, so it runs after the new text has been laid out.
                if (atBottom) chatScroll.post(new NetplayAction(this, 6));
            }
        }
        // The menu is refreshed on every update, but it has its own snapshot check. Friends are
        // refreshed only while the friends dialog is showing.
        updateMenu(); if (dialog != null && dialog.isShowing()) refreshFriends();
        // The launch starts only on the playing phase while the screen is resumed, focused and
        // free of dialogs. launchingGame stops a second launch until onResume resets it.
        if (room != null && room.optString("phase").equals("playing") && resumed && hasWindowFocus() && !launchingGame
                && !DialogStack.hasDialogs(this)) {
            // A local copy of the service is taken because onStop sets the field to null while the
            // task may still be running.
            launchingGame = true; NetplayService launchingService = service;
            GuardedConsumer callback = new GuardedConsumer(1, this, launchingService);
            launchingService.worker.execute(new DeferredAction(7, launchingService, callback)); }
    }

    public final void showCreateRoomDialog() {
        ArrayList<GameEntry> games = getGames();
        // Without any game that has a title id, no dialog is opened and only the error is shown.
        if (games.isEmpty()) { showError("no_games"); return; }
        var names = new ArrayList<String>(); for (var item : games) names.add(item.name);
        OptionSelector spinner = new OptionSelector(this, names, 0); OptionSelector privacy = new OptionSelector(this, Arrays.asList(getString(R.string.netplay_visibility_public), getString(R.string.netplay_visibility_friends)), 0);
        // The visibility choice is offered only if the server reports the capability. The flag
        // goes to the listener so that it ignores the privacy control otherwise.
        boolean canCreateFriendsRoom = roomState != null && roomState.optJSONObject("capabilities") != null && roomState.optJSONObject("capabilities").optBoolean("friendsRooms");
        LinearLayout content = SettingsTransfer.createColumn(this); EditText name = createInput(R.string.netplay_room_name, false);
        EditText password = createInput(R.string.netplay_room_password, true);
        content.addView((Button) spinner.view); content.addView(name); content.addView(password);
        if (canCreateFriendsRoom) { content.addView(SettingsTransfer.createLabel(this, getString(R.string.netplay_visibility), 16, 0xFFB8C0BC, false)); content.addView((Button) privacy.view); content.addView(SettingsTransfer.createLabel(this, getString(R.string.netplay_visibility_help), 13, 0xFFB8C0BC, false)); }
        var capacities = new ArrayList<String>(); int maxPlayers = roomState == null ? 2 : roomState.optInt("maxCapacity", 2);
        // Counts run from 2 up to maxCapacity. For example, 4 gives "2", "3", "4" and index 0
        // selects 2. A maxCapacity below 2 leaves the list empty.
        for (int count = 2; count <= maxPlayers; count++) capacities.add(Integer.toString(count));
        OptionSelector players = new OptionSelector(this, capacities, 0);
        content.addView(SettingsTransfer.createLabel(this, getString(R.string.netplay_max_players), 14, 0xFFB8C0BC, false)); content.addView((Button) players.view);
        content.addView(SettingsTransfer.createLabel(this, getString(R.string.netplay_player_notice), 12, 0xFFB8C0BC, false));
        // The request id is made once per dialog and handed to the listener, so every press of the
        // create button in this dialog carries the same id.
        String requestId = UUID.randomUUID().toString(); var scroll = new ScrollView(this); scroll.addView(content);
        new DialogBuilder(this).setTitle(R.string.netplay_create_room).setView(scroll)
                .setPositiveButton(R.string.netplay_create_room, new CreateRoomClickListener(this, games, spinner, requestId, name, password, players, canCreateFriendsRoom, privacy))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public final EditText createInput(int hint, boolean password) {
        EditText input = new EditText(this); input.setSingleLine(true); input.setHint(hint);
        // Password inputs mask the text. Every input gets the shared setup from configureInput.
        if (password) input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        SettingsTransfer.styleEditText(input); return input;
    }

    /**
     * Gamepad shortcuts are handled only on the plain screen. Dialogs and an open sidebar get
     * normal key handling.
     */
    @Override public final boolean dispatchKeyEvent(KeyEvent event) {
        if (navigationView == null || DialogStack.hasDialogs(this) || navigationView.isMenuOpen()) return super.dispatchKeyEvent(event);
        // A or Enter maps to slot 0, X to 2, Y to 3 and Select to 4. Slot 1 has no key here and is
        // reached only through the navigation view.
        int key = event.getKeyCode(); int button = key == KeyEvent.KEYCODE_BUTTON_A || key == KeyEvent.KEYCODE_ENTER
                ? 0 : key == KeyEvent.KEYCODE_BUTTON_X ? 2 : key == KeyEvent.KEYCODE_BUTTON_Y ? 3 : key == KeyEvent.KEYCODE_BUTTON_SELECT ? 4 : -1;
        if (button >= 0) {
            // Both down and up events are consumed so the system sees neither. The action runs
            // once, on an up event that was not cancelled.
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && menuActions != null && menuEnabled[button]) menuActions[button].run();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public final ArrayList<GameEntry> getGames() {
        var byTitle = new LinkedHashMap<Integer, GameEntry>();
        for (var item : (ArrayList<GameEntry>) new GameLibrary(this, 3).items)
            if (item.titleId != 0 && (!byTitle.containsKey(item.titleId) || item.hidden)) byTitle.put(item.titleId, item);
        // Sorted by name, so the create-room spinner index maps directly into this list.
        var result = new ArrayList<>(byTitle.values()); result.sort(Comparator.comparing(item -> item.name));
        return result;
    }

    public final void joinRoom(JSONObject room) {
        // The room's titleId is compared with the local id as eight uppercase hex digits, for
        // example 0x1A2B gives "00001A2B". When several games match, the last one wins.
        GameEntry game = null; for (var item : getGames()) if (String.format(Locale.ROOT, "%08X", item.titleId).equals(room.optString("titleId"))) game = item;
        if (game == null) { showError("game_unavailable"); return; }
        FileOrJoinConsumer join = new FileOrJoinConsumer(this, room, game, 1);
        // Private rooms ask for a password first and join only when the user confirms. Public
        // rooms join at once with an empty password.
        if (room.optBoolean("private")) {
            EditText password = createInput(R.string.netplay_password, true);
            new DialogBuilder(this).setTitle(room.optString("name")).setView(password)
                    .setPositiveButton(R.string.netplay_confirm, (dialogInterface, which) -> join.accept(password.getText().toString()))
                    .setNegativeButton(android.R.string.cancel, null).show();
            return;
        }
        join.accept("");
    }

    /**
     * Inside a room, nothing happens once ready has been sent. Otherwise the runnable runs only
     * after the user confirms leaving. Outside a room it runs immediately.
     */
    public final void leaveRunnable(Runnable runnable) {
        JSONObject info = service == null ? null : service.roomInfo;
        if (info != null && info.optJSONObject("room") != null) {
            if (service.readySent) return;
            new DialogBuilder(this).setMessage(R.string.netplay_leave_room_accept)
                    .setPositiveButton(R.string.netplay_leave, new DialogClickListener4(20, this, runnable)).setNegativeButton(android.R.string.cancel, null).show();
            return;
        }
        runnable.run();
    }

    public final void joinRoomById(String requestedId) {
        // Joining by id works only from the lobby. Offline or already in a room gives an error.
        if (roomState == null || roomState.optJSONObject("room") != null) { showError("already_in_room"); return; }
        JSONArray rooms = roomState.optJSONArray("rooms");
        if (rooms != null) for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.optJSONObject(i);
            // The friends dialog is closed before joining so it does not hide the room view or the
            // password prompt.
            if (room != null && room.optString("id").equals(requestedId)) { if (dialog != null) dialog.dismiss(); joinRoom(room); return; }
        }
        showError("game_unavailable");
    }

    public final void refreshFriends() {
        if (roomState == null || friendsLayout == null) return;
        JSONArray friends = roomState.optJSONArray("friends"), incoming = roomState.optJSONArray("incoming"), outgoing = roomState.optJSONArray("outgoing"), invitations = roomState.optJSONArray("invitations");
        JSONObject friendsRoom = roomState.optJSONObject("room"); String error = service == null ? "" : service.errorCode;
        // Concatenation turns absent arrays into the text "null", so the model still changes when
        // an array appears or disappears. The room's id and phase are part of it because friend
        // entries act differently inside a room.
        String model = "" + friends + incoming + outgoing + invitations + error + (friendsRoom == null ? ""
                : friendsRoom.optString("id") + friendsRoom.optString("phase"));
        if (model.equals(friendsSnapshot)) return; friendsSnapshot = model; Bundle state = SettingsTransfer.saveFocusState(friendsScroll);
        friendsLayout.removeAllViews();
        // The label is looked up by resource name, so the error code "x" reads string netplay_x.
        // Unknown codes fall back to a generic message.
        if (!error.isEmpty()) { int id = getResources().getIdentifier("netplay_" + error, "string", getPackageName());
            friendsLayout.addView(SettingsTransfer.createLabel(this, getString(id == 0 ? R.string.netplay_offline_bad : id), 14, 0xFFF2F5F3, false)); }
        friendsLayout.addView(SettingsTransfer.createLabel(this, getString(R.string.netplay_friends_count, friends == null ? 0 : friends.length()), 20, 0xFFF2F5F3, false));
        addMenuItem(friendsLayout, getString(R.string.netplay_add_friend), "add-friend", new NetplayAction(this, 1));
        if (friends == null || friends.length() == 0) friendsLayout.addView(SettingsTransfer.createLabel(this, getString(R.string.netplay_friends_empty), 15, 0xFFB8C0BC, false));
        else for (int index = 0; index < friends.length(); index++) {
            JSONObject friend = friends.optJSONObject(index); if (friend == null) continue; JSONObject linkedRoom = friend.optJSONObject("room");
            String text = friend.optString("name") + " \u00b7 " + getString(friend.optBoolean("online") ? R.string.netplay_friend_online : R.string.netplay_friend_offline);
            JSONObject game = friend.optJSONObject("game");
            if (game != null) text += "\n" + getString(game.optBoolean("playing") ? R.string.netplay_friend_playing : R.string.netplay_friend_in_menus, game.optString("name"));
            if (linkedRoom != null) text += "\n" + getString(R.string.netplay_friend_in_room, linkedRoom.optString("name"));
            // Prefixes such as "friend:" and "incoming:" keep these focus tags apart from room and
            // member ids.
            addMenuItem(friendsLayout, text, "friend:" + friend.optString("uid"), new NetplayEntryAction(this, friend, 0));
        }
        if (incoming != null && incoming.length() > 0) friendsLayout.addView(SettingsTransfer.createLabel(this, getString(R.string.netplay_incoming), 18, 0xFFF2F5F3, false));
        if (incoming != null) for (int index = 0; index < incoming.length(); index++) { JSONObject request = incoming.optJSONObject(index); if (request != null) addMenuItem(friendsLayout, request.optString("name"), "incoming:" + request.optString("uid"), new NetplayEntryAction(this, request, 1)); }
        // Outgoing requests have no heading of their own. Each entry's text comes from the
        // netplay_outgoing format.
        if (outgoing != null) for (int index = 0; index < outgoing.length(); index++) { JSONObject request = outgoing.optJSONObject(index); if (request != null) addMenuItem(friendsLayout, getString(R.string.netplay_outgoing, request.optString("name")), "outgoing:" + request.optString("uid"), new NetplayEntryAction(this, request, 2)); }
        if (invitations != null && invitations.length() > 0) friendsLayout.addView(SettingsTransfer.createLabel(this, getString(R.string.netplay_invitations), 18, 0xFFF2F5F3, false));
        if (invitations != null) for (int index = 0; index < invitations.length(); index++) { JSONObject invitation = invitations.optJSONObject(index); if (invitation != null) addMenuItem(friendsLayout, getString(R.string.netplay_invite_from, invitation.optString("name"), invitation.optString("roomName")), "invite:" + invitation.optString("id"), new NetplayEntryAction(this, invitation, 3)); }
        SettingsTransfer.bindStateRestore(friendsScroll, state);
    }

    public final void sendCommand(String type, JSONObject data) {
        if (service == null) return;
        if (type.equals("chat")) { JSONObject room = roomState == null ? null : roomState.optJSONObject("room");
            // Chat is scoped to the current room id, or to an empty scope in the lobby. The
            // caller's object is changed in place.
            try { data.put("scope", room == null ? "" : room.optString("id")); } catch (JSONException e) { throw new IllegalArgumentException(e); } }
        service.dispatchMessage(type, data);
    }

    public final void showError(String code) {
        // Null or empty hides the error line, which is how sessionUpdated clears an old error.
        if (code == null || code.isEmpty()) { errorText.setVisibility(View.GONE); return; }
        // profile_required maps to a fixed string. Other codes resolve to netplay_<code>, and a
        // missing resource gives id 0 and the generic fallback.
        int id = code.equals("profile_required") ? R.string.netplay_needs_username
                : getResources().getIdentifier("netplay_" + code, "string", getPackageName());
        errorText.setText(getString(id == 0 ? R.string.netplay_offline_bad : id)); errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Linear search of one roomState array for the first entry whose uid matches. It returns null
     * when offline, when the array is missing or when nothing matches.
     */
    public final JSONObject findByUid(String key, String uid) {
        JSONArray entries = roomState == null ? null : roomState.optJSONArray(key);
        if (entries != null) for (int index = 0; index < entries.length(); index++) {
            JSONObject entry = entries.optJSONObject(index);
            if (entry != null && entry.optString("uid").equals(uid)) return entry;
        }
        return null;
    }

    public final void sendChat() {
        if (service == null || service.readySent) return;
        String text = chatInput.getText().toString().trim();
        // Whitespace-only input sends nothing. The input box is cleared later by sessionUpdated,
        // and only after the server accepts the message.
        if (!text.isEmpty()) { lastChatText = text; sendCommand("chat", jsonOf(text, "text")); }
    }

    public final void updateMenu() {
        // The menu is not rebuilt while a dialog or the sidebar is open. The snapshot stays as it
        // is, so the next call rebuilds.
        if (navigationView == null || DialogStack.hasDialogs(this) || navigationView.isMenuOpen()) return;
        JSONObject room = roomState == null ? null : roomState.optJSONObject("room");
        boolean connected = service != null && !service.readySent && roomState != null;
        // With session state this starts true, so the loop below matters only offline. It then
        // enables slot 0 if any visible, enabled button is in the room list.
        boolean search = roomState == null
                ? service != null && (service.errorCode.equals("login_required") || service.errorCode.equals("profile_required"))
                : true;
        for (int index = 0; roomsLayout != null && index < roomsLayout.getChildCount(); index++) { View child = roomsLayout.getChildAt(index); search |= child instanceof Button && child.isEnabled() && child.getVisibility() == View.VISIBLE; }
        boolean ready = false;
        JSONArray members = room == null ? null : room.optJSONArray("members");
        if (members != null) for (int index = 0; index < members.length(); index++) {
            JSONObject member = members.optJSONObject(index);
            // The user's own ready flag decides whether slot 2 toggles to ready or to not ready.
            if (member != null && member.optString("id").equals(roomState.optString("self"))) ready = member.optBoolean("ready");
        }
        int invitationCount = 0;
        // Incoming friend requests and room invitations are added together for the friends badge.
        // For example, 1 request and 2 invitations show 3.
        if (roomState != null) for (String key : new String[]{"incoming", "invitations"}) { JSONArray values = roomState.optJSONArray(key); if (values != null) invitationCount += values.length(); }
        // Including the room generation and the invitation count forces a rebuild on a new round
        // or a new invitation, even if nothing else changed.
        String menuModel = (room == null ? "lobby" : room.optString("id") + room.optString("generation") + room.optString("phase")) + "/" + ready
                + "/" + connected + "/" + search + "/" + (service != null && service.readySent) + "/" + invitationCount;
        if (menuModel.equals(menuSnapshot)) return; menuSnapshot = menuModel;
        // Slot 2 gets the negation of the current ready flag, so pressing it always asks the
        // server for the opposite state.
        menuActions = new Runnable[]{navigationView.menu::openMenu, new NetplayAction(this, 8), new RatingClickListener(this, room, !ready, 2), new NetplayAction(this, 9), new NetplayAction(this, 10)};
        // Slot 1 stays enabled with no service, so the user can still go back. Slot 2 is disabled
        // once play has started.
        menuEnabled = new boolean[]{service != null && !service.readySent && search, service == null || !service.readySent, connected && (room == null || !room.optString("phase").equals("playing")), connected, connected};
        navigationView.setItems(new int[]{R.drawable.ic_menu_search, R.drawable.ic_menu_refresh, R.drawable.ic_menu_play, R.drawable.ic_menu_agree, R.drawable.ic_community},
                new String[]{getString(R.string.netplay_confirm), getString(room == null ? R.string.netplay_back : R.string.netplay_leave),
                        getString(room == null ? R.string.netplay_create_room : ready ? R.string.netplay_not_ready : R.string.netplay_ready),
                        getString(R.string.netplay_invite), invitationCount == 0 ? getString(R.string.netplay_friends)
                                : getString(R.string.netplay_friends_notice, invitationCount)},
                menuActions, menuEnabled);
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().putExtra("metro_page", "netplay");
        // Widgets are created here, before any binding, so sessionUpdated's null check on
        // statusText covers only updates that arrive before this point.
        navigationView = new SidebarLayout(this, getString(R.string.netplay_menu), new NetplayAction(this, 8), true);
        navigationView.backEnabled = new EnabledCheck(10, this);
        navigationView.onChange = new AliasMerger(5, this);
        statusText = SettingsTransfer.createLabel(this, getString(R.string.netplay_offline), 14, 0xFFB8C0BC, false);
        errorText = SettingsTransfer.createLabel(this, "", 14, 0xFFF2F5F3, false); errorText.setVisibility(View.GONE);
        navigationView.bodyLayout.addView(statusText); navigationView.bodyLayout.addView(errorText);
        LinearLayout main = SettingsTransfer.createRow(this);
        LinearLayout chatColumn = SettingsTransfer.createColumn(this);
        headerText = SettingsTransfer.createLabel(this, getString(R.string.netplay_chat), 20, 0xFFF2F5F3, false);
        chatColumn.addView(headerText);
        chatScroll = new ScrollView(this);
        chatText = SettingsTransfer.createLabel(this, "", 14, 0xFFB8C0BC, false); chatScroll.addView(chatText);
        chatColumn.addView(chatScroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        // Chat and room columns are weighted 3 to 2, which gives 60% and 40% of the width.
        main.addView(chatColumn, new LinearLayout.LayoutParams(0, -1, 3.0F));
        roomsScroll = new ScrollView(this);
        roomsLayout = SettingsTransfer.createColumn(this);
        roomsScroll.addView(roomsLayout); roomsScroll.setPadding(SettingsTransfer.dpToPx(this, 16.0F), 0, 0, 0);
        roomsScroll.setTag(R.id.metro_focus_group, "netplay-rooms"); roomsScroll.addOnAttachStateChangeListener(new GlobalFocusAttachListener(roomsScroll));
        main.addView(roomsScroll, new LinearLayout.LayoutParams(0, -1, 2.0F));
        navigationView.bodyLayout.addView(main, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        // The length filter stops the user from typing more than 400 characters into one message.
        chatInput = createInput(R.string.netplay_message_hint, false); chatInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(400)});
        // The IME send action goes to ComposerActionListener.
        chatInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        chatInput.setOnEditorActionListener(new NetplayEditorActionListener(this)
);
        chatInput.setTag(R.id.metro_focus_group, "netplay-composer");
        navigationView.bodyLayout.addView(chatInput, SettingsTransfer.createLayoutParams(this, -2, 8));
        // Draws the menu once before any service state exists, so the navigation view has items at
        // once.
        updateMenu();
    }

    /**
     * Configuration changes also keep the service, since the recreated activity binds to it again.
     */
    @Override public final void onDestroy() {
        // The service keeps running while the user is still in a room or a game is being launched.
        if (!isChangingConfigurations() && !launchingGame && (roomState == null || roomState.optJSONObject("room") == null)) stopService(new Intent(this, NetplayService.class));
        super.onDestroy();
    }

    @Override public final void onPause() { resumed = false; super.onPause(); }

    @Override public final void onResume() {
        // launchingGame is cleared so that returning from a game can launch again. The screen is
        // redrawn from the service's current state.
        super.onResume(); resumed = true; launchingGame = false; sessionUpdated();
    }

    /**
     * The service is started as a foreground service before binding. bound records whether binding
     * worked, so onStop unbinds only what was bound.
     */
    @Override public final void onStart() { super.onStart(); startForegroundService(new Intent(this, NetplayService.class)); bound = bindService(new Intent(this, NetplayService.class), serviceConnection, Context.BIND_AUTO_CREATE); }

    @Override public final void onStop() {
        if (service != null) {
            // watched first shows whether other listeners remain. Unless a game is launching,
            // it is then forced to false.
            service.listeners.remove(this); service.watched = !service.listeners.isEmpty();
            if (!launchingGame) {
                service.watched = false; JSONObject info = service.roomInfo, room = info == null ? null : info.optJSONObject("room");
                // Leaving the screen in a room that is not yet playing withdraws the user's ready
                // state. A launch in progress keeps it.
                if (room != null && !room.optString("phase").equals("playing")) {
                    try { service.dispatchMessage("ready", new JSONObject().put("ready", false)); } catch (JSONException e) { throw new IllegalStateException(e); }
                }
            }
        }
        // service is set to null after unbinding, so later callbacks and handlers see the activity
        // as disconnected.
        if (bound) { unbindService(serviceConnection); bound = false; } service = null; super.onStop();
    }

    @Override public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Posted to the decor view so the action runs after the focus change has been handled.
        if (hasFocus) getWindow().getDecorView().post(new NetplayAction(this, 0));
    }
}
