/*
 * Archives the previous session log and starts a new one at a fixed path. startSessionLog first
 * archives the log recorded in a pointer file if it lives elsewhere, then archives any log already
 * at the target path. It rewrites the pointer and creates the new file with a header.
 * moveExistingLog moves a log and its ".sequence.jsonl" sidecar into the logs directory under a
 * name built from the game name and start time, and keeps the pair together.
 */
package jp.pridanex.emulator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

public abstract class SessionLogs {
    /**
     * Searched for anywhere in a line when archiving, so log prefixes in front of these markers do
     * not hide them.
     */
    static final String START_PREFIX = "Session started: ";
    static final String GAME_PREFIX = "Session game: ";
    static final String TITLE_PREFIX = "Title name: ";
    /**
     * Day-first and separated only by underscores, so the result can go into a file name; includes
     * milliseconds.
     */
    public static final DateTimeFormatter TIMESTAMP_FORMAT =
            DateTimeFormatter.ofPattern("dd_MM_yyyy_HH_mm_ss_SSS", Locale.ROOT);
    /**
     * Limit in UTF-8 bytes, not characters; multi-byte names are cut to fewer characters.
     */
    private static final int MAX_GAME_SLUG_BYTES = 100;

    public static void startSessionLog(File dataDirectory, File activeLog, String gameName,
                                       OffsetDateTime startedAt, ResultHandler migration) throws IOException {
        Path logsDir = new File(dataDirectory, "logs").toPath();
        Files.createDirectories(logsDir);
        // Canonical form lets the comparison with the pointer's path ignore different spellings of
        // the same file.
        File target = activeLog.getCanonicalFile();
        Path pointer = new File(dataDirectory, ".session-log-path").toPath();
        if (Files.exists(pointer)) {
            File lastOwner = new File(new String(Files.readAllBytes(pointer),
                    StandardCharsets.UTF_8)).getCanonicalFile();
            if (!lastOwner.equals(target)) {
                moveExistingLog(lastOwner.toPath(), logsDir, migration);
            }
        }
        // After this the target path is free, so createFile below fails only if something
        // recreated the file in between.
        moveExistingLog(target.toPath(), logsDir, migration);
        Files.createDirectories(target.toPath().getParent());
        Path nextPointer = new File(dataDirectory, ".session-log-path.new").toPath();
        // The pointer is written to a side file and moved over the old one, so it is replaced in
        // one step rather than truncated and rewritten in place.
        Files.write(nextPointer, target.getPath().getBytes(StandardCharsets.UTF_8));
        Files.move(nextPointer, pointer, StandardCopyOption.REPLACE_EXISTING);
        Files.createFile(target.toPath());
        try (FileOutputStream output = new FileOutputStream(target, true)) {
            // The header's game line turns control characters into spaces and uses Unknown_Game
            // for a null or blank name, for example "\tHalo\n" becomes "Halo".
            output.write((START_PREFIX + startedAt.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                    + '\n' + GAME_PREFIX
                    + (gameName != null && !gameName.trim().isEmpty()
                            ? gameName.replaceAll("[\\p{Cntrl}]", " ").trim() : "Unknown_Game")
                    + '\n')
                    .getBytes(StandardCharsets.UTF_8));
            // Forces the header to storage before the method returns.
            output.getFD().sync();
        }
    }

