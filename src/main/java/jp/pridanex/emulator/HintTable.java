/*
 * Holds a fixed set of hint buttons as four parallel arrays and pushes them into a
 * ButtonPanelController.
 */
package jp.pridanex.emulator;

import java.util.Arrays;

public final class HintTable {
  public final int[] hintIds;
  public final String[] hintLabels;
  public final Runnable[] hintActions;
  public final boolean[] hintFlags;
  /**
   * Every array must hold one entry per hint; they are cloned, so later changes by the caller
   * don't reach the table.
   */
  public HintTable(int[] hintIds, String[] hintLabels, Runnable[] hintActions, boolean[] hintFlags) {
    if (hintIds.length != hintLabels.length || hintIds.length != hintActions.length || hintIds.length != hintFlags.length) {
         throw new IllegalArgumentException("Hint arrays must have equal lengths");
      } else {
         this.hintIds = ((int[])hintIds.clone());
         this.hintLabels = ((String[])hintLabels.clone());
         this.hintActions = ((Runnable[])hintActions.clone());
         this.hintFlags = ((boolean[])hintFlags.clone());
      }
  }

  public final void applyTo(ButtonPanelController g) {
    // The panel's items are rebuilt only when ids or labels differ, actions and flags are handed
    // over by reference, and button states refresh whenever the container exists and DialogStack
    // reports the dialog on top.
    boolean changed = !Arrays.equals(g.buttonIds, this.hintIds) || !Arrays.equals(g.labels, this.hintLabels);
    g.buttonIds = ((int[])this.hintIds).clone();
    g.labels = ((String[])this.hintLabels).clone();
    g.actions = this.hintActions;
    g.enabledFlags = this.hintFlags;
    if (g.buttonContainer != null && DialogStack.isTopDialog(g.dialog)) {
       if (changed) {
          g.populateCustomItems();
       }

       g.updateButtonStates();
    }

  }
}
