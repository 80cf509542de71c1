/*
 * A scan of the watched game folders for one watcher generation: kind 0 is the pass scheduled a
 * second after a change was seen, kind 1 the 30-second poll, which first marks every watched
 * folder as changed (content:// trees cannot be observed for every change).
 */
package jp.pridanex.emulator;

public final class FolderPollTask implements Runnable {
    public final GameDirectoryWatcher watcher;
    public final int generation;
    public final int kind;

    public FolderPollTask(GameDirectoryWatcher watcher, int generation, int kind) {
        this.watcher = watcher;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!watcher.isCurrent(generation)) {
            return;
        }
        if (kind == 1) {
            watcher.dirtyDirectories.addAll(watcher.gamePaths);
        }
        watcher.scanPass(generation);
    }
}
