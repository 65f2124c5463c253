/*
 * Checked exception keeping its message in msg, returned by what and getMessage.
 */
package DORVERA;

public class SDKExceptions extends Exception {

	String msg=null;

	public SDKExceptions(String errorMessage) {
		this.msg=errorMessage;
	}

    public String what(){
        return msg;
    }

    @Override
    public String getMessage() {
        return msg;
    }
}
