/*
 * Converts fingerprint images between WSQ, a raw grey format with a 12-byte header, and BMP, and
 * also wraps finger data in a fixed binary header. bConvertWsq2Bmp first sends the WSQ bytes
 * through bConvertWsq2Raw, which decodes them with Z_WSQDecoder, puts a fixed 12-byte header in
 * front through convertBit, and flips the rows. It then passes the result to bConvertRaw2bmp,
 * which reads width and height from that header and builds an 8-bit palette BMP. bConvertRaw2Wsq
 * goes the other way through Z_WSQEncoder. The hex helpers turn strings into the fixed headers and
 * render byte previews for the PrintLog messages. Every method is static, the only shared field is
 * TAG, and most conversion failures come back as null rather than as an exception.
 */
package com.melleBex.fpssdkservice.fps_implementation.utiles;

import com.melleBex.fpssdkservice.FPS.TemplateData;
import com.melleBex.fpssdkservice.support.PrintLog;

import org.jnbis.api.model.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Holds only static helpers, so no instance is needed and nothing but the TAG constant is shared
 * between calls.
 */
public class Fps_Helper {

    /**
     * This tag is the first argument of every PrintLog.log call in this class.
     */
    private static final String TAG = "Fps_Helper";


    /******************** Method For Setting FIR_ISO Format Start ***************************/
    public static byte[] add_FIR_ISO_Header(byte[] bFingerData) {

        // Puts a 46-byte header, built from the hex template below, in front of the finger data
        // and returns a new array of 46 + n bytes. An empty input still yields the bare header. A
        // null input throws NullPointerException here, because the length is read first.
        int iActualLen = bFingerData.length;

        // Each length is formatted as zero-padded uppercase hex, then " : ", then the decimal
        // value, and only the hex part survives the split below. For n = 1000, n + 14 = 1014 gives
        // "000003F6" and n + 46 = 1046 gives "000000000416".
        String sActualLen_Plus14 = String.format("%08X : %d", (iActualLen + 14), (iActualLen + 14));
        // n + 46 equals the total returned length. The 12-digit width matches the 12 X
        // placeholders, so the template keeps an even number of hex characters.
        String sActualLen_Plus46 = String.format("%012X : %d", (iActualLen + 46), (iActualLen + 46));

        // The template has 92 hex characters, which hexStringToBytes turns into 46 bytes. The Y
        // field starts at byte 32, so n + 14 counts the bytes from that field to the end of the
        // output: 46 - 32 = 14 header bytes plus the data.
        String header = "4649520030313000XXXXXXXXXXXX0000001F010101F401F401F401F408020000YYYYYYYY00010164000100019000";
        // Keeps the text before the colon and trims the trailing space, which leaves exactly 8 and
        // 12 hex digits for the two placeholders.
        sActualLen_Plus14 = sActualLen_Plus14.split(":")[0].trim();
        sActualLen_Plus46 = sActualLen_Plus46.split(":")[0].trim();

        // X and Y never occur among hex digits, so each replace touches only its own placeholder,
        // in either order.
        header = header.replace("YYYYYYYY", sActualLen_Plus14);
        header = header.replace("XXXXXXXXXXXX", sActualLen_Plus46);
        byte[] byte_header = hexStringToBytes(header);

        // The header goes first and the finger data is copied unchanged after it.
        byte[] bWSQ_data = new byte[byte_header.length + bFingerData.length];

        System.arraycopy(byte_header, 0, bWSQ_data, 0, byte_header.length);
        System.arraycopy(bFingerData, 0, bWSQ_data, byte_header.length, bFingerData.length);

        return bWSQ_data;
    }
    /******************* Method For Setting FIR_ISO Method ENDS *********************/

    /******************* Method For Hex String to  byte array Bytes Start ***************************/
    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null rather than an empty array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // Integer division drops a trailing odd character, so "ABC" yields the single byte 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The high nibble comes from the even position and the low nibble from the odd one, so
            // "1F" gives 1 << 4 | 15 = 0x1F. A character outside 0-9A-F maps to -1, which sets the
            // upper bits through the shift and OR.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    public static byte charToByte(char c) {
        // Returns the character's position in the uppercase table (0 to 15), or -1 when it is
        // absent; lowercase letters count as absent, which is why callers uppercase first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
    /*************************** Method For Hex String to  byte array Bytes END ************************/


