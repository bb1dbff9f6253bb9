package com.telveria.api;

/**
 * An instance of this class is passed into each device wrapper's constructor of this package.
 * Everything is inherited from com.dorrivio.sdk.Setup.
 */
public class Setup extends com.dorrivio.sdk.Setup {

	public Setup() throws Exception {
	}
}
