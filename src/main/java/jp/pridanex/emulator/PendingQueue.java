package jp.pridanex.emulator;
public class PendingQueue {
}
