/*
 * Holds a name, duration text and a photo given as an int rather than a string, all set by its
 * constructor.
 */
package am.itsoft.youtomp3.model;

public class TemplateInfo {

    public String name;
    public int photoUrl;
    public String duration;

    public TemplateInfo(String name, int photoUrl, String duration) {
        this.name = name;
        this.photoUrl = photoUrl;
        this.duration = duration;
    }
}
