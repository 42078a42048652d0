/*
 * Message posted through LiveData: a LiveDataMsg kind plus an untyped payload that receivers must
 * instanceof-check before casting.
 */
package am.itsoft.youtomp3.model;

public class TaskInfo {

    public Enums.LiveDataMsg liveDataMsg;
    public Object data;


    public TaskInfo(Enums.LiveDataMsg liveDataMsg, Object data) {
        this.liveDataMsg = liveDataMsg;
        this.data = data;
    }
}
