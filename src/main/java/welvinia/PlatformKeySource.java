package welvinia;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rensatec.sl.ar.android.storage.pss.exception.CryptoException;

/**
 * Generates a key from specific data of the OS platform
 * package.
 *  
 */
public class PlatformKeySource implements KeySource {

	private String key;
	
	/**
	 * Creates a key source based on the OS platform package.
	 * @param context Application context.
	 * @throws CryptoException
	 */
	public PlatformKeySource(Context context) throws CryptoException {
		
		try {

			// Use OS package first installation time as key
			long androidInstallTime = context.getPackageManager().getPackageInfo("android", 0).firstInstallTime;
			
			// SHA-256 hash of the installation time.
			byte[] secureValue = CryptoUtils.sha256(toBytes(androidInstallTime));

			if (secureValue != null) {
				this.key = HexCodec.toHexString(secureValue);
			} else {
				throw new CryptoException(ErrorCode.ERR_CRYPTO_KEY_GENERATION, "Error generating hash");
			}

		} catch (PackageManager.NameNotFoundException e) {
			
			throw new CryptoException(ErrorCode.ERR_CRYPTO_KEY_GENERATION, "Error obtaining OS package info", e);
			
		}
	}
	
    private static byte[] toBytes(long val) {

		long tmpVal = val;
		
		byte[] byteArray = new byte[8];
        for (int i = byteArray.length - 1; i >= 0; i--) {
            byteArray[i] = (byte) (tmpVal & 0xFF);
            tmpVal >>= 8;
        }
        
        return byteArray;
	}

	@Override
	public String getKey() {
		return key;
	}

}
