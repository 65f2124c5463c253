package ALDEREN;

/**
 * Groups the parts of one exchange: header, response, TMS, signature, transactions and detail. Any
 * part that is never set stays null, so readers must check each one before using it.
 */
public class ServerBean {
    private CommonHeader commonHeader;
    private Response response;
    private TMSInfor tmsRequest;
    private SignatureInfor signature;
    private Transactions transaction;
    /**
     * This is a single detail object, separate from the transactions held in the field above. The
     * two are set on their own and are not linked to each other.
     */
    private TransactionDetails transactiondetail;
    
    
    
    

    public CommonHeader getCommonHeader() {
        return commonHeader;
    }

    public void setCommonHeader(CommonHeader commonHeader) {
        this.commonHeader = commonHeader;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * @return the tmsRequest
     */
    public TMSInfor getTmsRequest() {
        return tmsRequest;
    }

    /**
     * @param tmsRequest the tmsRequest to set
     */
    public void setTmsRequest(TMSInfor tmsRequest) {
        this.tmsRequest = tmsRequest;
    }

    /**
     * @return the signature
     */
    public SignatureInfor getSignature() {
        return signature;
    }

    /**
     * @param signature the signature to set
     */
    public void setSignature(SignatureInfor signature) {
        this.signature = signature;
    }

    /**
     * @return the transaction
     */
    public Transactions getTransaction() {
        return transaction;
    }

    /**
     * @param transaction the transaction to set
     */
    public void setTransaction(Transactions transaction) {
        this.transaction = transaction;
    }

    /**
     * @return the transactiondetail
     */
    public TransactionDetails getTransactiondetail() {
        return transactiondetail;
    }

    /**
     * @param transactiondetail the transactiondetail to set
     */
    public void setTransactiondetail(TransactionDetails transactiondetail) {
        this.transactiondetail = transactiondetail;
    }
}
