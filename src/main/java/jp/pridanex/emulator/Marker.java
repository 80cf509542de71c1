/*
 * Empty interface with no members; it only tags the types that implement it.
 */
package jp.pridanex.emulator;

public interface Marker {
}
