/*
 * Holds the PNG file extension used for image file names.
 */
package fendania.vizclock;

public class Extensions {

    public static final String IMAGE_EXTENSION = ".png";

}
