package TLE;

/**
 * The TLE key slots: 3 and 29-32 are written at set-up (29 the current data key, 31 the host
 * transaction counter, 32 the initial KSN), 40-60 hold the DUKPT future keys.
 */
public class KeysTms {

    /**
     * Every slot is null until written; an index outside 0-99 throws.
     */
    public static String[] keySet = new String[100];

    public static String getKeyFromSlot(int slot) {
        return keySet[slot];
    }
}
