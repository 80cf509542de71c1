/*
 * Declares a marker interface with no members, which adds no behaviour.
 */
package jp.pridanex.emulator;

public interface EmptyMarker {}
