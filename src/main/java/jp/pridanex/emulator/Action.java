/*
 * A single-method callback that does work and returns an untyped result.
 */
package jp.pridanex.emulator;

public interface Action {
   Object run() throws Exception;
}
