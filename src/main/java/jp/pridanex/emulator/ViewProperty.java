/*
 * Enumerates three view attributes: position, scale and opacity.
 */
package jp.pridanex.emulator;

public enum ViewProperty {
    Position, Scale, Opacity
}
