/*
 * Rebuilds a file from a base file and a BSDIFF40 patch, writing a new destination whose size must
 * equal the expected size. apply validates the arguments and deletes the destination on any
 * failure, turning I/O and arithmetic errors into DictionaryException. applyChecked reads the
 * 32-byte header, then streams three bzip2-compressed blocks (control, diff and extra) from
 * separate slices of the patch file. Each control tuple adds diff bytes to base bytes, copies
 * extra bytes, then moves the base position by a signed seek. Offsets use an 8-byte little-endian
 * sign-magnitude encoding.
 */
package com.jalvivel.basicinput;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Minimal validating BSDIFF40 patch applier. */
final class Bsdiff40 {
    private static final String MAGIC = "BSDIFF40";
    private static final int HEADER_SIZE = 32;

    private Bsdiff40() {}

    public static void apply(
            File source,
            File patch,
            File destination,
            long expectedOutputSize,
            long maximumOutputSize) {
        if (source == null || !source.isFile() || Files.isSymbolicLink(source.toPath())) {
            throw new DictionaryException("BSDIFF40 base must be a regular file");
        }
        if (patch == null || !patch.isFile() || Files.isSymbolicLink(patch.toPath())) {
            throw new DictionaryException("BSDIFF40 patch must be a regular file");
        }
        // The destination must not exist yet; maximumOutputSize is used only here, to bound the
        // expected size.
        if (destination == null
                || destination.exists()
                || expectedOutputSize < 0
                || maximumOutputSize < 0
                || expectedOutputSize > maximumOutputSize) {
            throw new DictionaryException("BSDIFF40 output size is invalid");
        }
        try {
            applyChecked(source, patch, destination, expectedOutputSize);
        } catch (DictionaryException e) {
            // Removes partial output; the result of delete is ignored.
            destination.delete();
            throw e;
        } catch (IOException | ArithmeticException e) {
            destination.delete();
            throw new DictionaryException("cannot apply BSDIFF40 patch", e);
        }
    }

