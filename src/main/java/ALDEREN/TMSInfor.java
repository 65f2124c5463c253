package ALDEREN;

/**
 * The TMS request part of a ServerBean.
 */
public class TMSInfor {
}
