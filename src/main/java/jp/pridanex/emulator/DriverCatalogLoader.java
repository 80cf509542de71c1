/*
 * Produces a DriverTask holding one parsed release page for the selected repository and page, run
 * as a RunnableSupplier off the UI thread. Cache files are named "<repositoryIndex>-<pageIndex>"
 * with .json and .etag suffixes under the app cache directory. Fresh downloads are written through
 * AtomicFile. The cached and offline flags on the result tell the UI where the data came from. Any
 * failure with no cached page escapes through sneakyThrow as an unchecked throw.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.util.AtomicFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// Loads one page of a repository's GitHub releases. A cached copy younger than an hour is used as is,
// otherwise the stored ETag lets GitHub answer 304, and on failure the cached copy is shown.
public final class DriverCatalogLoader implements RunnableSupplier {
    public final DriversActivity activity;
    /**
     * When true, the one-hour cache shortcut is skipped and the network is always tried. A cached
     * page is still used if that request fails.
     */
    public final boolean forceRefresh;
    public final int repositoryIndex;
    public final int pageIndex;

    public DriverCatalogLoader(final DriversActivity activity, final int repositoryIndex, final int pageIndex, final boolean forceRefresh) {
        super();
        this.activity = activity;
        this.repositoryIndex = repositoryIndex;
        this.pageIndex = pageIndex;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final Runnable run() {
        try {
            final DriversActivity activity = this.activity;
            final RecommendedSettingsManager catalog = activity.folderList;
            // Column 1 of the driverRepos row holds the owner/name path inserted into the GitHub
            // URL.
            final String repository = RecommendedSettingsManager.driverRepos[this.repositoryIndex][1];
            final Context context = (DriversActivity) catalog.target;
            final File cache = new File(context.getCacheDir(), "driver_catalog");
            // The result of mkdirs is not checked; if the directory is missing, the later file
            // write fails and falls back to any cached page.
            cache.mkdirs();
            final File json = new File(cache, repositoryIndex + "-" + pageIndex + ".json");
            final File etag = new File(cache, repositoryIndex + "-" + pageIndex + ".etag");
            SelectionState result;
            // Example: a page written 20 minutes ago is parsed straight from disk with no request,
            // while one written 2 hours ago goes to the network.
            if (!forceRefresh && json.isFile() && System.currentTimeMillis() - json.lastModified() < 3600000L) {
                result = RecommendedSettingsManager.parseDriverReleases(RecommendedSettingsManager.readFile(json), repository);
                result.dirty = true;
            } else {
                try {
                    final String address = "https://api.github.com/repos/" + repository + "/releases?per_page=25&page=" + pageIndex;
                    String valid = null;
                    // The ETag is sent only when the body is also on disk, since a 304 reply is
                    // only useful if there is a stored page to reuse.
                    if (etag.isFile() && json.isFile()) {
                        valid = RecommendedSettingsManager.readFile(etag);
                    }
                    final HttpURLConnection connection;
                    try {
                        connection = SettingsTransfer.openConnection(address, valid, true);
                    } catch (final NetworkException error) {
                        // A missing repository and an unreachable host become different
                        // user-facing messages.
                        throw new UiIoException(error.notFound ? R.string.driver_repo_missing : R.string.github_unreachable);
                    }
                    try {
                        final int responseCode = connection.getResponseCode();
                        // A 304 with no stored body takes this path, fails the 200 check and ends
                        // in the fallback below, which rethrows because no cache exists.
                        if (responseCode != 304 || !json.isFile()) {
                            if (responseCode == 403 || responseCode == 429) {
                                // This UiIoException is caught by the outer catch like any other
                                // Exception, so rate limiting still shows a stored page when one
                                // exists.
                                throw new UiIoException(R.string.github_rate_limited);
                            }
                            if (responseCode != 200) {
                                throw new IOException(context.getString(R.string.github_http, responseCode, repository));
                            }
                            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            final InputStream input = connection.getInputStream();
                            try {
                                // The download is capped at 4194304 bytes, so an oversized
                                // response throws instead of filling memory.
                                DriverStore.copyLimited(input, buffer, 4194304L);
                            } catch (final Throwable suppressed) {
                                if (input != null) {
                                    try {
                                        input.close();
                                    } catch (final Throwable thrown) {
                                        suppressed.addSuppressed(thrown);
                                    }
                                }
                                throw suppressed;
                            }
                            input.close();
                            final String body = buffer.toString("UTF-8");
                            // The body is parsed before it is stored, so an unparseable response
                            // never replaces the cached copy.
                            result = RecommendedSettingsManager.parseDriverReleases(body, repository);
                            final AtomicFile stored = new AtomicFile(json);
                            final FileOutputStream output = stored.startWrite();
                            try {
                                output.write(body.getBytes(StandardCharsets.UTF_8));
                                stored.finishWrite(output);
                            } catch (final IOException error) {
                                // failWrite discards the partial temporary file and leaves the
                                // previous json intact.
                                stored.failWrite(output);
                                throw error;
                            }
                            final String tag = connection.getHeaderField("ETag");
                            if (tag != null) {
                                Files.write(etag.toPath(), tag.getBytes(StandardCharsets.UTF_8));
                            } else {
                                // A reply without an ETag removes the old tag, so the next request
                                // does not validate against a body it no longer matches.
                                etag.delete();
                            }
                        } else {
                            // Touching the file restarts the one-hour window, so a
                            // confirmed-unchanged page is not requested again for another hour.
                            json.setLastModified(System.currentTimeMillis());
                            result = RecommendedSettingsManager.parseDriverReleases(RecommendedSettingsManager.readFile(json), repository);
                            result.dirty = true;
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (final Exception error) {
                    // With nothing cached the original error propagates. Otherwise the stored page
                    // is shown and marked offline.
                    if (!json.isFile()) {
                        throw error;
                    }
                    result = RecommendedSettingsManager.parseDriverReleases(RecommendedSettingsManager.readFile(json), repository);
                    result.dirty = true;
                    result.scanning = true;
                }
            }
            return new DriverTask(activity, this.repositoryIndex, this.pageIndex, result);
        } catch (final Throwable e) {
            // sneakyThrow always throws, so this throw never completes; it only lets the compiler
            // accept the unchecked rethrow.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
