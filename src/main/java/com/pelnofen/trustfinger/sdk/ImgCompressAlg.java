/*
 * Maps each compression choice to the integer code that getImgCompressAlg returns; no constant
 * uses code 5, so PNG follows JPEG2000 with 6.
 */
package com.pelnofen.trustfinger.sdk;

/**
 * Image compression algorithms with their ISO/IEC 19794-4 codes.
 */
public enum ImgCompressAlg {
    UNCOMPRESSED_NO_BIT_PACKING(0),
    UNCOMPRESSED_BIT_PACKED(1),
    COMPRESSED_WSQ(2),
    COMPRESSED_JPEG(3),
    COMPRESSED_JPEG2000(4),
    PNG(6);

    private final int code;

    ImgCompressAlg(int code) {
        this.code = code;
    }

    public int getImgCompressAlg() {
        return code;
    }
}
