/*
 * Holds one title's settings read from a portable JSON document, or, through the second
 * constructor, the state of a single-choice list dialog. The JSON constructor checks the format
 * tag and version 1 or 2, then parses the title ID. It then validates every setting, the driver
 * reference, the driver profile list and the touch and patches sections, throwing
 * IllegalArgumentException at the first bad value. The dialog constructor reuses the same fields
 * for the activity, callback, adapter, label and dialog, and isDialogShowing reads them back.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PortableSettings {
    public final Object driver;
    public final Object driverPackages;
    public boolean driverPackagesComplete;
    public final Object settings;
    public int titleId;
    public final Object titleName;
    public final int version;
    public final Object touchConfig;
    public final Object patchesConfig;

    public PortableSettings(JSONObject jSONObject) throws JSONException {
        String value;
        String type;
        // format must equal the exact string, and version must be a JSON integer; a version given
        // as a string or double is rejected here.
        if (!"x360-mobile-title-settings".equals(jSONObject.opt("format")) || !(jSONObject.opt("version") instanceof Integer)) {
            throw new IllegalArgumentException("Unsupported settings document");
        }
        int i = jSONObject.getInt("version");
        this.version = i;
        if (i != 1 && i != 2) {
            throw new IllegalArgumentException("Unsupported settings version");
        }
        if (!(jSONObject.opt("titleId") instanceof String)) {
            throw new IllegalArgumentException("Invalid Title ID");
        }
        String strTrim = jSONObject.getString("titleId").trim();
        // Version 1 documents may carry a hex prefix on the title ID.
        if (this.version == 1) {
            // Only the first prefix is removed, so 0x0x12345678 still fails the eight-digit check
            // below.
            strTrim = strTrim.replaceFirst("^0[xX]", "");
        }
        // The ID must be exactly eight hex digits and not all zeros. In version 2 a leading 0x
        // makes it ten characters, so it fails.
        if (!Pattern.matches("[0-9A-Fa-f]{8}", strTrim) || strTrim.equals("00000000")) {
            throw new IllegalArgumentException("Invalid Title ID");
        }
        // Parsing as a long and then casting keeps all 32 bits, so FFFFFFFF becomes -1 and any ID
        // above 7FFFFFFF is stored as a negative number.
        this.titleId = (int) Long.parseLong(strTrim, 16);
        Object titleNameValue = jSONObject.opt("titleName");
        if (titleNameValue != null && !(titleNameValue instanceof String)) {
            throw new IllegalArgumentException("Invalid title name");
        }
        if (titleNameValue == null) {
            // A JSON null comes back as JSONObject.NULL, not a String, so only an absent key
            // reaches this default.
            titleNameValue = "";
        }
        this.titleName = titleNameValue;
        if (((String) titleNameValue).length() > 256) {
            throw new IllegalArgumentException("Title name too long");
        }
        // getJSONObject throws JSONException when settings is missing or is not an object, so that
        // key is required.
        JSONObject jSONObject2 = jSONObject.getJSONObject("settings");
        if (jSONObject2.length() > 512) {
            throw new IllegalArgumentException("Too many settings");
        }
        ArrayList arrayListKeysOf = (ArrayList) SettingsTransfer.jsonKeys(jSONObject2);
        TreeMap treeMap = new TreeMap();
        for (Object obj : arrayListKeysOf) {
            // A key must start with a letter and have at most 96 characters of letters, digits and
            // underscores.
            if (!Pattern.matches("[A-Za-z][A-Za-z0-9_]{0,95}", (String) obj)) {
                throw new IllegalArgumentException("Invalid setting key");
            }
            Object obj2 = jSONObject2.get((String) obj);
            if (this.version == 1) {
                if (!(obj2 instanceof String)) {
                    throw new IllegalArgumentException("Invalid legacy setting value");
                }
                value = (String) obj2;
                // Version 1 values are untyped strings, stored with an empty type.
                type = "";
            } else {
                if (!(obj2 instanceof JSONObject)) {
                    throw new IllegalArgumentException("Invalid typed setting");
                }
                JSONObject jSONObject3 = (JSONObject) obj2;
                if (!(jSONObject3.opt("type") instanceof String) || !(jSONObject3.opt("value") instanceof String)) {
                    throw new IllegalArgumentException("Invalid setting type/value");
                }
                type = jSONObject3.getString("type");
                value = jSONObject3.getString("value");
                if (!Arrays.asList(new String[]{"bool", "integer", "double", "string"}).contains(type)) {
                    throw new IllegalArgumentException("Unsupported portable type");
                }
            }
            // For both versions, values longer than 16384 chars or containing a NUL character are
            // rejected.
            if (value.length() > 16384 || value.indexOf(0) >= 0) {
                throw new IllegalArgumentException("Invalid setting value");
            }
            treeMap.put(obj, new StringPair(type, value));
        }
        // The TreeMap keeps settings sorted by key, and the wrapper makes the stored map
        // read-only.
        this.settings = Collections.unmodifiableMap(treeMap);
        // Version 1 keeps the driver reference under vulkanDriver and version 2 under driver; a
        // JSON null counts as no driver.
        String str3 = this.version == 1 ? "vulkanDriver" : "driver";
        Object obj3 = jSONObject.opt(str3);
        if (obj3 != null && obj3 != JSONObject.NULL && !(obj3 instanceof JSONObject)) {
            throw new IllegalArgumentException("Invalid driver reference");
        }
        // Round-tripping through toString stores a JSONObject separate from the one in the input
        // document.
        this.driver = obj3 instanceof JSONObject ? new JSONObject(obj3.toString()) : null;
        Object obj4 = jSONObject.opt("driverPackages");
        // Unlike driver, an explicit JSON null here is JSONObject.NULL and fails this check.
        if (obj4 != null && !(obj4 instanceof JSONArray)) {
            throw new IllegalArgumentException("Invalid driver profiles");
        }
        this.driverPackages = obj4 instanceof JSONArray ? new JSONArray(obj4.toString()) : null;
        if (this.driverPackages != null && ((JSONArray) this.driverPackages).length() > 64) {
            throw new IllegalArgumentException("Too many driver profiles");
        }
        Object obj5 = jSONObject.opt("driverPackagesComplete");
        if (obj5 != null && !(obj5 instanceof Boolean)) {
            throw new IllegalArgumentException("Invalid driver profile scope");
        }
        boolean zAreEqual = Boolean.TRUE.equals(obj5);
        this.driverPackagesComplete = zAreEqual;
        // Declaring the profile list complete requires the list itself to be present.
        if (zAreEqual && this.driverPackages == null) {
            throw new IllegalArgumentException("Missing driver profiles");
        }
        this.touchConfig = SettingsTransfer.readSection("touch", jSONObject);
        this.patchesConfig = SettingsTransfer.readSection("patches", jSONObject);
    }

    public PortableSettings(int i, Activity activity, Runnable runnable) {
        this.driver = new ArrayList();
        this.titleName = activity;
        this.version = i;
        this.settings = runnable;
        this.touchConfig = new ArrayAdapter(activity, android.R.layout.simple_list_item_single_choice, new ArrayList());
        TextView textViewCreateTextView = SettingsTransfer.createLabel(activity, activity.getString(2131559577), 12, -4669252, false);
        int iDpToPx = SettingsTransfer.dpToPx(activity, 16.0f);
        textViewCreateTextView.setPadding(iDpToPx, iDpToPx, iDpToPx, iDpToPx);
        this.patchesConfig = textViewCreateTextView;
        // The dialog shows the label as its custom view and the adapter as a single-choice list
        // with nothing checked (-1). Taps go to DialogClickListener6 and dismissal goes to
        // DismissListener.
        this.driverPackages = new DialogBuilder(activity).setTitle(SettingsTransfer.STATUS_LABEL_IDS[i]).setView(textViewCreateTextView).setSingleChoiceItems((ListAdapter) this.touchConfig, -1, new DialogClickListener6(0, this)).setNegativeButton(android.R.string.cancel, null).create();
        ((Dialog) this.driverPackages).setOnDismissListener(new DismissListener(3, this));
    }

    public boolean isDialogShowing(int i) {
        // True only while driverPackagesComplete is false, titleId equals i, the dialog is
        // visible, and its activity is neither finishing nor destroyed.
        if (!this.driverPackagesComplete && this.titleId == i && ((AlertDialog) this.driverPackages).isShowing()) {
            Activity activity = (Activity) this.titleName;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }
}
