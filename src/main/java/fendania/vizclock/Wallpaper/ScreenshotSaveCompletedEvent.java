package fendania.vizclock.Wallpaper;

//Event published when a screenshot save completes.
public class ScreenshotSaveCompletedEvent
{
    /**
     * Carries no data. Only its type signals that the save finished.
     */
    public ScreenshotSaveCompletedEvent()
    {
    }
}
