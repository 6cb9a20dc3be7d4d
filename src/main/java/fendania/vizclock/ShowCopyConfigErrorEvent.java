package fendania.vizclock;

/**
 * Posted when copying a config's screenshot fails; carries the name of the config being copied.
 */
public class ShowCopyConfigErrorEvent {
    public String configName;

    public ShowCopyConfigErrorEvent(String configName) {
        this.configName = configName;
    }
}
