package jp.pridanex.emulator;
public class GameInfoLoadTask {
}
