/*
 * Declares an abstract base for streams that write and read binary data: primitives, strings,
 * tags, FieldInfo values and MapInfo objects, plus buffer access and cursor control through clear,
 * reset, rewind and finish. Every member except the stream field and the constructor is abstract,
 * so each subclass decides the encoding and how the buffer is handled.
 */
package app.deviceid;

import java.nio.ByteBuffer;

import app.common.PayTypeParser;

public abstract class BinaryStream {

	/**
	 * Set once by the constructor and public, so a subclass and its callers work with the same
	 * SymbolPanel.
	 */
	public final SymbolPanel stream;

	public BinaryStream(final SymbolPanel stream) {
		this.stream = stream;
	}

	public abstract PayTypeParser getLimits();

	public abstract ByteBuffer getBuffer() throws BinaryStreamException;

	public abstract void clear();

	public abstract void reset();

	public abstract void rewind();

	public abstract void finish() throws BinaryStreamException;

	public abstract void writeBuffer(ByteBuffer buffer)
			throws BinaryStreamException;

	/**
	 * The two string methods declare ListStateHolder, the superclass of BinaryStreamException, so
	 * callers must catch the broader type.
	 */
	public abstract void writeString(String value)
			throws ListStateHolder;

	public abstract void writeInt(int value) throws BinaryStreamException;

	public abstract void writeLong(long value) throws BinaryStreamException;

	public abstract void writeTag(ByteIntHolder protoTag)
			throws BinaryStreamException;

	public abstract void writeValue(FieldInfo value)
			throws BinaryStreamException;

	public abstract void writeObject(MapInfo object)
			throws BinaryStreamException;

	public abstract FieldInfo readValue() throws BinaryStreamException;

	public abstract boolean readBoolean() throws BinaryStreamException;

	public abstract byte readByte() throws BinaryStreamException;

	public abstract short readShort() throws BinaryStreamException;

	public abstract int readInt() throws BinaryStreamException;

	public abstract long readLong() throws BinaryStreamException;

	public abstract double readDouble() throws BinaryStreamException;

	public abstract String readString()
			throws ListStateHolder;

	public abstract MapInfo readObject() throws BinaryStreamException;

	public abstract ByteIntHolder readTag() throws BinaryStreamException;

	public abstract ByteIntHolder peekTag() throws BinaryStreamException;
}
