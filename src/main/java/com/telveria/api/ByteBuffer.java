/*
 * A byte array builder and reader that forwards every call to the SDK ByteBuffer. The append
 * methods add primitives, strings and other buffers, and the remove and read methods take values
 * back and may throw. Methods that return a buffer are narrowed to this package's type, so callers
 * get the subclass back.
 */
package com.telveria.api;

import java.io.UnsupportedEncodingException;

/**
 * This class is utility class which make byte array manipulation easily.
 */
public class ByteBuffer extends com.dorrivio.sdk.ByteBuffer {

	public ByteBuffer() {
		super();
	}
	
	public ByteBuffer(byte[] buffer) {
		super(buffer);
	}

	public byte[] getBuffer() {
		return super.getBuffer();
	}

	public void setBuffer(byte[] buffer) {
		super.setBuffer(buffer);
	}

	public int length() {
		return super.length();
	}

	public void appendByte(byte b) {
		super.appendByte(b);
	}

	public void appendShort(short s) {
		super.appendShort(s);
	}

	public void appendInt(int i) {
		super.appendInt(i);
	}

	public void appendCString(String s) {
		super.appendCString(s);
	}

	public void appendString(String s) {
		super.appendString(s);
	}

	/**
	 * The charset overloads declare UnsupportedEncodingException, so a charset the superclass
	 * rejects surfaces to the caller as a checked exception; the plain overloads declare none.
	 */
	public void appendString(String s, String charset) throws UnsupportedEncodingException {
		super.appendString(s, charset);
	}

	public void appendString(String s, int size) {
		super.appendString(s, size);
	}

	public void appendString(String s, int size, String charset) throws UnsupportedEncodingException {
		super.appendString(s, size, charset);
	}

	/**
	 * Accepts only this package's ByteBuffer, which is still a subtype of the SDK type handed to
	 * super.
	 */
	public void appendBuffer(ByteBuffer buf) {
		super.appendBuffer(buf);
	}

	public void appendBytes(ByteBuffer buffer, int length) throws Exception {
		super.appendBytes(buffer, length);
	}

	public void appendBytes(byte[] buffer, int length) {
		super.appendBytes(buffer, length);
	}

	public void appendBytes(byte[] buffer) {
		super.appendBytes(buffer);
	}

	public byte removeByte() throws Exception {
		return super.removeByte();
	}

	public short removeShort() throws Exception {
		return super.removeShort();
	}

	public int removeInt() throws Exception {
		return super.removeInt();
	}

    public int readInt() throws Exception
    {
        return super.readInt();
    }

	public String removeCString() throws Exception {
		return super.removeCString();
	}

	public String removeString(int maxlength, String charset) throws Exception {
		return super.removeString(maxlength, charset);
	}

	public ByteBuffer removeBuffer(int length) throws Exception {
		// The cast succeeds only when the superclass returns an instance of this subclass; any
		// other runtime type raises ClassCastException here, and the same holds for removeBytes
		// and readBytes.
		return (ByteBuffer) super.removeBuffer(length);
	}

	public ByteBuffer removeBytes(int length) throws Exception {
		return (ByteBuffer) super.removeBytes(length);
	}

	public void removeBytes0(int length) throws Exception {
		super.removeBytes0(length);
	}

	public ByteBuffer readBytes(int length) throws Exception {
		return (ByteBuffer) super.readBytes(length);
	}
}
