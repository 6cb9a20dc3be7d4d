package fendania.vizclock.Audio;

/**
 * This class defines constants for the types of formatted data
 * provided by the AudioAnalyzer
 */
public class AudioType {
    /**
     * Selectors for getFormattedData; the visual thread asks for FFT_TYPE.
     */
    public static final int PCM_TYPE = 0;
    public static final int FFT_TYPE = 1;
}
