/*
 * Handles clicks in tools dialogs. Action 0 opens the link of a link entry, and any other action
 * sets a profile through ToolsActivity.applyChange.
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
      // The open-link button of a link entry's dialog: items[3] is the link it shows.
      new ToolsActionTask2(act, itm[3], 1).run();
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
