/*
 * Implementations do one unit of work, returning LookupResult or throwing UiIoException.
 */
package jp.pridanex.emulator;

public interface Job {
    LookupResult lookup() throws UiIoException;
}
