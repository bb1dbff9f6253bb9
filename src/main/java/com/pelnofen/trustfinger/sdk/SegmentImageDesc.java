/*
 * SegmentImageDesc describes one segmented finger: its image bytes, the region's width, height and
 * top-left corner, and its quality, finger position, liveness score and optional feature data. The
 * image and geometry are final and set once by one of three constructors, while finger position
 * and feature data can be replaced later through setters. Static constants supply capture-type
 * codes, segmentation result codes, rolling states, LCD bitmap codes, feature format selectors and
 * bit-flag record types. lcdImageShowMap ties the capture-type codes to LCD bitmap codes by array
 * index.
 */
package com.pelnofen.trustfinger.sdk;

public final class SegmentImageDesc
{
	/**
	 * Each constructor stores the caller's array reference without copying it, so later writes to
	 * that array are visible through this field even though the field is final.
	 */
	public final byte [] pSegmentImagePtr;
	public final int nFingerwidth;
	public final int nFingerheight;
	public final int nFingerTopLeftX;
	public final int nFingerTopLeftY;
	public final int nQuality;
	/**
	 * Not final, unlike the geometry fields, so setFingerPos can change it after construction.
	 */
	public int nFingerPos;
	public int lfdLiveScore;
	public byte [] pFeatureData;
	/**
	 * setFeatureData sets this from data.length, but the ten-argument constructor stores the given
	 * featureLength as passed without comparing it to featureData.
	 */
	public int nFeatureLength;
	/**
	 * Capture-type codes run from 1 to 25 and double as indices into lcdImageShowMap, whose 26
	 * entries cover indices 0 to 25; for example ARAFPSCAN_ROLL_LEFT_INDEX_FINGER = 17 selects
	 * LCDBMP_TPYE_ROLL_FINGER, like every roll code from 11 to 20.
	 */
	public final static int ARAFPSCAN_SLAP_RIGHT_THUMB_FINGER = 1;
	public final static int ARAFPSCAN_SLAP_RIGHT_INDEX_FINGER = 2;
	public final static int ARAFPSCAN_SLAP_RIGHT_MIDDLE_FINGER = 3;
	public final static int ARAFPSCAN_SLAP_RIGHT_RING_FINGER = 4;
	public final static int ARAFPSCAN_SLAP_RIGHT_LITTLE_FINGER = 5;
	public final static int ARAFPSCAN_SLAP_LEFT_THUMB_FINGER = 6;
	public final static int ARAFPSCAN_SLAP_LEFT_INDEX_FINGER = 7;
	public final static int ARAFPSCAN_SLAP_LEFT_MIDDLE_FINGER = 8;
	public final static int ARAFPSCAN_SLAP_LEFT_RING_FINGER = 9;
	public final static int ARAFPSCAN_SLAP_LEFT_LITTLE_FINGER = 10;
	public final static int ARAFPSCAN_ROLL_RIGHT_THUMB_FINGER = 11;
	public final static int ARAFPSCAN_ROLL_RIGHT_INDEX_FINGER = 12;
	public final static int ARAFPSCAN_ROLL_RIGHT_MIDDLE_FINGER = 13;
	public final static int ARAFPSCAN_ROLL_RIGHT_RING_FINGER = 14;
	public final static int ARAFPSCAN_ROLL_RIGHT_LITTLE_FINGER = 15;
	public final static int ARAFPSCAN_ROLL_LEFT_THUMB_FINGER = 16;
	public final static int ARAFPSCAN_ROLL_LEFT_INDEX_FINGER = 17;
	public final static int ARAFPSCAN_ROLL_LEFT_MIDDLE_FINGER = 18;
	public final static int ARAFPSCAN_ROLL_LEFT_RING_FINGER = 19;
	public final static int ARAFPSCAN_ROLL_LEFT_LITTLE_FINGER = 20;
	public final static int ARAFPSCAN_SLAP_2_THUMBS_FINGERS = 21;
	public final static int ARAFPSCAN_SLAP_4_LEFT_FINGERS = 22;
	public final static int ARAFPSCAN_SLAP_4_RIGHT_FINGERS = 23;
	/**
	 * Index 24 here and 25 below both map to LCDBMP_TPYE_PELNOFEN_LOGO, the same entry as the
	 * unused index 0.
	 */
	public final static int ARAFPSCAN_TYPE_ANY_NUM_FINGER = 24;           // Any number of fingers
	public final static int ARAFPSCAN_ANY_TWO_FINGERS = 25;

