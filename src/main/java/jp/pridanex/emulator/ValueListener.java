/*
 * Callback for an integer value change, tagged with an id and a user-origin flag.
 */
package jp.pridanex.emulator;

public interface ValueListener {
	void onValueChanged(int id, int value, boolean fromUser);
}
