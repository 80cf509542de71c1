/*
 * Runnable that acts on a library source name in GameSourcesActivity, chosen by mode. Mode 0
 * refreshes the progress text with a retry message, mode 1 asks to confirm removal, and any other
 * value opens the source's action list. Both dialogs pass the choice to SourceDialogClickListener,
 * each with its own mode.
 */
package jp.pridanex.emulator;

public final class DelayedDialogAction implements Runnable {
  public final int mode;
  public final GameSourcesActivity activity;
  public final String name;
  public DelayedDialogAction(GameSourcesActivity activity, String name, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.name = name;
  }

  @Override
  public void run() {
    String source = name;
    GameSourcesActivity activity = this.activity;
    switch (mode) {
      case 0:
        // The text is touched only while the activity is alive and a progress dialog exists,
        // because the runnable can run after either is gone.
        if (!activity.destroyed && activity.progressDialog != null) {
          activity.progressText.setText(activity.getString(R.string.folder_retry, source));
        }
        break;
      case 1:
        new DialogBuilder(activity)
            .setTitle(R.string.remove_from_library)
            .setMessage(source)
            .setPositiveButton(R.string.remove_from_library, new SourceDialogClickListener(
                activity, source, 0))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
        break;
      default:
        // The first item reads either "edit folder" or "edit files", depending on whether the
        // store treats the source as a folder; item order sets the index the listener receives.
        new DialogBuilder(activity)
            .setTitle(source)
            .setItems(new String[] {
                activity.getString(activity.sourceStore.isFolderSource(source)
                    ? R.string.library_edit_folder : R.string.library_edit_files),
                activity.getString(R.string.library_move),
                activity.getString(2131559245),
                activity.getString(R.string.library_download_missing_cache)
            }, new SourceDialogClickListener(activity, source, 1))
            .show();
    }
  }
}
