/*
 * Carries a single config name for an edit event.
 */
package fendania.vizclock;

public class ConfigEditEvent {
    public String configName;

    public ConfigEditEvent(String configName) {
        this.configName = configName;
    }
}
