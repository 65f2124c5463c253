package TLE;

/**
 * TLE session marker created by Transactions for a DUKPT PIN transaction.
 */
public class TLEtms {
}
