/*
 * Shows and edits the option list for one driver and, through the title_id extra, for one title.
 * onCreate builds the frame, loads the driver named by driver_id and calls populateOptions.
 * populateOptions rebuilds the scrollable container from the driver manifest and the DriverOptions
 * defaults. Each enabled option becomes a clickable row showing its current value, with an
 * optional description, and a reset row ends the list. Any load or JSON error is shown in a dialog
 * instead.
 */
package jp.pridanex.emulator;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class DriverOptionsActivity extends TvAwareActivity {
  public static final int DEFAULT_FLAGS = (int) 0L;

  public DriverEntry driver;
  public DriverOptions valueSource;
  public LinearLayout container;
  /**
   * Holds the title id from the intent, which is 0 when the extra is absent. It is passed with the
   * driver id when each option value is read.
   */
  public int titleId;
  public final void showError(Exception e) {
    new DialogBuilder(this).setTitle(R.string.activity_settings_title)
        .setMessage(DialogUtils.describeError(this, e))
        .setPositiveButton(android.R.string.ok, null).show();
  }

  public final String formatValue(Object value, String key) {
    // Only radv_ keys with Boolean values get the localized enabled or disabled text. A radv_ key
    // with any other value type falls through to toString.
    if (key.startsWith("radv_") && value instanceof Boolean) {
        return getString(((Boolean) value) ? R.string.activity_driver_options_enabled
            : R.string.activity_driver_options_disabled);
    }
    if (key.equals("nramv_profile")) {
        // The value is unboxed as an Integer. A negative value means none, and 0 to 2 map to
        // LIGHT, MEDIUM and AGGRESSIVE, so 1 gives MEDIUM. A value of 3 or more throws
        // ArrayIndexOutOfBoundsException.
        int profile = (Integer) value;
        if (profile < 0) return getString(R.string.activity_nram_none);
        return new String[] { "LIGHT", "MEDIUM", "AGGRESSIVE" }[profile];
    }
    return value.toString();
  }

  public final String labelFor(String key) {
    if (key.equals("radv_bcsnorm_exact"))
        return getString(R.string.activity_driver_opt_bcsnorm);
    if (key.equals("radv_bc7srgb_rgba8"))
        return getString(R.string.activity_driver_opt_bc7srgb);
    if (key.equals("radv_bc6h_rgba16f"))
        return getString(R.string.activity_driver_opt_bc6h);
    if (key.equals("radv_no_bc_emu"))
        return getString(R.string.activity_driver_opt_no_bc_emu);
    // Keys without a localized label are shown by their raw name.
    return key;
  }

  public final void populateOptions() throws UiIoException, JSONException {
    navigationView.setCurrentTag("driver-options:" + driver.id);
    // Clearing first lets populateOptions be called again to redraw without duplicating rows.
    container.removeAllViews();

    container.addView(SettingsTransfer.createLabel(this, driver.name, 20, -854541, true));

    boolean hasXclipse = false;
    JSONArray layers = driver.manifest.optJSONArray("layers");
    // A missing layers array skips the loop. A layer object without a name string throws
    // JSONException.
    for (int li = 0; layers != null && li < layers.length(); li++) {
      if (layers.getJSONObject(li).getString("name").equals("VK_LAYER_VORTEK_XCLIPSE"))
          hasXclipse = true;
    }
    // The warning appears only for drivers that have that layer and do not enable bcn_intercept.
    if (hasXclipse && !DriverOptions.isOptionEnabled(driver, "bcn_intercept")) {
      View warn = SettingsTransfer.createLabel(this,
          getString(R.string.activity_driver_options_no_bcn2dxt), 14, -4669252, false);
      container.addView(warn);
    }

    // Rows follow the iteration order of the defaultSettings key set, and options the driver does
    // not enable are skipped.
    Set<String> validatedOptionNames = DriverOptions.defaultSettings.keySet();
    for (String name : validatedOptionNames) {
      if (!DriverOptions.isOptionEnabled(driver, name)) continue;
      Object val = valueSource.getOption(titleId, driver.id, name);
      String label = labelFor(name) + " = " + formatValue(val, name);

      View row = SettingsTransfer.createRow(this, label, null, false);
      // The option name is tagged on the row under activity_settings_nav_callback. The click
      // listener gets both the name and the value shown.
      row.setTag(R.id.activity_settings_nav_callback, name);
      row.setOnClickListener(new FolderClickListener(this, name, val, 1));
      container.addView(row, SettingsTransfer.createLayoutParams(this, -2, 6));

      // Only the four listed radv_ options have a description. For any other option hintRes stays
      // 0 and no label is added.
      int hintRes = 0;
      if (name.equals("radv_bcsnorm_exact"))
          hintRes = R.string.activity_driver_opt_bcsnorm_desc;
      else if (name.equals("radv_bc7srgb_rgba8"))
          hintRes = R.string.activity_driver_opt_bc7srgb_desc;
      else if (name.equals("radv_bc6h_rgba16f"))
          hintRes = R.string.activity_driver_opt_bc6h_desc;
      else if (name.equals("radv_no_bc_emu"))
          hintRes = R.string.activity_driver_opt_no_bc_emu_desc;
      if (hintRes != 0) {
        View desc = SettingsTransfer.createLabel(this, getString(hintRes),
            14, -4669252, false);
        container.addView(desc, SettingsTransfer.createLayoutParams(this, -1, 6));
      }
    }

    View resetBtn = SettingsTransfer.createRow(this,
        getString(R.string.activity_driver_options_reset), null, false);
    resetBtn.setOnClickListener(new ClickActionListener(3, this));
    container.addView(resetBtn, SettingsTransfer.createLayoutParams(this, -2, 8));
  }

  @Override public final void onCreate(Bundle state) {
    super.onCreate(state);
    valueSource = new DriverOptions(this);
    titleId = getIntent().getIntExtra("title_id", 0);
    SidebarLayout sidebar = new SidebarLayout(this,
        getString(R.string.activity_driver_options_title), new DispatchRunnable3(10, this), true);
    ViewGroup body = sidebar.bodyLayout;

    View hint = SettingsTransfer.createLabel(this,
        getString(R.string.activity_driver_options_desc), 14, -4669252, false);
    body.addView(hint);

    ScrollView scroll = new ScrollView(this);
    // The container must exist before populateOptions runs below, because that method fills it.
    container = SettingsTransfer.createColumn(this);
    scroll.addView(container);
    body.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

    try {
      driver = new DriverStore(this).loadDriver(
          getIntent().getStringExtra("driver_id"));
      // Child 0 of body is the hint label added above, so this replaces its text for RADV Xclipse
      // drivers. It depends on that label being added first.
      if (DriverOptions.isRadvXclipse(driver)) {
        sidebar.titleView.setText(R.string.activity_driver_radv_xclipse_title);
        ((TextView) body.getChildAt(0))
            .setText(R.string.activity_driver_radv_xclipse_desc);
      }
      populateOptions();
    } catch (Exception e) {
      showError(e);
    }
  }
}
