package jp.pridanex.emulator;
public final class EmulatorActivity extends WindowedAppActivity implements EmptyMarker {
}
