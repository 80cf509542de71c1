package jp.pridanex.emulator;
public class HintEffect {
}
