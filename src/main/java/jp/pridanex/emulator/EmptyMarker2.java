package jp.pridanex.emulator;

public interface EmptyMarker2 {
}
