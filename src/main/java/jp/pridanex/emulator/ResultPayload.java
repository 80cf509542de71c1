package jp.pridanex.emulator;
public class ResultPayload {
}
