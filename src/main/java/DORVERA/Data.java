package DORVERA;

/**
 * Package-private fields with no accessors, so they are reachable only within DORVERA.
 */
public class Data {
    int status;
    String operationCode;
    int operationPriority;
    String dataVal;
    String meaning;
}
