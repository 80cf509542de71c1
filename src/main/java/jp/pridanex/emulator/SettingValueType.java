/*
 * How a touch-control property row is edited: free text, a number stepped within a range, a choice
 * cycled through a list of options, or an on/off toggle.
 */
package jp.pridanex.emulator;

public enum SettingValueType {
    Text,
    Number,
    Choice,
    Toggle
}
