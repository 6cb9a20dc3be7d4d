/*
 * Value holder that pairs a ConfigModel with an int position.
 */
package fendania.vizclock;

public class ConfigApplyEvent {

    public int position;
    public ConfigModel config;

    public ConfigApplyEvent(ConfigModel config, int position) {
        this.config = config;
        this.position = position;
    }
}
