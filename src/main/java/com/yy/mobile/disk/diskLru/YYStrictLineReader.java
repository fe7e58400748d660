/*
 * Reads lines of US-ASCII text from a stream through an internal byte buffer, splitting on '\n'
 * and dropping a '\r' right before it. pos and end mark the unread part of buf, and each readLine
 * call consumes one line and leaves the bytes after it for the next call. Reading and closing both
 * lock on the input stream, and a null buf marks the reader as closed. End of stream raises
 * EOFException, so a final line without a terminator is never returned.
 */
package com.yy.mobile.disk.diskLru;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

class YYStrictLineReader implements Closeable {
    public final InputStream inputStream;
    public byte[] buf;
    public int pos;
    public int end;
    public final Charset charset;

    public YYStrictLineReader(InputStream inputStream, Charset charset) {
        this(inputStream, 8192, charset);
    }

    /**
     * Only US_ASCII is accepted, compared with equals; a null stream or charset raises
     * NullPointerException through throw null.
     */
    public YYStrictLineReader(InputStream inputStream, int capacity, Charset charset) {
        if (inputStream != null && charset != null) {
            if (capacity < 0) {
                throw new IllegalArgumentException("capacity <= 0");
            } else if (!charset.equals(YYLruUtil.US_ASCII)) {
                throw new IllegalArgumentException("Unsupported encoding");
            } else {
                this.inputStream = inputStream;
                this.charset = charset;
                this.buf = new byte[capacity];
            }
        } else {
            throw null;
        }
    }

    @Override
    public final void close() throws IOException {
        // Closing twice does nothing the second time because buf is cleared on the first call, and
        // later readLine calls fail with IOException.
        synchronized (this.inputStream) {
            if (this.buf != null) {
                this.buf = null;
                this.inputStream.close();
            }

        }
    }

    public final String readLine() throws IOException {
        synchronized (this.inputStream) {
            if (this.buf == null) {
                throw new IOException("LineReader is closed");
            } else {
                // The buffer is refilled only when it is exhausted; a read of -1 at a line
                // boundary means no more lines.
                if (this.pos >= this.end) {
                    int read = this.inputStream.read(this.buf, 0, this.buf.length);
                    if (read == -1) {
                        throw new EOFException();
                    }

                    this.pos = 0;
                    this.end = read;
                }

                // Fast path for a line that lies wholly in the buffered bytes. For bytes
                // "ab\r\ncd" with pos 0, '\n' is at index 3, lineEnd is 2, the method returns "ab"
                // and pos becomes 4.
                for (int i = this.pos; i != this.end; ++i) {
                    byte[] bytes = this.buf;
                    if (bytes[i] == 10) {
                        int start = this.pos;
                        // drop a trailing '\r' before the '\n'
                        int lineEnd = i != start && bytes[i - 1] == 13 ? i - 1 : i;
                        String line = new String(bytes, start, lineEnd - start, this.charset.name());
                        this.pos = i + 1;
                        return line;
                    }
                }

                // Slow path for a line that crosses a buffer boundary, so its bytes are collected
                // here. toString strips one trailing '\r', which may have arrived in an earlier
                // chunk than the '\n'.
                ByteArrayOutputStream out = new ByteArrayOutputStream(this.end - this.pos + 80) {
                    @Override
                    public String toString() {
                        int length = this.count;
                        if (length > 0 && this.buf[length - 1] == 13) {
                            --length;
                        }

                        try {
                            return new String(this.buf, 0, length, YYStrictLineReader.this.charset.name());
                        } catch (UnsupportedEncodingException e) {
                            throw new AssertionError(e);
                        }
                    }
                };
                while (true) {
                    out.write(this.buf, this.pos, this.end - this.pos);
                    // end is set to -1 before the read so that, if read throws, pos >= end holds
                    // and the next call refills instead of rereading stale bytes.
                    this.end = -1;
                    int read = this.inputStream.read(this.buf, 0, this.buf.length);
                    if (read == -1) {
                        throw new EOFException();
                    }

                    this.pos = 0;
                    this.end = read;

                    for (int i = 0; i != this.end; ++i) {
                        byte[] bytes = this.buf;
                        if (bytes[i] == 10) {
                            int start = this.pos;
                            // Only the bytes before '\n' in this chunk are appended; the '\n'
                            // itself is skipped as pos moves past it.
                            if (i != start) {
                                out.write(bytes, start, i - start);
                            }

                            this.pos = i + 1;
                            return out.toString();
                        }
                    }
                }
            }
        }
    }
}
