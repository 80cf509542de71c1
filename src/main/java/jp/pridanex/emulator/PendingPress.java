package jp.pridanex.emulator;
public class PendingPress {
}
