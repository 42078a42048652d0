/*
 * Holds a playlist's integer id and its name.
 */
package am.itsoft.youtomp3.model;

public class PlaylistInfo {

    public int id;
    public String name;
}
