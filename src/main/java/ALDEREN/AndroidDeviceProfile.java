/*
 * Holds one device's settings as two lists of TidProfile entries and a string-to-string map, with
 * plain getters and setters and a toString that prints all three. The fields start as empty
 * collections, so the getters return null only after a setter was given null.
 */
package ALDEREN;

import java.util.ArrayList;
import java.util.HashMap;

public class AndroidDeviceProfile {

    private ArrayList<TidProfile> mainHostTids = new ArrayList<>();
    private ArrayList<TidProfile> sharedHostTids = new ArrayList<>();
    private HashMap<String, String> configProfile = new HashMap<>();

    public ArrayList<TidProfile> getMainHostTids() {
        return mainHostTids;
    }

    /**
     * Stores the caller's list reference as is, so later changes through either reference show up
     * in both; getMainHostTids likewise hands out the live list.
     */
    public void setMainHostTids(ArrayList<TidProfile> mainHostTids) {
        this.mainHostTids = mainHostTids;
    }

    public ArrayList<TidProfile> getSharedHostTids() {
        return sharedHostTids;
    }

    public void setSharedHostTids(ArrayList<TidProfile> sharedHostTids) {
        this.sharedHostTids = sharedHostTids;
    }

    public HashMap<String, String> getConfigProfile() {
        return configProfile;
    }

    public void setConfigProfile(HashMap<String, String> configProfile) {
        this.configProfile = configProfile;
    }

    @Override
    public String toString() {
        return "AndroidDeviceProfile{" + "mainHostTids=" + mainHostTids + ", sharedHostTids=" + sharedHostTids + ", configProfile=" + configProfile + '}';
    }

    

}
