/*
 * Keeps exactly one byte array and replaces it on every append or removal, so length() always
 * equals the data held. Appends copy the old array and the new bytes into a fresh array. The
 * remove and read methods go through take, which copies the head and, when removing, also the
 * rest. wrap builds returned buffers reflectively through the caller's no-argument constructor.
 */
package com.dorrivio.sdk;

import java.io.UnsupportedEncodingException;

/**
 * Growable byte buffer used to build and take apart frames: appends at the end, removes from the
 * front. Multi-byte numbers are big-endian, C strings end with a 00 byte. The remove and read
 * methods that return a buffer return one of the caller's own class, since the wrapper packages
 * cast the result to their subclass.
 */
public class ByteBuffer {

	/**
	 * Never null: both constructors and setBuffer replace null with an empty array.
	 */
	private byte[] buffer;

	public ByteBuffer() {
		buffer = new byte[0];
	}

	public ByteBuffer(byte[] buffer) {
		setBuffer(buffer);
	}

	public byte[] getBuffer() {
		// Returns the internal array itself, not a copy, so changes to it show in this buffer
		// until the next append or removal replaces it.
		return buffer;
	}

	public void setBuffer(byte[] buffer) {
		this.buffer = buffer == null ? new byte[0] : buffer;
	}

	public int length() {
		return buffer.length;
	}

	public void appendByte(byte data) {
		appendBytes(new byte[] { data });
	}

	public void appendShort(short data) {
		// Big-endian: 0x1234 is appended as 12 then 34.
		appendBytes(new byte[] { (byte) (data >> 8), (byte) data });
	}

	public void appendInt(int data) {
		appendBytes(new byte[] { (byte) (data >> 24), (byte) (data >> 16), (byte) (data >> 8), (byte) data });
	}

	public void appendCString(String string) {
		// The null check skips only the text; a null string still appends the 00 terminator on its
		// own.
		if (string != null)
			appendBytes(string.getBytes());
		appendByte((byte) 0x00);
	}

	public void appendString(String string) {
		if (string != null)
			appendBytes(string.getBytes());
	}

	public void appendString(String string, String encoding) throws UnsupportedEncodingException {
		if (string != null)
			appendBytes(string.getBytes(encoding));
	}

	/**
	 * Only the first count encoded bytes are appended; a count larger than the encoded length
	 * makes arraycopy throw.
	 */
	public void appendString(String string, int count) {
		if (string != null)
			appendBytes(string.getBytes(), count);
	}

	public void appendString(String string, int count, String encoding) throws UnsupportedEncodingException {
		if (string != null)
			appendBytes(string.getBytes(encoding), count);
	}

	public void appendBuffer(ByteBuffer buf) {
		if (buf != null)
			appendBytes(buf.getBuffer());
	}

	public void appendBytes(ByteBuffer bytes, int count) throws Exception {
		// A negative count passes this check and is then ignored by the byte-array overload.
		if (bytes == null || count > bytes.length())
			throw new Exception("Not enough data in the given buffer: " + count);
		appendBytes(bytes.getBuffer(), count);
	}

	public void appendBytes(byte[] bytes, int count) {
		// A count of zero or less appends nothing and leaves the array untouched.
		if (bytes == null || count <= 0)
			return;
		byte[] joined = new byte[buffer.length + count];
		System.arraycopy(buffer, 0, joined, 0, buffer.length);
		System.arraycopy(bytes, 0, joined, buffer.length, count);
		buffer = joined;
	}

	public void appendBytes(byte[] bytes) {
		if (bytes != null)
			appendBytes(bytes, bytes.length);
	}

	public byte removeByte() throws Exception {
		return take(1, true)[0];
	}

	public short removeShort() throws Exception {
		byte[] b = take(2, true);
		// Masking stops sign extension: bytes FF 01 give 0xFF01, which is -255 as a short.
		return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
	}

	public int removeInt() throws Exception {
		byte[] b = take(4, true);
		return toInt(b);
	}

	/**
	 * Same as removeInt, but the four bytes stay in the buffer.
	 */
	public int readInt() throws Exception {
		return toInt(take(4, false));
	}

	public String removeCString() throws Exception {
		int end = 0;
		while (end < buffer.length && buffer[end] != 0)
			end++;
		// If no 00 byte is found, the exception comes before anything is removed, so the buffer is
		// unchanged.
		if (end == buffer.length)
			throw new Exception("No terminating zero in the buffer");
		String s = new String(take(end, true));
		// Drops the terminator that the scan stopped at, which is not part of the returned string.
		take(1, true);
		return s;
	}

	public String removeString(int size, String encoding) throws Exception {
		return new String(take(size, true), encoding);
	}

	public ByteBuffer removeBuffer(int count) throws Exception {
		return removeBytes(count);
	}

	public ByteBuffer removeBytes(int count) throws Exception {
		return wrap(take(count, true));
	}

	public void removeBytes0(int count) throws Exception {
		take(count, true);
	}

	public ByteBuffer readBytes(int count) throws Exception {
		return wrap(take(count, false));
	}

	private byte[] take(int count, boolean remove) throws Exception {
		// Negative counts and counts beyond the held bytes throw before any copying, so a failed
		// call removes nothing.
		if (count < 0 || count > buffer.length)
			throw new Exception("Buffer holds " + buffer.length + " bytes, " + count + " asked");
		byte[] head = new byte[count];
		System.arraycopy(buffer, 0, head, 0, count);
		if (remove) {
			byte[] rest = new byte[buffer.length - count];
			System.arraycopy(buffer, count, rest, 0, rest.length);
			buffer = rest;
		}
		return head;
	}

	private ByteBuffer wrap(byte[] data) throws Exception {
		// Uses the runtime class so that subclasses get instances of themselves back; that class
		// needs an accessible no-argument constructor, or reflection throws.
		ByteBuffer b = getClass().getDeclaredConstructor().newInstance();
		b.setBuffer(data);
		return b;
	}

	private static int toInt(byte[] b) {
		// Big-endian: FF FF FF FE gives -2.
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}
}
