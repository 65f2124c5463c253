/*
 * Checked exception carrying an integer error number, default zero, alongside a message returned
 * by getMessage.
 */
package DORVERA;

public class SDKHostException extends Exception {

	String msg;
	int errorNumber = 0;

	public SDKHostException(int err, String errMsg) {
		this.msg = errMsg;
		this.errorNumber = err;
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	@Override
	public String getMessage() {
		return msg;
	}

}
