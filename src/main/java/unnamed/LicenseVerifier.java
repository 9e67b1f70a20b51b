package unnamed;

import java.math.BigInteger;

/**
 * Verifies a license key against a checksum computed from a hex address string.
 */
public final class LicenseVerifier {
	public static String EXPONENT = ("1ekh");

	public static String MODULUS = ("su853f014uvdu81cu5a7v9zj4d81zwuqgwrgtgqsl03pzcpw1sq86fmv6aid1hxftjirkm9s79cb5amsjxe4appcuynkvxv414v");

	public static int checksum = 0;

	static {
		// Computed once when the class loads. If reading the address fails, the JVM exits.
		if(checksum == 0){
			String macAddress = null;
			try {
				macAddress = gm.a();
	        } catch (Exception e) {
	        	e.printStackTrace();
	            System.exit(0);
	        }

			checksum = computeChecksum(macAddress);
		}
	}

	/** Weighted sum of the hex bytes of the given address. */
	private static int computeChecksum(String s) {

		byte[] result = new byte[6];
		int i = 0;
		int sum = 0;

		// Expects two hex digits followed by one separator character, with at most six pairs. Each
		// byte is weighted by its 1-based position, so "01:02" gives 1·1 + 2·2 = 5.
		for(i=0; i<s.length(); i+=3) {
			result[i/3] = Integer.valueOf(s.substring(i, i+2), 16).byteValue();
			sum = sum + Integer.valueOf(s.substring(i, i+2), 16).intValue() * ((i/3)+1);
		}

		// Also writes the static field as a side effect.
		checksum = sum;
		return checksum;
	}

	/** Verify the key given. */
	public static boolean verify(String key) {
		// The key is read in base 36. Any parse or arithmetic failure returns false.
		try {
			// Parse out the string into big integers
			BigInteger exp = new BigInteger(EXPONENT, 36);
			BigInteger mod = new BigInteger(MODULUS, 36);
			BigInteger encryptedValue = new BigInteger(key, 36);

			BigInteger decryptedValue = encryptedValue.modPow(exp, mod);

			// Only the low 32 bits of the result are compared.
			if(decryptedValue.intValue() == checksum) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e){
			return false;
		}
	}

	public static int getChecksum() {
		return checksum;
	}

}
