package unnamed;

import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * The hardware address of this machine, the identity the licence keys are made for.
 */
public final class gm {

	/**
	 * Returns the hardware (MAC) address written "hh-hh-hh-hh-hh-hh", taken from the network
	 * interface with the lowest index that is neither the loopback nor virtual and has a 6-byte
	 * address (the lowest index keeps the answer the same from one start to the next).
	 *
	 * @throws Exception when the machine has no such interface
	 */
	public static String a() throws Exception {
		byte[] mac = null;
		int bestIndex = Integer.MAX_VALUE;
		Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces != null && interfaces.hasMoreElements()) {
			NetworkInterface ni = (NetworkInterface) interfaces.nextElement();
			if (ni.isLoopback() || ni.isVirtual()) {
				continue;
			}
			byte[] address = ni.getHardwareAddress();
			if (address != null && address.length == 6 && ni.getIndex() < bestIndex) {
				mac = address;
				bestIndex = ni.getIndex();
			}
		}
		if (mac == null) {
			throw new Exception("no network interface with a hardware address");
		}
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < mac.length; i++) {
			if (i > 0) {
				text.append('-');
			}
			text.append(String.format("%02X", Integer.valueOf(mac[i] & 0xFF)));
		}
		return text.toString();
	}
}
