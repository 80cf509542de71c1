/*
 * Mutable selection state: collected items plus dirty, scanning and cancelled flags.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;

public final class SelectionState {
	public boolean dirty;
	public final ArrayList items = new ArrayList<>();
	public boolean scanning;
	public boolean cancelled;
}
