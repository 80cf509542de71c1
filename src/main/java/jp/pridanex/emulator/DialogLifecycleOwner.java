package jp.pridanex.emulator;
public class DialogLifecycleOwner {
}
