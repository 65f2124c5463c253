package ALDEREN;

/**
 * The answer part of a ServerBean: code, description and the message (a token, key material or an
 * ISO packet, by transaction type).
 */
public class Response {

    /**
     * All null until set. How to read responseMessage depends on the transaction type.
     */
    private String responseCode;
    private String responseDesc;
    private String responseMessage;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
