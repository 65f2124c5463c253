package ALDEREN;

/**
 * One TID's entry in the lists of an AndroidDeviceProfile.
 */
public class TidProfile {

    /**
     * One TID paired with its MID; both are null until set.
     */
    private String tid;
    private String mid;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
