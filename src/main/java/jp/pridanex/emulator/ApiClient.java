/*
 * ChoiceRow: one row of the touch layout editor's side list (ControlRowContent), composed: the
 * row's title with its current value at the end, highlighted while the D-pad selection is on it
 * and dimmed while disabled. A tap selects the row (onSelect) and activates it (onClick).
 * cleanupStaleSessions removes the staged game copies (ArchiveUtils.stagePlan) that no process
 * holds any more.
 */
package jp.pridanex.emulator;

public final class ApiClient {

    private ApiClient() {
    }

    /**
     * Deletes every staging directory whose files no process still locks (a launcher lease or
     * an emulator claim); one in use, or one that cannot be checked, is kept.
     */
    public static void cleanupStaleSessions(android.content.Context context) {
        java.io.File[] dirs = ArchiveUtils.stagingRoot(context).listFiles();
        if (dirs == null) {
            return;
        }
        for (java.io.File dir : dirs) {
            try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(dir.toPath())) {
                boolean inUse = false;
                for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) walk::iterator) {
                    if (inUse || !java.nio.file.Files.isRegularFile(path, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
                        continue;
                    }
                    try (java.nio.channels.FileChannel channel = java.nio.channels.FileChannel.open(path,
                            java.nio.file.StandardOpenOption.READ, java.nio.file.StandardOpenOption.WRITE)) {
                        java.nio.channels.FileLock lock = channel.tryLock();
                        inUse = lock == null;
                    } catch (java.nio.channels.OverlappingFileLockException e) {
                        inUse = true;
                    }
                }
                if (!inUse) {
                    GameLibrary.deleteRecursively(dir.toPath());
                }
            } catch (java.io.IOException | RuntimeException e) {
                android.util.Log.w("SafLaunch", "Staged copy kept: " + dir.getName(), e);
            }
        }
    }

    public static void ChoiceRow(String title, String stateDesc, boolean selected, boolean enabled, V1.a_2 onSelect,
            V1.a_2 onClick, D.q_2 composer, int changed) {
        composer.T(-1147254394);
        int dirty = changed;
        if ((changed & 6) == 0) {
            dirty |= composer.g(title) ? 4 : 2;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.g(stateDesc) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.h(selected) ? 256 : 128;
        }
        if ((changed & 3072) == 0) {
            dirty |= composer.h(enabled) ? 2048 : 1024;
        }
        if ((dirty & 1171) == 1170 && composer.x()) {
            composer.N();
        } else {
            TouchEditorPalette palette = (TouchEditorPalette) composer.k(HintUi.hintShape);
            P.m_2 rowModifier = androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.c_2.a,
                    selected ? palette.input : palette.card, W.A_2.a);
            if (selected) {
                rowModifier = Y1.a_2.h(rowModifier, 2, palette.green);
            }
            rowModifier = ComposeViewKt.selectableClickable(rowModifier, null, onSelect, onClick, 0);
            rowModifier = androidx.compose.foundation.layout.b_2.c(rowModifier, 10, 8);
            FineTuneComponents.startNode(composer, q.A_2.a(new q.d_2(8), P.b_2.o, composer, 54), rowModifier);
            A.Z_2.b(title, q.C_2.a(P.j_2.a, 1.0F), enabled ? W.n_2.c : palette.mutedText, s1.u_2.w(14), null, 0L, null,
                    0L, 2, false, 1, 0, null, composer, 0, 0, 0);
            A.Z_2.b(stateDesc, null, enabled ? palette.green : palette.mutedText, s1.u_2.w(14), A0.n_2.f, 0L, null, 0L,
                    2, false, 1, 0, null, composer, 0, 0, 0);
            composer.p(true);
        }
        D.v0_2 scope = composer.r();
        if (scope != null) {
            scope.d = new SwitchableCallback(title, stateDesc, selected, enabled, onSelect, onClick, changed);
        }
    }
}
