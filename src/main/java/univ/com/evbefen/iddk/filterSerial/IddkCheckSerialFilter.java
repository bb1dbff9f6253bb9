/*
 * Checks a serial number, ignoring case, against two wildcard patterns where '*' matches any
 * character, and returns true if either pattern matches.
 */
package univ.com.evbefen.iddk.filterSerial;

public class IddkCheckSerialFilter {

    public static boolean filterSerialNumber(String serialNumber) {
        if(serialNumber== null || serialNumber.equals("") || serialNumber.equals(" "))
            return false;

        String [] filters = {"D****2***".toUpperCase(), "D****1***".toUpperCase()};

        boolean result = true;
        serialNumber = serialNumber.toUpperCase();

        int serialLen = serialNumber.length();
        for(String filter: filters) {
            int filterLen = filter.length();
            result = true;
            // Only the shared prefix is compared, so "D" alone, or a longer serial whose start
            // matches, also passes.
            for (int count = 0; count < serialLen && count<filterLen; count++) {

                // For example, "DABCD3XYZ" fails both patterns at index 5.
                if(serialNumber.charAt(count) == filter.charAt(count) || filter.charAt(count) == '*')
                    continue;
                else {
                    //character mismatch, this filter does not match
                    result = false;
                    break;
                }
            }
            // Stop at the first matching pattern so that result stays true.
            if (result == true)
                break;
        }

        return result;
    }

}
