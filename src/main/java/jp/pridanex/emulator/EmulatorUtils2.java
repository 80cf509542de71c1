/*
 * Launch and session helpers: the one intent builder that starts a game (game extras, SAF paths
 * through SafLaunchActivity, everything else through SessionActivity), the launch URI that
 * front-ends may pass (a data URI or a rom, rom_path or game_path extra), the rumble levels sent
 * to Android vibrators, the settings intent of one content group, and hiding a dialog's soft
 * keyboard before its back key closes it. Also the helpers other screens share: the settings page
 * and search match of a cvar row, the ELF checks of driver libraries (needed libraries, exports,
 * page alignment), a bounded read of a response body and the compatibility report dialog.
 */
package jp.pridanex.emulator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowInsets;

import java.io.File;
import java.io.IOException;

public final class EmulatorUtils2 {
    private EmulatorUtils2() {
    }

    /**
     * The intent that starts game: its launch extras and library id, sent to SafLaunchActivity
     * for a content:// path (it stages and checks the document) and to SessionActivity otherwise
     * (it waits for an earlier session and opens the emulator).
     */
    public static Intent buildGameLaunchIntent(Context context, GameEntry game) {
        Class target = game.path != null && game.path.startsWith("content://") ? SafLaunchActivity.class : SessionActivity.class;
        return game.putInto(new Intent(context, target)).putExtra("game_id", game.uuid);
    }

    /**
     * The game a front-end asks for, as a content:// URI or an absolute file path, or null. The
     * data string goes first, then the rom, rom_path and game_path extras; only VIEW, MAIN or no
     * action launch.
     */
    public static String resolveLaunchUri(String action, String[] extras, String data) {
        if (action != null && !Intent.ACTION_VIEW.equals(action) && !Intent.ACTION_MAIN.equals(action)) {
            return null;
        }
        String candidate = data;
        for (int i = 0; (candidate == null || candidate.trim().isEmpty()) && extras != null && i < extras.length; i++) {
            candidate = extras[i];
        }
        if (candidate == null) return null;
        candidate = candidate.trim();
        if (candidate.startsWith("content://")) {
            return candidate;
        }
        if (candidate.startsWith("file://")) {
            candidate = Uri.parse(candidate).getPath();
        }
        return candidate != null && candidate.startsWith("/") && !candidate.contains("\u0000")
                ? new File(candidate).getAbsolutePath() : null;
    }

    /**
     * Amplitudes 0..255 for count vibrators from one slot's rumble value (low byte: large motor,
     * second byte: small motor), scaled by intensity in percent. One vibrator takes the stronger
     * motor; with more, even ones take the large and odd ones the small motor.
     */
    public static int[] generateTintPalette(int packed, int intensity, int count) {
        int large = packed & 0xFF;
        int small = (packed >>> 8) & 0xFF;
        int scale = Math.max(0, Math.min(intensity, 100));
        int[] levels = new int[Math.max(count, 0)];
        for (int i = 0; i < levels.length; i++) {
            int level = levels.length == 1 ? Math.max(large, small) : (i % 2 == 0 ? large : small);
            levels[i] = Math.min(255, level * scale / 100);
        }
        return levels;
    }

    /**
     * The settings page of one group (for example "content.patches") for the game of source,
     * or the global page when titleId is 0 and source names no game.
     */
    public static Intent buildContentSettingsIntent(Context context, Intent source, int titleId, int version, int disc, String group) {
        Intent intent = new Intent(context, GameSettingsActivity.class);
        if (source != null && source.getExtras() != null) intent.putExtras(source.getExtras());
        if (titleId != 0) intent.putExtra("title_id", titleId).putExtra("version", version).putExtra("disc", disc);
        return intent.putExtra("settings_page", "cvars").putExtra("settings_group", group);
    }

