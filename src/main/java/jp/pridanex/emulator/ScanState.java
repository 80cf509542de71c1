/*
 * Mutable holder for three folder-related sets and a scan flag that starts out true.
 */
package jp.pridanex.emulator;

import java.util.HashSet;

public final class ScanState {
    public final HashSet folders = new HashSet();
    public final HashSet autoScanExcluded = new HashSet();
    public final HashSet disabledFolders = new HashSet();
    public boolean scanEnabled = true;
}
