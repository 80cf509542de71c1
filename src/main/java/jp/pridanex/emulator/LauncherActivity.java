package jp.pridanex.emulator;
public class LauncherActivity extends TvAwareActivity {
}
