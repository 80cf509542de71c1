package jp.pridanex.emulator;
public class StagingCancelClickListener {
}
