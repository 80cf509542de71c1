package jp.pridanex.emulator;
public class ProgressUpdateListener {
}
