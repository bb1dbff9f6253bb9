/*
 * Accepts a serial number whose uppercased characters fit any of five nine-character patterns,
 * where '*' matches any character. Null, empty or single-space input is rejected.
 */
package india.com.evbefen.iddk.filterSerial;

public class IddkCheckSerialFilter {
	//Filter the devices
	public static boolean filterSerialNumber(String serialNumber) {
		boolean result = true;
		if (serialNumber == null || serialNumber.equals("") || serialNumber.equals(" "))
			return false;
		else {
			String[] filters = { "DE0018***".toUpperCase(), "DF0050***".toUpperCase(), "D****2***".toUpperCase(),
					"D****1***".toUpperCase(), "D****9***".toUpperCase() };
			serialNumber = serialNumber.toUpperCase();
			int serialLen = serialNumber.length();
			for (String filter : filters) {
				result = true;
				int filterLen = filter.length();
				// Compares only up to the shorter length. For example, DF0051234 fails DE0018***
				// at the second character and DF0050*** and D****2*** at the sixth, then matches
				// D****1***.
				for (int count = 0; count < serialLen && count < filterLen; count++) {
					if (!(serialNumber.charAt(count) == filter.charAt(count) || (filter.charAt(count) == '*'))) {
						result = false;
						break;
					}
				}
				if (result)
					break;
			}
		}
		return result;
	}
}
