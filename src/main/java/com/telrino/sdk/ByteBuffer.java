package com.telrino.sdk;

import java.io.UnsupportedEncodingException;

/**
 * Represents general buffer for holding various datatypes to be sent to 
 * ARM processor through UART.
 * 
 */
public class ByteBuffer extends com.dorrivio.sdk.ByteBuffer {

	/**
	* Constructor for objects of class Buffer with no data.
	*/
	public ByteBuffer() {
		// Starts empty; all buffer state is held by the parent class.
		super();
	}
	
	/**
	 * ByteBufber object constructor to create ByteBuffer object when only byte array is available.
	 * @param tbuf Byte array to be assigned to created object. 
	 */
	public ByteBuffer(byte[] tbuf) {
		super(tbuf);
	}

	/**
	 * This method is used to get byte array of buffer
	 * @return buffer Byte array in the ByteBuffer object is returned
	 */
	public byte[] getBuffer() {
		return super.getBuffer();
	}

	/**
	 * Used to set a given byte array which was dynamically created outside the ByteBuffer object.
	 * @param tbuf Newly created Byte array is given as input.
	 */
	public void setBuffer(byte[] tbuf) {	
		super.setBuffer(tbuf);
	}

	/**
	 * used to get length of buffer object.<br>
	 *
	 * @return buffer size is returned.
	 */
	public int length() {
		return super.length();
	}

	/**
	 * Used to append given byte to ByteBuffer object.
	 * @param data Single byte to be appended is given as argument.
	 */ 
	public void appendByte(byte data) {
		super.appendByte(data);
	}

	/**
	 * Used to append given short integer to ByteBuffer object.<br>
	 *
	 * @param data Two bytes of short integer to be appended is given as argument.
	 */
	public void appendShort(short data) {
		super.appendShort(data);
	}	

	/**
	 * Used to append given integer to ByteBuffer object.<br>
	 *
	 * @param data Four bytes of integer to be appended is given as argument.
	 */
	public void appendInt(int data) {
		super.appendInt(data);
	}

	/**
	 *  Used to append given C-string to ByteBuffer object.<br>
	 *
	 * @param string Append the given string to this buffer.
	 */
	public void appendCString(String string) {
		super.appendCString(string);
	}

	/**
	 *  Used to append given string to ByteBuffer object.<br>
	 *
	 * @param string Append the given string to this buffer.
	 */
	public void appendString(String string) {
		super.appendString(string);
	}

	/**
	 * Converts the String to desired encoding scheme and appends it to ByteBuffer object.
	 * @param string Java String
	 * @param encoding Name of the encoding scheme
	 * @exception UnsupportedEncodingException Thrown if incorrect encoding scheme is used.
	 */
	public void appendString(String string, String encoding) throws UnsupportedEncodingException {
		super.appendString(string, encoding);
	}

	/**
	 *  Used to append given string to ByteBuffer object.<br> 
	 * 
	 *@param string Append the given string to this buffer.
	 *@param count number of bytes you want to append from the given string.
	 */
	public void appendString(String string, int count) {
		super.appendString(string, count);
	}

	/**
	 * Converts the String to desired encoding scheme and appends the given number of bytes of it to ByteBuffer object.<br> 
	 * @param string Java String
	 * @param count Number of bytes to be appended
	 * @param encoding Name of the encoding scheme
	 * @exception UnsupportedEncodingException Thrown if incorrect encoding scheme is used.
	 */
	public void appendString(String string, int count, String encoding)
			throws UnsupportedEncodingException {
		super.appendString(string, count, encoding);
	}

	/**
	 * Append 1 buffer to another buffer.
	 * @param buf ByteBuffer object whose data is to be appended is given as input.
	 */
	public void appendBuffer(ByteBuffer buf) {
		super.appendBuffer(buf);
	}	

	/**
	 * Append peice of give buffer to another buffer.<br>
	 *
	 * @param bytes Bytebuffer array
	 * @param count number of bytes to append
	 * @exception Exception Thrown if count is greater than the length of given ByteBuffer to append.
	 */
	public void appendBytes(ByteBuffer bytes, int count) throws Exception {
		// Unlike the byte[] overloads below, this overload declares a checked Exception, so
		// callers must catch or rethrow it.
		super.appendBytes(bytes, count);
	}

	/**
	 * Append pieces of given buffer to another buffer.
	 * @param cbuf Buffer which has pieces to be appended is given as input.
	 * @param count Number of bytes to be copied.
	 */
	@Override
	public void appendBytes(byte[] cbuf, int count) {
		// Marked @Override, so the signature must stay identical to the parent's or compilation
		// fails.
		super.appendBytes(cbuf, count);
	}

	/**	
	 *	Appends an array of bytes to this buffer
	 * @param cbuf Buffer which has to be appended is given as input
	 */
	@Override
	public void appendBytes(byte[] cbuf) {
		// Same @Override rule as the counted overload above.
		super.appendBytes(cbuf);
	}

