/*
 * Same four string fields as ListenLaterInfo: name, id, duration text and photo URL.
 */
package am.itsoft.youtomp3.model;

public class OnlineInfo {

    public String name;
    public String id;
    public String duration;
    public String photoUrl;
}
