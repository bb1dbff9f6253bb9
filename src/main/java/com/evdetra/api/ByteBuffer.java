/*
 * Gives callers in this package the SDK byte buffer with its append, remove and read methods;
 * every body forwards to the superclass, so encoding, byte order and error rules are the parent's.
 * Methods that return a buffer cast the result to this subclass, and the two methods that take a
 * buffer accept this subclass, which is also a parent buffer.
 */
package com.evdetra.api;

import java.io.UnsupportedEncodingException;

public class ByteBuffer extends com.dorrivio.sdk.ByteBuffer {

	/**
	 * Implicitly runs the superclass no-argument constructor, so the starting contents are
	 * whatever the parent sets up.
	 */
	public ByteBuffer() {
		
	}
	
	public ByteBuffer(byte[] buffer) {
		super(buffer);
	}

	@Override
	public byte[] getBuffer() {
		return super.getBuffer();
	}

	@Override
	public void setBuffer(byte[] buffer) {
		
		super.setBuffer(buffer);
	}

	@Override
	public int length() {
		
		return super.length();
	}

	@Override
	public void appendByte(byte data) {
		
		super.appendByte(data);
	}

	@Override
	public void appendShort(short data) {
		
		super.appendShort(data);
	}

	@Override
	public void appendInt(int data) {
		
		super.appendInt(data);
	}

	@Override
	public void appendCString(String string) {
		
		super.appendCString(string);
	}

	@Override
	public void appendString(String string) {
		
		super.appendString(string);
	}

	@Override
	public void appendString(String astr, String format)
			throws UnsupportedEncodingException {
		
		super.appendString(astr, format);
	}

	@Override
	public void appendString(String string, int outlen) {
		
		super.appendString(string, outlen);
	}

	@Override
	public void appendString(String astr, int outlen, String format)
			throws UnsupportedEncodingException {
		
		super.appendString(astr, outlen, format);
	}
	
	public void appendBuffer(ByteBuffer buf){
		
		super.appendBuffer(buf);
	}

	/**
	 * Same as appendBuffer: takes this package's type and passes it up as a parent buffer; any
	 * exception comes from the parent.
	 */
	public void appendBytes(ByteBuffer buf, int len) throws Exception {
		
		super.appendBytes(buf, len);
	}

	@Override
	public void appendBytes(byte[] buf, int len) {
		
		super.appendBytes(buf, len);
	}
	
	@Override
	public void appendBytes(byte[] buf) {
		
		super.appendBytes(buf);
	}
	
	@Override
	public byte removeByte() throws Exception {
		
		return super.removeByte();
	}

	@Override
	public short removeShort() throws Exception {
		
		return super.removeShort();
	}

	@Override
	public int removeInt() throws Exception {
		
		return super.removeInt();
	}
	
	@Override
	public int readInt() throws Exception {
		
		return super.readInt();
	}

	@Override
	public String removeCString() throws Exception {
		
		return super.removeCString();
	}

	@Override
	public String removeString(int outlen, String format) throws Exception {
		
		return super.removeString(outlen, format);
	}

	/**
	 * The cast succeeds only when the inherited method returns an instance of this subclass; any
	 * other object raises ClassCastException.
	 */
	@Override
	public ByteBuffer removeBuffer(int length) throws Exception {
		
		return (ByteBuffer) super.removeBuffer(length);
	}
	
	/**
	 * Same cast rule as removeBuffer.
	 */
	@Override
	public ByteBuffer removeBytes(int count) throws Exception {
		
		return (ByteBuffer) super.removeBytes(count);
	}

	@Override
	public void removeBytes0(int length) throws Exception {
		
		super.removeBytes0(length);
	}

	/**
	 * Same cast rule as removeBuffer.
	 */
	@Override
	public ByteBuffer readBytes(int count) throws Exception {
	
		return (ByteBuffer) super.readBytes(count);
	}
}