    /** Hides the dialog's soft keyboard; true when it was showing, so the key only closed it. */
    public static boolean hideImeIfVisible(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) return false;
        View decor = dialog.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets == null || !insets.isVisible(WindowInsets.Type.ime())) return false;
        decor.getWindowInsetsController().hide(WindowInsets.Type.ime());
        return true;
    }

    // --- Settings rows: [0 key, 1 category, 2 description, 3 type, 4 value, 5 default, 6 overridden, 7 flags, ...] ---

    /**
     * The settings page (a SettingsNavigator item key) of one setting, from its native category and
     * its name; "all" when no page fits.
     */
    public static String settingCategory(String name, String category) {
        String n = name == null ? "" : name.toLowerCase(java.util.Locale.ROOT);
        String c = category == null ? "" : category.toLowerCase(java.util.Locale.ROOT);
        switch (c) {
            case "gpu":
            case "vulkan":
            case "d3d12":
            case "display":
            case "video":
                if (n.contains("resolution") || n.contains("scale")) return "video.resolution";
                if (n.contains("vsync") || n.contains("present") || n.contains("fullscreen") || n.contains("letterbox")) return "video.presentation";
                if (n.contains("interpol") || n.contains("frame_rate") || n.contains("framerate")) return "video.interpolation";
                if (n.contains("postprocess") || n.contains("fxaa") || n.contains("cas") || n.contains("sharpen")) return "video.postprocess";
                if (n.contains("shader") || n.contains("pipeline")) return "video.shaders";
                if (c.equals("vulkan") || n.startsWith("vulkan")) return "video.vulkan";
                return "video.rendering";
            case "apu":
            case "audio":
            case "xma":
                if (n.contains("volume") || n.contains("mute")) return "audio.volume";
                if (n.contains("latency") || n.contains("buffer")) return "audio.latency";
                if (c.equals("xma") || n.contains("xma")) return "audio.xma";
                return "audio.console";
            case "hid":
            case "input":
                return "controls.controller";
            case "cpu":
                return "emulation.cpu";
            case "kernel":
                return "emulation.kernel";
            case "memory":
                return "emulation.memory";
            case "timing":
            case "clock":
                return "emulation.timing";
            case "xconfig":
            case "console":
            case "system":
                if (n.contains("language") || n.contains("region") || n.contains("country")) return "console.region";
                if (n.contains("video") || n.contains("widescreen") || n.contains("pal")) return "console.video";
                return "console.system";
            case "profiles":
                return "console.profiles";
            case "content":
            case "storage":
            case "vfs":
                return n.contains("mod") || n.contains("patch") ? "content.mods" : "content.advanced";
            case "logging":
            case "debug":
            case "profiler":
            case "diagnostics":
                return "diagnostics.advanced";
            default:
                return "all";
        }
    }

    /** Rows marked advanced (flags column) stay hidden in page views unless asked for. */
    public static boolean isIncompatibleUpdateFlagged(String[] row) {
        return row.length > 7 && (row[7].equals("true") || row[7].contains("advanced"));
    }

    /**
     * Whether a settings row matches a search: an empty query matches; otherwise every word of it
     * must appear in the key (underscores read as spaces), category, description, value or the
     * localized page path.
     */
    public static boolean matchesGameSearch(String query, String[] row, String localizedPath) {
        String q = query == null ? "" : query.trim().toLowerCase(java.util.Locale.ROOT);
        if (q.isEmpty()) return true;
        StringBuilder text = new StringBuilder(row[0]).append(' ').append(row[0].replace('_', ' '));
        for (int i = 1; i < row.length && i <= 4; i++) text.append(' ').append(row[i]);
        text.append(' ').append(localizedPath);
        String haystack = text.toString().toLowerCase(java.util.Locale.ROOT);
        for (String word : q.split("\\s+")) {
            if (!haystack.contains(word)) return false;
        }
        return true;
    }

    // --- Driver libraries (64-bit little-endian ELF) ---

    /** The libraries a driver needs and the symbols it exports; a file that is no readable ELF gives inspected false. */
    public static DriverInfo readElfDependencies(File file) {
        java.util.ArrayList<String> needed = new java.util.ArrayList<>();
        java.util.LinkedHashSet<String> exports = new java.util.LinkedHashSet<>();
        try {
            java.nio.ByteBuffer elf = readElf(file);
            int shoff = (int) elf.getLong(0x28);
            int shentsize = elf.getShort(0x3A) & 0xFFFF;
            int shnum = elf.getShort(0x3C) & 0xFFFF;
            for (int i = 0; i < shnum; i++) {
                int sh = shoff + i * shentsize;
                int type = elf.getInt(sh + 4);
                if (type != 6 && type != 11) continue;
                int offset = (int) elf.getLong(sh + 0x18);
                int size = (int) elf.getLong(sh + 0x20);
                int link = elf.getInt(sh + 0x28);
                int strOffset = (int) elf.getLong(shoff + link * shentsize + 0x18);
                if (type == 6) {
                    // SHT_DYNAMIC: DT_NEEDED entries name the needed libraries.
                    for (int e = offset; e + 16 <= offset + size; e += 16) {
                        long tag = elf.getLong(e);
                        if (tag == 0) break;
                        if (tag == 1) needed.add(cString(elf, strOffset + (int) elf.getLong(e + 8)));
                    }
                } else {
                    // SHT_DYNSYM: defined global or weak functions and objects are exports.
                    for (int e = offset + 24; e + 24 <= offset + size; e += 24) {
                        int info = elf.get(e + 4) & 0xFF;
                        int section = elf.getShort(e + 6) & 0xFFFF;
                        int bind = info >> 4;
                        int symType = info & 0xF;
                        if (section != 0 && (bind == 1 || bind == 2) && (symType == 1 || symType == 2)) {
                            exports.add(cString(elf, strOffset + elf.getInt(e)));
                        }
                    }
                }
            }
            return new DriverInfo(file, true, needed, exports);
        } catch (IOException | RuntimeException e) {
            return new DriverInfo(file, false, needed, exports);
        }
    }

    /** Whether every loadable segment of the library is aligned for pages of pageSize bytes. */
    public static boolean isValidElfLibrary(File file, int pageSize) {
        try {
            java.nio.ByteBuffer elf = readElf(file);
            long phoff = elf.getLong(0x20);
            int phentsize = elf.getShort(0x36) & 0xFFFF;
            int phnum = elf.getShort(0x38) & 0xFFFF;
            boolean loadable = false;
            for (int i = 0; i < phnum; i++) {
                int ph = (int) (phoff + (long) i * phentsize);
                if (elf.getInt(ph) != 1) continue;
                loadable = true;
                long offset = elf.getLong(ph + 0x08);
                long vaddr = elf.getLong(ph + 0x10);
                long align = elf.getLong(ph + 0x30);
                if (align < pageSize || align % pageSize != 0 || (vaddr - offset) % pageSize != 0) return false;
            }
            return loadable;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The whole file as a little-endian buffer, after checking it is a 64-bit ARM64 shared object. */
    public static java.nio.ByteBuffer readElf(File file) throws IOException {
        if (file.length() > 512L * 1024 * 1024) throw new IOException("Library too large");
        java.nio.ByteBuffer elf = java.nio.ByteBuffer.wrap(java.nio.file.Files.readAllBytes(file.toPath()))
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        if (elf.limit() < 64 || elf.getInt(0) != 0x464C457F || elf.get(4) != 2 || elf.get(5) != 1
                || elf.getShort(0x10) != 3 || elf.getShort(0x12) != 183) {
            throw new IOException("Not a 64-bit ARM shared library");
        }
        return elf;
    }

    public static String cString(java.nio.ByteBuffer buffer, int offset) {
        int end = offset;
        while (buffer.get(end) != 0) end++;
        byte[] bytes = new byte[end - offset];
        for (int i = 0; i < bytes.length; i++) bytes[i] = buffer.get(offset + i);
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    // --- Other ---

    /** Reads a stream to its end, at most 512 KiB; a longer body is refused. */
    public static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            out.write(chunk, 0, read);
            if (out.size() > 512 * 1024) throw new IOException("Response too large");
        }
        return out.toByteArray();
    }

    /** Shows a compatibility report; afterwards runs when the dialog closes. */
    public static void showReport(CompatibilityActivity activity, org.json.JSONObject report, Runnable afterwards) throws org.json.JSONException {
        android.widget.TextView text = SettingsTransfer.createLabel(activity, report.toString(2), 13, -854541, false);
        text.setTextIsSelectable(true);
        android.widget.ScrollView scroll = new android.widget.ScrollView(activity);
        scroll.addView(text);
        android.app.AlertDialog dialog = new DialogBuilder(activity).setView(scroll)
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.setOnDismissListener(d -> afterwards.run());
        dialog.show();
    }
}
