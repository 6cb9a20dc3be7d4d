package fendania.vizclock.Ads;

/**
 * This class defines constants for web
 */
public class Web
{
    /**
     * Privacy page given to the consent form; it must parse as a URL.
     */
    public static final String PRIVACY_URL = "http://app-vendor.example/eula.html";
}
