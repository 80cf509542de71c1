package jp.pridanex.emulator;
public class PlayedTitle {
}
