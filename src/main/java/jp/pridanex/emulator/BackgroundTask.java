/*
 * Runs one of four jobs chosen by kind, with int_ and flag_ as its argument. Kind 1 loads a
 * game's metadata and screenshot bitmaps for GameInfoActivity and posts them to its UI thread.
 * Kind 0 saves a touch-visibility setting for EmulatorActivity and posts whether the save worked.
 * Kind 12 refreshes the community compatibility catalogue (the per-title report counts behind the
 * launcher's status badge): the cached copy is read first, then the catalogue is fetched page by
 * page (CloudApi "/rest/v1/rpc/compatibility_catalogue" with {"page": n}, replies
 * {"total": n, "rows": [{"key": "4D5307E6", "counts": {status: n}}]}, 100 rows a page) and cached
 * again; a failed fetch is retried not before an hour. Any other kind finishes a pending
 * PortableSettings dialog.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackgroundTask
implements Runnable {
    public final int kind;
    public final Object obj_;
    public final int int_;
    public final boolean flag_;
    public final Object extra_;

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
        this.extra_ = null;
    }

    /**
     * Shortcut for the metadata job; kind is fixed to 1, so obj_ is always a GameInfoActivity.
     */
    public BackgroundTask(GameInfoActivity gameInfoActivity, boolean bl, int n) {
        this.kind = 1;
        this.obj_ = gameInfoActivity;
        this.flag_ = bl;
        this.int_ = n;
        this.extra_ = null;
    }

    /** The catalogue refresh (kind 12): obj_ is the shared catalogue store, extra_ its loader. */
    public BackgroundTask(int kind, AtomicFileStore store, NoticeCatalogLoader loader) {
        this.kind = kind;
        this.obj_ = store;
        this.int_ = 0;
        this.flag_ = false;
        this.extra_ = loader;
    }

    @Override
    public final void run() {
        int n;
        boolean bl = this.flag_;
        int n2 = this.int_;
        switch (this.kind) {
            case 12: {
                AtomicFileStore store = (AtomicFileStore) this.obj_;
                try {
                    synchronized (store) {
                        if (!store.loaded && store.atomicFile.getBaseFile().exists()) {
                            try {
                                JSONObject cached = new JSONObject(new String(store.atomicFile.readFully(), StandardCharsets.UTF_8));
                                HashMap<Integer, long[]> counts = new HashMap<>();
                                JSONObject byTitle = cached.getJSONObject("counts");
                                for (String key : SettingsTransfer.jsonKeys(byTitle)) {
                                    counts.put(Integer.valueOf(key), SettingsTransfer.parseCounts(byTitle.getJSONObject(key)));
                                }
                                store.state = new g1.b_2(cached.getLong("generated_at"), counts);
                                store.loaded = true;
                            } catch (IOException | JSONException | RuntimeException e) {
                                Log.w("CompatibilityCatalog", "Cached catalogue unreadable", e);
                            }
                        }
                    }
                    CompatibilityCatalog.notifyListeners(store);
                    CompatibilityCatalogueBuilder builder = new CompatibilityCatalogueBuilder();
                    for (int page = 0; builder.totalRows < 0 || builder.rowsLoaded < builder.totalRows; page++) {
                        I.m_2 reply = CloudApi.postJson("/rest/v1/rpc/compatibility_catalogue", null, new JSONObject().put("page", page));
                        if (reply.d != 200 || !(reply.e instanceof JSONObject)) {
                            throw new IOException("Compatibility catalogue unavailable: " + reply.d);
                        }
                        builder.addPage(page, (JSONObject) reply.e);
                    }
                    g1.b_2 snapshot = builder.build(System.currentTimeMillis());
                    JSONObject byTitle = new JSONObject();
                    for (Object entry : snapshot.c.entrySet()) {
                        Map.Entry<Integer, long[]> title = (Map.Entry<Integer, long[]>) entry;
                        JSONObject counts = new JSONObject();
                        for (int i = 0; i < DialogUtils.statusKeys.length; i++) counts.put(DialogUtils.statusKeys[i], title.getValue()[i]);
                        byTitle.put(String.valueOf(title.getKey()), counts);
                    }
                    byte[] text = new JSONObject().put("generated_at", snapshot.b).put("counts", byTitle).toString().getBytes(StandardCharsets.UTF_8);
                    synchronized (store) {
                        store.atomicFile.getBaseFile().getParentFile().mkdirs();
                        FileOutputStream out = store.atomicFile.startWrite();
                        try {
                            out.write(text);
                            store.atomicFile.finishWrite(out);
                        } catch (IOException e) {
                            store.atomicFile.failWrite(out);
                            throw e;
                        }
                        store.state = snapshot;
                        store.loaded = true;
                        store.lastModified = 0L;
                    }
                } catch (IOException | JSONException | RuntimeException e) {
                    Log.w("CompatibilityCatalog", "Catalogue refresh failed", e);
                    synchronized (store) {
                        store.lastModified = System.currentTimeMillis() + 3600000L;
                    }
                } finally {
                    synchronized (store) {
                        store.dirty = false;
                    }
                    CompatibilityCatalog.notifyListeners(store);
                }
                return;
            }
            default: {
                PortableSettings this_ = (PortableSettings)this.obj_;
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
