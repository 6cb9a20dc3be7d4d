package fendania.vizclock.Audio;

/**
 * This class holds the data for the visualizations
 */
public class VisualData {
    public static int[] data;
    public static boolean bSilence=true;

    /**
     * Zeroes in place and keeps the same array; a null array stays null.
     */
    public static void resetData()
    {
        if(data !=null)
        {
            for (int i = 0; i< data.length; i++)
            {
                data[i]=0;
            }
        }
    }
}
