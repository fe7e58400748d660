package com.yy.patch;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Applies a bsdiff patch (format BSDIFF40: a header, then bzip2 control, diff and extra blocks) to
 * the old package, which gives the new one.
 */
public class YYPatch {

    /** @return 0 when the new file was written, -1 when the patch is not valid for the old file. */
    public static int patch(String oldPath, String newPath, String patchPath) throws IOException {
        byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
        byte[] old = Files.readAllBytes(new File(oldPath).toPath());
        if (patch.length < 32 || !"BSDIFF40".equals(new String(patch, 0, 8, "US-ASCII"))) {
            return -1;
        }
        long ctrlLen = offtin(patch, 8);
        long diffLen = offtin(patch, 16);
        long newSize = offtin(patch, 24);
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length) {
            return -1;
        }
        byte[] out = new byte[(int) newSize];
        try (InputStream ctrl = block(patch, 32, ctrlLen);
             InputStream diff = block(patch, 32 + ctrlLen, diffLen);
             InputStream extra = block(patch, 32 + ctrlLen + diffLen, patch.length - 32 - ctrlLen - diffLen)) {
            DataInputStream ctrlIn = new DataInputStream(ctrl);
            byte[] buf = new byte[8];
            int newPos = 0;
            int oldPos = 0;
            while (newPos < newSize) {
                long[] c = new long[3];
                for (int i = 0; i < 3; i++) {
                    ctrlIn.readFully(buf);
                    c[i] = offtin(buf, 0);
                }
                if (c[0] < 0 || newPos + c[0] > newSize) {
                    return -1;
                }
                new DataInputStream(diff).readFully(out, newPos, (int) c[0]);
                for (int i = 0; i < c[0]; i++) {
                    if (oldPos + i >= 0 && oldPos + i < old.length) {
                        out[newPos + i] += old[oldPos + i];
                    }
                }
                newPos += c[0];
                oldPos += c[0];
                if (c[1] < 0 || newPos + c[1] > newSize) {
                    return -1;
                }
                new DataInputStream(extra).readFully(out, newPos, (int) c[1]);
                newPos += c[1];
                oldPos += c[2];
            }
        }
        try (OutputStream os = new FileOutputStream(newPath)) {
            os.write(out);
        }
        return 0;
    }

    private static InputStream block(byte[] patch, long offset, long length) throws IOException {
        return new BZip2CompressorInputStream(new ByteArrayInputStream(patch, (int) offset, (int) length));
    }

    /** bsdiff's signed 64-bit number: little-endian magnitude, sign in the top bit. */
    private static long offtin(byte[] b, int off) {
        long y = b[off + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (b[off + i] & 0xFF);
        }
        return (b[off + 7] & 0x80) != 0 ? -y : y;
    }
}
