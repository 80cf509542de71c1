/*
 * Replaces an AlertDialog's standard button bar with a row of menu items. The constructor records
 * the positive, negative and neutral buttons that have text, hides them and the "buttonPanel"
 * view, and registers a pre-draw listener. attachTo fills a container with up to four slots (0 for
 * positive or focused-content click, 1 for back or cancel, 2 for positive, 3 for neutral), or with
 * custom items when actions is set. performButtonClick maps a slot to the matching action.
 * updateButtonStates copies the hidden buttons' text and enabled state onto the slots. Instances
 * are found through the decor view tag.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ButtonPanelController {
   /**
    * True when the dialog has a list or its custom area has an editable or clickable view. Slot 0
    * then clicks the remembered content focus instead of the positive button.
    */
   public final boolean hasCustomContent;
   /**
    * Lets slot 1 close a non-cancelable dialog by clicking its negative button.
    */
   public final boolean canCancelWithButton;
   public final AlertDialog dialog;
   /**
    * Slot views by index 0 to 3. A slot that was not added stays null.
    */
   public final View[] buttonViews = new View[4];
   public final Button negativeButton;
   public final Button neutralButton;
   public final Button positiveButton;
   public final HintTextUpdater preDrawListener = new HintTextUpdater(1, this);
   public boolean cancelable;
   public LinearLayout buttonContainer;
   /**
    * actions, buttonIds, labels and enabledFlags are parallel arrays, one entry per custom item. A
    * non-null actions selects custom mode in every method.
    */
   public Runnable[] actions;
   public int[] buttonIds;
   public String[] labels;
   public boolean[] enabledFlags;
   /**
    * The last focused view outside the slot items. It is used by slot 0 when content is
    * interactive.
    */
   public View lastFocused;

   public ButtonPanelController(AlertDialog dialog, boolean cancelable) {
      this.dialog = dialog;
      this.cancelable = cancelable;
      // -1, -2 and -3 are AlertDialog's positive, negative and neutral button constants. A button
      // with empty text is treated as absent.
      Button positive = dialog.getButton(-1);
      this.positiveButton = positive != null && positive.getText().length() != 0 ? positive : null;
      Button negative = dialog.getButton(-2);
      this.negativeButton = negative != null && negative.getText().length() != 0 ? negative : null;
      Button neutral = dialog.getButton(-3);
      this.neutralButton = neutral != null && neutral.getText().length() != 0 ? neutral : null;
      this.canCancelWithButton = !cancelable && this.negativeButton != null;
      // getButton returns null until the dialog has been created, so the dialog must already be
      // created when this runs.
      this.hasCustomContent = dialog.getListView() != null || hasInteractiveChild(dialog.findViewById(android.R.id.custom));

      for (Button button : new Button[]{this.positiveButton, this.negativeButton, this.neutralButton}) {
         if (button != null) {
            // 8 is View.GONE. The buttons stay in the dialog, so performClick still reaches their
            // listeners.
            button.setVisibility(8);
         }
      }

      View buttonPanel = findButtonPanel(dialog.getWindow().getDecorView());
      if (buttonPanel != null) {
         buttonPanel.setVisibility(8);
      }

      dialog.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
   }

   public static ButtonPanelController from(AlertDialog dialog) {
      // getTag returns null when no tag is set, so this returns null for a dialog without a
      // controller tag.
      return (ButtonPanelController)dialog.getWindow().getDecorView().getTag(2131165256);
   }

   /**
    * Depth-first search for the first view whose resource entry name is "buttonPanel". A view
    * without an id throws NotFoundException, and the search then goes on into its children.
    */
   public static View findButtonPanel(View rootView) {
      try {
         if ("buttonPanel".equals(rootView.getResources().getResourceEntryName(rootView.getId()))) {
            return rootView;
         }
      } catch (Resources.NotFoundException e) {
         // Views without a resource id are searched through their children.
      }

      if (rootView instanceof ViewGroup) {
         ViewGroup viewGroup = (ViewGroup)rootView;

         for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View buttonPanel = findButtonPanel(viewGroup.getChildAt(i));
            if (buttonPanel != null) {
               return buttonPanel;
            }
         }
      }

      return null;
   }

   /**
    * Any EditText or clickable view in the tree counts. A null root gives false.
    */
   public static boolean hasInteractiveChild(View rootView) {
      if (rootView == null) {
         return false;
      } else if (rootView instanceof EditText) {
         return true;
      } else if (rootView.isClickable()) {
         return true;
      } else {
         if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)rootView;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
               if (hasInteractiveChild(viewGroup.getChildAt(i))) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   public final void addButton(int index, int iconResId) {
      // The label starts empty; setButtonState fills it later. buttonContainer must already be set
      // by attachTo.
      View item = SidebarLayout.createMenuItem(
         this.dialog.getContext(), iconResId, "", new IndexedRunnable(this, index, 0)
      );
      // Only slot 0 gets the fixed id, which lets performButtonClick skip it as a focus target.
      // Other slots get -1, which is View.NO_ID.
      item.setId(index == 0 ? 2131165258 : -1);
      AccessibilityUtil.bindAction(item, item, new DispatchRunnable3(20, this));
      this.buttonViews[index] = item;
      this.buttonContainer.addView(item);
   }

   public final void attachTo(LinearLayout buttonContainer) {
      this.buttonContainer = buttonContainer;
      // Clearing the slot array keeps slots from an earlier container from being reused.
      buttonContainer.removeAllViews();

      for (int i = 0; i < this.buttonViews.length; i++) {
         this.buttonViews[i] = null;
      }

      if (this.actions != null) {
         this.populateCustomItems();
      } else {
         // Examples: plain dialog with a positive button gives slots 0 and 1; custom content plus
         // a positive button gives slots 0, 1 and 2; a neutral button adds slot 3. Slot 1 is
         // always added.
         Button positive = this.positiveButton;
         if (this.hasCustomContent || positive != null) {
            this.addButton(0, 2131099669);
         }

         this.addButton(1, 2131099670);
         if (this.hasCustomContent && positive != null) {
            this.addButton(2, 2131099672);
         }

         if (this.neutralButton != null) {
            this.addButton(3, 2131099673);
         }

         this.updateButtonStates();
      }
   }

   public final void performButtonClick(int buttonIndex) {
      this.updateButtonStates();
      if (this.actions != null) {
         // Each slot matches two ids. The first custom item with either id that is enabled runs,
         // and only while the dialog is showing.
         int primaryId = new int[]{2131099669, 2131099670, 2131099672, 2131099673}[buttonIndex];
         int secondaryId = new int[]{2131099696, 2131099697, 2131099710, 2131099711}[buttonIndex];

         for (int i = 0; i < this.buttonIds.length; i++) {
            int id = this.buttonIds[i];
            if ((id == primaryId || id == secondaryId) && this.enabledFlags[i] && this.dialog.isShowing()) {
               this.actions[i].run();
               break;
            }
         }
      } else {
         View view = this.buttonViews[buttonIndex];
         // The click is ignored unless the slot exists, is enabled and visible (0 is
         // View.VISIBLE), and the dialog is showing.
         if (view != null
            && view.isEnabled()
            && this.buttonViews[buttonIndex].getVisibility() == 0
            && this.dialog.isShowing()) {
            if (buttonIndex == 1) {
               // If hiding the keyboard handled the press, nothing else happens. Otherwise the
               // negative button is clicked when it may cancel, and back press is used as the last
               // resort.
               if (!EmulatorUtils2.hideImeIfVisible(this.dialog)) {
                  if (this.canCancelWithButton && this.negativeButton != null) {
                     this.negativeButton.performClick();
                  } else if (!EmulatorUtils2.hideImeIfVisible(this.dialog)) {
                     this.dialog.onBackPressed();
                  }
               }
            } else {
               Button positive = this.positiveButton;
               // attachTo adds slots 2 and 3 only when the positive or neutral button exists, so
               // these clicks have a target.
               if (buttonIndex == 2) {
                  positive.performClick();
               } else if (buttonIndex == 3) {
                  this.neutralButton.performClick();
               } else if (!this.hasCustomContent && positive != null) {
                  positive.performClick();
               } else {
                  View focus = this.lastFocused;
                  if (focus != null && focus.isEnabled() && focus.getId() != 2131165258) {
                     SidebarLayout.clickView(focus);
                  }
               }
            }
         }
      }
   }

   public final void updateButtonStates() {
      // Does nothing before attachTo, or while another dialog is above this one in DialogStack.
      if (this.buttonContainer != null && DialogStack.isTopDialog(this.dialog)) {
         if (this.actions != null) {
            for (int i = 0; i < this.enabledFlags.length; i++) {
               this.buttonContainer.getChildAt(i).setEnabled(this.enabledFlags[i]);
               // Disabled items are drawn at 45% opacity.
               this.buttonContainer.getChildAt(i).setAlpha(this.enabledFlags[i] ? 1.0F : 0.45F);
            }
         } else {
            this.rememberFocus();
            // With interactive content, slot 0 gets a fixed label and is enabled only while the
            // remembered focus is shown and enabled. Otherwise it mirrors the positive button.
            Button positive = this.hasCustomContent ? null : this.positiveButton;
            CharSequence positiveText;
            if (positive == null) {
               positiveText = this.dialog.getContext().getString(2131558921);
            } else {
               positiveText = positive.getText();
            }

            boolean positiveEnabled;
            if (positive == null) {
               positiveEnabled = this.lastFocused != null && this.lastFocused.isShown() && this.lastFocused.isEnabled();
            } else {
               positiveEnabled = positive.isEnabled();
            }

            this.setButtonState(0, positiveText, positiveEnabled);
            Button negative = this.negativeButton;
            CharSequence negativeText;
            if (negative == null) {
               negativeText = this.dialog.getContext().getString(2131558914);
            } else {
               negativeText = negative.getText();
            }

            boolean negativeEnabled;
            // Slot 1 is disabled, and hidden below, when the dialog is not cancelable and has no
            // negative button. With no negative button, it is enabled if the dialog has no other
            // buttons or one of them is enabled. Example: positive button disabled and no neutral
            // button gives disabled.
            if (!this.cancelable && !this.canCancelWithButton) {
               negativeEnabled = false;
            } else if (negative != null) {
               negativeEnabled = negative.isEnabled();
            } else {
               negativeEnabled = this.positiveButton == null && this.neutralButton == null
                  || this.positiveButton != null && this.positiveButton.isEnabled()
                  || this.neutralButton != null && this.neutralButton.isEnabled();
            }

            this.setButtonState(1, negativeText, negativeEnabled);
            // 0 and 8 are View.VISIBLE and View.GONE.
            this.buttonViews[1].setVisibility(this.cancelable || this.canCancelWithButton ? 0 : 8);
            if (this.positiveButton != null) {
               this.setButtonState(2, this.positiveButton.getText(), this.positiveButton.isEnabled());
            }

            if (this.neutralButton != null) {
               this.setButtonState(3, this.neutralButton.getText(), this.neutralButton.isEnabled());
            }
         }
      }
   }

   public final void populateCustomItems() {
      // Child index i matches array index i, which updateButtonStates relies on. buttonIds, labels
      // and enabledFlags must be as long as actions.
      this.buttonContainer.removeAllViews();

      for (int i = 0; i < this.buttonIds.length; i++) {
         View item = SidebarLayout.createMenuItem(this.dialog.getContext(), this.buttonIds[i], this.labels[i], new IndexedRunnable(this, i, 1));
         this.buttonContainer.addView(item);
      }

      this.updateButtonStates();
   }

   public final void rememberFocus() {
      // Walks up from the focused view. Focus inside a slot item returns early, so lastFocused
      // keeps pointing at content.
      View focus = this.dialog.getCurrentFocus();
      if (focus != null && focus.isShown()) {
         // Focus inside one of the panel's own buttons is not remembered.
         for (View buttonView : this.buttonViews) {
            if (buttonView != null) {
               for (View current = focus; current != null; current = current.getParent() instanceof View ? (View)current.getParent() : null) {
                  if (current == buttonView) {
                     return;
                  }
               }
            }
         }

         this.lastFocused = focus;
      }
   }

   public final void setButtonState(int buttonIndex, CharSequence text, boolean enabled) {
      View buttonView = this.buttonViews[buttonIndex];
      if (buttonView != null) {
         // Child 1 of each item is expected to be its title TextView. The title gets a two-space
         // prefix and is set only when it differs, so unchanged refreshes leave the view alone.
         TextView title = (TextView)((ViewGroup)buttonView).getChildAt(1);
         String titleText = "  " + text;
         if (!titleText.contentEquals(title.getText())) {
            title.setText(titleText);
         }

         // The content description uses the text without the prefix.
         buttonView.setContentDescription(text);
         buttonView.setEnabled(enabled);
         buttonView.setAlpha(enabled ? 1.0F : 0.45F);
      }
   }
}