	/**
	 * Removes 1 byte from the beginning of the buffer, returns it, and	deletes it from the buffer.
	 * @throws Exeception when there is no data.
	 * @return Byte at the beginning of the buffer
	 */
	public byte removeByte() throws Exception {
		// Every remove* call consumes from the front, so the order of calls decides which field
		// each one reads.
		return super.removeByte();
	}


	/**
	 *Removes 2 bytes from the beginning of the buffer, creates a short field out of it, returns it, and deletes the	first 2 bytes of the buffer.
	 *@throws Exeception
	 *Buffer size is less than length of buffer that is to be read
	 *@return data readed from buffer
	 */
	public short removeShort() throws Exception {
		// Takes two bytes off the front; the byte order used to build the short is set by the
		// parent.
		return super.removeShort();
	}

	/**
	 *Removes 4 bytes from the beginning of the buffer,
	 *creates an int field out of it, returns it, and
	 *deletes the first 4 bytes of the buffer. 
	 *@throws Exeception
	 *Buffer size is less than length of buffer that is to be read.
	 *@return data read from buffer
	 */
	public int removeInt() throws Exception {
		// Consumes four bytes; after this the next read starts at what was the fifth byte.
		return super.removeInt();
	}

	/**
	 *Reads 4 bytes from the beginning of the buffer, creates an int field out of it, returns it, and does NOT delete the first 4 bytes of the buffer.
	 *@throws Exeception
	 *Buffer size is less than length of buffer that is to be read.
	 *@return data readed from buffer.
	 */
	public int readInt() throws Exception {
		// Same read as removeInt but nothing is consumed, so a following removeInt returns the
		// same value.
		return super.readInt();
	}

	/**
	 * Reads all the bytes from the beginning of the buffer up to (but not including) the first 00 byte, returns a String, and deletes those bytes from the	buffer.
	 * @throws Exeception
	 * Buffer size is less than length of buffer that is to be read
	 * @return The C-String
	 */
	public String removeCString() throws Exception {
		// Stops at the first zero byte; the text before it is returned and removed.
		return super.removeCString();
	}


	/**
	 * Reads 'size' bytes from the beginning of the buffer, creates a String out of it and returns it. 
	 * Deletes the first 'size' bytes of the buffer.  
	 * @param size Number of bytes to read from 'buffer'.
	 * @param encoding Name of the encoding scheme
	 * @throws Exception
	 * Buffer size is less than length of buffer that is to be read.
	 * @return String out of it.
	 */
	@Override
	public String removeString(int size, String encoding) throws Exception {
		// An unknown encoding name fails inside the parent and surfaces as the declared Exception.
		return super.removeString(size, encoding);
	}



	/**
	 * Takes the given number of bytes from the beginning of this Buffer array.
	 * Bytes that have been taken off from the buffer are removed from the buffer.
	 * @param count Number of bytes needs taken from  buffer.
	 * @exception Exeception
	 * Buffer size is less than length of buffer that is to be read.
	 * @return ByteBuffer of length count.
	 * */
	public ByteBuffer removeBuffer(int count) throws Exception {
		// The cast requires the parent to return an instance of this subclass; a plain parent
		// ByteBuffer would raise ClassCastException here.
		return (ByteBuffer)super.removeBuffer(count);
	}


	/**
	 * Removes the given number of bytes from this Buffer array.
	 * Bytes taken off from the beginning of the buffer. Bytes that have been taken off from the buffer are removed from the buffer.
	 * @param count Number of bytes need taken from the buffer.
	 * @exception Exeception
	 * Buffer size is less than length of buffer that is to be read.
	 * @return ByteBuffer of length count.
	 */
	public ByteBuffer removeBytes(int count) throws Exception {
		// Same cast rule as removeBuffer.
		return (ByteBuffer)super.removeBytes(count);
	}

	/**
	 * Removes the given number of bytes from this Buffer array.
	 * Bytes taken from the beginning of the buffer. Bytes that have been taken off from the buffer are removed from the buffer.
	 * Nothing well be returned.
	 * @param count Number of bytes need to be removed from the buffer.
	 * @exception Exeception
	 * Buffer size is less than length of buffer that is to be read.
	 */
	public void removeBytes0(int count) throws Exception {
		// Like removeBytes, but the removed bytes are discarded instead of returned, and no cast
		// is involved.
		super.removeBytes0(count);
	}

	/**
	 Reads the given number of bytes from this Buffer array.
	 * @param count Number of bytes need to be read from the buffer
	 * @exception Exeception
	 * Buffer size is less than length of buffer that is to be read
	 * @return ByteBuffer of length count
	 */
	public ByteBuffer readBytes(int count) throws Exception {
		// Same cast rule as removeBuffer; unlike it, the bytes stay in this buffer.
		return (ByteBuffer)super.readBytes(count);
	}

}
