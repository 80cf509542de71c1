package jp.pridanex.emulator;
public class StickTuning {
}
