/*
 * Runnable that carries out one netplay menu step for a JSON object in NetplayActivity, chosen by
 * mode. Modes 0 and 5 build menus whose label and action lists grow side by side, so each label's
 * index points at its action. Those actions are further NetplayMenuAction or FriendActionTask
 * instances. The other modes send a command or join a room directly, and both mode 2 and any
 * unlisted mode (8 is used) remove a friend.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;

import org.json.JSONObject;

public final class NetplayMenuAction implements Runnable {
  public final int mode;
  public final NetplayActivity activity;
  public final JSONObject data;
  public NetplayMenuAction(NetplayActivity activity, JSONObject object, int kind) {
    this.mode = kind;
    this.activity = activity;
    this.data = object;
  }

  @Override
  public void run() {
    JSONObject object = data;
    NetplayActivity activity = this.activity;
    switch (mode) {
      case 0:
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Runnable> actions = new ArrayList<>();
        // Invite is offered only while the activity is in a room and the friend is online.
        if (activity.roomState != null && activity.roomState.optJSONObject("room") != null
            && object.optBoolean("online")) {
          labels.add(activity.getString(R.string.room_invite));
          actions.add(new NetplayMenuAction(activity, object, 6));
        }
        JSONObject room = object.optJSONObject("room");
        // Join is offered only when the room state exists but holds no room; the friend's room
        // object is passed on, and mode 7 joins by its id.
        if (room != null && activity.roomState != null
            && activity.roomState.optJSONObject("room") == null) {
          labels.add(activity.getString(R.string.netplay_join));
          actions.add(new NetplayMenuAction(activity, room, 7));
        }
        // Remove is always the last item, so the friend menu is never empty.
        labels.add(activity.getString(R.string.online_friend_remove));
        actions.add(new NetplayMenuAction(activity, object, 8));
        new DialogBuilder(activity)
            .setTitle(object.optString("name"))
            .setItems(labels.toArray(new String[0]), new ItemClickListener(1,actions))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
        break;
      case 1:
        // Pending friend request: accept and decline go to FriendRequestClickListener with modes 0
        // and 1.
        new DialogBuilder(activity)
            .setTitle(object.optString("name"))
            .setPositiveButton(R.string.online_friend_accept,
                new FriendRequestClickListener(activity, object, 0))
            .setNeutralButton(R.string.online_friend_decline,
                new FriendRequestClickListener(activity, object, 1))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
        break;
      case 2:
        activity.sendCommand("friend_remove", NetplayActivity.jsonOf(
            object.optString("uid"), "target"));
        break;
      case 3:
        // Mode 3 joins by the id in the object's "room" field, while mode 4 hands the whole object
        // to joinRoom.
        activity.joinRoomById(object.optString("room"));
        break;
      case 4:
        activity.joinRoom(object);
        break;
      case 5:
        String uid = object.optString("uid");
        String title = object.optString("id");
        ArrayList<String> labels2 = new ArrayList<>();
        ArrayList<Runnable> actions2 = new ArrayList<>();
        // Exactly one friend action is added, chosen by which list holds the uid, checked in the
        // order friends, incoming, outgoing; a uid only in incoming gets accept and decline, and a
        // uid in none gets add.
        if (activity.findByUid("friends", uid) != null) {
          labels2.add(activity.getString(R.string.online_friend_remove));
          actions2.add(new FriendActionTask(activity, uid, 0));
        } else if (activity.findByUid("incoming", uid) != null) {
          labels2.add(activity.getString(R.string.online_friend_accept));
          actions2.add(new FriendActionTask(activity, uid, 1));
          labels2.add(activity.getString(R.string.online_friend_decline));
          actions2.add(new FriendActionTask(activity, uid, 2));
        } else if (activity.findByUid("outgoing", uid) != null) {
          labels2.add(activity.getString(R.string.online_friend_cancel));
          actions2.add(new FriendActionTask(activity, uid, 3));
        } else {
          labels2.add(activity.getString(R.string.online_friend_add));
          actions2.add(new FriendActionTask(activity, uid, 4));
        }
        JSONObject activeRoom = activity.roomState == null
            ? null : activity.roomState.optJSONObject("room");
        // Kick is added only when the activity's own id equals the room owner and the room phase
        // is not "playing"; BackgroundTask2 receives the object and its id field.
        if (activeRoom != null && activeRoom.optString("owner").equals(
            activity.roomState.optString("self"))
            && !activeRoom.optString("phase").equals("playing")) {
          labels2.add(activity.getString(R.string.room_kick));
          actions2.add(new DispatchRunnable4(activity, object, title, 17));
        }
        new DialogBuilder(activity)
            .setTitle(object.optString("name"))
            .setItems(labels2.toArray(new String[0]), new ItemClickListener(0, actions2))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
        break;
      case 6:
        activity.sendCommand("invite", NetplayActivity.jsonOf(
            object.optString("uid"), "target"));
        break;
      case 7:
        activity.joinRoomById(object.optString("id"));
        break;
      default:
        activity.sendCommand("friend_remove", NetplayActivity.jsonOf(
            object.optString("uid"), "target"));
    }
  }
}
