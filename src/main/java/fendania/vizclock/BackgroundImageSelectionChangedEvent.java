/*
 * EventBus message that carries the file name of the tapped background image.
 */
package fendania.vizclock;

public class BackgroundImageSelectionChangedEvent {
    public String fileName;

    public BackgroundImageSelectionChangedEvent(String fileName) {
        this.fileName = fileName;
    }
}