    public static void moveExistingLog(Path activeLog, Path logsDir, ResultHandler migration)
            throws IOException {
        Path activeSequence = sequenceFileFor(activeLog);
        boolean sequenceExists = Files.exists(activeSequence, LinkOption.NOFOLLOW_LINKS);
        // A sidecar without its log is an error; with neither file there is nothing to archive.
        if (!Files.exists(activeLog, LinkOption.NOFOLLOW_LINKS)) {
            if (sequenceExists) {
                throw new UiIoException(2131558620, activeLog);
            }
            return;
        }
        // NOFOLLOW_LINKS makes a symbolic link or directory at either path an error instead of
        // moving what it points to.
        if (!Files.isRegularFile(activeLog, LinkOption.NOFOLLOW_LINKS)) {
            throw new UiIoException(2131558620, activeLog);
        }
        if (sequenceExists && !Files.isRegularFile(activeSequence, LinkOption.NOFOLLOW_LINKS)) {
            throw new UiIoException(2131558620, activeSequence);
        }
        Files.createDirectories(logsDir);
        // Fallback start time is the file's modification time in the system zone, used when no
        // parsable start line is found.
        OffsetDateTime startedAt =
                Files.getLastModifiedTime(activeLog).toInstant().atZone(ZoneId.systemDefault())
                        .toOffsetDateTime();
        String gameName = null;
        boolean hasStartedAt = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Files.newInputStream(activeLog), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int started = line.indexOf(START_PREFIX);
                int game = line.indexOf(GAME_PREFIX);
                // Only the first parsable start line counts; unparsable ones are skipped and later
                // lines are still tried.
                if (started >= 0 && !hasStartedAt) {
                    try {
                        startedAt = OffsetDateTime.parse(
                                line.substring(started + START_PREFIX.length()).trim());
                        hasStartedAt = true;
                    } catch (DateTimeParseException e) {
                    }
                }
                // A game line sets the name even when its value is empty. Once the name is
                // non-null, title lines are ignored, and an empty name still ends as Unknown_Game.
                if (game >= 0 && gameName == null) {
                    gameName = line.substring(game + GAME_PREFIX.length()).trim();
                }
                int title = line.indexOf(TITLE_PREFIX);
                if (title >= 0 && gameName == null) {
                    gameName = line.substring(title + TITLE_PREFIX.length()).trim();
                    // A non-empty title stops reading at once, even if no start time was found
                    // yet, so the modification time is then kept.
                    if (!gameName.isEmpty()) {
                        break;
                    }
                }
                if (gameName != null && hasStartedAt) {
                    break;
                }
            }
        }
        String slug = sanitizeGameName(gameName);
        // Drops one code point at a time until the slug is at most 100 bytes. For example, 60
        // two-byte letters (120 bytes) lose 10 letters and end at 100 bytes, and surrogate pairs
        // are never split.
        while (slug.getBytes(StandardCharsets.UTF_8).length > MAX_GAME_SLUG_BYTES) {
            slug = slug.substring(
                    0, slug.offsetByCodePoints(slug.length(), -1));
        }
        String baseName = "log_" + slug + "_" + startedAt.format(TIMESTAMP_FORMAT);
        // The first try has no suffix, then _2, _3 and so on. The loop has no upper bound and ends
        // only on a successful move or an exception.
        for (int counter = 1; ; ++counter) {
            String suffix = counter == 1 ? "" : "_" + counter;
            Path migratedLog = logsDir.resolve(baseName + suffix + ".log");
            Path migratedSequence = sequenceFileFor(migratedLog);
            // A name whose sidecar already exists is skipped even if the log itself is absent, so
            // an existing sidecar is never overwritten.
            if (Files.exists(migratedSequence, LinkOption.NOFOLLOW_LINKS)) {
                continue;
            }
            Path movedLog;
            try {
                // Without REPLACE_EXISTING the move throws FileAlreadyExistsException on a taken
                // name, which moves on to the next counter.
                movedLog = Files.move(activeLog, migratedLog);
            } catch (FileAlreadyExistsException e) {
                continue;
            }
            boolean hasSequence = sequenceExists;
            if (hasSequence) {
                // If the sidecar cannot follow, the log is moved back so the pair stays together;
                // a failed move-back is attached to the original exception.
                try {
                    Files.move(activeSequence, migratedSequence);
                } catch (IOException | RuntimeException exception) {
                    try {
                        Files.move(movedLog, activeLog);
                    } catch (IOException | RuntimeException rollbackFailure) {
                        exception.addSuppressed(rollbackFailure);
                    }
                    throw exception;
                }
            }
            // The callback runs only after both files have moved and receives the old and new log
            // paths.
            migration.accept(activeLog.toFile(), movedLog.toFile());
            return;
        }
    }

    private static String sanitizeGameName(String gameName) {
        String source = gameName == null || gameName.trim().isEmpty()
                ? "Unknown_Game" : gameName.replaceAll("[\\p{Cntrl}]", " ").trim();
        // Each run of characters other than letters, digits, apostrophe, underscore and hyphen
        // becomes a single underscore, so "Halo: Reach" becomes "Halo_Reach".
        return source.replaceAll("[^\\p{L}\\p{N}'_-]+", "_");
    }

    public static Path sequenceFileFor(Path activeLog) {
        // For example, logs/a.log maps to logs/a.log.sequence.jsonl in the same directory.
        return activeLog.resolveSibling(activeLog.getFileName() + ".sequence.jsonl");
    }
}
