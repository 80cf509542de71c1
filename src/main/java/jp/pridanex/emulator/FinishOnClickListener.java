/*
 * A dialog click listener that closes the activity it was built with. Every mode value, including
 * unknown ones, ends the same way, with a call to finish. The mode only tells instances apart.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
   /**
    * Selects a branch in onClick. All branches behave the same.
    */
   public final int mode;
   public final WindowedAppActivity activity;

   public FinishOnClickListener(WindowedAppActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Activity activity = this.activity;
      switch (this.mode) {
         case 0: {
            int state = WindowedAppActivity.DEFAULT_STATE;
            activity.finish();
            break;
         }
         case 1: {
            int state = WindowedAppActivity.DEFAULT_STATE;
            activity.finish();
            break;
         }
         case 2: {
            int state = WindowedAppActivity.DEFAULT_STATE;
            activity.finish();
            break;
         }
         case 3: {
            int state = WindowedAppActivity.DEFAULT_STATE;
            activity.finish();
            break;
         }
         default: {
            int state = WindowedAppActivity.DEFAULT_STATE;
            activity.finish();
         }
      }
   }
}
