/*
 * Builds the artwork settings screen in code, as a sidebar page whose scrolling body holds a hint,
 * a row for the artwork mode, one settings row per artwork source, and attribution text with
 * clickable web links. Clicks are handled by listener objects built from this activity, the row
 * views and a CredentialStore shared by the source rows.
 */
package jp.pridanex.emulator;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ArtworkSettingsActivity extends TvAwareActivity {
    public static final int DEFAULT_MODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SidebarLayout root = new SidebarLayout(this,
                getString(R.string.title_settings_artwork), this::finish,
                true);

        ScrollView scroll = new ScrollView(this);
        LinearLayout layout = SettingsTransfer.createColumn(this);
        // Pads the right and bottom by 12dp; the scroll view then fills the sidebar body.
        layout.setPadding(0, 0, SettingsTransfer.dpToPx(this, 12.0f), SettingsTransfer.dpToPx(this, 12.0f));
        scroll.addView(layout);
        root.bodyLayout.addView(scroll,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        layout.addView(SettingsTransfer.createLabel(this,
                        getString(R.string.artwork_sources_hint), 15, 0xffb8c0bc, false),
                SettingsTransfer.createLayoutParams(this, LinearLayout.LayoutParams.WRAP_CONTENT, 12));

        // The stored artwork setting indexes these names directly, so it must lie within the array
        // or the lookup throws.
        String[] modes = getResources().getStringArray(R.array.title_settings_artwork_modes);
        View defaultMode = SettingsTransfer.createRow(this,
                modes[CoverArtCache.getArtworkSetting(this)], "folder", false);
        defaultMode.setOnClickListener(new FolderClickListener(this, modes, defaultMode, 0));
        layout.addView(defaultMode,
                SettingsTransfer.createLayoutParams(this, LinearLayout.LayoutParams.WRAP_CONTENT, 12));

        // One store is shared by both source rows.
        CredentialStore store = new CredentialStore(this, 2);
        addSourceRow(layout, store, MetadataProvider.Rawg, "RAWG");
        addSourceRow(layout, store, MetadataProvider.TheGamesDb, "TheGamesDB");

        TextView attribution = SettingsTransfer.createLabel(this,
                getString(R.string.artwork_attribution),
                14, 0xffb8c0bc, false);
        // Only web URLs in the attribution text become links.
        attribution.setAutoLinkMask(android.text.util.Linkify.WEB_URLS);
        attribution.setLinksClickable(true);
        layout.addView(attribution,
                SettingsTransfer.createLayoutParams(this, LinearLayout.LayoutParams.WRAP_CONTENT, 12));
    }

    public final void addSourceRow(
            LinearLayout layout, CredentialStore store, MetadataProvider provider, String label) {
        // The row text comes from a format string filled with the provider label.
        View row = SettingsTransfer.createRow(
                this, getString(R.string.artwork_source_link_format, label), "gear", false);
        row.setOnClickListener(new MultiClickListener(this, store, provider, label, 1));
        layout.addView(row, SettingsTransfer.createLayoutParams(this, LinearLayout.LayoutParams.WRAP_CONTENT, 12));
    }
}
