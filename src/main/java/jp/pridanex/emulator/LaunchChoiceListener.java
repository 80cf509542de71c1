package jp.pridanex.emulator;
public class LaunchChoiceListener {
}
