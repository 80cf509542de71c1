/*
 * Opens the directory named by the "path" intent extra in the documents UI, then finishes. If that
 * fails, it shows an error dialog whose OK button and cancel action both get handlers built with
 * this activity.
 */
package jp.pridanex.emulator;

import android.os.Bundle;

import java.io.File;

public final class FilesActivity extends TvAwareActivity {
   public static final int DEFAULT_STATE;

   static {
      DEFAULT_STATE = 0;
   }

   @Override
   public final void onCreate(Bundle savedInstance) {
      super.onCreate(savedInstance);

      try {
         // A missing extra makes the File constructor throw NullPointerException, which leads to
         // the error dialog. getCanonicalFile resolves relative segments and links before the
         // directory is opened.
         File directory = new File(this.getIntent().getStringExtra("path")).getCanonicalFile();
         EmulatorUtils.openInDocumentsUi(this, directory);
         this.finish();
      } catch (Exception e) {
         new DialogBuilder(this)
            .setMessage(DialogUtils.describeError(this, e))
            .setPositiveButton(android.R.string.ok, new DialogClickListener6(4, this))
            .setOnCancelListener(new CancelHandler(3, this))
            .show();
      }
   }
}
