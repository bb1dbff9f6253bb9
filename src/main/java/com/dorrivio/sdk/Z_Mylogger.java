/*
 * Provides one shared logger object, and every getLogger call rewrites the class-wide tag. debug
 * joins its arguments, each preceded by a space, and passes the result to Log.d only when the help
 * flag is set.
 */
package com.dorrivio.sdk;

class Z_Mylogger {
	
	private static Z_Mylogger instance;
	private static String TAG = "";
	private static boolean help = false;
	
	private Z_Mylogger(){}
	
	public static Z_Mylogger getLogger(String ss) {
		TAG = "ProwessSDK1.0Setup "+ss;
		if (instance == null){
			instance = new Z_Mylogger();
		}
		return instance;
	}
	
	public static boolean isDebugEnabled() {
		
		return false;
	}
	
	public static void debug(Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object s : 
			args) {
			sb.append(" " + s);
		}
		if(help)
		Log.d("Prow jNBIS "+TAG, sb.toString());
	}
}
