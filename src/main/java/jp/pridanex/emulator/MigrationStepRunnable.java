/*
 * A Runnable bound to a LegacyMigrationActivity. Step 0 finishes the activity; any other step
 * calls showMigrationDialog.
 */
package jp.pridanex.emulator;

public final class MigrationStepRunnable implements Runnable {
   public final int step;
   public final LegacyMigrationActivity activity;

   public MigrationStepRunnable(LegacyMigrationActivity activity, int step) {
      this.step = step;
      this.activity = activity;
   }

   @Override
   public final void run() {
      LegacyMigrationActivity activity = this.activity;
      switch (this.step) {
         case 0:
            activity.finish();
            break;
         default:
            int selectedAction = LegacyMigrationActivity.MODE_NONE;
            activity.showMigrationDialog();
      }
   }
}
