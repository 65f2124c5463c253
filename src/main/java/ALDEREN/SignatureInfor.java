/*
 * Groups a list of receipt records, each a set of string and int values with getters and setters
 * and no checks. The outer object creates the list empty and exposes it directly, so callers add
 * receipts through the returned list or swap in a whole new list.
 */
package ALDEREN;

import java.util.ArrayList;

public class SignatureInfor {
    /**
     * Starts as an empty list, so getReceipt returns a list rather than null until setReceipt
     * replaces it.
     */
    private ArrayList<Receipt> receiptInfor = new ArrayList<Receipt>();

    /**
     * Returns the stored list itself, so adding to or clearing the result changes this object's
     * receipts.
     */
    public ArrayList<Receipt> getReceipt() {
        return receiptInfor;
    }

    /**
     * Replaces the whole list with the one given, which may be null. The previous list is dropped,
     * not merged.
     */
    public void setReceipt(ArrayList<Receipt> profile) {
        this.receiptInfor = profile;
    }

    /**
     * A non-static inner class, so each Receipt needs an enclosing SignatureInfor instance to be
     * created, as in outer.new Receipt().
     */
    public class Receipt {
        private String RRN;
        private String imageData;
        private String date;
        private String time;
        private String authorizCode;
        private String invoiceNumber;
        /**
         * An int, so an unset value reads as 0 rather than null. MID behaves the same, while TID
         * and the other string fields read as null when unset.
         */
        private int dataType;
        private String traceNumber;
        private int MID;
        private String cardType;
        private String TID;

        public String getImageData() {
            return imageData;
        }

        public void setImageData(String imageData) {
            this.imageData = imageData;
        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public void setInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        public String getTraceNumber() {
            return traceNumber;
        }

        public void setTraceNumber(String traceNumber) {
            this.traceNumber = traceNumber;
        }

        public String getRRN() {
            return RRN;
        }

        public void setRRN(String rRN) {
            RRN = rRN;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getAuthorizCode() {
            return authorizCode;
        }

        public void setAuthorizCode(String authorizCode) {
            this.authorizCode = authorizCode;
        }

        public int getMID() {
            return MID;
        }

        public void setMID(int mID) {
            MID = mID;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getTID() {
            return TID;
        }

        public void setTID(String tID) {
            TID = tID;
        }
    }
}
