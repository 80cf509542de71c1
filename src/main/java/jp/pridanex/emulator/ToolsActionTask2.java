/*
 * Runs one tools-screen action on a string value. Kind 0 applies a title update from that value
 * for the activity's title id and then reloads the screen. Any other kind opens the value as a URI
 * in a VIEW intent.
 */
package jp.pridanex.emulator;

import android.content.Intent;
import android.net.Uri;

public final class ToolsActionTask2
implements Runnable {
    public final int kind;
    public final ToolsActivity activity;
    public final String value;

    public ToolsActionTask2(ToolsActivity toolsActivity, String string, int n) {
        this.kind = n;
        this.activity = toolsActivity;
        this.value = string;
    }

    @Override
    public final void run() {
        int n;
        ToolsActivity toolsActivity = this.activity;
        String string2 = this.value;
        switch (this.kind) {
            default: {
                n = ToolsActivity.REQUEST_CODE;
                toolsActivity.getClass();
                toolsActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(string2)));
                return;
            }
            case 0: {
                n = ToolsActivity.REQUEST_CODE;
                toolsActivity.getClass();
                try {
                    // reload runs only if the update succeeded; any exception skips it and goes to
                    // showError instead.
                    TitleUpdates.applyTitleUpdate(toolsActivity.titleId, toolsActivity, string2);
                    toolsActivity.refresh();
                    return;
                }
                catch (Exception exception) {
                    toolsActivity.showError(exception);
                    return;
                }
            }
        }
    }
}
