/*
 * Each method casts source to the type it needs: SettingsStorage in run, CompatibilityActivity in
 * saveInterval, a String in parse and BackupActivity in accept, so a mismatched source throws
 * ClassCastException. Each method reads the slot differently.
 */
package jp.pridanex.emulator;

import android.util.AtomicFile;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// スロット番号と対象オブジェクトを保持し、用途ごとの設定読み書き処理を行う。
public final class SettingsTask
		implements ThrowingConsumer, ThrowingTask, IoTask, AtomicFileParser {
	public final Object source;
	public final int slot;

	public SettingsTask(int slot, Object source) {
		this.source = source;
		this.slot = slot;
	}

	public SettingsTask(int slot, String field) {
		this.slot = slot;
		this.source = field;
	}

	@Override
	public LookupResult run() throws IOException, NoSuchAlgorithmException, JSONException {
		String text = ((SettingsStorage) this.source).readShortcutsText();
		JSONObject scopes = SettingsStorage.parseScopesDocument(text)
				.getJSONObject("scopes");
		// Slot 26, for example, yields the key "0000001A" from the eight-digit uppercase hex
		// format.
		String key = this.slot == 0 ? "global"
				: String.format(Locale.ROOT, "%08X", Integer.valueOf(this.slot));
		// スロット固有の設定が無ければグローバル設定を引き継ぐ
		boolean inherited = this.slot != 0 && !scopes.has(key);
		String storedKey = inherited ? "global" : key;
		JSONArray array = scopes.optJSONArray(storedKey);
		// A missing or non-array entry gives an empty list rather than an error, including slot 0
		// when "global" is absent.
		List bindings = array == null ? Collections.EMPTY_LIST
				: SettingsStorage.parseShortcuts(array);

		return new LookupResult(bindings, inherited, SettingsStorage.sha256Hex(text));
	}

	@Override
	public void execute() {
		int slot = this.slot;
		CompatibilityActivity activity = (CompatibilityActivity) this.source;

		try (CompatibilityReportDatabase db = new CompatibilityReportDatabase(activity)) {
			// The value is stored as text: slot 0 gives "6" and slot 3 gives "24". The database is
			// closed before the following call.
			db.setPref("interval", Integer.toString((slot + 1) * 6));
		}
		CompatibilityUpload.enqueueAutomatic(activity);
	}

	@Override
	public Object parse(AtomicFile file) throws IOException, JSONException {
		JSONObject root;
		root = SettingsStorage.readMenuDocument(file);
		// The check runs before any write, so a mismatch throws and leaves the file untouched.
		if (!SettingsTransfer.profileName(this.slot, root)
				.equals((String) this.source)) {
			throw new UiIoException(R.string.transfer_storage_changed);
		}
		// With slot 0 nothing is removed, yet the document is still written back.
		if (this.slot != 0) {
			root.getJSONObject("games").remove(SettingsTransfer.gameKey(this.slot));
		}
		SettingsStorage.writeJson(file, root);
		return null;
	}

	@Override
	public void accept(Object file) throws IOException {
		int requestCode = this.slot;
		BackupActivity activity = (BackupActivity) this.source;
		// Only slot 1 passes true.
		activity.createExport((File) file, "application/json",
				requestCode == 1);
	}
}
