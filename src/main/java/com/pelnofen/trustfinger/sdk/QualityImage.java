package com.pelnofen.trustfinger.sdk;

/**
 * Holds image bytes with a quality score; getData returns the stored array itself.
 */
public final class QualityImage
{
    private byte[] data;

    /**
     *
     * @return image data
     */
    public final byte[] getData()
    {
        return this.data;
    }

    /**
     *
     * @param Data image data
     */
    public final void setData(byte[] Data)
    {
        this.data = Data;
    }

    private float quality;

    /**
     *
     * @return quality score
     */
    public final float getQuality()
    {
        return this.quality;
    }

    /**
     *
     * @param Quality quality score
     */
    public final void setQuality(float Quality)
    {
        this.quality = Quality;
    }
}
