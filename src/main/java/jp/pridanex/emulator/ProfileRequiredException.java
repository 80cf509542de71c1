/*
 * The netplay hub needs a user name before the account can play (profile_required).
 * NetplayService.handleError tears the session down and shows the user-name prompt.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public final class ProfileRequiredException extends IOException {
    public ProfileRequiredException() {
        super("profile_required");
    }
}
