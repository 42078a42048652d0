/*
 * Pairs a photo's file path with its display name.
 */
package am.itsoft.youtomp3.model;

public class PhotoInfo {

    public String photoPath;
    public String photoName;
}
