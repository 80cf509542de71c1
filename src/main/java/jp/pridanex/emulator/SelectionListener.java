/*
 * Forwards value-change callbacks (two ints and a boolean) to EmulatorActivity.onOptionSelected,
 * together with the flags and names arrays given at construction; every kind value takes the same
 * path.
 */
package jp.pridanex.emulator;

public final class SelectionListener implements ValueListener {
  public final int index;
  public final EmulatorActivity activity;
  public final boolean[] flags;
  public final String[] names;
  public SelectionListener(EmulatorActivity activity,
      boolean[] flags, String[] names, int kind) {
    this.index = kind;
    this.activity = activity;
    this.flags = flags;
    this.names = names;
  }

  @Override
  public void onValueChanged(int i, int j, boolean k) {
    switch (index) {
      case 0:
        activity.onOptionSelected(i, j, k, flags, names);
        break;
      default:
        activity.onOptionSelected(i, j, k, flags, names);
    }
  }
}
