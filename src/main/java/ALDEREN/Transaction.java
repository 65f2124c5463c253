/*
 * Holds one string message buffer behind a plain getter and setter.
 */
package ALDEREN;

public class Transaction {
	private String messageBuffer;

	public String getMessageBuffer() {
		return messageBuffer;
	}

	public void setMessageBuffer(String messageBuffer) {
		this.messageBuffer = messageBuffer;
	}
	
}
