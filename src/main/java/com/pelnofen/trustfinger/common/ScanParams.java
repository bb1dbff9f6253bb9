/*
 * Holds a sequence number, a time stamp and a length, each read and written through plain getters
 * and setters. The no-argument constructor leaves all three at zero. The private static fields are
 * paired offsets and lengths in bytes, and the instance methods shown do not read them.
 */
package com.pelnofen.trustfinger.common;

public class ScanParams {
	
	/**
	 * These fields are static and not final, so there is one copy shared by all instances.
	 */
	private static int MAX_BUFFER_SIZE = 1024 * 16;
	private static int HEADER_OFFSET = 0;
	
	private static int HEADER_LENGTH = 4;
	private static int SIZE_FIELD_LENGTH = 4;
	private static int FRAME_OFFSET = 12;
	private static int FRAME_LENGTH = 16;
	
	private static int PIXEL_OFFSET = 30;	
	private static int PIXEL_LENGTH = 46;
	
	private static int WIDTH_OFFSET = 12; 
	private static int HEIGHT_OFFSET = 58;
	private static int DEPTH_LENGTH = 2;
	private static int CHECKSUM_OFFSET = 0x003C;
	
	private static int CHECKSUM_LENGTH = 4;
	private static int STATUS_OFFSET = 0x0040;
	private static int STATUS_LENGTH = 4;
	private static int RESERVE_OFFSET = 0x0044;
	private static int RESERVE_LENGTH = 0x14;
	private static int SESSION_OFFSET = 0x0058;
	private static int SESSION_LENGTH = 2;
	private static int CRC_OFFSET = 0x005A;
	private static int CRC_LENGTH = 2;

	private static int TIME_OFFSET = 0x005C;
	private static int TIME_LENGTH = 8;
	private static int EXT_OFFSET = 0x0064;
	private static int EXT_LENGTH = 2;
	private static int TAIL_OFFSET = 0x0066;
	private static int TAIL_LENGTH = 2;

	private static int FLAG_OFFSET = 0x0068;
	private static int FLAG_LENGTH = 1;
	private static int MODE_OFFSET = 0x0069;
	private static int MODE_LENGTH = 1;
	private static int VERSION_OFFSET = 0x006A;
	private static int VERSION_LENGTH = 1;

	private static int COUNT_OFFSET = 0x006B;
	private static int COUNT_LENGTH = 1;
	private static int INDEX_OFFSET = 0x006C;
	private static int INDEX_LENGTH = 1;
	private static int RESULT_OFFSET = 0x006D;
	private static int RESULT_LENGTH = 1;
	
	private static int PAYLOAD_OFFSET = 0x006E; // payload starts
	private static int PAYLOAD_LENGTH = 0x0095;
	private static int SPARE_OFFSET = 0x006F;
	private static int SPARE_LENGTH = 0x0001;	
	
	private int sequence;
	private long timeStamp;
	private int length;
	
	public ScanParams() {
	}



	/**
	 * Being private, this constructor can only be called from inside ScanParams.
	 */
	private ScanParams(int sequence, long timeStamp, int length) {
		this.sequence = sequence;
		this.timeStamp = timeStamp;
		this.length = length;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getSequence() {
		return this.sequence;
	}
	
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public long getTimeStamp() {
		return this.timeStamp;
	}

	/**
	 * The setters store the value as given, with no range check.
	 */
	public void setLength(int len) {
			this.length = len;
	}
	
	public int getLength() {
		return this.length;
	}
}
