/*
 * The key capture of the controller shortcuts screen (ControllerShortcutsActivity.updateRow):
 * which controller is being captured (position, -1 before the first press), the buttons it holds
 * now (seenIds), the largest combination held so far in sorted order (items), whether the capture
 * failed by holding too many buttons (loaded) and which message page the screen shows (page: 1
 * waiting, 2 holding, 3 confirm, 4 too many, 5 another controller, 6 too few).
 */
package jp.pridanex.emulator;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public final class BrowseState {
    public int page = 1;
    public int position = -1;
    public final LinkedHashSet<Integer> seenIds = new LinkedHashSet<>();
    public boolean loaded;
    public List items = Collections.emptyList();
}
