/*
 * Declares an empty interface with no methods. Implementing it only adds a type that code can test
 * with instanceof.
 */
package jp.pridanex.emulator;

public interface Marker2 {
}
