/*
 * Reads values of up to 63 bits from a byte stream, whole bytes at a time. Bytes go into a 64-bit
 * buffer, and each read removes bits from it, so the buffer and its bit count are state shared
 * between calls, and calls must run in stream order. The constructor wraps the given stream and
 * always sets big-endian order, in which bits come out of each byte starting from the most
 * significant bit. Closing the reader closes the wrapping stream.
 */
package bits;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import s4.c_2;
import app.io.stream.b;

/**
 * 用于从输入流中读取位的类。
 */
public final class BitReader implements Closeable {
    /**
     * 位掩码数组，MASKS[n] 的低 n 位全为 1，即 2^n - 1。
     */
    public static final long[] MASKS = new long[64];

    /**
     * 静态初始化块，用于初始化 MASKS 数组。
     */
    static {
        // MASKS[0] keeps the array default of 0; each step shifts left and adds 1, so the values
        // run 0, 1, 3, 7 and so on, up to Long.MAX_VALUE at index 63.
        for (int i = 1; i <= 63; ++i) {
            MASKS[i] = (MASKS[i - 1] << 1) + 1L;
        }
    }

    /**
     * 用于从输入流中读取字节的流。
     */
    public final b source;

    /**
     * 字节顺序，用于确定字节的顺序。
     */
    public final ByteOrder byteOrder;

    /**
     * 位缓冲区，用于存储从输入流中读取的位。
     */
    public long bitBuffer = 0L;

    /**
     * 位缓冲区中位的数量。
     */
    public int bitCount = 0;

    /**
     * 构造函数，用于初始化位读取器。
     *
     * @param inputStream 从中读取数据的输入流。
     */
    public BitReader(final InputStream inputStream) {
        // This constructor always uses big-endian order.
        final ByteOrder order = ByteOrder.BIG_ENDIAN;
        int i = b.i;
        // 构建包装输入流的流：不限长度，关闭时一并关闭原始流
        final v4.a_2 builder = new v4.a_2(9);
        Charset.defaultCharset();
        Charset.defaultCharset();
        new c_2(builder);
        builder.d = -1L;
        builder.e = u4.a_2.a;
        builder.f = true;
        builder.c = new s4.a_2(inputStream);
        b stream;
        try {
            if (false) {
                throw (IOException) null;
            }
            // Only this assignment can throw; any IOException it raises comes out of the
            // constructor as an UncheckedIOException.
            stream = new b(builder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.source = stream;
        this.byteOrder = order;
    }

    @Override
    public final void close() throws IOException {
        this.source.close();
    }

    /**
     * 从输入流中读取指定数量的位，并将它们作为长整型值返回。
     *
     * @param bitsToRead 要读取的位数。需要位于 [0, 63] 范围内
     *
     * @return 以整数形式读取的位；流已结束时返回负数
     */
    public final long readBits(int bitsToRead) throws IOException {
        // Called with 0, the method returns 0 and consumes nothing, because MASKS[0] is 0.
        if (bitsToRead < 0 || bitsToRead > 63) {
            throw new IOException("count must not be negative or greater than 63");
        }

        // Whole bytes are added only while bitCount is below 57, since a 64-bit buffer has room
        // for 8 more bits only up to a count of 56; one more byte can therefore raise the count to
        // as much as 64.
        while (this.bitCount < bitsToRead && this.bitCount < 57) {
            final long readByte = this.source.read();
            // At end of stream, bits already buffered stay in place, but the caller receives -1
            // and no value.
            if (readByte < 0) return -1;
            if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
                this.bitBuffer |= readByte << this.bitCount;
            } else {
                // In big-endian order, each new byte goes in at the low end, so the oldest bits
                // sit highest in the buffer.
                this.bitBuffer = this.bitBuffer << 8 | readByte;
            }
            this.bitCount += 8;
        }

        final long ret;
        // Reached only when the fill stopped at 57 to 62 bits, below the request; for example,
        // bitCount 57 and a request of 60 give countToRead 3 and shiftCount 5.
        if (this.bitCount < bitsToRead) {
            final int countToRead = bitsToRead - this.bitCount;
            final int shiftCount = 8 - countToRead;
            final long readByte = this.source.read();
            if (readByte < 0) return readByte;

            final long newBuffer;
            if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
                ret = this.bitBuffer | ((readByte & MASKS[countToRead]) << this.bitCount);
                newBuffer = (readByte >>> countToRead) & MASKS[shiftCount];
            } else {
                final long tmp = this.bitBuffer << countToRead;
                // Takes the top countToRead bits of the new byte and appends them; bits pushed
                // above bit 63, or beyond the request, are removed by the final mask.
                this.bitBuffer = tmp | ((readByte >>> shiftCount) & MASKS[countToRead]);
                ret = this.bitBuffer;
                newBuffer = readByte & MASKS[shiftCount];
            }

            this.bitBuffer = newBuffer;
            // The shiftCount low bits of the byte that are not used become the new buffer, so the
            // next read starts with them.
            this.bitCount = shiftCount;
            return ret & MASKS[bitsToRead];
        } else {
            if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
                ret = this.bitBuffer & MASKS[bitsToRead];
                this.bitBuffer >>>= bitsToRead;
            } else {
                // Takes the top bitsToRead of the bitCount valid bits; for example, a buffer
                // holding 0xABCD with 16 bits, read for 4 bits, gives 0xA and leaves 12 bits.
                // Older bits above the valid range are not cleared here, but the mask removes them
                // from the result.
                ret = (this.bitBuffer >> (this.bitCount - bitsToRead)) & MASKS[bitsToRead];
            }
            this.bitCount -= bitsToRead;
        }

        return ret;
    }
}
