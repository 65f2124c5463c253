package ALDEREN;

/**
 * Result codes: zero means success and every failure is a distinct negative value.
 */
public class sdkresponsecode {

	/**
	 * <br>
	 * 0 – SUCCESS
	 */
	public static final int SUCCES = 0;

	/**
	 * <br>
	 * -1 – TMS_PMK_FAIL
	 */
	public static final int SDK_TMS_PMK_FAIL = -1;

	/**
	 * <br>
	 * -2 – TLE_PMK_FAIL
	 */
	public static final int SDK_TLE_PMK_FAIL = -2;

	/**
	 * <br>
	 * -3 – TMS_LOGIN_FAIL
	 */
	public static final int SDK_TMS_LOGIN_FAIL = -3;

	/**
	 * <br>
	 * -4 – TLE_LOGIN_FAIL
	 */
	public static final int SDK_TLE_LOGIN_FAIL = -4;

	/**
	 * <br>
	 * -5 – TMS_INIT_FAIL
	 */
	public static final int SDK_TMS_INIT_FAIL = -5;

	/**
	 * <br>
	 * -6 – Signature PMK Fail
	 */
	public static final int SDK_SIGNATURE_PMK_FAIL = -6;

	/**
	 * <br>
	 * -7 – Signature Login Fail
	 */
	public static final int SDK_SIGNATURE_LOGIN_FAIL = -7;

}