    /*********************** Method For Convert to bytes to Hex String byte array ***********/
    public static String bytes2HexString(byte[] data) {
        // A limit of 0 means the whole array is rendered.
        return bytes2HexString(data, 0);
    }

    /**
     * lim caps how many bytes are rendered. An array at or below the cap, or a negative lim, is
     * rendered in full, and null gives an empty string.
     */
    public static String bytes2HexString(byte[] data, int lim) {
        if (data == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        // limit stays 0 unless the array is longer than lim, in which case the countdown starts
        // from lim. For 30 bytes and lim 25, 25 bytes become 50 hex characters.
        int limit = 0;
        if (lim != 0) {
            if (data.length > lim)
                limit = lim;
        }
        for (byte b : data) {
            // Masking with 0xFF avoids the sign-extended ffffffxx form of negative bytes. A
            // single-digit result gets a leading zero so every byte takes two characters.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) buffer.append('0');
            buffer.append(hex);
            if (lim != 0) {
                // When limit started at 0, the first decrement makes it -1. The >= 0 test then
                // fails for every later byte, so no break happens and the whole array is rendered.
                if (limit >= 0 && --limit == 0) {
                    break;
                }
            }
        }
        // Integer.toHexString emits lowercase, so the whole result is uppercased at the end.
        return buffer.toString().toUpperCase();
    }
    /********************* Method For Convert to bytes to Hex String byte array END ***********************/


    /********************** Method For Convert WSQ to BMP Start **********************/
    public static byte[] bConvertWsq2Bmp(byte[] bWSQImageData) {
        // Chains bConvertWsq2Raw and bConvertRaw2bmp. If either step returns null, the length read
        // in the following log line throws, and the catch turns that into a null return.
        try {
            PrintLog.log(TAG,"bConvertWSQ2BMP");
            if (bWSQImageData == null || bWSQImageData.length == 0) {
                if (bWSQImageData == null) {
                    PrintLog.log(TAG,"Invalid bWSQImageData");
                } else {
                    PrintLog.log(TAG,"Invalid bWSQImageData Length : " + bWSQImageData.length);
                }
                return null;
            }
            // Hex previews are capped at 25 bytes here and for the intermediate raw data, and at
            // 100 bytes for the final BMP.
            PrintLog.log(TAG,"Converting : bConvertWsq2Raw - bWSQImageData Len = " + bWSQImageData.length + ", : " + bytes2HexString(bWSQImageData, 25));
            byte[] bTmpRaw = bConvertWsq2Raw(bWSQImageData);
            PrintLog.log(TAG,"Converting : bConvertRaw2bmp - bTmpRaw Len = " + bTmpRaw.length + ", : " + bytes2HexString(bTmpRaw, 25));
            byte[] bOutBmp = bConvertRaw2bmp(bTmpRaw);
            PrintLog.log(TAG, "Converted  : bConvertRaw2bmp - bOutBmp Len = " + bOutBmp.length + ", : " + bytes2HexString(bOutBmp, 100));
            return bOutBmp;
        } catch (Exception e) {
            return null;
        }
    }
    /********************************** WSQ to BMP Method END ************************************/


    /*
     *******************  Convert WSQ to RAW format *************************************
     */
    public static byte[] bConvertWsq2Raw(byte[] bWSQImageData) {
        try {
            PrintLog.log(TAG,"bConvertWSQ2RAW");

            if (bWSQImageData == null || bWSQImageData.length == 0) {
                if (bWSQImageData == null)
                    PrintLog.log(TAG,"Invalid bWSQImageData");
                else
                    PrintLog.log(TAG,"Invalid bWSQImageData Length : " + bWSQImageData.length);
                return null;
            }

            // The WSQ stream is decoded into a Bitmap, and convertBit then lays its pixels after a
            // fixed 12-byte header.
            ByteArrayInputStream bytis = new ByteArrayInputStream(bWSQImageData);
            Bitmap bitmapx = Z_WSQDecoder.decode(bytis);
            byte[] bOut = convertBit(bitmapx);

            //***** Header of 12 bytes *****
            byte[] bHdr = new byte[12]; //***** Raw image header
            // The header is set aside and reattached unchanged in front of the flipped pixels.
            System.arraycopy(bOut, 0, bHdr, 0, bHdr.length); //***** // bHdr.length = 12

            //***** Copying the data part *****
            byte[] pixels = new byte[bOut.length - 12];    //***** data
            // pixelout has the same size as pixels, and any bytes beyond the 400 x 256 block
            // written below stay zero.
            byte[] pixelout = new byte[bOut.length - 12];    //***** data
            System.arraycopy(bOut, 12, pixels, 0, pixels.length);

            //**** Flipping the 400 rows of 256 pixels vertically *****
            int k = 0;
            // Output row 0 takes input row 399 (pixels[102144..102399]), row 1 takes row 398, and
            // so on. At least 102400 pixel bytes are needed; fewer raise
            // ArrayIndexOutOfBoundsException, which the catch turns into null.
            for (int i = 399; i >= 0; i--) {
                for (int j = 0; j < 256; j++) {
                    pixelout[k++] = pixels[i * 256 + j];
                }
            }

            //*** Forming the output array *****
            byte[] bRet = new byte[bOut.length];
            // The result has the same length as the decoder output, with the header at 0..11 and
            // the flipped pixels from 12 on.
            System.arraycopy(bHdr, 0, bRet, 0, bHdr.length);
            System.arraycopy(pixelout, 0, bRet, 12, pixelout.length);

            return bRet;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a 24-bit BMP with a fixed 128 x 200 header. It skips the 12-byte raw header and
     * writes each grey byte inverted three times. For 25600 pixel bytes the buffer holds 76800 +
     * 1078 = 77878 bytes, but writing stops at 54 + 76800 = 76854, so the last 1024 bytes stay
     * zero.
     */
    public static byte[] bConvertRaw2bmp32_128x200(byte[] bInRawImageData) {
        PrintLog.log(TAG,"bConvertRaw2bmp32_128x200");
        // Null or empty input returns null before anything is allocated.
        if (bInRawImageData == null || bInRawImageData.length == 0) {
            if (bInRawImageData == null) {
                PrintLog.log(TAG,"Invalid bInRawImageData ");
            } else {
                PrintLog.log(TAG,"Invalid bInRawImageData Length " + bInRawImageData.length);
            }
            return null;
        }
        try {
            int inLength = bInRawImageData.length;
            PrintLog.log(TAG,"Input data [128x200:25600+12Hdr] bInRawImageData Len = " + bInRawImageData.length);

            // Input shorter than 12 bytes gives a negative size and a NegativeArraySizeException,
            // which the catch below reports before returning null.
            byte[] rawbuffer = new byte[inLength - 12];
            PrintLog.log(TAG,"Allocation : [25600] RawBuffer Len = " + rawbuffer.length);
            byte[] bmpbuffer = new byte[rawbuffer.length * 3 + 1078];
            PrintLog.log(TAG,"Allocation : [76800+1024+54:77878] bmpbuffer = " + bmpbuffer.length);

            // Local holder for the file-header values that make up bmpbuffer[0..13].
            class BMPFHDR {
                byte bmid0;
                byte bmid1;
                int filesize;
                int rfu;
                int bmoffset;
            }
            BMPFHDR bmpfhdr = new BMPFHDR();

            // Local holder for the 40-byte info header, which occupies bmpbuffer[14..53].
            class BMINFOHEADER {
                int headersize;
                int hor_width;
                int ver_width;
                short planes;
                short bpp;
                int comptype;
                int imagesize;
                int hor_res;
                int ver_res;
                int used_colors;
                int imp_colors;
            }
            BMINFOHEADER bminfoheader = new BMINFOHEADER();
            int j=0;

            // Only the pixel bytes after the 12-byte raw header are kept.
            System.arraycopy(bInRawImageData, 12, rawbuffer, 0, rawbuffer.length);

            //****** Assign the default values *****
            bmpfhdr.bmid0 = 0x42;
            bmpfhdr.bmid1 = 0x4D;
            bmpfhdr.filesize = rawbuffer.length * 3 + 1078;
            PrintLog.log(TAG,"Assign : [76800+1024+54:77878] bmpfhdr.filesize Hex = " + String.format("%08X", bmpfhdr.filesize) + ", Dec = " + bmpfhdr.filesize);
            bmpfhdr.rfu = 0;
            bmpfhdr.bmoffset = 1078;
            bminfoheader.headersize = 40;
            bminfoheader.hor_width = 128;
            bminfoheader.ver_width = 200;
            bminfoheader.planes = 1;
            bminfoheader.bpp = (short) 24;
            PrintLog.log(TAG,"Assign : [0x18 : 24 bit] bminfoheader.bpp = " + bminfoheader.bpp);
            bminfoheader.comptype = 0;
            bminfoheader.imagesize = 0;
            bminfoheader.hor_res = 0;
            bminfoheader.ver_res = 0;
            bminfoheader.used_colors = 0;
            bminfoheader.imp_colors = 0;

            //****** Updating bmp file ******
            // bmp signature bytes
            bmpbuffer[0] = (byte) 0x42; //BM
            bmpbuffer[1] = (byte) 0x4D;

            //file size (fixed)
            bmpbuffer[2] = 0x36;
            bmpbuffer[3] = 0x30;
            bmpbuffer[4] = 0x01;
            bmpbuffer[5] = 0x00;

            //reserved
            bmpbuffer[6] = (byte) bmpfhdr.rfu;
            bmpbuffer[7] = (byte) bmpfhdr.rfu;
            bmpbuffer[8] = (byte) bmpfhdr.rfu;
            bmpbuffer[9] = (byte) bmpfhdr.rfu;

            //offset
            bmpbuffer[10] = 0x36;   //*** File Header End Here *****
            // The offset bytes are literals rather than being taken from bmpfhdr.bmoffset. Pixels
            // here start right after the 54 header bytes, since no palette is written.
            bmpbuffer[11] = 0;
            bmpbuffer[12] = 0;
            bmpbuffer[13] = 0;

            // bmp info header starts at byte 14

            bmpbuffer[14] = (byte) bminfoheader.headersize;
            // Multi-byte fields are stored little-endian as the value, then >> 8, >> 16, >> 24.
            // headersize 40 therefore becomes 0x28 0x00 0x00 0x00.
            bmpbuffer[15] = (byte) (bminfoheader.headersize >> 8);
            bmpbuffer[16] = (byte) (bminfoheader.headersize >> 16);
            bmpbuffer[17] = (byte) (bminfoheader.headersize >> 24);

            bmpbuffer[18] = (byte) 0x80;    //***** 128
            bmpbuffer[19] = (byte) 0x00;
            bmpbuffer[20] = (byte) 0x00;
            bmpbuffer[21] = (byte) 0x00;

            bmpbuffer[22] = (byte) 0xc8;    //***** 200
            bmpbuffer[23] = (byte) 0x00;
            bmpbuffer[24] = (byte) 0x00;
            bmpbuffer[25] = (byte) 0x00;

            //planes
            bmpbuffer[26] = (byte) bminfoheader.planes;
            bmpbuffer[27] = (byte) (bminfoheader.planes >> 8);

            //bpp
            bmpbuffer[28] = (byte) 24;  //***** 24
            // The literal 24 matches the three bytes written per pixel in the loop below.
            bmpbuffer[29] = (byte) 0;

            //comptype
            bmpbuffer[30] = (byte) bminfoheader.comptype;
            bmpbuffer[31] = (byte) (bminfoheader.comptype >> 8);
            bmpbuffer[32] = (byte) (bminfoheader.comptype >> 16);
            bmpbuffer[33] = (byte) (bminfoheader.comptype >> 24);

            //imagesize
            bmpbuffer[34] = 0x00;
            // The imagesize bytes are fixed literals rather than the zero held in
            // bminfoheader.imagesize.
            bmpbuffer[35] = 0x68;
            bmpbuffer[36] = 0x07;
            bmpbuffer[37] = 0x00;

            //hor_res
            bmpbuffer[38] = (byte) bminfoheader.hor_res;
            bmpbuffer[39] = (byte) (bminfoheader.hor_res >> 8);
            bmpbuffer[40] = (byte) (bminfoheader.hor_res >> 16);
            bmpbuffer[41] = (byte) (bminfoheader.hor_res >> 24);

            //ver_res
            bmpbuffer[42] = (byte) bminfoheader.ver_res;
            bmpbuffer[43] = (byte) (bminfoheader.ver_res >> 8);
            bmpbuffer[44] = (byte) (bminfoheader.ver_res >> 16);
            bmpbuffer[45] = (byte) (bminfoheader.ver_res >> 24);

            //used_colors
            bmpbuffer[46] = (byte) bminfoheader.used_colors;
            bmpbuffer[47] = (byte) (bminfoheader.used_colors >> 8);
            bmpbuffer[48] = (byte) (bminfoheader.used_colors >> 16);
            bmpbuffer[49] = (byte) (bminfoheader.used_colors >> 24);

            //imp_colors
            bmpbuffer[50] = (byte) bminfoheader.imp_colors;
            bmpbuffer[51] = (byte) (bminfoheader.imp_colors >> 8);
            bmpbuffer[52] = (byte) (bminfoheader.imp_colors >> 16);
            bmpbuffer[53] = (byte) (bminfoheader.imp_colors >> 24);
            // The 55-byte preview runs one byte past the 54-byte header, so it also shows
            // bmpbuffer[54], which is still zero at this point.
            PrintLog.log(TAG,"Bmp current Hdr 55 Bytes = " + bytes2HexString(bmpbuffer, 55));

            j=54; //** Size of Hdr
            //****** Copy raw to bmpbuffer ********
            PrintLog.log(TAG,"bmpbuffer reached up to [Hdr = 54] j = " + j);
            int i, b;
            PrintLog.log(TAG,"bmpbuffer Filled with Raw data RGB[24-Bit] of Len*Byte3Bit24 = " + rawbuffer.length);
            for (i=0; i < rawbuffer.length; i++) {
                // ~x flips every bit and the mask keeps the low 8, so 0x10 becomes 0xEF and 0x00
                // becomes 0xFF. Rows are written in input order with no flip.
                b = (0xFF & (~rawbuffer[i]));   //Inverted grey value for all three channels
                bmpbuffer[j++] = (byte) b;
                bmpbuffer[j++] = (byte) b;
                bmpbuffer[j++] = (byte) b;
            }
            PrintLog.log(TAG,"bmpbuffer reached up to [Hdr+Raw*3 = 77878] j = " + j);
            PrintLog.log(TAG,"Bmp current Hdr 80 Bytes = " + bytes2HexString(bmpbuffer, 80));
            return bmpbuffer;
        }
        catch (Exception e) {
            e.printStackTrace();
            PrintLog.log(TAG,"<<<MyLog Came to Exception "+e.getMessage());
            PrintLog.log(TAG,"<<<MyLog Exception e 0 at <<" + e.getStackTrace()[0].getLineNumber()+">> in "+e.getStackTrace()[0].getMethodName());
            PrintLog.log(TAG,"<<<MyLog Exception e 1 at <<" + e.getStackTrace()[1].getLineNumber()+">> in "+e.getStackTrace()[0].getMethodName());
            return null;
        }
    }

    /**
     * Puts the same fixed 12-byte header in front of every bitmap's pixels, since width and height
     * are only logged. bConvertRaw2bmp later reads bytes 2-5 of this header into the BMP height
     * and width fields. A null bitmap throws here, and the exception is caught by the callers
     * shown.
     */
    public static byte[] convertBit(Bitmap bitmap) {

        PrintLog.log(TAG,"convertBit");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] data = bitmap.getPixels(); // Actual Image data

        //**** 12 bytes for the Image Header ****
        String sHdr = "000a90010001f401f4012c08";
        // The 24 hex characters become exactly 12 bytes, which is the length the copy below relies
        // on.
        byte[] bHdr = hexStringToBytes(sHdr);
        PrintLog.log(TAG,"Header Data : " + bytes2HexString(bHdr));
        byte[] bFinal = new byte[data.length + 12]; //**** 12 bytes for the Image Header ****
        System.arraycopy(bHdr, 0, bFinal, 0, bHdr.length); //***** // bHdr.length = 12
        System.arraycopy(data, 0, bFinal, 12, data.length);

        PrintLog.log(TAG,"Processed Image Width:" + width + ", Height:" + height + ", Len:" + data.length);
        PrintLog.log(TAG,"Processed Raw Data Len : " + bFinal.length);
        return bFinal;
    }

    /**
     * Wraps raw grey data that has a 12-byte header in an 8-bit palette BMP: a 54-byte header,
     * then 256 grey palette entries, then the pixels copied as they are. For a 102412-byte input
     * (12 + 102400), the result is 102412 + 1066 = 103478 bytes.
     */
    public static byte[] bConvertRaw2bmp(byte[] bUncompressedRawImageData) {
        PrintLog.log(TAG,"ConvertRaw2bmp");

        if (bUncompressedRawImageData == null || bUncompressedRawImageData.length == 0) {
            if (bUncompressedRawImageData == null) {
                PrintLog.log(TAG,"Invalid bUncompressedRawImageData");
            } else {
                PrintLog.log(TAG,"Invalid bUncompressedRawImageData Length : " + bUncompressedRawImageData.length);
            }
            return null;
        }

        PrintLog.log(TAG,"Input Data bUncompressedRawImageData Len : " + bUncompressedRawImageData.length + ", Bytes : " + bytes2HexString(bUncompressedRawImageData, 25));

        try {
            byte[] rawbuffer, bmpbuffer;
            int i, j, inLength = bUncompressedRawImageData.length;

            // rawbuffer is a full copy that still includes the 12 header bytes, so header fields
            // are read from index 0.
            rawbuffer = new byte[inLength];
            // Sized for 1078 header bytes plus the pixels; the 12 raw header bytes are not copied.
            bmpbuffer = new byte[inLength + 1078 - 12];

            class BMPFHDR {
                byte bmid0;
                byte bmid1;
                int filesize;
                int rfu;
                int bmoffset;
            }
            BMPFHDR bmpfhdr = new BMPFHDR();

            class BMINFOHEADER {
                int headersize;
                int hor_width;
                int ver_width;
                short planes;
                short bpp;
                int comptype;
                int imagesize;
                int hor_res;
                int ver_res;
                int used_colors;
                int imp_colors;
            }

            BMINFOHEADER bminfoheader = new BMINFOHEADER();

            System.arraycopy(bUncompressedRawImageData, 0, rawbuffer, 0, rawbuffer.length);

            // assign the default values
            bmpfhdr.bmid0 = 0x42;
            bmpfhdr.bmid1 = 0x4D;
            bmpfhdr.filesize = inLength + 1078 - 12; // the 12 byte raw header is not part of the bmp
            bmpfhdr.rfu = 0;
            bmpfhdr.bmoffset = 1078;
            bminfoheader.headersize = 40;
            // Width comes from raw bytes 4 and 5, with byte 5 as the high byte. Masking keeps each
            // byte unsigned before combining them.
            bminfoheader.hor_width = ((rawbuffer[5] & 0xFF) << 8) | (rawbuffer[4] & 0xFF);
            bminfoheader.ver_width = (rawbuffer[3] << 8) | rawbuffer[2];
            bminfoheader.planes = 1;
            bminfoheader.bpp = (short) rawbuffer[11];
            bminfoheader.comptype = 0;
            bminfoheader.imagesize = 0;
            bminfoheader.hor_res = 0;
            bminfoheader.ver_res = 0;
            bminfoheader.used_colors = 0;
            bminfoheader.imp_colors = 0;

            //****** Updating bmp file
            /* bmp signature bytes */
            bmpbuffer[0] = (byte) 0x42; /* BM */
            bmpbuffer[1] = (byte) 0x4D;

            //file size
            bmpbuffer[2] = (byte) bmpfhdr.filesize;
            bmpbuffer[3] = (byte) (bmpfhdr.filesize >> 8);
            bmpbuffer[4] = (byte) (bmpfhdr.filesize >> 16);
            bmpbuffer[5] = (byte) (bmpfhdr.filesize >> 24);

            //reserved

            bmpbuffer[6] = (byte) bmpfhdr.rfu;
            bmpbuffer[7] = (byte) bmpfhdr.rfu;
            bmpbuffer[8] = (byte) bmpfhdr.rfu;
            bmpbuffer[9] = (byte) bmpfhdr.rfu;

            //offset
            bmpbuffer[10] = (byte) bmpfhdr.bmoffset;
            bmpbuffer[11] = (byte) (bmpfhdr.bmoffset >> 8);
            bmpbuffer[12] = (byte) (bmpfhdr.bmoffset >> 16);
            bmpbuffer[13] = (byte) (bmpfhdr.bmoffset >> 24);

            // bmp info header starts at byte 14

            bmpbuffer[14] = (byte) bminfoheader.headersize;
            bmpbuffer[15] = (byte) (bminfoheader.headersize >> 8);
            bmpbuffer[16] = (byte) (bminfoheader.headersize >> 16);
            bmpbuffer[17] = (byte) (bminfoheader.headersize >> 24);

            bmpbuffer[18] = (byte) bminfoheader.hor_width;
            bmpbuffer[19] = (byte) (bminfoheader.hor_width >> 8);
            bmpbuffer[20] = (byte) (bminfoheader.hor_width >> 16);
            bmpbuffer[21] = (byte) (bminfoheader.hor_width >> 24);

            // The height is copied straight from raw bytes 2 and 3 into the little-endian slot,
            // and its upper two bytes are zeroed.
            bmpbuffer[22] = rawbuffer[2];
            bmpbuffer[23] = rawbuffer[3];

            bmpbuffer[24] = 0;
            bmpbuffer[25] = 0;

            //planes
            bmpbuffer[26] = (byte) bminfoheader.planes;
            bmpbuffer[27] = (byte) (bminfoheader.planes >> 8);

            //bpp
            bmpbuffer[28] = 8;
            // 8 bits per pixel, matching one byte per pixel and the 256-entry palette written
            // below.
            bmpbuffer[29] = 0;

            //comptype
            bmpbuffer[30] = (byte) bminfoheader.comptype;
            bmpbuffer[31] = (byte) (bminfoheader.comptype >> 8);
            bmpbuffer[32] = (byte) (bminfoheader.comptype >> 16);
            bmpbuffer[33] = (byte) (bminfoheader.comptype >> 24);

            //imagesize
            bmpbuffer[34] = (byte) bminfoheader.imagesize;
            bmpbuffer[35] = (byte) (bminfoheader.imagesize >> 8);
            bmpbuffer[36] = (byte) (bminfoheader.imagesize >> 16);
            bmpbuffer[37] = (byte) (bminfoheader.imagesize >> 24);

            //hor_res
            bmpbuffer[38] = (byte) bminfoheader.hor_res;
            bmpbuffer[39] = (byte) (bminfoheader.hor_res >> 8);
            bmpbuffer[40] = (byte) (bminfoheader.hor_res >> 16);
            bmpbuffer[41] = (byte) (bminfoheader.hor_res >> 24);

            //ver_res
            bmpbuffer[42] = (byte) bminfoheader.ver_res;
            bmpbuffer[43] = (byte) (bminfoheader.ver_res >> 8);
            bmpbuffer[44] = (byte) (bminfoheader.ver_res >> 16);
            bmpbuffer[45] = (byte) (bminfoheader.ver_res >> 24);

            //used_colors
            bmpbuffer[46] = (byte) bminfoheader.used_colors;
            bmpbuffer[47] = (byte) (bminfoheader.used_colors >> 8);
            bmpbuffer[48] = (byte) (bminfoheader.used_colors >> 16);
            bmpbuffer[49] = (byte) (bminfoheader.used_colors >> 24);

            //imp_colors
            bmpbuffer[50] = (byte) bminfoheader.imp_colors;
            bmpbuffer[51] = (byte) (bminfoheader.imp_colors >> 8);
            bmpbuffer[52] = (byte) (bminfoheader.imp_colors >> 16);
            bmpbuffer[53] = (byte) (bminfoheader.imp_colors >> 24);

            // The palette starts right after the 54-byte headers.
            j = 54;

            // Bitmap color table

            for (i = 0; i <= 255; i++) {
                // Entry i is blue, green and red set to i plus a zero reserved byte, so a pixel
                // value v shows as grey v. 256 entries x 4 bytes = 1024, which ends at j = 1078.
                bmpbuffer[j++] = (byte) i;
                bmpbuffer[j++] = (byte) i;
                bmpbuffer[j++] = (byte) i;
                bmpbuffer[j++] = (byte) 0;
            }

            // From j = 1078 the pixels are copied with the 12 raw header bytes skipped, which
            // fills the rest of the buffer exactly. Rows keep the order bConvertWsq2Raw produced.
            PrintLog.log(TAG,"Current value of BMP index is [1078] j = " + j);
            //****** Copy raw to bmpbuffer
            System.arraycopy(rawbuffer, 12, bmpbuffer, j, rawbuffer.length - 12);

            PrintLog.log(TAG,"Output data bmpbuffer Len = " + bmpbuffer.length);
            return bmpbuffer;
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes raw grey pixels to WSQ with Z_WSQEncoder at the given bitrate, optionally with a
     * NIST header, and with an empty comment. The whole input array is used as pixels; unlike the
     * input of bConvertRaw2bmp, no 12-byte header is stripped.
     */
    public static byte[] bConvertRaw2Wsq(byte[] bRAWImageData, float fBitrate, boolean blNistHdrRequired) {
        try {
            // The range is inclusive, so 0.75 and 2.25 pass, while 0.7 or NaN return null before
            // any encoding.
            if (fBitrate >= 0.75 && fBitrate <= 2.25) {
                PrintLog.log(TAG,"fBitrate is in Range [0.75 - 2.25]");
            } else {
                PrintLog.log(TAG,"fBitrate out of Range [0.75 - 2.25]");
                return null;
            }

            // A null input throws here and reaches the catch, which ends in a null return.
            PrintLog.log(TAG,"bConvertRAW2WSQ Raw_Len: " + bRAWImageData.length);

            if (blNistHdrRequired)
                PrintLog.log(TAG,"NIST Header is Required");
            else
                PrintLog.log(TAG,"NIST Header is NOT Required");

            byte[] pixels1 = new byte[bRAWImageData.length];
            System.arraycopy(bRAWImageData, 0, pixels1, 0, pixels1.length);

            PrintLog.log(TAG,"Creating Bitmap");
            // The Bitmap is built with the fixed arguments 300, 400, -1, 8 and 1, none of which
            // are derived from the input length.
            Bitmap bitmap = new Bitmap(pixels1, 300, 400, -1, 8, 1);
            PrintLog.log(TAG,"Bitmap Generated.... Encoding WSQ.... ");

            String commentText = "";

            ByteArrayOutputStream bytos = new ByteArrayOutputStream();
            Z_WSQEncoder.encode(bytos, bitmap, fBitrate, blNistHdrRequired, commentText);

            // toByteArray returns everything the encoder wrote; an empty array means nothing was
            // written.
            byte[] bOut = bytos.toByteArray();

            if (bOut != null)
                PrintLog.log(TAG," >>>> Error bout len ....... " + bOut.length);
            else
                PrintLog.log(TAG,"Error due to bytos.......");

            return bOut;
        } catch (Exception exp) {
            PrintLog.log(TAG,"Exception in conversion.... :" + exp.getMessage());
            exp.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false at the first element whose template data is null, and true when every element
     * has data or the array is empty. A null array or a null element throws NullPointerException.
     */
    public static boolean validateTemplateDataArray(TemplateData[] templateData) {
        for (TemplateData templateDatum : templateData) {
            if (templateDatum.getTemplateData() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Treats null as length 0, the same as an empty array.
     */
    public static int getLengthOfByteArray(byte[] data) {
        if (data == null) {
            return 0;
        }
        return data.length;
    }
}