	/**
	 * Zero means success and every failure code is negative.
	 */
	public final static int ALG_SEGMENT_SUCCESS = 0;
	public final static int ALG_SEGMENT_NO_FINGER = -2;
	//means capture good image, but not get the good quality score
	public final static int ALG_SEGMENT_QUALITY_CHECK_FAIL = -3;
	public final static int ALG_SEGMENT_LEFT_RIGHT_FAIL = -4;
	public final static int ALG_SEGMENT_NUMBER_FAIL = -5;

	/**
	 * Kept far below the segmentation codes so the two groups cannot overlap.
	 */
	public final static int ALG_LFD_CHECK_FAIL = -300;

	/**
	 * Rolling states use their own small range, 0 to 3, and share the value 0 with
	 * ALG_SEGMENT_SUCCESS.
	 */
	public final static int ALG_ROLLING_ONGOING = 0x00;
	public final static int ALG_ROLLING_FINGER_UP = 0x01;
	public final static int ALG_ROLLING_FINGER_DOWN = 0x02;
	public final static int ALG_ROLLING_FINGER_BACK = 0x03;

	/**
	 * LCD codes are bytes numbered from 0x00 to 0x1C; the largest value, 28, fits in a signed
	 * byte, so no cast changes its sign.
	 */
	public final static byte LCDBMP_TPYE_RIGHT_4 = (byte)0x00;
	public final static byte LCDBMP_TPYE_LEFT_4 = (byte)0x01;
	public final static byte LCDBMP_TPYE_TWO_THUMBS = (byte)0x02; 
	public final static byte LCDBMP_TPYE_RIGHT_THUMB = (byte)0x03;
	public final static byte LCDBMP_TPYE_RIGHT_INDEX = (byte)0x04;
	public final static byte LCDBMP_TPYE_RIGHT_MIDDLE = (byte)0x05;
	public final static byte LCDBMP_TPYE_RIGHT_RING = (byte)0x06;
	public final static byte LCDBMP_TPYE_RIGHT_LITTLE = (byte)0x07;
	public final static byte LCDBMP_TPYE_LEFT_THUMB = (byte)0x08;
	public final static byte LCDBMP_TPYE_LEFT_INDEX = (byte)0x09;
	public final static byte LCDBMP_TPYE_LEFT_MIDDLE = (byte)0x0A;
	public final static byte LCDBMP_TPYE_LEFT_RING = (byte)0x0B;
	public final static byte LCDBMP_TPYE_LEFT_LITTLE = (byte)0x0C;

	/**
	 * Continues the numbering from 0x0D, directly after LCDBMP_TPYE_LEFT_LITTLE.
	 */
	public final static byte LCDBMP_TPYE_NO_FOCUS_FINGER = (byte)0x0D;
	public final static byte LCDBMP_TPYE_ROLL_FINGER = (byte)0x0E;
	public final static byte LCDBMP_TPYE_FINGER_UP = (byte)0x0F;
	public final static byte LCDBMP_TPYE_FINGER_PUTS_UP = (byte)0x10;
	public final static byte LCDBMP_TPYE_FINGER_DOWN = (byte)0x11;
	public final static byte LCDBMP_TPYE_FINGER_PUTS_DOWN = (byte)0x12;
	public final static byte LCDBMP_TPYE_PELNOFEN_LOGO_CHAR = (byte)0x13;
	public final static byte LCDBMP_TPYE_PELNOFEN_LOGO = (byte)0x14;
	public final static byte LCDBMP_TPYE_RIGHT_4_SUCCESS = (byte)0x15;
	public final static byte LCDBMP_TPYE_RIGHT_4_FAIL = (byte)0x16;
	public final static byte LCDBMP_TPYE_LEFT_4_SUCCESS = (byte)0x17;
	public final static byte LCDBMP_TPYE_LEFT_4_FAIL = (byte)0x18;
	public final static byte LCDBMP_TPYE_TWO_THUMBS_SUCCESS = (byte)0x19; 
	public final static byte LCDBMP_TPYE_TWO_THUMBS_FAIL = (byte)0x1a;
	public final static byte LCDBMP_TPYE_SUCCESS = (byte)0x1b;
	public final static byte LCDBMP_TPYE_FAIL = (byte)0x1c;	

