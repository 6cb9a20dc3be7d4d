/*
 * Carries a deleted config's name together with an int position.
 */
package fendania.vizclock;

public class ConfigDeletedEvent {
    public String configName;
    public int position;

    public ConfigDeletedEvent(String configName, int position) {
        this.configName = configName;
        this.position = position;
    }
}
