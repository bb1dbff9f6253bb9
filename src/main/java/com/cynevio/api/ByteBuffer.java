/*
 * Wraps the SDK byte buffer so code in this package can build and consume byte sequences through a
 * local type. Append methods add data, and remove or read methods take it back out, all by
 * delegation. No field is declared here, so each instance's contents live in the superclass, as do
 * any byte order, string encoding or bounds rules.
 */
package com.cynevio.api;

import java.io.UnsupportedEncodingException;

/**
 * Re-exposes com.dorrivio.sdk.ByteBuffer under com.cynevio.api. Methods delegate to the superclass
 * and propagate its exceptions unchanged.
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

    public void appendByte(byte data) {
        super.appendByte(data);
    }

    public void appendShort(short data) {
        super.appendShort(data);
    }

    public void appendInt(int data) {
        super.appendInt(data);
    }

    public void appendCString(String string) {
        super.appendCString(string);
    }

    public void appendString(String string) {
        super.appendString(string);
    }

    /**
     * The encoding overloads declare UnsupportedEncodingException, which reaches the caller
     * unchanged when the superclass rejects the charset name.
     */
    public void appendString(String string, String encoding) throws UnsupportedEncodingException {
        super.appendString(string, encoding);
    }

    public void appendString(String string, int count) {
        super.appendString(string, count);
    }

    public void appendString(String string, int count, String encoding) throws UnsupportedEncodingException {
        super.appendString(string, count, encoding);
    }

    /**
     * Accepts only this package's ByteBuffer, which is passed up as its superclass type, so a
     * plain SDK instance cannot be supplied here.
     */
    public void appendBuffer(ByteBuffer buf) {
        super.appendBuffer(buf);
    }

    /**
     * Unlike the byte-array overloads, this one declares a checked Exception, so callers must
     * handle or rethrow it.
     */
    public void appendBytes(ByteBuffer bytes, int count) throws Exception {
        super.appendBytes(bytes, count);
    }

    public void appendBytes(byte[] bytes, int count) {
        super.appendBytes(bytes, count);
    }

    public void appendBytes(byte[] bytes) {
        super.appendBytes(bytes);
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

    public int readInt() throws Exception {
        return super.readInt();
    }

    public String removeCString() throws Exception {
        return super.removeCString();
    }

    public String removeString(int size, String encoding) throws Exception {
        return super.removeString(size, encoding);
    }

    /**
     * The cast needs the superclass to return an instance of this subclass; any other runtime type
     * raises ClassCastException at this line, not in the superclass.
     */
    public ByteBuffer removeBuffer(int count) throws Exception {
        return (ByteBuffer) super.removeBuffer(count);
    }

    public ByteBuffer removeBytes(int count) throws Exception {
        return (ByteBuffer) super.removeBytes(count);
    }

    public void removeBytes0(int count) throws Exception {
        super.removeBytes0(count);
    }

    public ByteBuffer readBytes(int count) throws Exception {
        return (ByteBuffer) super.readBytes(count);
    }
}
