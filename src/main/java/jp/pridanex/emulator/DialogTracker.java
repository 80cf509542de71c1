package jp.pridanex.emulator;
public class DialogTracker {
}
