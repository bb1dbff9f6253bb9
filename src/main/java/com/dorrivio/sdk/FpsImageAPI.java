/*
 * Converts grey image buffers between formats: a compressed raw buffer is expanded into an
 * uncompressed raw image, and raw images are turned into 8-bit or 24-bit BMP files, a FIR-headed
 * buffer and WSQ data. WSQ and BMP pixel data can be turned back into raw, and an Android Bitmap
 * can be padded and written as a 24-bit BMP. Raw images carry a 12-byte header whose bytes 2-3
 * hold the row count and bytes 4-5 the column count, little-endian, followed by the pixels row by
 * row. Decompression decodes bands, each with its own histogram, through static tables that
 * COMP_init_hiso creates, COMP_read_histo fills, COMP_arit_decode and COMP_histo_fnd_symbol read
 * and COMP_free_histo clears, so those calls must run in that order and two decodes must not
 * overlap. Several methods ask Setup.getCurrCommSensor for the sensor type, which decides whether
 * to decode at all, the row width, the raw header bytes and whether rows are flipped.
 */
package com.dorrivio.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.melleBex.fpssdkservice.fps_implementation.utiles.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FpsImageAPI {
	private static final String TAG = "ProwessSDK1.0" + "FpsImgAPI";
	private static final boolean help = Setup.help;
	
	//Compression bytes
	private static final int ONE              = 65535;      /* for placing code in proper perspective            */
	/**
	 * With ONE = 65535 the decoder's 16-bit code range splits into quarters: QTR = 65536 >> 2 =
	 * 16384, HALF = 32768 and THREEQTR = 49152; COMP_arit_decode compares its interval ends
	 * against these to decide when to rescale.
	 */
	private static final int QTR = (ONE + 1) >> 2;  /* first quarter of distribution scale               */
	private static final int HALF  = QTR << 1;       /* second quarter of distribution scale = half scale */
	private static final int THREEQTR = QTR + HALF;       /* third quarter of distribution scale               */
	
	//for decompression
	private static int[] g_pui_HistoCount;
	/**
	 * Shared decoder state: COMP_init_hiso allocates both count arrays, COMP_read_histo turns them
	 * into cumulative tables, COMP_arit_decode and COMP_histo_fnd_symbol read them, and
	 * COMP_free_histo sets them to null. Because they are static, two decodes running at the same
	 * time would overwrite each other's tables.
	 */
	private static int[] g_pui_HistoLeftCount; 
	/**
	 * Sum of all 256 counts, taken from the last cumulative entry; the decoder divides by it, so
	 * an all-zero histogram makes the long division throw ArithmeticException, which
	 * bGetUncompressedRawData catches and turns into null.
	 */
	private static int g_i_HistoTotalCount;
	/**
	 * Call counter that COMP_arit_decode increments and reads to choose where it starts writing;
	 * COMP_uncompress_image sets it to 0 just before each decode call.
	 */
	private static int cmparitcount=0;
	private static int Rawsizereq=5;
	
	/**
	 * Status codes of the uncompress path; bGetUncompressedRawData treats any value other than
	 * MORPHO_OK as failure.
	 */
	private static final int MORPHOERR_BADPARAMETER = -5;   /**< Returned if one of the given parameters is out of
	   the specified range/size. */

	private static final int MORPHOERR_MEMORY_PC = -6;      /**< Returned if one memory allocation fails. */
	private static final int MORPHOERR_INTERNAL = -1;     /**< Internal error. */
	private static final int MORPHO_OK = 0; 

	
	/**
	 * Codes returned by COMP_uncompress_image and its helpers; COMPRESS_uncompress_image maps them
	 * onto the MORPHOERR values above. COMPRESS_RET_ALLOC_FAILED has the same value as
	 * MORPHOERR_MEMORY_PC.
	 */
	private static final int COMPRESS_RET_BAD_PARAMETER = -691;   /* bad parameter */
	private static final int COMPRESS_INVALID_IMAGE = -692;               /* image invalid */
	private static final int COMPRESS_RET_ALLOC_FAILED = -6;              /* alloc failed */
	private static final int COMPRESS_OVER_SIZE = -376;
	private static final int COMPRESS_RET_CORRUPTED_IMAGE = -690; /* Corrupted Image data */

	/**
	 * Row widths in pixels used by the WSQ conversions; each method picks one from the current
	 * sensor type.
	 */
	private static final int iMorphoImage_Width = 256;
	private static final int iPelnofenImage_Width_BT = 304;
    
	private static final int iPelnofenImage_Width_USB = 300;
	private static final int iNBSensorImage_Width_USB = 300;
	
	private static final boolean blImgConv = false;
	
	/**
	 * bGetBmpFileData pads rows to a multiple of 4 pixels and writes 3 bytes (blue, green, red)
	 * per pixel.
	 */
	private static final int BMP_WIDTH_OF_TIMES = 4;
	private static final int BYTE_PER_PIXEL = 3;
	
	/**
	 * Returns the uncompressed raw image (12-byte header plus rows × columns pixels), or null for
	 * null or empty input and for any decode failure or exception. For the USB sensors and
	 * BT_Pelnofen the input is returned unchanged without checking whether it is compressed.
	 */
	public static byte[] bGetUncompressedRawData(byte[] bCompressedRawData){
		Log.e(TAG, "bGetUncompressedRawData");
		if(bCompressedRawData == null || bCompressedRawData.length == 0){
			if(bCompressedRawData == null)
				Log.e(TAG, "Invalid bCompressedRawData ");
			else
				Log.e(TAG, "Invalid bCompressedRawData Length " + bCompressedRawData.length);
			return null;
		}
		
		Log.e(TAG, "Validation communication mode and sensor type");
		Setup.CommSensor now = Setup.getCurrCommSensor();
		Log.e(TAG, "Detected now = "+ now);
		// BT_Morpho only logs and falls through to default, so it and any sensor type not listed
		// here continue to the decompression below.
		switch(now){
		case UsbOtg_Pelnofen:
		case BT_Pelnofen:
		case UsbOtg_Morpho:
			Log.e(TAG, "For " + now + " returning the incoming data of FPS.bGetImageData AS-IS in USB Comm Mode to mitigate backward compatibility");
			return bCompressedRawData;
		case UsbOtg_Nbsensor:
			Log.e(TAG, "For " + now + " returning the incoming data of FPS.bGetImageData AS-IS in USB Comm Mode to mitigate backward compatibility");
			return bCompressedRawData;
		case BT_Morpho:
			Log.e(TAG, "Ignore and proceed AS-IS for backward compatibility assuming BT-Morpho " + now);
		default: break;
		}
		
		Log.e(TAG, "Compressed Raw Data Length = " + bCompressedRawData.length);
		byte[] bUcompressedImageData = null;
		try{
			//Obtain Uncompressed Raw Image Length
			int UncompressedImageSize = Compress_Getrawimagesize(bCompressedRawData, bCompressedRawData.length);
			Log.e(TAG, "Uncompressed Raw Data Length = " + UncompressedImageSize);
			
			// The size comes from the header, e.g. 16 rows and 8 columns give 12 + 128 = 140
			// bytes. A bad header yields -5, and new byte[-5] throws NegativeArraySizeException,
			// which the catch below turns into null.
			bUcompressedImageData = new byte[UncompressedImageSize];
			// Any status other than MORPHO_OK drops the buffer, so callers see null rather than a
			// partly filled image.
			if (COMPRESS_uncompress_image(bCompressedRawData, bCompressedRawData.length, bUcompressedImageData, bUcompressedImageData.length) != MORPHO_OK)
				bUcompressedImageData = null;
			
		}catch(Exception e){
			Log.e(TAG, "Exception e = " + e.getMessage());
			bUcompressedImageData = null;
			e.printStackTrace();
		}
		Log.e(TAG, "Uncompressed Raw Data Populated");
		return bUcompressedImageData;
		
	}

	/**
	 * Reads the image size from the raw header: byte 0 must be 0 and byte 1 must be 10, rows are
	 * little-endian in bytes 2-3 and columns in bytes 4-5. For example bytes 2..5 =
	 * 0x10,0x00,0x08,0x00 give 16 rows and 8 columns, so the result is 12 + 128 = 140. Returns
	 * MORPHOERR_BADPARAMETER for null input, a non-positive size or a different signature.
	 */
	private static int Compress_Getrawimagesize(byte[] Compressedimagewh,int Compressedimagesize)
	{
		int Colomnsize0byte;
		int Colomnsize1byte;
		int Rowsize0byte;
		int Rowsize1byte;
		int NoofColumns;
		int NoofRows;
		
		
		if(Compressedimagewh==null)
			return(MORPHOERR_BADPARAMETER);
			
		if(Compressedimagesize<=0)
			return(MORPHOERR_BADPARAMETER);
		
		// The header bytes are indexed before the array length is compared with anything, so an
		// array shorter than six bytes throws ArrayIndexOutOfBoundsException here;
		// bGetUncompressedRawData catches it.
		if((Compressedimagewh[0]==0)&&(Compressedimagewh[1]==10))
		{
			Colomnsize0byte=Compressedimagewh[4]&0xff ;
			Colomnsize1byte=Compressedimagewh[5]&0xff;
			Rowsize0byte=Compressedimagewh[2]&0xff ;
			Rowsize1byte=Compressedimagewh[3]&0xff;
			
			NoofColumns=Colomnsize0byte+Colomnsize1byte*256;
			NoofRows=Rowsize0byte+Rowsize1byte*256;
			
			int Headersize=12;
			// The raw header is always 12 bytes, so the result is the full length of the raw
			// buffer including its header.
			return(Headersize+NoofColumns*NoofRows);
			
		}
		else
			return(MORPHOERR_BADPARAMETER);
	
	}
	
	/**
	 * Strips the 12-byte header, decodes the payload into rows × columns pixels through
	 * COMP_uncompress_image, then writes into RawImageWithHeader the first 10 input header bytes,
	 * two fixed bytes and the pixels. Needs at least 12 compressed bytes and a raw buffer strictly
	 * larger than the compressed one; COMPRESS_* failures are mapped onto MORPHOERR_* codes and
	 * MORPHO_OK is returned on success.
	 */
	private static int COMPRESS_uncompress_image(byte[] CompressedImageWithHeader,int CompressedImageWithHeaderSize,byte[] RawImageWithHeader ,int RawImageWithHeaderSize)
	{
		byte[] Header=new byte[12];
		byte[] Ucompressedimagewoh;	
		byte[] CompressedImage;
		
		int Colomnsize0byte;
		int Colomnsize1byte;
		int Rowsize0byte;
		int Rowsize1byte;
		int NoofColumns;
		int NoofRows;
		int l_i_Ret1=0;
		
	
		if(CompressedImageWithHeader==null)
			return(MORPHOERR_BADPARAMETER);
		
		if(CompressedImageWithHeaderSize<12)
			return(MORPHOERR_BADPARAMETER);
		
		if(RawImageWithHeader==null)
			return(MORPHOERR_BADPARAMETER);
		
		// Equal sizes are rejected too, so the compressed form must be at least one byte shorter
		// than the raw one.
		if(RawImageWithHeaderSize<=CompressedImageWithHeaderSize)
			return(MORPHOERR_BADPARAMETER);
		
		// Both work arrays are sized by the raw payload; CompressedImage receives only
		// CompressedImageWithHeaderSize - 12 bytes, which fits because of the size check above,
		// and its remaining bytes stay zero.
		Ucompressedimagewoh=new byte[RawImageWithHeaderSize-12];
		
		CompressedImage=new byte[RawImageWithHeaderSize-12];
		
		System.arraycopy(CompressedImageWithHeader, 12, CompressedImage, 0, CompressedImageWithHeaderSize-12);
		
		// Same little-endian layout as in Compress_Getrawimagesize: columns from bytes 4-5, rows
		// from bytes 2-3.
		Colomnsize0byte=CompressedImageWithHeader[4]&255;
		Colomnsize1byte=CompressedImageWithHeader[5]&255;
		Rowsize0byte   = CompressedImageWithHeader[2]&255;
        Rowsize1byte   = CompressedImageWithHeader[3]&255;
        
        NoofColumns =Colomnsize0byte+(256*Colomnsize1byte);
        NoofRows =  Rowsize0byte+(256*Rowsize1byte);
    
		
		l_i_Ret1=0;
		// Mode must be 0, and the size passed excludes the 12 header bytes, so the decoder counts
		// only payload bytes.
		l_i_Ret1= COMP_uncompress_image (0   /* i_i_Mode */,
                						Ucompressedimagewoh       /* o_puc_Image */,
                						NoofColumns    /* i_i_NCol */,
                						NoofRows    /* i_i_NLin */,
                						CompressedImage                   /* i_puc_CompressedImage */,
			                         	CompressedImageWithHeaderSize-12   /* i_i_CompressedImageSize */);
		
		if(l_i_Ret1<0)
		{
			// Invalid, corrupted and oversize images become bad-parameter, an allocation failure
			// becomes the memory error, and a bad parameter or any other negative value, such as
			// the -11 of an oversized histogram, becomes an internal error.
			switch (l_i_Ret1)
		    {
		    case COMPRESS_INVALID_IMAGE:
		    case COMPRESS_RET_CORRUPTED_IMAGE:
		    case COMPRESS_OVER_SIZE:
		    	return MORPHOERR_BADPARAMETER;
		    case COMPRESS_RET_ALLOC_FAILED:
		    	return MORPHOERR_MEMORY_PC;	 //Memory allocation error
		    case COMPRESS_RET_BAD_PARAMETER:
		    	return MORPHOERR_INTERNAL;	//Internal error
		    default :
		     	return MORPHOERR_INTERNAL;
		    }
		}
		
		 	
		// Header bytes 0-9, the signature and the row and column counts among them, are copied
		// unchanged; bytes 10-11 are set to fixed values, and bConvertRaw2bmp later reads byte 11
		// into its bpp field.
		System.arraycopy(CompressedImageWithHeader, 0, RawImageWithHeader, 0, 10);
		
		RawImageWithHeader[10]=(byte) 0x2c; 
		RawImageWithHeader[11]=(byte) 0x08 ;
		
		
		// Copies RawImageWithHeaderSize - 12 pixels, which equals rows × columns when the caller
		// sized the buffer with Compress_Getrawimagesize.
		System.arraycopy(Ucompressedimagewoh, 0, RawImageWithHeader, 12, RawImageWithHeaderSize-12);
		
		
		return MORPHO_OK;
			
	}
	
	
	
	
	/**
	 * Decodes the payload as one to three horizontal bands, each preceded by its own histogram,
	 * into a temporary rows × columns image, then rebuilds the final pixels with
	 * COMP_unprocess_image. Returns 0 on success or the first negative value from the header
	 * checks, COMP_read_histo (-11) or COMP_arit_decode (-690).
	 */
	private static int COMP_uncompress_image(int i_i_Mode,  /* == 0 */
				byte[] o_puc_Image,                 /* image to decompress */
				int i_i_NCol,                     /* image number of columns */
				int i_i_NLin,                     /* image number of lines */
				byte[] i_puc_CompressedImage,          /* image  compressed */
				int i_i_CompressedImageSize    /* size of the compressed image in number of bytes */
				) 
	{
		
		
		int[]          l_i_Param=new int[4];                        /* image compression parameters        */
		int[]          l_i_Offset=new int[4];                       /* parts of the decompressed image     */
		int[]          l_i_Size=new int[4];                         /* parts to decompress                 */
		int            l_i_SizeUsed;                    /* size of used compressed image       */
		int            l_i_LoopIndex;                   /* index to loop on image subparts     */
		int            l_i_Ret = 0;     /* return value                        */
		byte[]		   l_puc_TempoImage;               /* temporary image while unprocessing  */
		
	
		    if (i_i_Mode != 0)                          /* check for mode validity             */
		        return COMPRESS_RET_BAD_PARAMETER;

		    // The first two payload bytes are the coding header, so the first histogram is read
		    // from offset 2.
		    l_i_SizeUsed = 2;
			
		    if (o_puc_Image == null)         /* check for pointers validity         */
		        return COMPRESS_RET_BAD_PARAMETER;


		    // Each header byte holds two 4-bit fields: the band layout mode in byte 0's high
		    // nibble and the shift exponents of the four sub-images in the other nibbles. The
		    // bytes are signed, so a high nibble of 8 or more in byte 0 gives a negative mode,
		    // which the switch below rejects as invalid.
		    l_i_Param[0] = ((int) i_puc_CompressedImage[0])>>4;		/* get image coding header             */
		    l_i_Param[1] = ((int) i_puc_CompressedImage[0])&0x0f;
		    l_i_Param[2] = ((int) i_puc_CompressedImage[1])>>4;
		    l_i_Param[3] = ((int) i_puc_CompressedImage[1])&0x0f;

		    // Param[1] is the exponent of the base sub-image; a zero here means the image is not
		    // arithmetic coded and is rejected.
		    if (l_i_Param[1] == 0) 		/* check for arithm compr. */
		        return COMPRESS_INVALID_IMAGE;

		    // A fourth sub-image (Param[3]) is only allowed when the middle sub-images (Param[2])
		    // are present.
		    if ((l_i_Param[2] == 0) && (l_i_Param[3] != 0))
		        return COMPRESS_INVALID_IMAGE;

		    // Line counts of the parts: the base quarter, the middle half when Param[2] is set and
		    // the last quarter when Param[3] is set. For 400 lines these are 100, 200 and 100.
		    l_i_Size[0] = i_i_NLin / 4;
		    l_i_Size[1] = l_i_Param[2] != 0 ? i_i_NLin / 2 : 0;
		    l_i_Size[2] = l_i_Param[3] != 0 ? i_i_NLin / 4 : 0;

		    // Mode 0 decodes all parts as one band, mode 1 as two (base, then middle and last
		    // together), mode 2 as three. Offsets are byte positions in the temporary image: with
		    // 400 lines and 256 columns, mode 2 gives offsets 0, 25600 and 76800.
		    switch (l_i_Param[0]) 
		    {
		    case 0:
		        l_i_Offset[0] = 0;
		        l_i_Size[0] = l_i_Size[0] + l_i_Size[1] + l_i_Size[2];
		        break;
		    case 1:
		    	
		    	
		        if (l_i_Param[1] == 0) 
		            return COMPRESS_INVALID_IMAGE;
		        l_i_Offset[0] = 0;
		        l_i_Size[0] = l_i_Size[0];
		        l_i_Offset[1] = l_i_Size[0] * i_i_NCol;
		        l_i_Size[1] = l_i_Size[1] + l_i_Size[2];
		        break;
		    case 2:
		        // Mode 2 needs a separate middle band, so Param[2] must be non-zero.
		        if (l_i_Param[2] == 0) 
		            return COMPRESS_INVALID_IMAGE;
		        l_i_Offset[0] = 0;
		        l_i_Size[0] = l_i_Size[0];
		        l_i_Offset[1] = l_i_Size[0] * i_i_NCol;
		        l_i_Size[1] = l_i_Size[1];
		        l_i_Offset[2] = l_i_Offset[1] + l_i_Size[1] * i_i_NCol;
		        l_i_Size[2] = l_i_Size[2];
		        break;
		    default:
		        return COMPRESS_INVALID_IMAGE;
		    }

		    /* get the shift factors */
		    if (l_i_Param[1] != 0) l_i_Param[1] = (1 << (l_i_Param[1] - 1));
		    // Turns each non-zero exponent n into the multiplier 2^(n-1), e.g. 3 becomes 4 and 1
		    // stays 1; the base multiplier is computed the same way, and zero exponents stay zero
		    // so COMP_unprocess_image skips those sub-images.
		    if (l_i_Param[2] != 0) l_i_Param[2] = (1 << (l_i_Param[2] - 1));
		    if (l_i_Param[3] != 0) l_i_Param[3] = (1 << (l_i_Param[3] - 1));

		    /* initialize histograms */
		    COMP_init_hiso();

		    /* initalize temporary image */
		    l_puc_TempoImage = new byte [ i_i_NCol*i_i_NLin ];

		    if ( l_puc_TempoImage == null ) {			/* alloc ok ?                          */
		    	Log.d(TAG,"COMPRESS_RET_ALLOC_FAILED");
		        return COMPRESS_RET_ALLOC_FAILED;
		    	
		    }


		    /* process each image part */
		    for (l_i_LoopIndex = 0; l_i_LoopIndex <= l_i_Param[0]; l_i_LoopIndex++) {
		        // Runs Param[0] + 1 times, once per band. Each pass copies the unread tail of the
		        // payload so that the helpers can index their input from 0.
		        byte[] i_puc_CompressedImageari=new byte[i_i_CompressedImageSize-l_i_SizeUsed];
		        
		        System.arraycopy(i_puc_CompressedImage, l_i_SizeUsed, i_puc_CompressedImageari, 0, i_i_CompressedImageSize-l_i_SizeUsed);
		        
		        /* read next histogram */
		        l_i_Ret = COMP_read_histo(i_puc_CompressedImageari);

		        if (l_i_Ret < 0)		/* error ?                                  */
		            break;				/* yes : exit main loop                     */

		        l_i_SizeUsed += l_i_Ret;

		        byte[] i_puc_CompressedImagearit=new byte[i_i_CompressedImageSize-l_i_SizeUsed];
		        
		        System.arraycopy(i_puc_CompressedImage, l_i_SizeUsed, i_puc_CompressedImagearit, 0, i_i_CompressedImageSize-l_i_SizeUsed);
		        
		        /* do arithm decoding */
		        cmparitcount = 0;
		        // The band buffer holds exactly NCol × band lines; after decoding it is copied
		        // into the temporary image at the band's offset.
		        byte[] l_puc_PartImage = new byte[i_i_NCol * l_i_Size[l_i_LoopIndex]];
		        l_i_Ret = COMP_arit_decode(i_puc_CompressedImagearit, (i_i_CompressedImageSize - l_i_SizeUsed),  
		                                   i_i_NCol,                      
		                                   l_i_Size[l_i_LoopIndex],       
		                                   l_puc_PartImage     );        /* output */
		        
		        // On error the loop stops with l_i_Ret still negative, the inverse transform is
		        // skipped, and that value is returned after the histograms are freed.
		        if (l_i_Ret < 0)		/* error ?                                  */
		            break;				/* yes : exit main loop                     */
		        
		        System.arraycopy(l_puc_PartImage, 0, l_puc_TempoImage, l_i_Offset[l_i_LoopIndex], l_puc_PartImage.length);
		        l_i_SizeUsed += l_i_Ret;
		    }
		    

		    if (l_i_Ret >= 0) {			/* no errors ?                              */
		        /* unprocess the decoded image */
		        COMP_unprocess_image(o_puc_Image,i_i_NCol,i_i_NLin,l_puc_TempoImage,l_i_Param[1],l_i_Param[2],l_i_Param[3]);

		        l_i_Ret = 0;
		    }

		    COMP_free_histo();// free histograms


		    	
		    l_puc_TempoImage = null;    // free temporary image
		    	

		    return l_i_Ret;
		    
	}

// Funciones para crear el Histograma :

	private static int COMP_init_hiso()
	{
		
		
	    // Each decode starts with fresh zeroed arrays of 1024 entries; only indexes 0 to 255 are
	    // written by COMP_read_histo and searched by COMP_histo_fnd_symbol.
	    g_i_HistoTotalCount = 0;

	    g_pui_HistoCount    = new int[1024] ;
	    g_pui_HistoLeftCount= new int[1024] ;
	    
	    return 0;
	    
	}


	/**
	 * Parses one histogram of 256 counts from the start of the array and returns how many bytes it
	 * used. A byte with bit 7 clear is a count of 0-127. With bits 7 and 6 set, the low 6 bits
	 * plus the next byte shifted left by 6 form the count, e.g. 0xC5,0x02 gives 5 + 128 = 133.
	 * With bit 7 set and bit 6 clear, the low 6 bits are a run of zero counts, e.g. 0x83 writes
	 * three zeros.
	 */
	private static int COMP_read_histo(byte[] i_puc_ReadHisto)
	{
	    /* variables */
	    int                   i,l_i_Tempo;               /* loop index                     */
	    int                   l_i_nb_of_occur;        /* number of occurencies          */
	    byte[]                  l_puc_HistoDump;        /* data to load                   */
	    int                   j; 
	    
	    j=0;
		
		l_puc_HistoDump=i_puc_ReadHisto;
	   	
	    for (i = 0;i< 256;i++) {
	        // Bytes are sign-extended to int here; the masks below still see bits 7 and 6 of the
	        // original byte because the sign extension only sets higher bits.
	        l_i_Tempo = l_puc_HistoDump[j++];
	       
	        
	        if ((l_i_Tempo & 0x80)!= 0)    /* is byte of code or nb of 0 */
	        {
	            l_i_Tempo = l_i_Tempo &(0x7f);
	           
	            if ((l_i_Tempo & 0x40)!= 0)      /* 2 bytes coding */
	            {
	                if (null != g_pui_HistoCount)
	                {
	                    l_i_nb_of_occur = (l_i_Tempo & 0x3f)+(l_puc_HistoDump[j++]<<6);
	                    g_pui_HistoCount[i] = l_i_nb_of_occur;
	                
	                }
	            }
	            else						     /* 1 byte coding 0 */
	            {
	                // Writes one zero per run step and advances i itself; a run that would pass
	                // entry 255 returns -11. A run length of 0 (byte 0x80) consumes a byte without
	                // moving on to the next entry.
	                for(  ; l_i_Tempo!= 0 ; l_i_Tempo--)
	                {
	                    if (i == 256)  /* more than 256 codes */
	                        return -11;// histogram too big
	                    
	                    if (null != g_pui_HistoCount)
	                    {
	                        g_pui_HistoCount[i++] = 0;
	                        
	                    }
	                }
	                // Steps back one because the enclosing for loop increments i again after this
	                // pass.
	                i--;
	            }    /* see if byte of code or nb of 0 */
	        }
	        else
	        {
	            if (null != g_pui_HistoCount)
	            {
	                g_pui_HistoCount[i] = l_i_Tempo & 0x7f;
	            }
	            
	        }
	        
	    }
	    
	    
	    /* update cumulative histogram */
	    if (null != g_pui_HistoLeftCount)
	    {
	        /* compute upper cumulative */
	        g_pui_HistoLeftCount[0] = 0;
	    }
	    
	  
	    // Turns counts into cumulative bounds: HistoCount[i] becomes the sum of counts 0..i and
	    // HistoLeftCount[i] the sum of 0..i-1, so symbol i owns the range [Left[i], Count[i]).
	    // Counts 2, 0, 3 give Count 2, 2, 5 and Left 0, 2, 2.
	    for (i = 1; i < 256; i++)
	    {
	        if(null != g_pui_HistoCount && null != g_pui_HistoLeftCount)
	        {
	            g_pui_HistoCount[i] += g_pui_HistoCount[i-1];
	            g_pui_HistoLeftCount[i] = g_pui_HistoCount[i-1]  ;
	        }
	     
	    }
	    
	    // The last cumulative entry is the total; with counts 2, 0, 3 and all others zero it is 5.
	    if (null != g_pui_HistoCount) g_i_HistoTotalCount = g_pui_HistoCount[255] ;    
	    
	    // j counts every byte read, including the second byte of two-byte counts, so it is the
	    // offset of the data that follows the histogram.
	    return j;
	    
	}

	/* ----------------------------------------------------------------------------- */
	/* does the arithmetic decoding of the image data received              */
	private static int COMP_arit_decode(byte[] i_puc_Image, 
	                                    int i_i_CompressedSize, 
	                                    int i_i_NCol, 
	                                    int i_i_NLin, 
	                                    byte[] o_puc_Output)
	{
		// Arithmetic decoder over a 16-bit interval [Low, High] that starts at [0, 65535]. It
		// primes Value with the first 16 bits, then for each of NCol × NLin output bytes finds the
		// symbol whose cumulative range holds the scaled Value, narrows the interval to that
		// symbol's share and doubles it while it fits one of the rescaling cases. Returns the
		// number of compressed bytes consumed, or -690 when the input runs out.
		int  l_i_bit_to_read;                   /* bit to read in compressed data  */
	    
	    long  l_ul_Low;                         // limits for binary range
	    long  l_ul_High;
	    long l_ul_Range;                        // current range
	    int     l_i_Value = 0;                    // current compressed value
	    int    l_i_Cum;                        // cumulative symbol
	    int  l_i_decoded_bytes;                 // number of decompressed bytes
	    int  l_i_DecodedByte;                   // new decoded byte
		int  l_i_Compressed_size;			/*****local variable for storing i_i_CompressedSize ****/    	
	    int i;
		int k;
	    
		// This counter is shared static state; COMP_uncompress_image sets it to 0 just before each
		// call, so it is 1 after this increment when called from there.
		cmparitcount++;
		
	    // Bits are read from the most significant (bit 7) down to bit 0 of byte k; after bit 0 the
	    // reader moves on to the next byte and resets to bit 7.
	    l_i_bit_to_read = 7 ;
	    k=0;     
	    l_i_decoded_bytes =0;
	    l_ul_Low = 0 ;
	    l_ul_High= ONE ;
	    i = 0;
	    
	  
	    k=0;
	   
	    
	    l_i_Compressed_size=i_i_CompressedSize;
	    
	    
	    
	    // Reads 16 bits, i.e. exactly two whole bytes, to fill Value. i_i_CompressedSize drops by
	    // one per finished byte, and the post-decrement test fails only when it was already 0 at
	    // that point.
	    while (i < 16) 
	    {
	        l_i_Value = ((l_i_Value << 1) + (((i_puc_Image[k])>> l_i_bit_to_read) & 0x1) );                

	        if (l_i_bit_to_read-- == 0) 
	        {
	        
	            l_i_bit_to_read = 7;
	            k++;
	            if (i_i_CompressedSize-- == 0)
	             return -690;// RET_CORRUPTED_IMAGE;
	            
	        }
	        
	        i++;
	    }
	    

	    // the second call of a pair writes after the first 25600 decoded bytes
	    int z = 0;
	    
		 if (cmparitcount==1)
		{
			 z=0;
		}
		 else if (cmparitcount==2)
		 {
			 z=25600;
			 cmparitcount=0;
		 }
		
	  
	    while (l_i_decoded_bytes < i_i_NCol * i_i_NLin)
	    {
	        l_ul_Range = (l_ul_High - l_ul_Low) + 1;
	        // Scales Value's place in the interval to the histogram total: cum = ((Value - Low +
	        // 1) × total - 1) / Range. With Low 0, High 65535 (Range 65536), total 5 and Value
	        // 30000 this is (30001 × 5 - 1) / 65536 = 2, and with Count 2, 2, 5 the symbol found
	        // is 2.
	        l_i_Cum = (int) ((((l_i_Value - l_ul_Low + 1) * g_i_HistoTotalCount) - 1) / l_ul_Range);
	        l_i_DecodedByte = COMP_histo_fnd_symbol(l_i_Cum);   
	        // z is the write position in the band buffer and starts at 0 when the counter is 1, as
	        // it is when called from COMP_uncompress_image.
	        o_puc_Output[z++]=(byte)l_i_DecodedByte;
	        l_i_decoded_bytes++;      
	        // High must be computed before Low changes because both use the old Low. For symbol 2
	        // in the example, High = 0 + 65536 × 5 / 5 - 1 = 65535 and Low = 0 + 65536 × 2 / 5 =
	        // 26214.
	        l_ul_High = l_ul_Low + ((l_ul_Range * g_pui_HistoCount[l_i_DecodedByte]) / g_i_HistoTotalCount) - 1;
	        l_ul_Low += (l_ul_Range * g_pui_HistoLeftCount[l_i_DecodedByte]) / g_i_HistoTotalCount;
	        for ( ; ; ) 
	        {
	            // Rescaling: if both ends are in the upper half HALF is subtracted, if the
	            // interval lies within the middle two quarters QTR is subtracted, and if High is
	            // below HALF nothing is subtracted; in those cases the interval doubles and one
	            // more bit enters Value. Otherwise the loop ends, as with Low 26214 and High 65535
	            // from the example.
	            if (l_ul_High >= HALF) 
	            {
	                if (l_ul_Low >= HALF) 
	                {
	                    l_i_Value -= HALF;
	                    l_ul_Low -= HALF;
	                    l_ul_High -= HALF;
	                }
	                else
	                {
	                    if (l_ul_Low >= QTR && l_ul_High < THREEQTR) 
	                    {
	                        l_i_Value -= QTR;
	                        l_ul_Low -= QTR;
	                        l_ul_High -= QTR;
	                    }
	                    else
	                    {
	                        break;
	                    }
	                }
	            }

	            // Doubling keeps High's lowest bit at 1, so the interval stays inclusive of its
	            // top value after each shift.
	            l_ul_Low  *= 2;
	            l_ul_High =1 + (2 * l_ul_High);
	            // The next input bit becomes Value's lowest bit, keeping Value aligned with the
	            // doubled interval.
	            l_i_Value  =  ((l_i_Value << 1) + (((i_puc_Image[k]) >> l_i_bit_to_read) & 0x1) );                
	            if (l_i_bit_to_read-- == 0) 
	            {
	                l_i_bit_to_read = 7;
	                k++;
	                if (i_i_CompressedSize-- == 0)
	                {                	
	                   	Log.d(TAG,"loop :end y "+k);
	                   	Log.d(TAG,"loop :end "+i_i_CompressedSize);
	                    return -690;// RET_CORRUPTED_IMAGE;		/* see if there's at least 1 byte */
	                }
	            }
	        }
	    }

	    // If the last byte was only partly used, one more byte must remain; it is then counted as
	    // consumed by the post-decrement.
	    if (    (l_i_bit_to_read != 7)      /* if it doesn't end with 00000000  */
	         && (i_i_CompressedSize-- == 0)         /* or more than one more byte       */
	       )
	    {
	    	Log.d(TAG,"COMP_arit_decode i_i_CompressedSize in if loop :end "+i_i_CompressedSize);
	    	  return -690;// RET_CORRUPTED_IMAGE;		/* see if there's at least 1 byte */
	    }

	    // Bytes consumed = starting size minus what remains; COMP_uncompress_image adds this to
	    // l_i_SizeUsed to reach the next band's histogram.
	    return(l_i_Compressed_size - i_i_CompressedSize);   /* everything went all right        */

	}



	/* ----------------------------------------------------------------------------- */
	/* unprocess i_i_NCol x i_i_NLin_Original image in wavelet domain
	 * result in i_i_Ncol x i_i_NLin output image */
	private static int COMP_unprocess_image(byte[] o_puc_Image,            /* output image                    */
	                                        int            i_i_NCol,             /* image width                     */
	                                        int            i_i_NLin_Original,    /* image lines                     */
	                                        byte[] i_puc_ProcessedImage, /* image in wavelet domain         */
	                                        int i_i_Param0,
	                                        int            i_i_Param12,
	                                        int            i_i_Param3)
	{
	    /* variables */
	    int k1; 															/* index within the sub images      */
	    // Rebuilds the image from four quarter-size sub-images stored back to back in the decoded
	    // buffer: base (0), two middle ones (1, 2) and a last one (3). Sample k of each sub-image
	    // produces one 2×2 block at rows i, i+1 and columns j, j+1 of the output.
	    int img0; 															/* image variables to work on       */
	    int img1;
	    int img2;
	    int img3;
	    int l_i_Interm; 													/* intermediate result              */
	    byte[] l_puc_Image0;
	    byte[] l_puc_Image1;
	    byte[] l_puc_Image2;
	    byte[] l_puc_Image3;
	    int i, j;
	    
	    // Each sub-image holds NCol × NLin / 4 samples, e.g. 256 × 400 / 4 = 25600.
	    l_puc_Image0=new byte[i_i_NCol*i_i_NLin_Original/4];
	    l_puc_Image1=new byte[i_i_NCol*i_i_NLin_Original/4];
	    l_puc_Image2=new byte[i_i_NCol*i_i_NLin_Original/4];
	    l_puc_Image3=new byte[i_i_NCol*i_i_NLin_Original/4];
	    
	    System.arraycopy(i_puc_ProcessedImage,0,l_puc_Image0,0,i_i_NCol*i_i_NLin_Original/4);
	    
	    // Sub-images 1 and 2 are copied only when their multiplier is non-zero and sub-image 3
	    // only when its own is, otherwise they stay zero.
	    if (i_i_Param12!=0)
	    {
	        System.arraycopy(i_puc_ProcessedImage,i_i_NCol*i_i_NLin_Original/4,l_puc_Image1,0,i_i_NCol*i_i_NLin_Original/4);
	        System.arraycopy(i_puc_ProcessedImage,2*(i_i_NCol*i_i_NLin_Original/4),l_puc_Image2,0,i_i_NCol*i_i_NLin_Original/4);
	       
	    }
	    if (i_i_Param3!=0)
	        System.arraycopy(i_puc_ProcessedImage,3*(i_i_NCol*i_i_NLin_Original/4),l_puc_Image3,0,i_i_NCol*i_i_NLin_Original/4);
	    
	    /* initialize loop variables */
	    k1 = 0;
	    img3 = 0;
	    img2 = 0;
	    img1 = 0;
	    img0 = 0;
	    
	    for(i = 0; i < i_i_NLin_Original; i += 2)
	    {
	        for(j = 0; j < i_i_NCol; j += 2)
	        {
	            // The base sub-image is delta coded: each sample after the first adds the
	            // reconstructed previous one, wrapping within a byte. Deltas 10, 5, -3 become 10,
	            // 15, 12.
	            if(k1 != 0)
	            {
	                l_puc_Image0[k1] += l_puc_Image0[k1 - 1];
	                l_puc_Image0[k1]=(byte)((l_puc_Image0[k1])&0xff);
	            }
	            // The base value is scaled and masked to 0..255, while the other three are cast
	            // back to a signed byte (-128..127), so they act as signed corrections.
	            img0 = (l_puc_Image0[k1]*i_i_Param0)&0xff;
	            if(i_i_Param12!=0)
	            {
	                img1 =  (byte)(l_puc_Image1[k1]*i_i_Param12);
	                img2 =  (byte)(l_puc_Image2[k1]*i_i_Param12);
	            }
	            if(i_i_Param3!=0)
	                img3 =  (byte)(l_puc_Image3[k1]*i_i_Param3);
	         
				String.format(" k=%6d, img0=%3X, img1=%3X, img2=%3X, img3=%3X", k1, l_puc_Image0[k1], 
						l_puc_Image1[k1], l_puc_Image2[k1], l_puc_Image3[k1]);  
	            k1++;
	           
	            // The four pixels of the block are base + a + b + c, base - a + b - c, base + a -
	            // b - c and base - a - b + c, each clamped to 0..255. With base 100, a 10, b -4
	            // and c 2 they are 108, 84, 112 and 96.
	            l_i_Interm = img0 + img1 + img2 + img3;
	            int pixel = img0+ img1 + img2 + img3 ;
	            
	            if(l_i_Interm < 0)
	                l_i_Interm = 0;
	            else
	                if(l_i_Interm > 255)
	                    l_i_Interm = 255;
	           
	            
	            // Row i, column j of a row-major image with NCol columns; i and j step by 2, so
	            // each block fills two rows and two columns.
	            o_puc_Image[i_i_NCol * i + j] = (byte)(l_i_Interm & 0xff);
	          
	            
	            
	            
	            l_i_Interm = img0 - img1 + img2 - img3;
	            pixel  = img0- img1 + img2 - img3 ;
	            
	            if(l_i_Interm < 0)
	                l_i_Interm = 0;
	            else
	                if(l_i_Interm > 255)
	                    l_i_Interm = 255;
	            
	            
	            o_puc_Image[i_i_NCol * i + j + 1] = (byte)(l_i_Interm  & 0xff);
	           
	            
	            l_i_Interm = img0 + img1 - img2 - img3;
	            pixel   = img0 + img1 - img2- img3 ;
	            if(l_i_Interm < 0)
	                l_i_Interm = 0;
	            else
	                if(l_i_Interm > 255)
	                    l_i_Interm =255;
	            
	            
	            o_puc_Image[i_i_NCol * (i + 1) + j] = (byte)(l_i_Interm  & 0xff);
	          
	            
	            
	            
	            l_i_Interm = img0 - img1 - img2 + img3;
	            pixel  = img0- img1 - img2 + img3 ;
	            
	            if(l_i_Interm < 0)
	                l_i_Interm = 0;
	            else
	                if(l_i_Interm > 255)
	                    l_i_Interm = 255;
	           
	            o_puc_Image[i_i_NCol * (i + 1) + j + 1] = (byte)(l_i_Interm & 0xff);
	           
	        }
	       
	    }
	    
	    return 0;
	    
	}


	/**
	 * Drops the shared tables after a decode; a later decode must call COMP_init_hiso again before
	 * reading a histogram.
	 */
	private static int COMP_free_histo()
	{
	    /* free histograms */
	    g_pui_HistoLeftCount= null; //the memory itself is reclaimed by the garbage collector
	    g_pui_HistoCount= null;
	    
	    return 0;
	}


	/* ----------------------------------------------------------------------------- */
	/* find symbol index from a given cumulative
	*/
	private static int COMP_histo_fnd_symbol(int i_i_cum) 
	{
	    /* variables */
	    int i; /* loop index   */
	    // Linear search for the first symbol whose upper cumulative bound exceeds cum, i.e.
	    // Left[i] <= cum < Count[i]; returns 0 when none does.
	    for (i = 0; i < 256; i++)
	    {
	        if(g_pui_HistoCount[i]>i_i_cum)
			{
	    		
	            return i;
			}
	    }
	    return 0;
	}



	/**
	 * Conversion of Raw Data into an 8-bit greyscale BMP Image.
	 * @param bUncompressedRawImageData - raw data with its 12 byte header.
	 * @return the BMP file bytes, or null on failure
	 */
	public static byte[] bConvertRaw2bmp(byte[] bUncompressedRawImageData) {
		Log.d(TAG,"ConvertRaw2bmp"); 
		
		if(bUncompressedRawImageData == null || bUncompressedRawImageData.length == 0){
			if(bUncompressedRawImageData == null)
				Log.e(TAG, "Invalid bUncompressedRawImageData ");
			else
				Log.e(TAG, "Invalid bUncompressedRawImageData Length " + bUncompressedRawImageData.length);
			return null;
		}
		
		try {
			int j=0;
			// The output is 54 bytes of headers, a 1024-byte grey palette and the pixels, so its
			// length is raw length - 12 + 1078; a raw buffer of 12 + 102400 bytes gives 103478.
			int lengthOfRawData = bUncompressedRawImageData.length;
			byte[] rawbuffer = new byte[lengthOfRawData];
		    byte[] bmpbuffer = new byte[lengthOfRawData+1078-12];
		    Log.e(TAG, "Allocation : rawbuffer Len = " + 
		    		rawbuffer.length + ", bmpbuffer = " + bmpbuffer.length);
	
		    /*
				0-1:"BM", 2-5:file size, 6-9:0, 10-13:pixel data offset (1078), 14-17:header length (40),
				18-21:width, 22-25:height, 26-27:planes (1), 28-29:bits per pixel (8), 30-33:compression (0),
				34-37:image size (0), 38-41:horizontal resolution (0), 42-45:vertical resolution (0),
				46-49:used colors (0), 50-53:important colors (0), followed by a 256 entry grey palette.
				All values are in Intel (little-endian) order.
		   	*/
	
		    class BMPFHDR {
				byte bmid0; /* B */
				byte bmid1; /* M */
				int filesize; /* File size */
				int rfu;
				int bmoffset; /* BMP Offset */
		    }BMPFHDR bmpfhdr = new BMPFHDR();
	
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
		    }BMINFOHEADER bminfoheader = new BMINFOHEADER();
	
		    System.arraycopy(bUncompressedRawImageData, 0, rawbuffer, 0, lengthOfRawData);
		    
		    // 0-1:BM
		    bmpfhdr.bmid0 = 0x42;
		    bmpfhdr.bmid1 = 0x4D;
		    // File size and pixel offset are written little-endian below, e.g. 1078 becomes 36 04
		    // 00 00.
		    bmpfhdr.filesize = lengthOfRawData + 1078 - 12;	//intel order     
		    bmpfhdr.rfu = 0;		//6-9:"0"     
		    bmpfhdr.bmoffset = 1078;	//intel order
	
		    bminfoheader.headersize = 40;							      			//14-17: HEADERLENGTH Intel order = intel_ordering(40)
		    // Width comes from raw bytes 4-5 and height from bytes 2-3, little-endian, e.g. bytes
		    // 2..5 = 0x10,0x00,0x08,0x00 give height 16 and width 8.
		    bminfoheader.hor_width = (rawbuffer[5]&0xff)<<8|(rawbuffer[4]&0xff);  	//18-21: WIDTH  Raw_data[4,5]
		    bminfoheader.ver_width = (rawbuffer[3]&0xff)<<8|(rawbuffer[2]&0xff);	  	//22-25: HEIGHT Raw_data[2,3]
		    bminfoheader.planes = 1;												//26-27: INTEL_PLANES
		    bminfoheader.bpp = ((short)rawbuffer[11]);				//bit depth from the raw header
		    bminfoheader.comptype = 0;												//30-33: CompType := intel_ordering(0)
		    bminfoheader.imagesize = 0;												//34-37: IMAGE_SIZE=intel_ordering(0)
		    bminfoheader.hor_res = 0;												//38-41.HOR_RES := intel_ordering(0)=
		    bminfoheader.ver_res = 0;												//42-45.VER_RES := intel_ordering(0)=
		    bminfoheader.used_colors = 0;
		    bminfoheader.imp_colors = 0;
	
		    bmpbuffer[0] = 0x42;				/* for the 2 first bytes */
		    bmpbuffer[1] = 0x4D;
		    bmpbuffer[2] = (byte)(bmpfhdr.filesize);
		    bmpbuffer[3] = (byte)(bmpfhdr.filesize>>8);
		    bmpbuffer[4] = (byte)(bmpfhdr.filesize>>16);
		    bmpbuffer[5] = (byte)(bmpfhdr.filesize>>24);
		    
		    bmpbuffer[6] = (byte)(bmpfhdr.rfu);
		    bmpbuffer[7] = (byte)(bmpfhdr.rfu);
		    bmpbuffer[8] = (byte)(bmpfhdr.rfu);
		    bmpbuffer[9] = (byte)(bmpfhdr.rfu);
	
		    bmpbuffer[10] = (byte)(bmpfhdr.bmoffset);
		    bmpbuffer[11] = (byte)(bmpfhdr.bmoffset>>8);
		    bmpbuffer[12] = (byte)(bmpfhdr.bmoffset>>16);
		    bmpbuffer[13] = (byte)(bmpfhdr.bmoffset>>24);
	
		    bmpbuffer[14] = (byte)(bminfoheader.headersize);
		    bmpbuffer[15] = (byte)(bminfoheader.headersize>>8);
		    bmpbuffer[16] = (byte)(bminfoheader.headersize>>16);
		    bmpbuffer[17] = (byte)(bminfoheader.headersize>>24);
		    
		    bmpbuffer[18] = (byte)(bminfoheader.hor_width);
		    bmpbuffer[19] = (byte)(bminfoheader.hor_width>>8);
		    bmpbuffer[20] = (byte)(bminfoheader.hor_width>>16);
		    bmpbuffer[21] = (byte)(bminfoheader.hor_width>>24);
		    
		    // Height bytes are copied straight from raw bytes 2-3 with the upper two bytes zero,
		    // which equals writing the 16-bit height little-endian.
		    bmpbuffer[22] = (byte)(rawbuffer[2]);
		    bmpbuffer[23] = (byte)(rawbuffer[3]);
		    bmpbuffer[24] = (byte)0x00;
		    bmpbuffer[25] = (byte)0x00;
	
		    bmpbuffer[26] = (byte)(bminfoheader.planes);
		    bmpbuffer[27] = (byte)(bminfoheader.planes>>8);
		    
		    // Bit depth is written as 8 whatever bpp holds, matching the 256-entry palette below.
		    bmpbuffer[28] = (byte)8;//bminfoheader.bpp
		    bmpbuffer[29] = 0x00;
		    
		    bmpbuffer[30] = (byte)(bminfoheader.comptype);
		    bmpbuffer[31] = (byte)(bminfoheader.comptype>>8);
		    bmpbuffer[32] = (byte)(bminfoheader.comptype>>16);
		    bmpbuffer[33] = (byte)(bminfoheader.comptype>>24);
	
		    bmpbuffer[34] = (byte)(bminfoheader.imagesize);
		    bmpbuffer[35] = (byte)(bminfoheader.imagesize>>8);
		    bmpbuffer[36] = (byte)(bminfoheader.imagesize>>16);
		    bmpbuffer[37] = (byte)(bminfoheader.imagesize>>24);
	
		    bmpbuffer[38] = (byte)(bminfoheader.hor_res);
		    bmpbuffer[39] = (byte)(bminfoheader.hor_res>>8);
		    bmpbuffer[40] = (byte)(bminfoheader.hor_res>>16);
		    bmpbuffer[41] = (byte)(bminfoheader.hor_res>>24);
	
		    bmpbuffer[42] = (byte)(bminfoheader.ver_res);
		    bmpbuffer[43] = (byte)(bminfoheader.ver_res>>8);
		    bmpbuffer[44] = (byte)(bminfoheader.ver_res>>16);
		    bmpbuffer[45] = (byte)(bminfoheader.ver_res>>24);
	
		    bmpbuffer[46] = (byte)(bminfoheader.used_colors);
		    bmpbuffer[47] = (byte)(bminfoheader.used_colors>>8);
		    bmpbuffer[48] = (byte)(bminfoheader.used_colors>>16);
		    bmpbuffer[49] = (byte)(bminfoheader.used_colors>>24);
		    
		    bmpbuffer[50] = (byte)(bminfoheader.imp_colors);
		    bmpbuffer[51] = (byte)(bminfoheader.imp_colors>>8);
		    bmpbuffer[52] = (byte)(bminfoheader.imp_colors>>16);
		    bmpbuffer[53] = (byte)(bminfoheader.imp_colors>>24);
	
		    j = 54;
	
		    // grey palette
		    for (int i = 0; i<=255; i++) {
		        bmpbuffer[j++] = (byte)i;
		        bmpbuffer[j++] = (byte)i;
		        bmpbuffer[j++] = (byte)i;
		        bmpbuffer[j++] = 0;
		    }
	
		    // The pixels are copied in their stored order, directly after the palette at offset
		    // 1078, the value written to bytes 10-13.
		    System.arraycopy(rawbuffer, 12, bmpbuffer, j, lengthOfRawData - 12);
	
			return bmpbuffer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Conversion of 128x200 Raw Data into a 24-bit BMP Image with inverted grey values.
	 * @param bInRawImageData - raw data with its 12 byte header
	 * @return the BMP bytes, or null on failure
	 */
	private static byte[] bConvertRaw2bmp32_128x200(byte[] bInRawImageData) {
		Log.e(TAG, "bConvertRaw2bmp32_128x200");
		
		if(bInRawImageData == null || bInRawImageData.length == 0){
			if(bInRawImageData == null)
				Log.e(TAG, "Invalid bInRawImageData ");
			else
				Log.e(TAG, "Invalid bInRawImageData Length " + bInRawImageData.length);
			return null;
		}
		
		try {
			int j=0;
			int inLength = bInRawImageData.length;
			final int Byte3Bit24 = 3;
			Log.e(TAG, "Input data [128x200:25600+12Hdr] bInRawImageData Len = "+ bInRawImageData.length);
			
			// The input must be 12 header bytes followed by pixels; anything shorter than 12 makes
			// this size negative, the allocation throws and null is returned.
			byte[] rawbuffer = new byte[inLength - 12];
			int rawLength =  rawbuffer.length;
			
			// Each grey pixel becomes three bytes: 25600 pixels give 76800 + 1078 = 77878 bytes.
			byte[] bmpbuffer = new byte[rawLength * 3 + 1078];
			Log.e(TAG, "Allocation : [25600] RawBuffer Len = " + rawbuffer.length);
			Log.e(TAG, "Allocation : [76800+1024+54:77878] bmpbuffer = " + bmpbuffer.length);

		    class BMPFHDR {
				byte bmid0; /* B */
				byte bmid1; /* M */
				int filesize; /* File size */
				int rfu;
				int bmoffset; /* BMP Offset */
		    }BMPFHDR bmpfhdr = new BMPFHDR();
	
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
		    }BMINFOHEADER bminfoheader = new BMINFOHEADER();
	
		    System.arraycopy(bInRawImageData, 12, rawbuffer, 0, rawLength);//skip the 12 byte header
	
			bmpfhdr.bmid0 = 0x42;
			bmpfhdr.bmid1 = 0x4D;
			bmpfhdr.filesize = rawLength * 3 + 1078;
		    Log.e(TAG, "Assign : [76800+1024+54:77878] bmpfhdr.filesize Hex = " + String.format("%08X",bmpfhdr.filesize) + ", Dec = " + bmpfhdr.filesize);
			bmpfhdr.rfu = 0;
			bmpfhdr.bmoffset = 1078;
	
			bminfoheader.headersize = 40;							      //14-17: HEADERLENGTH Intel order = intel_ordering(40)
			bminfoheader.hor_width = 128;  									//18-21: WIDTH
			bminfoheader.ver_width = 200;  									//22-25: HEIGHT
			bminfoheader.planes = 1;										//26-27: INTEL_PLANES
			bminfoheader.bpp = Byte3Bit24*8;								// (24)
		    Log.e(TAG, "Assign : [0x18 : 24 bit] bminfoheader.bpp = " + bminfoheader.bpp);
			bminfoheader.comptype = 0;										//30-33: CompType := intel_ordering(0)
			bminfoheader.imagesize = 0;										//34-37: IMAGE_SIZE=intel_ordering(0)
			bminfoheader.hor_res = 0;										//38-41.HOR_RES := intel_ordering(0)=
			bminfoheader.ver_res = 0;										//42-45.VER_RES := intel_ordering(0)=
			bminfoheader.used_colors = 0;
			bminfoheader.imp_colors = 0;
	
		    bmpbuffer[ 0] = 0x42;
		    bmpbuffer[ 1] = 0x4D;
		    
		    bmpbuffer[ 2] = (byte)(0x36);              /* file size 0x00013036 = 77878 */
			bmpbuffer[ 3] = (byte)(0x30);
			bmpbuffer[ 4] = (byte)(0x01);
			bmpbuffer[ 5] = (byte)(0x00);
		    
		    bmpbuffer[ 6] = (byte)(bmpfhdr.rfu);
		    bmpbuffer[ 7] = (byte)(bmpfhdr.rfu);
		    bmpbuffer[ 8] = (byte)(bmpfhdr.rfu);
		    bmpbuffer[ 9] = (byte)(bmpfhdr.rfu);
		    
		    // The pixel loop below starts at offset 54, directly after the two headers, and no
		    // palette is written before it.
		    bmpbuffer[10] = (byte)(0x36);             	/* 54 = 0x00 0x00 0x00 0x36 */
		    bmpbuffer[11] = (byte)(0x00);
		    bmpbuffer[12] = (byte)(0x00);
		    bmpbuffer[13] = (byte)(0x00);
		    
		    
		    bmpbuffer[14] = (byte)(bminfoheader.headersize);
		    bmpbuffer[15] = (byte)(bminfoheader.headersize>>8);
		    bmpbuffer[16] = (byte)(bminfoheader.headersize>>16);
		    bmpbuffer[17] = (byte)(bminfoheader.headersize>>24);
	
		    // Width 128 and height 200 are written as fixed little-endian bytes rather than taken
		    // from bminfoheader or the raw header.
		    bmpbuffer[18] = (byte)(            0x80);
		    bmpbuffer[19] = (byte)(            0x00);
		    bmpbuffer[20] = (byte)(            0x00);
		    bmpbuffer[21] = (byte)(            0x00);
	
		    bmpbuffer[22] = (byte)(            0xC8);
		    bmpbuffer[23] = (byte)(            0x00);
		    bmpbuffer[24] = (byte)(            0x00);
		    bmpbuffer[25] = (byte)(            0x00);
	
		    bmpbuffer[26] = (byte)( bminfoheader.planes);
		    bmpbuffer[27] = (byte)( bminfoheader.planes>>8);
		   
		    bmpbuffer[28] = (byte)(Byte3Bit24*8    );    
		    bmpbuffer[29] = (byte)(            0x00);
	
		    bmpbuffer[30] = (byte)( bminfoheader.comptype);
		    bmpbuffer[31] = (byte)( bminfoheader.comptype>>8);
		    bmpbuffer[32] = (byte)( bminfoheader.comptype>>16);
		    bmpbuffer[33] = (byte)( bminfoheader.comptype>>24);
	
		    bmpbuffer[34] = (byte)(			  0x00);
		    bmpbuffer[35] = (byte)(			  0x68);
		    bmpbuffer[36] = (byte)( (byte)0x07);		//	image size 0x00 0x68 0x07 0x00
		    bmpbuffer[37] = (byte)(			  0x00);
	
		    bmpbuffer[38] = (byte)( bminfoheader.hor_res);
		    bmpbuffer[39] = (byte)( bminfoheader.hor_res>>8);
		    bmpbuffer[40] = (byte)( bminfoheader.hor_res>>16);
		    bmpbuffer[41] = (byte)( bminfoheader.hor_res>>24);
	
		    bmpbuffer[42] = (byte)( bminfoheader.ver_res);
		    bmpbuffer[43] = (byte)( bminfoheader.ver_res>>8);
		    bmpbuffer[44] = (byte)( bminfoheader.ver_res>>16);
		    bmpbuffer[45] = (byte)( bminfoheader.ver_res>>24);
	
		    bmpbuffer[46] = (byte)( bminfoheader.used_colors);
		    bmpbuffer[47] = (byte)( bminfoheader.used_colors>>8);
		    bmpbuffer[48] = (byte)( bminfoheader.used_colors>>16);
		    bmpbuffer[49] = (byte)( bminfoheader.used_colors>>24);
		    
		    bmpbuffer[50] = (byte)( bminfoheader.imp_colors);
		    bmpbuffer[51] = (byte)( bminfoheader.imp_colors>>8);
		    bmpbuffer[52] = (byte)( bminfoheader.imp_colors>>16);
		    bmpbuffer[53] = (byte)( bminfoheader.imp_colors>>24);
		    
		    Log.e(TAG, "Bmp current Hdr 54 Bytes = " + HexString.bufferToHex(bmpbuffer, 0, 55));
		    
		    j = 54;
		    Log.e(TAG, "bmpbuffer reached up to [Hdr = 54] j = "+j);
	
		    Log.e(TAG, "bmpbuffer Filled with Raw data RGB[24-Bit] of Len*Byte3Bit24 = "+rawLength);
		    // Each value is inverted (255 - v) and repeated for blue, green and red, so raw 0x20
		    // becomes 0xDF three times.
		    for (int i = 0; i < rawLength; i++) {
				int b = ~(rawbuffer[i]) & 0x000000FF;
		        bmpbuffer[j++] = (byte)b;
		        bmpbuffer[j++] = (byte)b;
		        bmpbuffer[j++] = (byte)b;
		    }
		    Log.e(TAG, "bmpbuffer reached up to [Hdr+Raw*3 = 77878] j = "+j);
		    Log.e(TAG, "Bmp current Hdr 80 Bytes = " + HexString.bufferToHex(bmpbuffer, 0, 80));  
			return bmpbuffer;
	
		} catch (Exception e) {
			e.printStackTrace();
		    Log.e(TAG, "<<< Came to Exception " + e.getMessage());
	        Log.e(TAG, "<<< Exception e 0 at <<" + e.getStackTrace()[0].getLineNumber() + ">> in " + e.getStackTrace()[0].getMethodName());
	        Log.e(TAG, "<<< Exception e 1 at <<" + e.getStackTrace()[1].getLineNumber() + ">> in " + e.getStackTrace()[0].getMethodName());
			return null;
		}
	}

	
	
	
	
	
	
	
	/**
	 * Conversion of UnCompressed Raw Data into a ISO FIR Image.
	 * @param bUncompressedRawImageData - raw data with its 12 byte header
	 * @return the raw pixels preceded by a 46 byte FIR header, or null on failure
	 */
	public static byte[] bConvertRaw2ISOFIR(byte[] bUncompressedRawImageData)
	{
		try 
		{
			Log.d(TAG,"ConvertRaw2ISOFIR"); 
			
			if(bUncompressedRawImageData == null || bUncompressedRawImageData.length == 0){
				if(bUncompressedRawImageData == null)
					Log.e(TAG, "Invalid bUncompressedRawImageData ");
				else
					Log.e(TAG, "Invalid bUncompressedRawImageData Length " + bUncompressedRawImageData.length);
				return null;
			}
			
			int j=0;
			int rawDataLength = bUncompressedRawImageData.length;
			byte[] rawbuffer = new byte[rawDataLength];
			System.arraycopy(bUncompressedRawImageData, 0, rawbuffer, 0, rawDataLength);
		    // The output is the header bytes from sHdr followed by the pixels without the raw
		    // 12-byte header; 46 bytes are reserved for that header and its length sets where the
		    // pixels start.
		    byte[] isobuffer = new byte[rawDataLength + 46 - 12];
		    
		    String sHdr = "464952003031300000000001902e0000001f010101f401f401f401f4080000000001900e00010100000100019000";
		    byte[] bHdr = HexString.hexToBuffer(sHdr);
		    System.arraycopy(bHdr, 0, isobuffer, j, bHdr.length);
		    j = bHdr.length;
		    
		    System.arraycopy(rawbuffer, 12, isobuffer, j, rawDataLength - 12);
			
			return isobuffer;
		} 
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Function to convert from Raw to Wsq
	 * ACCEPT THE RAW IMAGE DATA AND CONVERT TO WSQ USING WSQ ENCODER AND RETURN 
	 * BACK THE WSQ ARRAY.
	 * 
	 * @param bRAWImageData
	 * @param fBitrate
	 * @param blNistHdrRequired
	 * @return null for failed results
	 */
	public static byte[] bConvertRaw2Wsq(byte[] bRAWImageData, float fBitrate, boolean blNistHdrRequired)
	{
		// This runs before the try block, so a null array throws NullPointerException to the
		// caller instead of returning null.
		android.util.Log.e(TAG, "bConvertRaw2Wsq:  Inside bConvertRaw2Wsq" + bRAWImageData.length);
		// The height is fixed at 400 rows for every sensor type; only the width changes.
		int height = 400;
		try {
			int width=iMorphoImage_Width;		
			
			// Morpho types get 256, USB Pelnofen or FPS.DEVICE_TYPE 3 get 300, USB Nbsensor 300,
			// BT Pelnofen 304 and anything else 256. The DEVICE_TYPE test sits in the second
			// branch, so it only counts when the sensor is not a Morpho type.
			Setup.CommSensor cs = Setup.getCurrCommSensor();
			if(cs == Setup.CommSensor.UsbOtg_Morpho || cs == Setup.CommSensor.BT_Morpho){
				Log.e(TAG, "Identified CommSensor "+ cs + " Setting Morpho width " + iMorphoImage_Width);
				width = iMorphoImage_Width;			          //256
			}else if(cs == Setup.CommSensor.UsbOtg_Pelnofen || FPS.DEVICE_TYPE == 3){
				Log.e(TAG, "Identified CommSensor "+ cs+" Setting Pelnofen width "+ iPelnofenImage_Width_USB);
				width = iPelnofenImage_Width_USB;					  //300
			}else if(cs == Setup.CommSensor.UsbOtg_Nbsensor){
				Log.e(TAG, "Identified CommSensor "+ cs +" Setting Nb sensor width " + iNBSensorImage_Width_USB);
				width = iNBSensorImage_Width_USB;  				 //300
			}else if(cs == Setup.CommSensor.BT_Pelnofen){
				Log.e(TAG, "Identified CommSensor "+ cs+" Setting Pelnofen width "+ iPelnofenImage_Width_BT);
				width = iPelnofenImage_Width_BT;					 //304
			}
			 else{
				Log.e(TAG, "Identified CommSensor "+ cs +" Setting Old Morpho width " + iMorphoImage_Width);
				width = iMorphoImage_Width;					 //256
			}
					
			// Only bitrates from 0.65 to 2.25 inclusive are encoded; NaN also fails this test and
			// returns null.
			if(!(fBitrate >= 0.65f && fBitrate <= 2.25f)){
				Log.e(TAG, "fBitrate out of Range [0.65 - 2.25]");
				return null;
			}
			else{
				Log.e(TAG, "fBitrate is in Range [0.65 - 2.25]");
			}
			       
			Log.i(TAG, "bConvertRAW2WSQ Raw_Len: "+bRAWImageData.length);
			
			if(blNistHdrRequired){
				Log.i(TAG, "NIST Header is Required");
			}else{
				Log.i(TAG, "NIST Header is NOT Required");	
			}
			
			byte[] pixels1 = new byte[bRAWImageData.length];
		    System.arraycopy(bRAWImageData,0,pixels1,0,pixels1.length);
		     
			Log.e(TAG, "Creating Bitmap");
			byte[] pixels = new byte[pixels1.length];
			int k=0;
			// Builds a vertically flipped copy in which output row 0 is input row 399; with width
			// 256 the first byte read is pixels1[399 × 256]. The input must hold at least 400 ×
			// width bytes, otherwise this throws and null is returned.
			for(int i=399;i>=0;i--)
			{
				for (int j=0;j<width;j++)
				{
					pixels[k++] = pixels1[(i*width)+j];
				}
			}
			org.jnbis.api.model.Bitmap bitmap;
			// For the listed sensor types, or DEVICE_TYPE 3, the input is encoded in its given row
			// order; other types, BT_Pelnofen among them, use the flipped copy.
			if(cs == Setup.CommSensor.UsbOtg_Pelnofen || cs == Setup.CommSensor.UsbOtg_Morpho || cs == Setup.CommSensor.BT_Morpho || FPS.DEVICE_TYPE == 3 || cs == Setup.CommSensor.UsbOtg_Nbsensor)
				bitmap = new org.jnbis.api.model.Bitmap(bRAWImageData, width, height, -1, 8, 1);
			else
			    bitmap = new org.jnbis.api.model.Bitmap(pixels, width, height, -1, 8, 1);
			Log.e(TAG, "Bitmap Generated.... Encoding WSQ.... ");
			String commentText = "";
			ByteArrayOutputStream bytos = new ByteArrayOutputStream();
			// Z_WSQEncoder.encode writes the WSQ stream into bytos with the given bitrate, the
			// NIST header flag and an empty comment; bytos.toByteArray then returns a copy of what
			// was written.
			Z_WSQEncoder.encode(bytos, bitmap, fBitrate, blNistHdrRequired, commentText);
			byte[] bOut = bytos.toByteArray();
			if(bOut != null)
				Log.e(TAG, " >>>> Error bout len ....... "+ bOut.length);
			else
				Log.e(TAG, "Error due to bytos.......");
			return bOut;
			
		} catch (Exception e1) {
			Log.e(TAG, "Exception in conversion.... ");
		    e1.printStackTrace();
		    return null;
		}
	}
	
	/**
	 * Function to convert from Wsq to Raw.
	 * 
	 * @param bWSQImageData The input WSQ data.
	 * @return the output Raw Buffer.
	 */
	public static byte[] bConvertWsq2Raw(byte[] bWSQImageData) {
		try {
			Log.d(TAG,"bConvertWSQ2RAW"); 
			
			if(bWSQImageData == null || bWSQImageData.length == 0){
				if(bWSQImageData == null)
					Log.e(TAG, "Invalid bWSQImageData ");
				else
					Log.e(TAG, "Invalid bWSQImageData Length " + bWSQImageData.length);
				return null;
			}
			Log.e(TAG, "bWSQDataLen = "+ bWSQImageData.length); 
			// Width is picked by the same sensor rules as in bConvertRaw2Wsq and only controls the
			// row flip below.
			int width=iMorphoImage_Width;
			
			Setup.CommSensor cs = Setup.getCurrCommSensor();
			if(cs == Setup.CommSensor.UsbOtg_Morpho || cs == Setup.CommSensor.BT_Morpho){
				Log.e(TAG, "Identified CommSensor "+ cs + " Setting Morpho width " + iMorphoImage_Width);
				width = iMorphoImage_Width;			          //256
			}else if(cs == Setup.CommSensor.UsbOtg_Pelnofen || FPS.DEVICE_TYPE == 3){
				Log.e(TAG, "Identified CommSensor "+ cs+" Setting Pelnofen width "+ iPelnofenImage_Width_USB);
				width = iPelnofenImage_Width_USB;					  //300
			}else if(cs == Setup.CommSensor.UsbOtg_Nbsensor){
				android.util.Log.e(TAG, "Identified CommSensor "+ cs +" Seting NBSensor" + iNBSensorImage_Width_USB);
				width = iNBSensorImage_Width_USB;  				 //300
			}else if(cs == Setup.CommSensor.BT_Pelnofen){
				Log.e(TAG, "Identified CommSensor "+ cs+" Setting Pelnofen width "+ iPelnofenImage_Width_BT);
				width = iPelnofenImage_Width_BT;					 //304
			}
			 else{
				Log.e(TAG, "Identified CommSensor "+ cs +" Setting Old Morpho width " + iMorphoImage_Width);
				width = iMorphoImage_Width;					 //256
			}
			
		 	
			ByteArrayInputStream bytis = new ByteArrayInputStream(bWSQImageData);
			
			org.jnbis.api.model.Bitmap bitmapx = Z_WSQDecoder.decode(bytis);
			// The decoded pixels get a 12-byte header chosen by sensor type, so bOut is 12 bytes
			// longer than the pixel data.
			byte[] bOut = bGenrate_Hdr_From_Bitmap(bitmapx);
			Log.e(TAG, ">>>>> Len of bOut : " + bOut.length);
			byte[] bHdr = new byte[12];
			System.arraycopy(bOut, 0, bHdr, 0, bHdr.length);
			
			byte[] pixels = new byte[bOut.length - 12];
			
			byte pixelout[]= new byte[bOut.length - 12];
			System.arraycopy(bOut, 12, pixels, 0, pixels.length);
			Log.e(TAG, "Copy Complete....");
			//	reverse the row order of the raw image
			int k=0;
			// Reverses the row order over 400 rows of the chosen width; fewer than 400 × width
			// pixels make this throw and null is returned.
			for(int i=399;i>=0;i--)
			{
				for (int j=0;j<width;j++)
				{
					pixelout[k++] = pixels[(i*width)+j];
				}
			}
			Log.e(TAG, "INVERT Complete....");
			byte[] bRet = new byte[bOut.length];
			System.arraycopy(bHdr, 0, bRet, 0, bHdr.length);
			// The same sensor test as in bConvertRaw2Wsq decides between the unflipped decoded
			// pixels and the flipped copy, so a round trip through both methods flips each image
			// twice or not at all.
			if(cs == Setup.CommSensor.UsbOtg_Pelnofen || cs == Setup.CommSensor.UsbOtg_Morpho ||cs == Setup.CommSensor.BT_Morpho || FPS.DEVICE_TYPE == 3 || cs == Setup.CommSensor.UsbOtg_Nbsensor)
				System.arraycopy(bOut, 12, bRet, 12, pixelout.length);
			else
				System.arraycopy(pixelout, 0, bRet, 12, pixelout.length);
			
			Log.e(TAG, "Hdr + Data Complete....");
			
			return bRet;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Function to convert from Wsq to Bmp.
	 * 
	 * @param bWSQImageData The input WSQ data.
	 * @return the output BMP Buffer.
	 */
	public static byte[] bConvertWsq2Bmp(byte[] bWSQImageData) {
		try 
		{
			Log.d(TAG,"bConvertWSQ2BMP"); 
			
			if(bWSQImageData == null || bWSQImageData.length == 0){
				if(bWSQImageData == null)
					Log.e(TAG, "Invalid bWSQImageData ");
				else
					Log.e(TAG, "Invalid bWSQImageData Length " + bWSQImageData.length);
				return null;
			}
			// A null from bConvertWsq2Raw is passed on, and bConvertRaw2bmp returns null for it.
			byte[] bTmpRawData = bConvertWsq2Raw(bWSQImageData);
			if(bTmpRawData != null){
				Log.e(TAG, "bTmpRawData Len = " + bTmpRawData.length);
			}
			
			return bConvertRaw2bmp(bTmpRawData);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Prepends the 12 byte raw header of the current sensor to the bitmap pixels.
	 */
	private static byte[] bGenrate_Hdr_From_Bitmap(org.jnbis.api.model.Bitmap bitmap) 
	{
		Log.d(TAG,"bGenrate_Hdr_From_Bitmap");
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		byte data[] = bitmap.getPixels();
		// Each sensor branch below replaces this default with its own 12-byte header string; the
		// decoded width and height are only logged, so the header comes entirely from the sensor
		// type.
		String sHdr = "000a90010001f401f4012c08";
		
		Setup.CommSensor cs = Setup.getCurrCommSensor();
		if(cs == Setup.CommSensor.UsbOtg_Morpho || cs == Setup.CommSensor.BT_Morpho){
			sHdr = "000a90010001f401f4012c08";
			Log.e(TAG, "Identified CommSensor "+ cs+" Setting Morpho Raw Hdr " +sHdr);
		}else if(cs == Setup.CommSensor.UsbOtg_Pelnofen || FPS.DEVICE_TYPE == 3){
			Log.e(TAG, "Identified CommSensor "+ cs+" Setting Pelnofen Raw Hdr " +sHdr);
			sHdr = "000a90012C01f401f4012c08";
		}else if(cs == Setup.CommSensor.UsbOtg_Nbsensor){
			android.util.Log.e(TAG, "Identified CommSensor "+ cs+" Setting NbSensor Raw Hdr" +sHdr);
			sHdr = "000A90012C01F401F4012C00";
		}else if(cs == Setup.CommSensor.BT_Pelnofen){
			Log.e(TAG, "Identified CommSensor "+ cs+" Setting Pelnofen Raw Hdr " +sHdr);
			sHdr = "000a90013001f401f4012c08";
		}
		 else{
			Log.e(TAG, "Identified CommSensor "+ cs+" Setting Old Morpho Raw Hdr " +sHdr);
			sHdr = "000a90010001f401f4012c08";
		}
		byte[] bHdr = HexString.hexToBuffer(sHdr);
		Log.d(TAG, "Header Data : " + HexString.bufferToHex(bHdr));
		
		// The result is the header followed by the bitmap's pixel bytes as returned by getPixels,
		// with no change to their order.
		byte[] bFinal = new byte[data.length + 12];
		System.arraycopy(bHdr, 0, bFinal, 0, bHdr.length);
		System.arraycopy(data, 0, bFinal, 12, data.length);
		
		Log.e(TAG,"Processed Image Width:" + width + ", Height:" + height + ", Len:" + data.length);
		Log.w(TAG,"Processed Raw Data Len : " + bFinal.length);
		return bFinal;
	}
	
	/**
	 * Accepts only 256 × 400 bitmaps, adds 64 white columns on each side to make 384 × 400, and
	 * passes that to bGetBmpFileData, which requires exactly that width. Any other size returns
	 * null, and a null bitmap throws NullPointerException.
	 */
	public static byte[] bGetFpsImageBmpData(Bitmap bFpsImage) {
		if(bFpsImage.getWidth() == 256 && bFpsImage.getHeight() == 400){
			//create white bitmaps for the left and right borders
			Paint paint32 = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			paint32.setStyle(Paint.Style.FILL);
			// Opaque white (alpha 0xFF), so drawPaint fills the whole border bitmap with white.
			paint32.setColor(0xFFFFFFFF);
			
			Bitmap bLeft = Bitmap.createBitmap(64, 400, Bitmap.Config.RGB_565);
			Canvas cLeft = new Canvas(bLeft);
			cLeft.drawPaint(paint32);
			cLeft.save();
			cLeft.restore();
			
			Bitmap bRight = Bitmap.createBitmap(64, 400, Bitmap.Config.RGB_565);
			Canvas cRight = new Canvas(bRight);
			cRight.drawPaint(paint32);
			cRight.save();
			cRight.restore();
			
			// Order of arguments sets the layout: left border at x 0, image at x 64, right border
			// at x 320.
			Bitmap bmpOut = mergeBitmap(bLeft, bFpsImage,bRight);
			Log.d(TAG,"The Final bitmap is   Width:" + bmpOut.getWidth() + ", Height:" + bFpsImage.getHeight());
			
			return bGetBmpFileData(bmpOut);
			
		}else{
			Log.e(TAG, "Invalid Input Fps Image,  Width:" + bFpsImage.getWidth() + ", Height:" + bFpsImage.getHeight());
			return null;
		}
	}
	
	/**
	 * Returns RGB_565 bitmaps as they are and redraws any other config onto a new RGB_565 bitmap
	 * of the same size; an exception gives null.
	 */
	private static Bitmap bmpConvertTo_24Bit(Bitmap bitmap){
		try {
			if(bitmap.getConfig() == Bitmap.Config.RGB_565){
				return bitmap;
			}else{
				Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(convertedBitmap);
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				canvas.drawBitmap(bitmap, 0, 0, paint);
				return convertedBitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}

	/**
	 * Draws three bitmaps side by side on a new RGB_565 canvas of their total width, e.g. 64 + 256
	 * + 64 = 384; returns null unless all three heights match.
	 */
	private static Bitmap mergeBitmap(Bitmap bmpLeft, Bitmap bmpCenter,Bitmap bmpRight) {
		Log.d(TAG,"mergeBitmap");
		if (bmpLeft.getHeight() == bmpCenter.getHeight() && bmpLeft.getHeight() == bmpRight.getHeight()) {
			int width = ( bmpLeft.getWidth() + bmpCenter.getWidth() + bmpRight.getWidth() );
			Log.d(TAG,"Resultant Width : " + width);
			int height = bmpLeft.getHeight();
			
			// image size
			Bitmap comboBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas comboImage = new Canvas(comboBitmap);
			
			// paint bmpLeft on top left-hand corner
			comboImage.drawBitmap(bmpLeft, 0f, 0f, null);
			
			// paint bmpCenter along top, offset to the right by the width of bmpLeft
			comboImage.drawBitmap(bmpCenter, bmpLeft.getWidth(), 0f, null);
			
			// paint bmpRight along top, offset to the right by the width of bmpLeft + bmpCenter
			comboImage.drawBitmap(bmpRight, bmpLeft.getWidth() + bmpCenter.getWidth(), 0f, null);
			
			return comboBitmap;
		} else return null;
	}
	
	/**
	 * Builds a 24-bit BMP file from a 384 pixel wide bitmap.
	 * @param bmpInput
	 * @return the BMP file bytes, or null on failure
	 */
	public static byte[] bGetBmpFileData(Bitmap bmpInput) {
		// Null or any width other than 384 returns null before any conversion.
		if (null == bmpInput) {
			return null;
		} else if (bmpInput.getWidth() != 384) {
			Log.e(TAG, "Invalid Input BMP Image,  Width:" + bmpInput.getWidth() + ", Height:" + bmpInput.getHeight());
			return null;
		}
		
		Bitmap orgBitmap = null;
		// Non-RGB_565 input is redrawn as RGB_565 first; getPixels below still returns 32-bit ARGB
		// ints either way.
		if (bmpInput.getConfig() == Bitmap.Config.RGB_565) {
			orgBitmap = bmpInput;
		} else {
			orgBitmap = bmpConvertTo_24Bit(bmpInput);
		}
		
		try {
			int width = orgBitmap.getWidth();
			int height = orgBitmap.getHeight();
			
			int dummySize = 0;
			byte[] dummyBytesPerRow = null;
			boolean hasDummy = false;
			if (isBmpWidth4Times(width)) {
				hasDummy = true;
				// Pads to the next multiple of 4 pixels, e.g. width 385 gives 3 extra pixels, i.e.
				// 9 bytes of 0xFF per row.
				dummySize = BMP_WIDTH_OF_TIMES - width % BMP_WIDTH_OF_TIMES;
				dummyBytesPerRow = new byte[dummySize * BYTE_PER_PIXEL];
				for (int i = 0; i < dummyBytesPerRow.length; i++) {
					dummyBytesPerRow[i] = (byte) 0xFF;
				}
			}
			
			int[] pixels = new int[width * height];
			// Image size = width × height × 3 plus the padding bytes; for 384 × 400 that is
			// 460800, and the file size adds the 54 header bytes for 460854.
			int imageSize = pixels.length * BYTE_PER_PIXEL + height * dummySize * BYTE_PER_PIXEL;
			int imageDataOffset = 0x36;
			int fileSize = imageSize + imageDataOffset;

			orgBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			// The buffer is sized to exactly the file size, so writing more bytes than computed
			// would throw BufferOverflowException, which the catch turns into null.
			java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(fileSize);

			// Bitmap File Header
			buffer.put((byte) 0x42);// B
			buffer.put((byte) 0x4D);// M
			// writeInt stores little-endian, e.g. 460854 = 0x00070836 becomes 36 08 07 00.
			buffer.put(writeInt(fileSize));
			buffer.put(writeShort((short) 0));
			buffer.put(writeShort((short) 0));
			buffer.put(writeInt(imageDataOffset));

			// Bitmap Info Header
			buffer.put(writeInt(40));
			buffer.put(writeInt(width));
			buffer.put(writeInt(height));
			buffer.put(writeShort((short) 1));
			buffer.put(writeShort((short) 24));
			buffer.put(writeInt(0));
			buffer.put(writeInt(imageSize));
			buffer.put(writeInt(0));
			buffer.put(writeInt(0));
			buffer.put(writeInt(0));
			buffer.put(writeInt(0));
			int col = width;
			int startPosition = 0;
			int endPosition = 0;
			// rows are written bottom-up
			for (int row = height; row > 0; row--) {
				startPosition = (row-1) * col;
				endPosition = row * col;
				for (int i = startPosition; i < endPosition; i++) {
					// Takes the low three bytes of the ARGB int, i.e. blue, green, red, which is
					// the byte order of 24-bit BMP pixels; alpha is dropped.
					buffer.put(write24BitForPixcel(pixels[i]));
					if(hasDummy && isBitmapWidthLastPixcel(width, i)){
						buffer.put(dummyBytesPerRow);
					}
				}
			}
			return buffer.array();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * True when i is a positive multiple of width - 1, e.g. for width 5 at 4, 8 and 12.
	 */
	private static boolean isBitmapWidthLastPixcel(int width, int i) {
		return i > 0 && i % (width - 1) == 0;
	}

	/**
	 * True when width is not a multiple of 4, i.e. when rows need padding.
	 */
	private static boolean isBmpWidth4Times(int width) {
		return width % BMP_WIDTH_OF_TIMES > 0;
	}

	/**
	 * Little-endian 4 bytes; the arithmetic shift of the top byte sets high bits, but the byte
	 * cast keeps only the low 8.
	 */
	private static byte[] writeInt(int value) throws IOException {
		byte[] b = new byte[4];
		b[0] = (byte) (value & 0x000000FF);
		b[1] = (byte) ((value & 0x0000FF00) >> 8);
		b[2] = (byte) ((value & 0x00FF0000) >> 16);
		b[3] = (byte) ((value & 0xFF000000) >> 24);
		return b;
	}

	/**
	 * Writes blue, green and red, lowest byte first, and ignores the top byte.
	 */
	private static byte[] write24BitForPixcel(int value) throws IOException {
		byte[] b = new byte[BYTE_PER_PIXEL];
		b[0] = (byte) (value & 0x000000FF);
		b[1] = (byte) ((value & 0x0000FF00) >> 8);
		b[2] = (byte) ((value & 0x00FF0000) >> 16);
		return b;
	}	

	/**
	 * Little-endian 2 bytes, low byte first.
	 */
	private static byte[] writeShort(short value) throws IOException {
		byte[] b = new byte[2];
		b[0] = (byte) (value & 0x00FF);
		b[1] = (byte) ((value & 0xFF00) >> 8);
		return b;
	}
	
	/**
	 * Midpoint of the largest and smallest channel, e.g. (200, 100, 50) gives (200 + 50) / 2 =
	 * 125.
	 */
	private static int iGetLuminance(int r, int g, int b) {
		return (iGetMax(r, g, b) + iGetMin(r, g, b)) / 2;
	}

	private static int iGetMax(int r, int g, int b) {
		if (r > g) {
			if (r > b) {
				return r;
			} else {
				return b;
			}
		} else {
			if (g > b) {
				return g;
			} else {
				return b;
			}
		}
	}

	private static int iGetMin(int r, int g, int b) {
		if (r < g) {
			if (r < b) {
				return r;
			} else {
				return b;
			}
		} else {
			if (g < b) {
				return g;
			} else {
				return b;
			}
		}
	}
	
	/**
	 * Reads three bytes per pixel from index 0 with no header or row padding skipped, so
	 * bFinalData must hold at least width × height × 3 bytes. Each triple becomes one grey byte by
	 * the max/min midpoint, and for BT_Pelnofen the rows are then reversed.
	 */
	public static byte[] bConvertBmp2Raw(byte[] bFinalData, int infoWidth, int infoHieght) {
		Log.e(TAG, " >>> bConvertBmp2Raw infoWidth = "+ infoWidth + ", infoHieght = "+ infoHieght);
		int cntIndex=0;
		int bytecnt = 3;
		int[] pixel = new int[3];
		int[] iGreyData = new int[infoWidth * infoHieght];
		Log.e(TAG, " >>> bConvertBmp2Raw: iGreyData Len = " + iGreyData.length);
		for(int i=0; i < infoWidth * infoHieght; i++){
				pixel[0] = (int)bFinalData[cntIndex];
				pixel[1] = (int)bFinalData[cntIndex+1];
				pixel[2] = (int)bFinalData[cntIndex+2];
				cntIndex = cntIndex+ bytecnt;
				// Bytes are masked to 0..255 before the luminance, so the midpoint also stays in
				// 0..255.
				int grayscalevalue = iGetLuminance(pixel[0]&0xFF, pixel[1]&0xFF, pixel[2]&0xFF);

				if (grayscalevalue<0)
				{
					grayscalevalue=0;
				}
				if (grayscalevalue>255)
				{
					grayscalevalue=255;
				}             
				iGreyData[i]= grayscalevalue;
		}
		byte[] bout = new byte[ iGreyData.length ];
 	       		for(int i=0; i < infoWidth * infoHieght; i++){
 	 				bout[i] = (byte)(iGreyData[i]&0xFF);
 	 			}
 	     //reverse the row order
 	      	
 	       		if(Setup.getCurrCommSensor()==Setup.CommSensor.BT_Pelnofen){
 	       			Log.e(TAG, "Rotating Image for Setup.CommSensor.BT_Pelnofen");
		 	       	byte pixelout[]= new byte[bout.length];
		 	   		int k=0;
				
			 	   	// The last input row becomes output row 0, e.g. with height 3 the rows come
			 	   	// out in the order 2, 1, 0.
			 	   	for(int i=infoHieght-1;i>=0;i--)
			 	   	{
						for (int j=0;j<infoWidth;j++)
						{
							pixelout[k++] = bout[(i*infoWidth)+j];
						}
			 	   	}
			 	   return pixelout;	
 	       		}
 	       	else {
			return bout;
 	       	}
	}

	/**
	 * Fills two placeholders in a hex template with the data length plus 14 (8 hex digits) and
	 * plus 46 (12 hex digits), then prepends the header to the WSQ bytes. For 1000 bytes these are
	 * 000003F6 and 000000000416. A null array throws NullPointerException.
	 */
	public static byte[] createWsqHeader(byte[] bWsqData){
        int iActualLen = bWsqData.length;
        String sActualLen_Plus14 = String.format("%08X : %d", (iActualLen + 14), (iActualLen + 14));
        String sActualLen_Plus46 = String.format("%012X : %d", (iActualLen + 46), (iActualLen + 46));
        Log.d(TAG,"sActualLen_Plus14 = " + sActualLen_Plus14);
        Log.d(TAG,"sActualLen_Plus46 = " + sActualLen_Plus46);
        String header="4649520030313000XXXXXXXXXXXX0000001F010101F401F401F401F408020000YYYYYYYY00010164000100016800";
        Log.d(TAG,"WsqHeader = " + header);
        // Keeps only the hex part before " : ", so each replacement has the same width as its
        // placeholder and the header length does not change.
        sActualLen_Plus14 = sActualLen_Plus14.split(":")[0].trim();
        sActualLen_Plus46 = sActualLen_Plus46.split(":")[0].trim();
        Log.d(TAG,"sActualLen_Plus14 = " + sActualLen_Plus14);
        Log.d(TAG,"sActualLen_Plus46 = " + sActualLen_Plus46);
        header=header.replace("YYYYYYYY", sActualLen_Plus14 );
        header=header.replace("XXXXXXXXXXXX", sActualLen_Plus46 );
        Log.d(TAG,"WsqHeader = " + header);
        byte[] byte_header = HexString.hexToBuffer(header);
        Log.d(TAG, "> byte_header len = "+byte_header.length);
        Log.d(TAG, "> FIR_data len = "+bWsqData.length);
        // The result is the header followed by an unchanged copy of the WSQ bytes.
        byte[] bfir_data=new byte[byte_header.length+bWsqData.length];
        System.arraycopy(byte_header,0,bfir_data,0,byte_header.length);
        System.arraycopy(bWsqData,0,bfir_data,byte_header.length,bWsqData.length);
        Log.e(TAG, "Captured FIR without createWsqHeader = " + HexString.bufferToHex(bWsqData));
        Log.e(TAG, "Captured FIR with createWsqHeader = " + HexString.bufferToHex(bfir_data));
        return bfir_data;
	}

	
}
