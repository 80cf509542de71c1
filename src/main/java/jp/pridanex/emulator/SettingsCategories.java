/*
 * Holds a fixed tree of settings category ids and answers which category contains a given one. The
 * static block fills childrenByCategory in insertion order and aliases with alternate ids.
 * findParentCategory maps the request through resolveAlias, then scans for the first child list
 * containing it. Parents such as video.advanced and emulation appear both as children and as keys,
 * giving the tree several levels.
 */
package jp.pridanex.emulator;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Category hierarchy for settings/configuration navigation. */
public abstract class SettingsCategories
{
	/**
	 * Top-level ids in display order; none is listed as a child, so findParentCategory returns an
	 * empty string for each.
	 */
	public static final List<String> categories = Collections.unmodifiableList(Arrays.asList("video", "audio", "controls", "content", "shell", "power", "diagnostics"));
	/**
	 * Must stay above the static block: static initializers run in text order, and
	 * registerChildren would hit a null map otherwise.
	 */
	public static final LinkedHashMap<String, List<String>> childrenByCategory = new LinkedHashMap<>();
	public static final LinkedHashMap<String, String> aliases = new LinkedHashMap<>();

	static
	{
		registerChildren("video", "video.drivers", "video.resolution", "video.presentation", "video.interpolation", "video.postprocess", "video.shaders", "video.advanced");
		registerChildren("video.advanced", "video.compatibility", "video.rendering", "video.vulkan");
		registerChildren("audio", "audio.volume", "audio.latency", "audio.xma", "audio.console");
		registerChildren("controls", "controls.controller", "controls.touch", "controls.remote", "controls.quick", "controls.rumble_test");
		registerChildren("controls.quick", "controls.shortcuts", "controls.favorites");
		registerChildren("content", "content.sources", "content.storage", "content.title_updates", "content.patch_manager", "content.saved_data", "content.advanced");
		// Children may carry another prefix, as general.transfers does here; lookup matches the
		// full id only.
		registerChildren("content.saved_data", "content.saves", "general.transfers");
		registerChildren("content.advanced", "content.mods", "content.folders", "content.vfs", "content.media", "content.migration", "content.files");
		registerChildren("content.mods", "content.plugins", "content.plugin_files");
		registerChildren("shell", "shell.appearance", "shell.profiles", "shell.services", "shell.support");
		registerChildren("shell.appearance", "shell.language", "shell.splash", "shell.displays", "shell.artwork", "shell.appearance.pip", "shell.notifications", "shell.interface");
		registerChildren("shell.profiles", "console.profiles", "console.trophies");
		registerChildren("shell.services", "general.app_updates", "general.privacy", "general.compatibility");
		registerChildren("shell.support", "general.about", "general.faq", "general.setup");
		registerChildren("power", "power.thermal");
		registerChildren("diagnostics", "diagnostics.hud", "diagnostics.history", "emulation", "diagnostics.advanced");
		registerChildren("emulation", "emulation.cpu", "emulation.kernel", "emulation.memory", "emulation.timing", "emulation.xefu", "console", "general.config");
		registerChildren("console", "console.region", "console.system", "console.video", "console.capabilities");
		registerChildren("diagnostics.advanced", "diagnostics.logging", "diagnostics.gpu", "diagnostics.cpu", "diagnostics.audio", "diagnostics.memory", "diagnostics.profiler", "diagnostics.trace");

		// resolveAlias does one lookup, so an alias target is never itself re-resolved.
		aliases.put("general", "emulation");
		aliases.put("content.install", "content.storage");
		aliases.put("content.patches", "content.patch_manager");
		aliases.put("content.updates", "content.title_updates");
		aliases.put("controls.enable_touch", "controls.touch");
		aliases.put("diagnostics.logs", "diagnostics.history");
	}

	public static String resolveAlias(String category)
	{
		// Unknown ids come back unchanged, e.g. video.shaders stays video.shaders while
		// diagnostics.logs becomes diagnostics.history.
		return aliases.getOrDefault(category, category);
	}

	public static void registerChildren(String category, String... children)
	{
		// Calling again with the same parent replaces its earlier list instead of adding to it.
		childrenByCategory.put(category, Collections.unmodifiableList(Arrays.asList(children)));
	}

	public static String findParentCategory(String requested)
	{
		requested = resolveAlias(requested);
		// all is treated as a child of diagnostics without being registered anywhere.
		if (requested.equals("all"))
			return "diagnostics";
		// Insertion order means an id listed under two parents reports the first registered; e.g.
		// general resolves to emulation, found under diagnostics.
		for (Map.Entry<String, List<String>> entry : childrenByCategory.entrySet())
		{
			if (entry.getValue().contains(requested))
				return entry.getKey();
		}
		// Returned for top-level and unknown ids alike; a null request throws when equals is
		// called on it.
		return "";
	}
}
