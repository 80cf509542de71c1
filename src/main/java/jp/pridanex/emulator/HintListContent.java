package jp.pridanex.emulator;
public class HintListContent {
}
