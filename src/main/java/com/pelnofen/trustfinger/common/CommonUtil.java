/*
 * Static helpers for byte handling and image data: little-endian decoding, an XOR checksum, hex
 * text, array joining, file saving and loading, stream reading, turning gray or three-byte pixel
 * buffers into ARGB_8888 bitmaps, and gray-level counts. The methods share no state. The
 * InputStream overloads of convert8bit and convert24bit read the whole stream through
 * readByteArrayFormStream and then convert the bytes.
 */
package com.pelnofen.trustfinger.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class CommonUtil {



	/**
	 * Returns 0 unless exactly two bytes are given; len[0] is the low byte. The high byte is not
	 * masked, so it keeps its sign: {0x34, 0x12} gives 4660 and {0x00, 0xFF} gives -256.
	 */
	public static int calcLittleEndian(byte [] len){
		if(len != null && len.length == 2) {
			return (int) ((len[1] << 8) + (len[0] & 0xff));
		}
		return 0;
	}

	/**
	 * XORs count bytes starting at offset, and returns 0 when count is 0. For example, {0x01,
	 * 0x02, 0x03} gives 0x00.
	 */
	public static byte calculateLRC(byte[] buffer, int offset, int count) {
		byte bsLRC = 0;

		for (int i = 0; i < count; i++) {
			bsLRC ^= buffer[offset + i];
		}

		return bsLRC;
	}
	
	/**
	 * Writes each byte as two uppercase hex digits followed by ", ", including after the last one,
	 * so {0x0A, 0xFF} gives "0A, FF, ".
	 */
	public static String  bytes2HexString(byte[] b) {  
		String ret = "";  
		for (int i = 0; i < b.length; i++) {  
			String hex = Integer.toHexString(b[i] & 0xFF);  
			if (hex.length() == 1) {  
				hex = '0' + hex;  
			}  

			ret +=hex.toUpperCase();  
			ret+=", ";
		}  
		return ret;  
	}

	/**
	 * Sums the lengths first and then copies each array in argument order, so {1,2} and {3} give
	 * {1,2,3}.
	 */
	public static byte[] mergeArray(byte[]... array) {
		int len = 0;
		for (int i = 0; i < array.length; i++) {
			len += array[i].length;
		}
		byte[] result = new byte[len];
		int idx = 0;
		for (int i = 0; i < array.length; i++) {
			int tmp = array[i].length;
			if (tmp != 0) {
				System.arraycopy(array[i], 0, result, idx, tmp);
				idx += tmp;
			}
		}
		return result;
	}
	public static byte[] getMergeBytes(byte[] data1, byte[] data2) {
		byte[] data3 = null;
		int lenth1 = data1.length;
		int lenth2 = data2.length;
		data3 = new byte[lenth1 + lenth2];
		for (int i = 0; i < lenth1; i++) {
			data3[i] = data1[i];
		}
		for (int i = 0; i < lenth2; i++) {
			data3[lenth1+i] = data2[i];
		}
		return data3;
	}

	/**
	 * FileOutputStream truncates an existing file, so the old content is replaced; null data
	 * writes nothing, and IO errors reach the caller.
	 */
	public static void saveData(String file, byte[] data) throws IOException {
		if(data == null) return;
		File orig = new File(file);
		if (!orig.exists()) {
			orig.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(orig);
		fos.write(data);
		fos.close();
	}
	/**
	 * Writes the same way as saveData, but any Throwable is printed instead of thrown.
	 */
	public static void saveData2(String file, byte[] data) {
		if(data == null) return;
		try {
			File orig = new File(file);
			if (!orig.exists()) {
				orig.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(orig);
			fos.write(data);
			fos.flush();

			fos.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100. Exceptions are caught and printed rather than
	 * thrown.
	 */
	public static void saveBmp(String path, Bitmap bitmap) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			try	{
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream out;
		try	{
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e)	{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file does not exist or reading fails. The array is sized from
	 * available() and filled by a single read.
	 */
	public static byte[] getDataFromFile(String path) {
		byte [] data = null;
		try {
			File file = new File(path);
			if(file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				data = new byte[fis.available()];
				fis.read(data);
				fis.close();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, and does not close it. An
	 * IOException gives an empty array.
	 */
	public static byte[] readByteArrayFormStream(InputStream is){
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer=new byte[1024];
			int count;
			while ((count=is.read(buffer))!=-1) {
				bos.write(buffer,0,count);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	/**
	 * Each gray byte becomes four bytes, with the same value in the three colour bytes and 255
	 * alpha. buffer.length should equal width * height for copyPixelsFromBuffer.
	 */
	public static Bitmap convert8bit(byte[] buffer, int width, int height) {
		byte [] bitmap = new byte[buffer.length << 2];
		for(int i = 0; i < buffer.length; i++) {
			bitmap[(i << 2) + 2] = buffer[i];
			bitmap[(i << 2) + 1] = buffer[i];
			bitmap[(i << 2) + 0] = buffer[i];
			bitmap[(i << 2) + 3] = (byte)255;
		}
		Bitmap _bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		_bmp.copyPixelsFromBuffer(ByteBuffer.wrap(bitmap));
		return _bmp;
	}
	public static Bitmap convert24bit(byte[] buffer, int width, int height) {
		byte [] bitmap = new byte[buffer.length << 2];
		// Only buffer.length / 3 pixels are written; for example, 6 bytes fill output bytes 0..7
		// as two pixels.
		for(int i = 0; i < buffer.length / 3; i++) {
			bitmap[(i << 2)] = buffer[(i * 3)];
			bitmap[(i << 2)+1] = buffer[(i * 3)+1];
			bitmap[(i << 2)+2] = buffer[(i * 3)+2];
			bitmap[(i << 2)+3] = (byte)255;
		}
		Bitmap _bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		_bmp.copyPixelsFromBuffer(ByteBuffer.wrap(bitmap));
		return _bmp;
	}

	public static Bitmap convert8bit(InputStream stream, int width, int height){
		return convert8bit(readByteArrayFormStream(stream), width, height);
	}
	public static Bitmap convert24bit(InputStream stream, int width, int height){
		return convert24bit(readByteArrayFormStream(stream), width, height);
	}


	/**
	 * Builds the gray-level histogram of the image and counts the levels 1..255
	 * that occur more than 5 times.
	 * @param imgData  image data
	 * @param histogram histogram to fill, at least 256 entries
	 * @return number of gray levels above the threshold
	 */
	public static int imageHistogram(byte[] imgData, int histogram[]) {
		int iSize = 0;
		if(imgData == null || histogram == null) return iSize;
		// The histogram is not cleared first, so counts add to whatever the caller's array already
		// holds.
		for (byte b : imgData) {
			++histogram[b & 0xFF];
		}
		// Level 0 is neither counted nor cleared. With six 0x80 bytes and three 0x40 bytes, the
		// result is 1 and histogram[0x40] is reset to 0.
		for (int i = 1; i < 256; i++) {// clear levels occurring 5 times or less
			if (histogram[i] <= 5) {
				histogram[i] = 0;
				continue;
			}
			iSize++;
		}
		return iSize;
	}
	/**
	 * Counts the gray levels 1..255 that occur more than 5 times in the image.
	 * @param imgData  image data
	 * @return number of gray levels above the threshold
	 */
	public static int imageHistogram(byte[] imgData) {
		if(imgData == null) return 0;
		int histogram[] = new int[256];
		int iSize = 0;
		for (byte b : imgData) {
			++histogram[b & 0xFF];
		}
		for (int i = 1; i < 256; i++) {
			if (histogram[i] <= 5) {
				histogram[i] = 0;
				continue;
			}
			iSize++;
		}
		return iSize;
	}
}
