package com.pelnofen.trustfinger.sdk;

/**
 * Segmented image Listener for TrustFinger SDK.
 */
public interface SegmentImageListener
{
	/**
	 * Implement preSegment to process the preview image 
	 * collected from the sensor before segmentation.
	 * 
	 * @param previewImage byte[] 
	 * The preview image data.
	 */
	public void preSegment(byte[] previewImage);
	
	/**
	 * Implement segmentImageCallback to process the segment image 
	 * collected from the sensor.
	 * 
	 * @param segmentImage byte[] 
	 * The image data to be segmented
	 * @param segmentResult
	 * <br>Description for every finger capture information.
	 * @param count
	 * Describe the number of fingers contained in the array.
	 */
	public void segmentImageCallback(byte[] segmentImage, SegmentImageDesc [] segmentResult, int count);
	
	/**
	 * @param result 
	 * Result code of the operation.
	 */
	public void onFinish(int result);
}
