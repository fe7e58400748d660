/*
 * Adapts two file tests to FileFilter so they can be passed where a filter is needed: kind 0
 * accepts large files as YYDiskMgr judges them, and every other kind accepts effect files.
 */
package com.yy.mobile.disk;

import java.io.File;
import java.io.FileFilter;

import tv.athena.live.videoeffect.api.util.EffectFileHelper;

public final class DiskFileFilter implements FileFilter {

    public final int kind;   //0:isLargeFile 1:isEffectFile

    public DiskFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        switch (this.kind) {
            case 0:
                return YYDiskMgr.isLargeFile(file);
            default:
                return EffectFileHelper.isEffectFile(file);
        }
    }

}
