/*
 * Callback that receives a JSONObject and may throw JSONException to its caller.
 */
package am.itsoft.youtomp3.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJsonCallback
{
    void execute(JSONObject json) throws JSONException;
}