	// LCD image to show, indexed by ARAFPSCAN_* capture type
	public static final byte lcdImageShowMap[] = {LCDBMP_TPYE_PELNOFEN_LOGO,LCDBMP_TPYE_RIGHT_THUMB,LCDBMP_TPYE_RIGHT_INDEX,
			LCDBMP_TPYE_RIGHT_MIDDLE,LCDBMP_TPYE_RIGHT_RING,LCDBMP_TPYE_RIGHT_LITTLE,
			LCDBMP_TPYE_LEFT_THUMB,LCDBMP_TPYE_LEFT_INDEX,LCDBMP_TPYE_LEFT_MIDDLE,
			LCDBMP_TPYE_LEFT_RING,LCDBMP_TPYE_LEFT_LITTLE,
			LCDBMP_TPYE_ROLL_FINGER,LCDBMP_TPYE_ROLL_FINGER,LCDBMP_TPYE_ROLL_FINGER,LCDBMP_TPYE_ROLL_FINGER,LCDBMP_TPYE_ROLL_FINGER,
			LCDBMP_TPYE_ROLL_FINGER,LCDBMP_TPYE_ROLL_FINGER,LCDBMP_TPYE_ROLL_FINGER,LCDBMP_TPYE_ROLL_FINGER,LCDBMP_TPYE_ROLL_FINGER,
			LCDBMP_TPYE_TWO_THUMBS,LCDBMP_TPYE_LEFT_4,LCDBMP_TPYE_RIGHT_4, LCDBMP_TPYE_PELNOFEN_LOGO, LCDBMP_TPYE_PELNOFEN_LOGO	};

	/**
	 * These four are plain sequential selectors, while the ARAFP_TYPE constants below are
	 * single-bit flags that can be combined with bitwise OR.
	 */
	public final static int FEATURE_FORTMAT_NONE = 0;
	public final static int FEATURE_FORTMAT_BIONE = 1;
	public final static int FEATURE_FORTMAT_ISO = 2;
	public final static int FEATURE_FORTMAT_ANSI = 3;
	/**
	 * Static initializers may call bmBIT here; for example bmBIT(4) gives 16 and bmBIT(16) gives
	 * 0x10000. Bits 6 to 15 are left unused, and the highest bit used, 29, keeps every flag
	 * positive.
	 */
	public final static int ARAFP_TYPE_FMR_NONE = (bmBIT(0));
	public final static int ARAFP_TYPE_FMR_BIONE = (bmBIT(1));
	public final static int ARAFP_TYPE_FMR_ISO_2005 = (bmBIT(2));
	public final static int ARAFP_TYPE_FMR_IDCARD = (bmBIT(3));
	public final static int ARAFP_TYPE_FMR_ANSI = (bmBIT(4));
	public final static int ARAFP_TYPE_FMR_ISO_2011 = (bmBIT(5));
	public final static int ARAFP_TYPE_FIR_2005_RAW = (bmBIT(16));
	public final static int ARAFP_TYPE_FIR_2005_PNG = (bmBIT(17));
	public final static int ARAFP_TYPE_FIR_2005_JPEG = (bmBIT(18));
	public final static int ARAFP_TYPE_FIR_2005_WSQ_10_1 = (bmBIT(19));
	public final static int ARAFP_TYPE_FIR_2005_WSQ_15_1 = (bmBIT(20));
	public final static int ARAFP_TYPE_FIR_2005_JPEG2000_COMPRESS_LV1 = (bmBIT(21));
	public final static int ARAFP_TYPE_FIR_2005_JPEG2000_COMPRESS_LV2 = (bmBIT(22));
	public final static int ARAFP_TYPE_FIR_2011_RAW = (bmBIT(23));
	public final static int ARAFP_TYPE_FIR_2011_PNG = (bmBIT(24));
	public final static int ARAFP_TYPE_FIR_2011_JPEG = (bmBIT(25));
	public final static int ARAFP_TYPE_FIR_2011_WSQ_10_1 = (bmBIT(26));
	public final static int ARAFP_TYPE_FIR_2011_WSQ_15_1 = (bmBIT(27));
	public final static int ARAFP_TYPE_FIR_2011_JPEG2000_COMPRESS_LV1 = (bmBIT(28));
	public final static int ARAFP_TYPE_FIR_2011_JPEG2000_COMPRESS_LV2 = (bmBIT(29));

