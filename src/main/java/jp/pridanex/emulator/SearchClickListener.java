/*
 * Starts a metadata search when the button is clicked: it ignores clicks during a search, rejects
 * queries that are too short, disables the button, shows a working status and hands the search to
 * the activity's executor along with the views it reports into.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SearchClickListener implements View.OnClickListener {
   public final LinearLayout resultsLayout;
   public final int position;
   public final MetadataActivity activity;
   public final TextView statusView;
   public final Button button;

   public SearchClickListener(MetadataActivity metadataActivity, TextView textView, Button button, int position, LinearLayout linearLayout) {
      this.activity = metadataActivity;
      this.statusView = textView;
      this.button = button;
      this.position = position;
      this.resultsLayout = linearLayout;
   }

   @Override // android.view.View.OnClickListener
   public final void onClick(View view) {
      MetadataActivity metadataActivity = this.activity;
      if (metadataActivity.busy) {
         return;
      }
      String trim = metadataActivity.searchQuery.trim();
      // The query is trimmed, then rejected if its normalized form has fewer than two characters.
      if (ArchiveUtils.normalizeTitle(trim).length() < 2) {
         this.statusView.setText(2131558866);
         return;
      }
      // Disabling the button stops more taps on it from queuing further searches.
      this.button.setEnabled(false);
      this.statusView.setText(2131558724);
      this.activity.worker.execute(new BackgroundTaskRunnable(metadataActivity, trim, this.position, this.button, this.resultsLayout, this.statusView, 1));
   }
}
