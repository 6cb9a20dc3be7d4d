/*
 * Event that carries whether ad consent handling finished, posted on EventBus.
 */
package fendania.vizclock.Ads;

public class AdConsentEvent
{
    public boolean completed;

    public AdConsentEvent(boolean _completed)
    {
        completed = _completed;
    }
}
