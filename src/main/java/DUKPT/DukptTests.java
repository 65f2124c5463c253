/*
 * Demonstrates Dukpt key computation and Triple DES encryption and decryption with fixed hex
 * inputs. The main method derives a key from the hex-decoded inputs, encrypts a text payload,
 * decrypts it back and prints both. uniqueSessionKeyPerTran also overwrites the static bdk and ksn
 * fields, and createKsnDynamic advances the last 20 bits of the ksn as a counter.
 */
package DUKPT;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *	This class is just to demonstrate how to use the Dukpt class to encrypt
 *	and decrypt DES data.
 */
public class DukptTests {

	static byte[] bdk;
	static byte[] ksn;

	/**
	 * Main demonstration routine for the use of the Dukpt class.
	 */
	public static void main(String[] args){
	
	    // Encrypt and Decrypt with Triple Des Demo
                try {

            String bdkHexString = "0123456789ABCDEFFEDCBA9876543210";
            String ksnHexString = "FFFF9876543210E00000";
            String payloadString = "Mary had a little lamb.";

            bdk = Dukpt.toByteArray(bdkHexString);
            ksn = Dukpt.toByteArray(ksnHexString);
            // Besides returning the key, this call replaces the static bdk with the derived key
            // and the static ksn with the next counter value.
            byte[] key = uniqueSessionKeyPerTran(bdk, ksn, 0);

            System.out.println("KEY_1 - " + Dukpt.toHex(key));

            byte[] encryptedPayload = Dukpt.encryptTripleDes(key, payloadString.getBytes("UTF-8"), true);
            // trim below removes whitespace and control characters at both ends, so padding bytes
            // of value 0x20 or lower added during encryption do not show in the printed text.
            byte[] decryptedPayload = Dukpt.decryptTripleDes(key, encryptedPayload);
            String dataOutput = new String(decryptedPayload, "UTF-8").trim();
            System.out.println("encryptedPayload - " + Dukpt.toHex(encryptedPayload));
            System.out.println("decryptedPayload - " + dataOutput);

        } catch (Exception ex) {
            Logger.getLogger(DukptTests.class.getName()).log(Level.SEVERE, null, ex);
        }

}
	/**
	 * Sample routine for decrypt.  Just run this method to make sure decrypt
	 * is working as expected.
	 * @throws Exception
	 */
	public void testDecryptValidData() throws Exception{
		String bdkHexString = "0123456789ABCDEFFEDCBA9876543210";
		String ksnHexString = "FFFF9876543210E00000";
		String dataHexString = "0ED3FAD17B2FC6C98529EC77FB1350872CA4904BF982BF49";
		String expectedValue = "";
		byte[] bdk = Dukpt.toByteArray(bdkHexString);
		byte[] ksn = Dukpt.toByteArray(ksnHexString);
		byte[] data = Dukpt.toByteArray(dataHexString);
		byte[] key = Dukpt.computeKey(bdk, ksn);
		data = Dukpt.decryptTripleDes(key, data);
		String dataOutput = new String(data, "UTF-8");
		System.out.println("Decrypt Data - " +dataOutput);
	}

	public void testEncrypt() throws Exception{
		String bdkHexString = "0123456789ABCDEFFEDCBA9876543210";
		String ksnHexString = "FFFF9876543210E00000";
		String payloadString = "Mary had a little lamb.";
		byte[] bdk = Dukpt.toByteArray(bdkHexString);
		byte[] ksn = Dukpt.toByteArray(ksnHexString);
		byte[] key = Dukpt.computeKey(bdk, ksn);
		byte[] encryptedPayload = Dukpt.encryptTripleDes(key, payloadString.getBytes("UTF-8"), true);
		byte[] decryptedPayload = Dukpt.decryptTripleDes(key, encryptedPayload);
		System.out.println("encryptedPayload - " +Dukpt.toHex(encryptedPayload));
		System.out.println("decryptedPayload - " +new String(decryptedPayload, "UTF-8").trim());
	}
	
	/**
	 * hostIndex is accepted but not read here. The derived key is stored in the static bdk field
	 * and the incremented ksn in the static ksn field, so repeated calls depend on what earlier
	 * calls left there.
	 */
	public static byte[] uniqueSessionKeyPerTran(byte[] bdk, byte[] ksn, int hostIndex) throws Exception {

		System.out.println("" + Dukpt.toHex(bdk));
		System.out.println("" + Dukpt.toHex(ksn));
		byte[] key = Dukpt.computeKey(bdk, ksn);

		DukptTests.bdk = key;
		DukptTests.ksn = createKsnDynamic(ksn);

		System.out.println("bdk Future  > " + Dukpt.toHex(DukptTests.bdk));
		System.out.println("ksn Future  > " + Dukpt.toHex(DukptTests.ksn));

		return key;
	}

	/**
	 * Splits the hex ksn into a 15-digit prefix that is kept and a 5-digit counter that is
	 * incremented. For the demo ksn the prefix is its first 15 digits, the counter 00000 becomes
	 * 1, and the result ends in 00001.
	 */
	public static byte[] createKsnDynamic(byte[] ksn) {

		String Ksn = Dukpt.toHex(ksn);
		// Needs a hex string of at least 15 characters, otherwise substring throws; a 10-byte ksn
		// gives 20 digits, leaving 5 for the counter.
		String keyindex = Ksn.substring(0, 15);
		String count = Ksn.substring(15);
		Long cnt = Long.parseLong(count, 16);
		cnt = cnt + 1;
		
		// skip counter values with exactly ten bits set
		if (Long.bitCount(cnt) == 10){
		     cnt = cnt + 1;
		}
		
		// %05X pads to five uppercase digits; a counter past FFFFF prints six digits, making the
		// returned ksn string one digit longer.
		String newcount = String.format("%05X", cnt);
		String newksn = keyindex + newcount;
		System.out.println("createKsnDynamic - " + newksn);
		return Dukpt.toByteArray(newksn);
	}
}
