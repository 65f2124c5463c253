/*
 * Pairs a key string with a data string; both start null.
 */
package DORVERA;

public class KeyData {
        
        String key=null;
        String data=null;
    
}
