/*
 * A two-value enum of anchor positions: Start and Top.
 */
package jp.pridanex.emulator;

public enum AnchorPosition {
   Start,
   Top;
}
