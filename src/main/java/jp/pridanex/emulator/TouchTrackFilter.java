package jp.pridanex.emulator;
public class TouchTrackFilter {
}
