/*
 * Handles clicks in tools dialogs by forwarding the choice to ToolsActivity.applyChange. Action 0
 * removes content, and any other action sets a profile.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class ToolsDialogListener implements DialogInterface.OnClickListener {
  public final ToolsActivity activity;
  public final String[] items;
  public final int action;

  public ToolsDialogListener(ToolsActivity act, String[] itm, int a) {
  action = a; activity = act; items = itm; }

  @Override public final void onClick(DialogInterface d, int w) {
    String[] itm = items;
    ToolsActivity act = activity;
    switch (action) {
    case 0: {
      act.applyChange("content_remove",
        itm[3], "", null);
      break;
    }
    default: {
      // Choice w maps to items[w + 2], so w = 0 reads items[2]. The text before the first ':' is
      // sent, so the label must contain one.
      String label = itm[w + 2];
      act.applyChange("profile", itm[0],
        label.substring(0, label.indexOf(':')), null);
    }
    }
  }
}
