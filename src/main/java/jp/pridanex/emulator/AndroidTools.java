/*
 * Declares only native entry points, so calls throw UnsatisfiedLinkError unless the native library
 * is loaded. Most methods take the long session value of the kind beginInstallNative returns, and
 * several also take a long root.
 */
package jp.pridanex.emulator;

abstract class AndroidTools {
	public static native long beginInstallNative();
	public static native long[] installProgressNative(long session, boolean end);
	public static native void endInstallNative(long session);
	public static native boolean installPackageNative(long session, String path, boolean write, long root);
	public static native void iconNative(long session, long root, byte[] storage);
	public static native String[][] listNative(long session, String packagePath, int maxEntries, long root);
	public static native String[] contentMetadataNative(String storagePath, boolean effectiveComplete);
	public static native void changeNative(long session, String gamePath, int platformId, long root, String mediaStorage, String extractedStorage);
}
