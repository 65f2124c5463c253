/*
 * Groups transaction records in a list of tarn entries, which the constructor creates empty so the
 * list is never null after construction. tarn is an inner class, not static, so each record is
 * tied to an enclosing TransactionDetails and is built with an expression such as details.new
 * tarn(). Every tarn field is a String with a plain getter and setter, including the amount, date,
 * time and card number. No value is parsed, formatted or checked.
 */
package ALDEREN;

import java.util.ArrayList;

public class TransactionDetails {
		
	/**
	 * Declared as ArrayList rather than List, so only that implementation or a subclass of it can
	 * be assigned here.
	 */
	private ArrayList<tarn> tranInfor;
	public TransactionDetails() {
		tranInfor = new ArrayList<>();
	}
	
	/**
	 * Each tarn holds a reference to its outer TransactionDetails, so it cannot be created from a
	 * static context without an outer instance.
	 */
	public class tarn {
		/**
		 * Fields have package access and start null, and code in ALDEREN may read or set them
		 * without the accessors.
		 */
		String TRANSACTIONID;
		String TRANSACTIONTYPE;
		String INVOICENO;
		/**
		 * AMOUNT is text, so sums or numeric comparisons need parsing first; compared as strings,
		 * "100" sorts before "20".
		 */
		String AMOUNT;
		String TERMINALID;
		String MERCHANT;
		String APPROVECODE;
		String RETRIVELREFFRENCENUMBER;
		String TRACENUMBER;
		String RESPONCECODE;
		String TXNTIME;
		String BATCHID;
		String STATUS;
		String LASTUPDATEDUSER;
		String TXNDATE;
		String MTI;
		String PROCESSINGCODE;
		String NII;
		String CARDNO;
		String TLESTATUS;
		String SETTLMENT_STATUS;
		String SETTLMENT_TIME;
		
		public String getTRANSACTIONID() {
			return TRANSACTIONID;
		}
		/**
		 * The parameters share the field names, so this. is required; without it the value would
		 * go to the parameter and the field would stay null.
		 */
		public void setTRANSACTIONID(String TRANSACTIONID) {
			this.TRANSACTIONID = TRANSACTIONID;
		}
		public String getTRANSACTIONTYPE() {
			return TRANSACTIONTYPE;
		}
		public void setTRANSACTIONTYPE(String TRANSACTIONTYPE) {
			this.TRANSACTIONTYPE = TRANSACTIONTYPE;
		}
		public String getINVOICENO() {
			return INVOICENO;
		}
		public void setINVOICENO(String INVOICENO) {
			this.INVOICENO = INVOICENO;
		}
		public String getAMOUNT() {
			return AMOUNT;
		}
		public void setAMOUNT(String AMOUNT) {
			this.AMOUNT = AMOUNT;
		}
		public String getTERMINALID() {
			return TERMINALID;
		}
		public void setTERMINALID(String TERMINALID) {
			this.TERMINALID = TERMINALID;
		}
		public String getMERCHANT() {
			return MERCHANT;
		}
		public void setMERCHANT(String MERCHANT) {
			this.MERCHANT = MERCHANT;
		}
		public String getAPPROVECODE() {
			return APPROVECODE;
		}
		public void setAPPROVECODE(String APPROVECODE) {
			this.APPROVECODE = APPROVECODE;
		}
		public String getRETRIVELREFFRENCENUMBER() {
			return RETRIVELREFFRENCENUMBER;
		}
		public void setRETRIVELREFFRENCENUMBER(String RETRIVELREFFRENCENUMBER) {
			this.RETRIVELREFFRENCENUMBER = RETRIVELREFFRENCENUMBER;
		}
		public String getTRACENUMBER() {
			return TRACENUMBER;
		}
		public void setTRACENUMBER(String TRACENUMBER) {
			this.TRACENUMBER = TRACENUMBER;
		}
		public String getRESPONCECODE() {
			return RESPONCECODE;
		}
		public void setRESPONCECODE(String RESPONCECODE) {
			this.RESPONCECODE = RESPONCECODE;
		}
		public String getTXNTIME() {
			return TXNTIME;
		}
		public void setTXNTIME(String TXNTIME) {
			this.TXNTIME = TXNTIME;
		}
		public String getBATCHID() {
			return BATCHID;
		}
		public void setBATCHID(String BATCHID) {
			this.BATCHID = BATCHID;
		}
		public String getSTATUS() {
			return STATUS;
		}
		public void setSTATUS(String STATUS) {
			this.STATUS = STATUS;
		}
		public String getLASTUPDATEDUSER() {
			return LASTUPDATEDUSER;
		}
		public void setLASTUPDATEDUSER(String LASTUPDATEDUSER) {
			this.LASTUPDATEDUSER = LASTUPDATEDUSER;
		}
		public String getTXNDATE() {
			return TXNDATE;
		}
		public void setTXNDATE(String TXNDATE) {
			this.TXNDATE = TXNDATE;
		}
		public String getMTI() {
			return MTI;
		}
		public void setMTI(String MTI) {
			this.MTI = MTI;
		}
		public String getPROCESSINGCODE() {
			return PROCESSINGCODE;
		}
		public void setPROCESSINGCODE(String PROCESSINGCODE) {
			this.PROCESSINGCODE = PROCESSINGCODE;
		}
		public String getNII() {
			return NII;
		}
		public void setNII(String NII) {
			this.NII = NII;
		}
		public String getCARDNO() {
			return CARDNO;
		}
		public void setCARDNO(String CARDNO) {
			this.CARDNO = CARDNO;
		}
		public String getTLESTATUS() {
			return TLESTATUS;
		}
		public void setTLESTATUS(String TLESTATUS) {
			this.TLESTATUS = TLESTATUS;
		}
		public String getSETTLMENT_STATUS() {
			return SETTLMENT_STATUS;
		}
		public void setSETTLMENT_STATUS(String SETTLMENT_STATUS) {
			this.SETTLMENT_STATUS = SETTLMENT_STATUS;
		}
		public String getSETTLMENT_TIME() {
			return SETTLMENT_TIME;
		}
		public void setSETTLMENT_TIME(String SETTLMENT_TIME) {
			this.SETTLMENT_TIME = SETTLMENT_TIME;
		}

	}


}
