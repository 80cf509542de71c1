/*
 * A consumer whose behavior depends on kind. Kind 0 gets a completion callback for an
 * EmulatorActivity's HUD overlay. The first call starts profile-status work on the overlay
 * executor, later calls queue their callback, and once the queue state is 2 the callback is posted
 * to the main handler at once. Any other kind handles back navigation for a StatusCheck:
 * it runs the finish callback or defers it.
 */
package jp.pridanex.emulator;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultConsumer2 implements Consumer {
   public final int kind;
   public final Object target;
   public final Object payload;

   public ResultConsumer2(int kind, Object target, Object payload) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public final void accept(Object arg) {
      switch (this.kind) {
         case 0:
            EmulatorActivity activity = (EmulatorActivity)this.target;
            String statusJson = (String)this.payload;
            Runnable completion = (Runnable)arg;
            HudOverlayState hudState = activity.hudState;
            PendingQueue queue = hudState.pendingQueue;
            int ownerState;
            // Under the queue lock, state 2 means done. Otherwise the callback is queued and the
            // state is set to 1; the earlier state decides the next step. Example: from state 0
            // this call starts the work; from state 1 it only enqueues.
            synchronized (queue) {
               if (queue.state == 2) {
                  ownerState = 2;
               } else {
                  queue.tasks.add(completion);
                  ownerState = queue.state;
                  queue.state = 1;
               }
            }

            if (ownerState == 2) {
               hudState.mainHandler.post(completion);
            } else if (ownerState != 1) {
               hudState.started = true;
               hudState.finished = false;
               JSONObject profileStatus = null;

               try {
                  // If the status string fails to parse, profileStatus stays null and the task
                  // still runs.
                  profileStatus = hudState.parseStatus(statusJson);
               } catch (JSONException e) {
                  // Continue without a parsed status.
               }

               hudState.executor.execute(new ProfileResponseTask(hudState, profileStatus, 1));
               // shutdown comes after the single task, so the executor takes no more work. The
               // queue state is now 1, so later calls only enqueue.
               hudState.executor.shutdown();
            }
            break;
         default:
            Runnable finish = (Runnable)arg;
            StatusCheck hint = (StatusCheck)this.target;
            // Acts only when DialogStack.handleBack returns true. With the menu closed, the
            // overlay hides and finish runs at once. With it open, finish is stored as
            // pendingAction, lastPageId is reset and a page change is signaled.
            if (DialogStack.handleBack((WindowedAppActivity)this.payload)) {
               if (!hint.menuOpen) {
                  hint.hide();
                  finish.run();
               } else {
                  hint.pendingAction = finish;
                  hint.lastPageId = 0L;
                  hint.notifyPageChanged();
               }
            }
      }
   }
}
