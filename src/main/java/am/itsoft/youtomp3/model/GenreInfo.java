/*
 * Holds a genre's name, numeric id and track count.
 */
package am.itsoft.youtomp3.model;

public class GenreInfo {

    public String name;
    public int trackCount;
    public int genreId;
}
