/*
 * Restyles an AlertDialog when its view is attached to a window. It installs a
 * ButtonPanelController as a view tag, rebuilds the content into a dark full-page layout over a
 * slideshow background, and styles the buttons and lists. Inside a settings page with a sidebar it
 * uses a DialogStack helper and leaves the window size and button row alone; elsewhere the dialog
 * fills the screen and gets its own button row. Detaching clears the listener, the tag and the
 * helper, so attach and detach calls are expected to come in pairs.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

public final class DialogStyleListener implements View.OnAttachStateChangeListener {
    public final DialogBuilder builder;
    public final AlertDialog dialog;
    public final boolean itemClickEnabled;
    public final DialogInterface.OnClickListener itemClickListener;
    public DialogStack helper;
    public ButtonPanelController state;

    public DialogStyleListener(DialogBuilder builder, AlertDialog dialog, boolean itemClickEnabled, DialogInterface.OnClickListener itemClickListener) {
        this.builder = builder;
        this.dialog = dialog;
        this.itemClickEnabled = itemClickEnabled;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        // A new controller is created on every attach and stored both in this field and as a view
        // tag, so other code can reach it through the view.
        view.setTag(R.id.dialog_button_panel, (state = new ButtonPanelController(dialog, builder.cancelable)));
        Activity activity = DialogStack.findActivity(dialog.getContext());
        if (activity != null) {
            StatusCheck overlay = StatusCheck.from(activity);
            if (overlay != null) {
                overlay.show();
            }
        }
        // Both sidebar views must be present for the settings-page style.
        boolean isInSettingsPage = activity != null && activity.findViewById(R.id.sidebarPanel) != null && activity.findViewById(R.id.sidebarItems) != null;
        helper = isInSettingsPage ? new DialogStack(activity, dialog) : null;
        boolean containerStyle = helper != null;
        Context ctx = dialog.getContext();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(-16052723));
        // Flag 2 is FLAG_DIM_BEHIND; clearing it removes the dim layer behind the dialog.
        window.clearFlags(2);
        window.setDecorFitsSystemWindows(false);
        if (!containerStyle) {
            // -1 is MATCH_PARENT, so outside a settings page the dialog covers the whole screen.
            window.setLayout(-1, -1);
        }
        window.getInsetsController().hide(WindowInsets.Type.systemBars());
        window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        ViewGroup decorView = window.findViewById(android.R.id.content);
        // The id check makes the rebuild run only once, even if the view is attached again.
        if (decorView.findViewById(R.id.dialog_page_container) == null && decorView.getChildCount() > 0) {
            View originalView = decorView.getChildAt(0);
            // Layers from bottom to top: a solid colour, the slideshow, a translucent overlay,
            // then the page that holds the original content.
            decorView.removeView(originalView);
            FrameLayout rootContainer = new FrameLayout(ctx);
            rootContainer.setId(R.id.dialog_page_container);
            rootContainer.setBackgroundColor(-16052723);
            BackgroundSlideshowView bg = new BackgroundSlideshowView(ctx);
            rootContainer.addView(bg, new FrameLayout.LayoutParams(-1, -1));
            View overlay = new View(ctx);
            overlay.setBackgroundColor(-1291121139);
            rootContainer.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
            ViewGroup pageContainer;
            if (containerStyle) {
                pageContainer = new FrameLayout(ctx);
            } else {
                pageContainer = new ContentFrame(ctx, null);
            }
            rootContainer.addView(pageContainer, new FrameLayout.LayoutParams(-1, -1));
            LinearLayout page = SettingsTransfer.createColumn(ctx);
            page.setPadding(SettingsTransfer.dpToPx(ctx, 32.0f), SettingsTransfer.dpToPx(ctx, 16.0f), SettingsTransfer.dpToPx(ctx, 32.0f), 0);
            pageContainer.addView(page, new FrameLayout.LayoutParams(-1, -1));
            originalView.setBackgroundColor(0);
            View target = originalView.findViewById(android.R.id.custom);
            ViewGroup customGroup;
            // In settings style, a custom view that is a single EditText is wrapped in a
            // viewport-filling ScrollView; any other content takes the remaining height directly
            // through weight 1.
            if (containerStyle && (target instanceof ViewGroup) && (customGroup = (ViewGroup) target).getChildCount() == 1 && (customGroup.getChildAt(0) instanceof EditText)) {
                ScrollView scroll = new ScrollView(ctx);
                scroll.setFillViewport(true);
                scroll.addView(originalView, new FrameLayout.LayoutParams(-1, -2));
                page.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
            } else {
                page.addView(originalView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
            }
            LinearLayout row = SettingsTransfer.createRow(ctx);
            // Only the full-screen style gets the controller's button row here.
            if (!containerStyle) {
                ButtonPanelController.from(dialog).attachTo(row);
                page.addView(row, SettingsTransfer.createLayoutParams(ctx, 48, 0));
            }
            decorView.addView(rootContainer, new ViewGroup.LayoutParams(-1, -1));
            // Asks for a fresh insets pass for the newly added container.
            rootContainer.requestApplyInsets();
        }
        SettingsTransfer.applyDialogTheme(window.getDecorView());
        // -1, -2 and -3 are the positive, negative and neutral buttons; a missing button returns
        // null and is skipped.
        for (int kind : new int[]{-1, -2, -3}) {
            Button button = dialog.getButton(kind);
            if (button == null) continue;
            button.setAllCaps(false);
            button.setTextColor(-854541);
            button.setTextSize(15.0f);
            button.setTypeface(Typeface.create("sans-serif-medium", 0));
            button.setMinHeight(SettingsTransfer.dpToPx(ctx, 48.0f));
            button.setPadding(SettingsTransfer.dpToPx(ctx, 18.0f), SettingsTransfer.dpToPx(ctx, 10.0f), SettingsTransfer.dpToPx(ctx, 18.0f), SettingsTransfer.dpToPx(ctx, 10.0f));
            button.setSingleLine(false);
            button.setMaxLines(2);
            // The positive button gets a different background colour from the other two.
            SettingsTransfer.setRowBackground(button, kind == -1 ? -15696880 : -14396878);
            ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
            if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) continue;
            ((ViewGroup.MarginLayoutParams)layoutParams).setMarginStart(SettingsTransfer.dpToPx(ctx, 8.0f));
            button.setLayoutParams(layoutParams);
        }
        ListView list = dialog.getListView();
        if (list != null) {
            SettingsTransfer.configureList(list);
            list.setBackgroundColor(0);
            list.getViewTreeObserver().addOnGlobalLayoutListener(new ListViewLayoutListener(list, ctx));
        }
        ListView itemList = dialog.getListView();
        // Row clicks go to itemClickListener only for lists with no choice mode, so single-choice
        // and multiple-choice lists keep their own click handling.
        if (this.itemClickEnabled && itemList != null && itemList.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
            itemList.setOnItemClickListener(new ListItemClickListener(itemClickListener, dialog, itemList, 0));
        }
        // The hint table and the cancelable tag are applied last because both need the state
        // created at the top of this method.
        Object hintTable = view.getTag(R.id.dialog_hint_table);
        if (hintTable instanceof HintTable) {
            ((HintTable) hintTable).applyTo(state);
        }
        Object autoCancelable = view.getTag(R.id.dialog_auto_cancelable);
        if (autoCancelable instanceof Boolean) {
            state.cancelable = (Boolean) autoCancelable;
            state.updateButtonStates();
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        ButtonPanelController panel = state;
        if (panel != null) {
            ViewTreeObserver observer = panel.dialog.getWindow().getDecorView().getViewTreeObserver();
            // Removing a listener from a ViewTreeObserver that is no longer alive throws
            // IllegalStateException, so the observer is checked first.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(panel.preDrawListener);
            }
            // Dropping these references lets the next attach start from scratch.
            panel.buttonContainer = null;
            state = null;
        }
        view.setTag(R.id.dialog_button_panel, null);
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
