/*
 * Mutable holder for one terminal operation record. Status, operation code, meaning, priority and
 * application code are all strings, and the data value is typed as Object.
 */
package DORVERA;

public class tmsTerminalCom {

    private String status;
    private String operationCode;
    private String meaning;
    /**
     * Priority is a String here, whereas Data holds it as an int, so moving a value between the
     * two needs parsing.
     */
    private String operationPriority;
    private String applicatioCode;
    /**
     * dataVal is typed as Object, so readers must cast it to the type that was stored; a wrong
     * cast throws ClassCastException.
     */
    private Object dataVal;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(String operationCode) {
        this.operationCode = operationCode;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getOperationPriority() {
        return operationPriority;
    }

    public void setOperationPriority(String operationPriority) {
        this.operationPriority = operationPriority;
    }

    public String getApplicatioCode() {
        return applicatioCode;
    }

    public void setApplicatioCode(String applicatioCode) {
        this.applicatioCode = applicatioCode;
    }

    public Object getDataVal() {
        return dataVal;
    }

    public void setDataVal(Object dataVal) {
        this.dataVal = dataVal;
    }

}