    private static void applyChecked(
            File source,
            File patch,
            File destination,
            long expectedOutputSize)
            throws IOException {
        long controlLength;
        long diffLength;
        long outputLength;
        // The header holds 8 magic bytes, then the control block length, the diff block length and
        // the output length, each 8 bytes, which adds up to HEADER_SIZE.
        try (RandomAccessFile header = new RandomAccessFile(patch, "r")) {
            byte[] magic = new byte[8];
            header.readFully(magic);
            if (!Arrays.equals(magic, MAGIC.getBytes(StandardCharsets.US_ASCII))) {
                throw new DictionaryException("BSDIFF40 magic mismatch");
            }
            controlLength = readOffset(header);
            diffLength = readOffset(header);
            outputLength = readOffset(header);
        }
        if (controlLength < 0
                || diffLength < 0
                || outputLength != expectedOutputSize) {
            throw new DictionaryException("BSDIFF40 header is invalid");
        }
        // Example: with controlLength 100 and diffLength 200, the diff block starts at 132 and the
        // extra block at 332, and the extra block runs to the end of the patch file.
        long diffStart = Math.addExact(HEADER_SIZE, controlLength);
        long extraStart = Math.addExact(diffStart, diffLength);
        // This check also keeps the extra block length passed to bzipSlice non-negative.
        if (extraStart > patch.length()) {
            throw new DictionaryException("BSDIFF40 block lengths exceed patch size");
        }

        // Each block gets its own FileInputStream, so the three can be read interleaved;
        // try-with-resources closes them all, including on failure.
        try (RandomAccessFile base = new RandomAccessFile(source, "r");
                InputStream control =
                        bzipSlice(patch, HEADER_SIZE, controlLength);
                InputStream diff = bzipSlice(patch, diffStart, diffLength);
                InputStream extra =
                        bzipSlice(
                                patch,
                                extraStart,
                                patch.length() - extraStart);
                FileOutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8 * 1024];
            byte[] baseWindow = new byte[8 * 1024];
            long emitted = 0;
            long oldPosition = 0;
            // Each tuple is checked not to overshoot, so the loop ends exactly at
            // expectedOutputSize; if the control block runs out first, readFully throws
            // EOFException.
            while (emitted < expectedOutputSize) {
                long add = readOffset(control);
                long copy = readOffset(control);
                long seek = readOffset(control);
                // Seek may be negative, but add and copy may not be.
                if (add < 0
                        || copy < 0
                        || Math.addExact(emitted, Math.addExact(add, copy))
                                > expectedOutputSize) {
                    throw new DictionaryException("BSDIFF40 control tuple is invalid");
                }
                for (long written = 0; written < add; ) {
                    int count =
                            (int) Math.min(
                                    buffer.length,
                                    add - written);
                    readFully(diff, buffer, count);
                    // Zeroing means positions outside the base file, before 0 or past its end, add
                    // nothing, so those diff bytes pass through unchanged.
                    java.util.Arrays.fill(baseWindow, 0, count, (byte) 0);
                    long windowStart = Math.addExact(oldPosition, written);
                    // Example: with oldPosition -3, written 0 and count 10, destinationOffset is 3
                    // and windowStart becomes 0; if the base is 5 bytes long, available is min(7,
                    // 5) = 5, so baseWindow[3..7] is filled and slots 0-2 and 8-9 stay zero.
                    int destinationOffset =
                            windowStart < 0
                                    ? (int) Math.min(count, -windowStart)
                                    : 0;
                    windowStart = Math.addExact(windowStart, destinationOffset);
                    int available =
                            windowStart < base.length()
                                    ? (int) Math.min(
                                    count - destinationOffset,
                                    base.length() - windowStart)
                                    : 0;
                    if (available > 0) {
                        base.seek(windowStart);
                        base.readFully(baseWindow, destinationOffset, available);
                    }
                    for (int i = 0; i < count; i++) {
                        // Byte addition wraps modulo 256.
                        buffer[i] = (byte) (buffer[i] + baseWindow[i]);
                    }
                    out.write(buffer, 0, count);
                    written += count;
                }
                copyExactly(extra, out, copy, buffer);
                emitted = Math.addExact(emitted, Math.addExact(add, copy));
                // The base position advances by add plus seek but not by copy, because extra bytes
                // are not taken from the base.
                oldPosition =
                        Math.addExact(oldPosition, Math.addExact(add, seek));
            }
            // Forces the data to storage before the method reports success.
            out.getFD().sync();
        }
        if (destination.length() != expectedOutputSize) {
            throw new DictionaryException("BSDIFF40 output size mismatch");
        }
    }

    /**
     * Skips to start and caps reading at length, so the bzip2 decoder cannot run into the next
     * block; the file is closed here if setup fails, and otherwise by closing the returned stream.
     */
    private static InputStream bzipSlice(File file, long start, long length)
            throws IOException {
        FileInputStream fileInput = new FileInputStream(file);
        try {
            skipFully(fileInput, start);
            // The bzip2 constructor reads the stream signature, so a malformed block fails inside
            // this try and the file is closed.
            return new org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream(
                    new LimitedInputStream(fileInput, length));
        } catch (IOException | RuntimeException failure) {
            fileInput.close();
            throw failure;
        }
    }

    private static void copyExactly(
            InputStream input,
            FileOutputStream output,
            long length,
            byte[] buffer)
            throws IOException {
        for (long copied = 0; copied < length; ) {
            int count =
                    (int) Math.min(
                            buffer.length,
                            length - copied);
            readFully(input, buffer, count);
            output.write(buffer, 0, count);
            copied += count;
        }
    }

    private static long readOffset(RandomAccessFile input) throws IOException {
        byte[] bytes = new byte[8];
        input.readFully(bytes);
        return decodeOffset(bytes);
    }

    private static long readOffset(InputStream input) throws IOException {
        byte[] bytes = new byte[8];
        readFully(input, bytes, bytes.length);
        return decodeOffset(bytes);
    }

    private static long decodeOffset(byte[] b) {
        // Example: the bytes 05 01 00 00 00 00 00 80 give 1*256 + 5 = 261, and the high bit of the
        // last byte makes it -261.
        long value = b[7] & 0x7f;
        for (int i = 6; i >= 0; i--) {
            value = value * 256 + (b[i] & 0xffL);
        }
        return (b[7] & 0x80) == 0 ? value : -value;
    }

    private static void readFully(InputStream input, byte[] buffer, int length)
            throws IOException {
        for (int offset = 0; offset < length; ) {
            int read = input.read(buffer, offset, length - offset);
            if (read < 0) {
                throw new EOFException("truncated BSDIFF40 block");
            }
            offset += read;
        }
    }

    /**
     * skip may return 0 without reaching the end; a single-byte read tells real progress apart
     * from end of file.
     */
    private static void skipFully(InputStream input, long length) throws IOException {
        for (long skipped = 0; skipped < length; ) {
            long count = input.skip(length - skipped);
            if (count <= 0) {
                if (input.read() < 0) {
                    throw new EOFException("truncated BSDIFF40 patch");
                }
                count = 1;
            }
            skipped += count;
        }
    }

    /**
     * Reports end of stream once limit bytes have been read, even if the wrapped stream has more.
     */
    public static final class LimitedInputStream extends InputStream
            implements AutoCloseable {
        private final InputStream input;
        private long remaining;

        public LimitedInputStream(InputStream input, long limit) {
            this.input = input;
            remaining = limit;
        }

        @Override
        public int read() throws IOException {
            if (remaining == 0) {
                return -1;
            }
            int value = input.read();
            if (value >= 0) {
                remaining--;
            }
            return value;
        }

        @Override
        public int read(byte[] buffer, int offset, int length)
                throws IOException {
            if (remaining == 0) {
                return -1;
            }
            // The result fits in an int because length is already an int.
            int count = input.read(
                    buffer, offset, (int) Math.min(length, remaining));
            if (count > 0) {
                remaining -= count;
            }
            return count;
        }

        @Override
        public void close() throws IOException {
            input.close();
        }
    }
}
