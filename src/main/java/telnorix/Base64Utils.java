package telnorix;

import java.util.Base64;

/**
 * Codificació en Base64 de la signatura que s'arxiva amb el vot
 */
public class Base64Utils {
	public static String base64Encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
