/*
 * One rumble endpoint as the native SDL layer lists it: {id, vendorId, productId, path}, plus the
 * optional name and descriptor used as labels. Missing fields read as 0 or "".
 */
package jp.pridanex.emulator;

import org.json.JSONObject;

public final class InputDeviceInfo {
    public final int id;
    public final int vendorId;
    public final int productId;
    public final String path;
    public final String name;
    public final String descriptor;

    public InputDeviceInfo(JSONObject json) {
        this.id = json.optInt("id", 0);
        this.vendorId = json.optInt("vendorId", 0);
        this.productId = json.optInt("productId", 0);
        this.path = json.optString("path", "");
        this.name = json.optString("name", "");
        this.descriptor = json.optString("descriptor", "");
    }
}
