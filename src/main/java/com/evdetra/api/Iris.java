/*
 * Wraps the SDK iris class, built with a callback and an Android Context; open, capture, close and
 * device-detail calls forward to the superclass inside a try block whose catch discards any
 * Exception, so callers get no failure signal from them.
 */
package com.evdetra.api;

import android.content.Context;

public class Iris extends com.dorrivio.sdk.irislib.Iris{

	public Iris(com.dorrivio.sdk.irislib.iCallbackIris _iCallbackIris, Context ctx) {
		super(_iCallbackIris, ctx);
	
	}

	@Override
	public void openIris(int device)  {
	try{
		super.openIris(device);
	}catch(Exception e){}
	}

	@Override
	public void captureIris()  {
		try{
			super.captureIris();
		}catch(Exception e){}

	}

	@Override
	public void closeIris()   {
		try{
			super.closeIris();
		}catch(Exception e){}
	}

	@Override
	 public void getDeviceDetails(com.dorrivio.sdk.irislib.IrisDeviceInfo irisDeviceInfo) {
		try{
			super.getDeviceDetails(irisDeviceInfo);
		}catch(Exception e){}
		
	}

	@Override
	public void setTimeOut(int timeOutSeconds) {
		
		super.setTimeOut(timeOutSeconds);
	}

	@Override
	public int getTimeout() {
		
		return super.getTimeout();
	}

}
