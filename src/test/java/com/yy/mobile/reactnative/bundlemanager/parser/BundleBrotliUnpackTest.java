/*
 * Builds a tiny Brotli-wrapped tar by hand and unpacks it through the unpacker that
 * BundleUnpackProvider returns for PackAlgorithm.Brotli. One well-formed bundle must unpack to its
 * single file with the same bytes. A bundle whose only entry is "../escaped" must return false and
 * write nothing beside the target folder. writeBundle creates the archives in the rule's temporary
 * folder, so each run starts from empty folders.
 */
package com.yy.mobile.reactnative.bundlemanager.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.yy.mobile.reactnative.manager.request.data.PackAlgorithm;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A ".tar.g" bundle (Brotli over tar) unpacks through the unpacker the SDK registers for Brotli; an entry
 * that points outside the bundle folder fails the unpack.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleBrotliUnpackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unpacksBrotliTarAndRefusesEntriesOutsideTheFolder() throws Exception {
        // One unpacker instance handles both bundles, so the refusal does not depend on a fresh
        // object.
        IBundleUnpack unpack = BundleUnpackProvider.INSTANCE.getUnpack(PackAlgorithm.Brotli);

        File good = writeBundle("good.tar.g", "main.android.hbc", "{\"id\":98}");
        File target = tmp.newFolder("bundle");
        assertTrue(unpack.unzip(good, target));
        assertEquals("{\"id\":98}", new String(Files.readAllBytes(new File(target, "main.android.hbc").toPath()), StandardCharsets.UTF_8));

        File evil = writeBundle("evil.tar.g", "../escaped", "x");
        File target2 = tmp.newFolder("bundle2");
        assertFalse(unpack.unzip(evil, target2));
        // target2's parent is the temporary root, where "../escaped" would have landed had the
        // entry been written.
        assertFalse(new File(target2.getParentFile(), "escaped").exists());
    }

    /** A tar with one file, wrapped in a Brotli stream of one uncompressed meta-block. */
    private File writeBundle(String name, String entry, String content) throws Exception {
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(tar)) {
            TarArchiveEntry e = new TarArchiveEntry(entry);
            e.setSize(data.length);
            out.putArchiveEntry(e);
            out.write(data);
            out.closeArchiveEntry();
        }
        // The whole tar goes into one uncompressed meta-block, whose MLEN-1 field has 16 bits, so
        // this only works for tars up to 65536 bytes.
        byte[] raw = tar.toByteArray();
        // WBITS=16 (0), ISLAST=0, MNIBBLES=4 (00), MLEN-1 (16 bits), ISUNCOMPRESSED=1, then the raw bytes
        int header = ((raw.length - 1) << 4) | (1 << 20);
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 24-bit header is written little-endian in three bytes. Bits 21 to 23 stay zero
            // as the byte-alignment padding an uncompressed meta-block needs. For example, a
            // 1024-byte tar gives (1023 << 4) | (1 << 20) = 0x103FF0, written as F0 3F 10.
            out.write(new byte[]{(byte) header, (byte) (header >> 8), (byte) (header >> 16)});
            out.write(raw);
            out.write(0x03); // ISLAST=1, ISLASTEMPTY=1
        }
        return file;
    }
}
