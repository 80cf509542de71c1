/*
 * Sends one friend command, with the friend id placed under "target". Kind 1 accepts, 2 declines,
 * 3 removes, any other nonzero kind sends a friend request, and kind 0 also removes.
 */
package jp.pridanex.emulator;

public final class FriendActionTask implements Runnable {
        public final int kind;
        public final NetplayActivity activity;
        public final String friendId;

        public FriendActionTask(NetplayActivity activity, String friendId, int kind) {
            this.kind = kind;
            this.activity = activity;
            this.friendId = friendId;
        }

        @Override
        public final void run() {
            String target = friendId;
            NetplayActivity owner = activity;
            if (kind != 0) {
                switch (kind) {
                    case 1: owner.sendCommand("friend_accept", NetplayActivity.jsonOf(target, "target")); break;
                    case 2: owner.sendCommand("friend_decline", NetplayActivity.jsonOf(target, "target")); break;
                    case 3: owner.sendCommand("friend_remove", NetplayActivity.jsonOf(target, "target")); break;
                    default: owner.sendCommand("friend_request", NetplayActivity.jsonOf(target, "target")); break;
                }
                return;
            }
            // Kind 0 sends the same "friend_remove" command as kind 3.
            owner.sendCommand("friend_remove", NetplayActivity.jsonOf(target, "target"));
        }
    }
