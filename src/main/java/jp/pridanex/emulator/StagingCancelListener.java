package jp.pridanex.emulator;
public class StagingCancelListener {
}
