package jp.pridanex.emulator;

import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ActivityTask implements Action, ResultConsumer {
	public final int mode;
	public final GameSourcesActivity activity;
	public final String path;

	public ActivityTask(GameSourcesActivity activity, String path, int mode) {
		this.mode = mode;
        this.activity = activity;
		this.path = path;
	}

    @Override
	public Object run() throws java.io.IOException {
		String path = this.path;
        GameSourcesActivity activity = this.activity;
		switch (this.mode) {
			case 0: {
				int defaultPage = GameSourcesActivity.DEFAULT_PAGE;
				int status = R.string.error_source_folder_unreadable;
				try {
					// For a tree URI, listing the root document without an exception counts as
					// readable; the listing itself is discarded.
					if (path.startsWith("content://")) {
						Uri uri = Uri.parse(path);
						SafFileScanner.listDocuments(activity, uri, DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)), activity.cancelRequested);
						status = R.string.selection_complete;
					} else {
						File file = new File(path);
						// A plain path passes only if it is a readable directory whose listing is
						// not null; an empty directory still passes.
						if (file.canRead() && file.isDirectory() && file.list() != null) {
							status = R.string.selection_complete;
						}
					}
				}
				catch (UiIoException e) {
					// Only the path_unparsed code is reported as itself; other UiIoException codes
					// keep the unreadable status.
					if (e.code == R.string.path_unparsed) {
						status = R.string.path_unparsed;
					}
				}
				catch (Exception e) {
					// Any other failure leaves the source marked as unreadable.
				}
				return status;
			}
			default: {
				int defaultPage = GameSourcesActivity.DEFAULT_PAGE;
				boolean contentSource = path.startsWith("content://");
				AtomicBoolean cancelRequested = activity.cancelRequested;
				ArrayList detected;
				if (contentSource) {
					Uri uri = Uri.parse(path);
					DirectoryScanListener listener = new DirectoryScanListener(activity);
					// Content scans get an empty set, while the file scan below gets a fresh
					// HashSet.
					detected = SafFileScanner.scanTreeForGames(activity, uri, cancelRequested, listener, Collections.emptySet());
				} else {
					File file = new File(path);
					DirectoryScanListener listener = new DirectoryScanListener(activity);
					detected = new ArrayList<>();
					GameLibrary.scanDirectory(file, file, detected, 0, false, cancelRequested, listener, new HashSet<>());
				}
				return detected;
			}
		}
	}

	@Override
	public void accept(Object result) {
		String path = this.path;
		GameSourcesActivity activity = this.activity;
		switch (this.mode) {
			case 1: {
                // result must be an Integer string resource id here.
                activity.labelResIds.put(path, (Integer)result);
                activity.refreshList();
				return;
			}
			default: {
                int defaultPage = GameSourcesActivity.DEFAULT_PAGE;
				// result must be the game list; the games are added before the label is set to
				// complete.
				new GameLibrary(activity, 3).addGames((List)result, true);
				activity.labelResIds.put(path, R.string.selection_complete);
				activity.refreshList();
				return;
			}
		}
	}
}
