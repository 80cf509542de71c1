/*
 * Runs one of three jobs chosen by kind, with int_ and flag_ as its argument. Kind 1 loads a
 * game's metadata and screenshot bitmaps for GameInfoActivity and posts them to its UI thread.
 * Kind 0 saves a touch-visibility setting for EmulatorActivity and posts whether the save worked.
 * Any other kind finishes a pending SettingsNavigator dialog.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public final class BackgroundTask
implements Runnable {
    public final int kind;
    public final Object obj_;
    public final int int_;
    public final boolean flag_;

    /**
     * General constructor: the last argument becomes kind, and obj_ must be the type that kind
     * casts it to in run.
     */
    public BackgroundTask(
            Object obj, int n, boolean bl, int n2) {
        this.kind = n2;
        this.obj_ = obj;
        this.int_ = n;
        this.flag_ = bl;
    }

    /**
     * Shortcut for the metadata job; kind is fixed to 1, so obj_ is always a GameInfoActivity.
     */
    public BackgroundTask(GameInfoActivity gameInfoActivity, boolean bl, int n) {
        this.kind = 1;
        this.obj_ = gameInfoActivity;
        this.flag_ = bl;
        this.int_ = n;
    }

    @Override
    public final void run() {
        int n;
        boolean bl = this.flag_;
        int n2 = this.int_;
        switch (this.kind) {
            default: {
                SettingsNavigator this_ = (SettingsNavigator)this.obj_;
                // The work is dropped when the dialog with id int_ is no longer showing, so a late
                // result can't act on a closed dialog.
                if (this_.isDialogShowing(n2)) {
                    AlertDialog alertDialog = (AlertDialog)this_.driverPackages;
                    // On success the stored settings Runnable runs before the dialog is dismissed;
                    // on failure the dialog is made cancelable again, its list re-enabled and a
                    // long toast shown.
                    if (bl) {
                        ((Runnable)this_.settings).run();
                        alertDialog.dismiss();
                        break;
                    }
                    DialogUtils.setDialogCancelable(alertDialog, true);
                    alertDialog.getListView().setEnabled(true);
                    Toast.makeText((Activity)this_.titleName, 2131558691, 1).show();
                    break;
                }
                return;
            }
            case 1: {
                n = GameInfoActivity.NO_FLAGS;
                GameInfoActivity this_ = (GameInfoActivity)this.obj_;
                MetadataController metadataController = new MetadataController(this_);
                ArrayList arrayList = new ArrayList();
                boolean bl2 = this.flag_;
                GameMetadata gameMetadata = null;
                try {
                    // flag_ chooses resolveGame; otherwise only stored data is read, first the
                    // saved selection's "details" and then, if that gives no metadata, the "game-"
                    // record's "metadata" object.
                    if (bl2) {
                        gameMetadata = metadataController.lookupMetadata(this_.selectedGame);
                    } else {
                        AppStorage appStorage = (AppStorage)metadataController.owner;
                        GameEntry gameEntry = this_.selectedGame;
                        GameMetadata gameMetadata2 = GameMetadata.fromJson(appStorage.readSelection(gameEntry).optJSONObject("details"));
                        gameMetadata = gameMetadata2;
                        if (gameMetadata2 == null) {
                            gameMetadata = GameMetadata.fromJson(appStorage.readMetadata("game-" + AppStorage.entryKeyName(gameEntry)).optJSONObject("metadata"));
                        }
                    }
                    if (gameMetadata != null) {
                        for (String string : (List<String>)gameMetadata.screenshots) {
                            // An interrupted thread returns here without posting anything, so the
                            // activity gets no update for a cancelled load.
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }
                            arrayList.add(metadataController.loadBitmap(string, false, bl2));
                        }
                    }
                }
                catch (Exception exception) {}
                // Reached after success and after a swallowed exception alike, so the UI task may
                // get null metadata or only the screenshots loaded before the failure.
                this_.runOnUiThread(new UiUpdateTask3(this_, this.int_, arrayList, gameMetadata, bl2));
                break;
            }
            case 0: {
                n = EmulatorActivity.REQUEST_CODE;
                EmulatorActivity emulatorActivity = (EmulatorActivity)this.obj_;
                int n3 = n2;
                boolean bl3 = bl;
                boolean bl4 = false;
                emulatorActivity.getClass();
                try {
                    // int_ is read as unsigned, so -1 is stored as 4294967295 rather than as a
                    // negative number.
                    ControlsSettings.setVisible(emulatorActivity, Integer.toUnsignedLong(n3), bl3);
                    bl4 = true;
                }
                catch (Exception exception) {
                    Log.w("X360QuickControls", "Touch visibility not saved", exception);
                }
                // bl4 is true only when the save returned normally; the requested visibility is
                // passed either way.
                emulatorActivity.runOnUiThread(new EmulatorUpdateRunnable(emulatorActivity, bl4, bl3));
            }
        }
    }
}
