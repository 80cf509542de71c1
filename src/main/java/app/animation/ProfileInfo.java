/*
 * Immutable pair of a username and a gamerscore; BladeView.updateHeader reads both to fill the
 * header title and score line, and equality and hash use both fields.
 */
package app.animation;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileInfo {
    public final String username;
    public final long gamerscore;

    /**
     * The constructor takes the score before the name, the reverse of the field order.
     */
    public ProfileInfo(long gamerscore, String username) {
        this.username = username;
        this.gamerscore = gamerscore;
    }

    @Override
    public final String toString() {
        return "BladeProfileInfo(username=" + this.username + ", gamerscore=" + this.gamerscore + ")";
    }

    @Override
    public final int hashCode() {
        // Hash is the username's hash times 31 plus the score's hash, matching equals on the same
        // two fields.
        int result = this.username.hashCode() * 31;
        return result + Long.hashCode(this.gamerscore);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ProfileInfo)) {
            return false;
        } else {
            String otherUsername = ((ProfileInfo) other).username;
            if (!Intrinsics.areEqual(this.username, otherUsername)) {
                return false;
            } else {
                return this.gamerscore == ((ProfileInfo) other).gamerscore;
            }
        }
    }
}
