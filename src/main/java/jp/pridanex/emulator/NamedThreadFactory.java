/*
 * Creates unstarted threads whose name is chosen by the kind code fixed at construction, so each
 * background job's thread can be told apart; any kind outside 0 to 5 gets the quick-favorites
 * name.
 */
package jp.pridanex.emulator;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    private static final String PATTERN_MONITOR = "Game folder monitor";
    private static final String PATTERN_ANNOUNCE = "X360 announcements";
    private static final String PATTERN_PRESENCE = "Anonymous presence";

    private static final String PATTERN_SETUP = "Initial setup";

    private static final String PATTERN_QUICKFAVORITES = "Quick favorites";

    private static final String PATTERN_TOUCHXFER = "Touch layout transfer";

    private static final String PATTERN_PIPSETTINGS = "PiP settings";
    // Which thread name this factory produces.
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Every call with the same factory returns a new thread with the same name, so names are
        // not unique across threads.
        switch (kind) {
            case 0:
                return new Thread(runnable, PATTERN_PRESENCE);
            case 1:
                return new Thread(runnable, PATTERN_ANNOUNCE);
            case 2:
                return new Thread(runnable, PATTERN_TOUCHXFER);
            case 3:
                // Only the folder-monitor kind wraps the runnable in a DispatchRunnable3 with
                // argument 16 before giving it to the thread; every other kind passes the runnable
                // through unchanged.
                return new Thread(new DispatchRunnable3(16, runnable), PATTERN_MONITOR);
            case 4:
                return new Thread(runnable, PATTERN_SETUP);
            case 5:
                return new Thread(runnable, PATTERN_PIPSETTINGS);
            default:
                return new Thread(runnable, PATTERN_QUICKFAVORITES);
        }
    }
}
