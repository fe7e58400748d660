/*
 * Declares the static native methods of a file logger, so every call runs in a native library and
 * the Java class keeps no state of its own.
 */
package tv.athena.klog.hide.writer;

public class FileLog {
	/**
	 * These two constants are plain ints; nothing on the Java side checks that a mode argument is
	 * one of them.
	 */
	public static final int MODE_SYNC					= 0;
	public static final int MODE_ASYNC					= 1;

	public static native void setTimeZone(int timezone);

	public static native void open(String dir, String fncBaseName, String logBaseName, int maxSizePerFile,
			int maxFileCount, String pubKey, boolean overwritePublicKey, boolean disableZip, int logMode);
	
    public static native void level(int level);

	public static native void flush(boolean bStop);
	
	public static native void close();
	
	public static native void logWrite(int level, String tag, 
    		String file, String func, int line, int pid, 
    		int clock, int tid, String log, boolean useConsole, boolean decryptPreZips);
    
    public static native void fileMaxSize(int size);
    
    public static native void mode(int mode);
    
    public static native void useConsoleLog(boolean enable);
}
