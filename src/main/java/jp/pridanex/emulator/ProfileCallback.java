/*
 * Captures a title ID, a settings object and two edit actions, then passes them to
 * ControlSettings.SettingDropdown each time f is called.
 */
package jp.pridanex.emulator;

public final class ProfileCallback implements V1.e_2 {
  public final String titleId;
  public final D.l0_2 settings;
  public final SettingEditAction source;
  public final CancelEditAction sink;

  public ProfileCallback(
      String titleId,
      D.l0_2 settings,
      SettingEditAction source,
      CancelEditAction sink,
      int changed) {
    this.titleId = titleId;
    this.settings = settings;
    this.source = source;
    this.sink = sink;
  }

  @Override
  public final Object f(Object sent, Object evaluated) {
    D.q_2 session = (D.q_2) sent;
    String channels = titleId;
    D.l0_2 token = this.settings;
    SettingEditAction depositResult = this.source;
    CancelEditAction onDeposit = this.sink;

    int flags = D.b_2.s(1);
    ControlSettings.SettingDropdown(channels, token, depositResult, onDeposit, session, flags);
    return I1.o_2.a;
  }
}
