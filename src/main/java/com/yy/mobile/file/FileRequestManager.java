/*
 * Process-wide entry point that lazily creates one DefaultFileProcessor with a single dispatcher
 * thread and the app context. Because getProcessor restarts the processor whenever it is stopped,
 * each addRequest made here reaches a started processor; init does nothing.
 */
package com.yy.mobile.file;

import android.content.Context;

import com.yy.mobile.config.BasicConfig;

public class FileRequestManager implements FileRequestPortal {

    private static FileRequestPortal instance;
    private FileProcessor processor;

    /**
     * constructor
     */
    private FileRequestManager() {
    }

    public static synchronized FileRequestPortal getInstance() {
        if (null == instance) {
            synchronized (FileRequestManager.class) {
                if (null == instance) {
                    instance = new FileRequestManager();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized void init(Context context) {

    }

    @Override
    public FileRequest addRequest(FileRequest fileRequest) {
        if (null == fileRequest) {
            return null;
        }
        getProcessor().addRequest(fileRequest);
        return fileRequest;
    }

    @Override
    public synchronized FileProcessor getProcessor() {
        if (null == processor) {
            processor = new DefaultFileProcessor(DefaultFileProcessor.DEFAULT_THREAD_COUNT,
                    "File_", BasicConfig.getInstance().getAppContext());
        }
        // This is checked on every call, so a processor stopped elsewhere is started again by the
        // next request.
        if (processor.isStopped()) {
            processor.start();
        }
        return processor;
    }
}
