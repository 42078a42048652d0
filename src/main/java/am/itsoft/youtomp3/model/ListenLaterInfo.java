/*
 * Holds an item's id, name, duration text and photo URL as strings.
 */
package am.itsoft.youtomp3.model;

public class ListenLaterInfo {

    public String id;
    public String name;
    public String duration;
    public String photoUrl;
}