	/**
	 * Sets only the image and its geometry; quality, position and live score start at zero, and
	 * there is no feature data.
	 */
	public SegmentImageDesc(
			byte [] segmentImagePtr,
			int fingerwidth,
			int fingerheight,
			int fingerTopLeftX,
			int fingerTopLeftY)
	{
		pSegmentImagePtr = segmentImagePtr;
		nFingerwidth = fingerwidth;
		nFingerheight = fingerheight;
		nFingerTopLeftX = fingerTopLeftX;
		nFingerTopLeftY = fingerTopLeftY;
		// Java requires every constructor to assign a final field, so this one sets nQuality to 0
		// explicitly.
		nQuality = 0;
		nFingerPos = 0;
		lfdLiveScore = 0;
		pFeatureData = null;
		nFeatureLength = 0;
	}

	/**
	 * Adds quality, finger position and live score to the five-argument form, and still leaves the
	 * feature data empty.
	 */
	public SegmentImageDesc(
			byte [] segmentImagePtr,
			int fingerwidth,
			int fingerheight,
			int fingerTopLeftX,
			int fingerTopLeftY,
			int quality,
			int fingerPos,
			int LiveScore)
	{
		pSegmentImagePtr = segmentImagePtr;
		nFingerwidth = fingerwidth;
		nFingerheight = fingerheight;
		nFingerTopLeftX = fingerTopLeftX;
		nFingerTopLeftY = fingerTopLeftY;
		nQuality = quality;
		nFingerPos = fingerPos;
		lfdLiveScore = LiveScore;
		pFeatureData = null;
		nFeatureLength = 0;
	}

	/**
	 * The only constructor that accepts feature data; it stores both the array and the length
	 * without checking one against the other.
	 */
	public SegmentImageDesc(
			byte [] segmentImagePtr,
			int fingerwidth,
			int fingerheight,
			int fingerTopLeftX,
			int fingerTopLeftY,
			int quality,
			int fingerPos,
			int LiveScore,
			byte[] featureData,
			int featureLength)
	{
		pSegmentImagePtr = segmentImagePtr;
		nFingerwidth = fingerwidth;
		nFingerheight = fingerheight;
		nFingerTopLeftX = fingerTopLeftX;
		nFingerTopLeftY = fingerTopLeftY;
		nQuality = quality;
		nFingerPos = fingerPos;
		lfdLiveScore = LiveScore;
		pFeatureData = featureData;
		nFeatureLength = featureLength;
	}

	/**
	 * The argument must not be null, because reading data.length throws a NullPointerException;
	 * the array is stored without copying.
	 */
	public final void setFeatureData(byte[] data)
	{
		pFeatureData = data;
		nFeatureLength = data.length;
	}

	/**
	 * Returns the stored reference itself, so a caller that changes the returned array also
	 * changes this object's feature data.
	 */
	public final byte[] getFeatureData()
	{
		return pFeatureData;
	}

	public final void setFingerPos(int i)
	{
		nFingerPos = i;
	}

	/**
	 * Java uses only the low five bits of the shift count, so bmBIT(32) returns 1 and bmBIT(31)
	 * returns Integer.MIN_VALUE.
	 */
	public static int bmBIT(int x)
	{
		return (0x1<<(x));
	}
}
