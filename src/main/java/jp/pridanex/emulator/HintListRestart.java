package jp.pridanex.emulator;
public class HintListRestart {
}
