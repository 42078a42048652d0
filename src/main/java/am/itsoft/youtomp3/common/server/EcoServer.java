/*
 * Sends JSON GET requests through one Volley queue to three endpoints: search and related, each
 * signed with an MD5 of the query plus the app key, and an unsigned build-number lookup. Each
 * endpoint keeps its latest request in a field and cancels it before starting a new one, so a
 * superseded reply is not delivered. The callback always gets a JSONObject whose "ecoPlayerStatus"
 * marks success, an error while handling the reply, or a connection error. Every request waits up
 * to 30 seconds and is not retried.
 */
package am.itsoft.youtomp3.common.server;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.common.Const;
import am.itsoft.youtomp3.interfaces.IJsonCallback;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class EcoServer {

    private PrepareActivity context;
    /**
     * Created once in the constructor and shared by all three endpoints.
     */
    private RequestQueue webQueue = null;
    /**
     * Latest request of each endpoint, kept so the next call or cancelRelatedItem can cancel it.
     */
    private JsonObjectRequest getBuildNumberReq;
    private JsonObjectRequest getSearchReq;
    private JsonObjectRequest getRelatedReq;
    /**
     * Appended to the query before hashing to form the sign parameter.
     */
    public static final String AppSecretKey  = "YOUR_APP_SECRET_KEY";

    public EcoServer(PrepareActivity context) {
        this.context = context;
        initQueueAsObserver(context);
    }

    //############# initQueue ###################################################################
    private void initQueueAsObserver(PrepareActivity context) {
        // Volley.newRequestQueue creates and starts the queue; replies are delivered on the main
        // thread.
        webQueue = Volley.newRequestQueue(context);
    }

    public void getSearchItem(String query, IJsonCallback cmd) {
        if (getSearchReq != null) getSearchReq.cancel();
        // The hash covers the raw query, while the URL below carries the encoded form.
        String hash = context.methods.md5Hash(query + AppSecretKey);

        String mURL = Const.searchUrl + Uri.encode(query) + "&sign=" + hash;
        getSearchReq = new JsonObjectRequest(
                mURL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The status is written into the server's own response object. An
                            // exception from put or from cmd.execute itself lands in the catch, so
                            // the callback can run a second time with an unknownError object
                            // carrying the message.
                            response.put("ecoPlayerStatus", Const.successFull);
                            cmd.execute(response);
                        } catch (Exception e) {
                            try {
                                JSONObject error = new JSONObject();
                                error.put("ecoPlayerStatus", Const.unknownError);
                                error.put("error", e.getMessage());
                                cmd.execute(error);
                            } catch (JSONException e1) {
                                EcoApplication.firebaseCrashlytics.recordException(e1);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("ecoPlayerStatus", Const.connectionError);
                            // The VolleyError object itself is stored under "error", not its
                            // message string as in the success path.
                            errorJson.put("error", error);
                            cmd.execute(errorJson);
                        } catch (JSONException e) {
                            EcoApplication.firebaseCrashlytics.recordException(e);
                        }
                    }
                }
        );
        int socketTimeout = 30000;
        // 30000 ms timeout, zero retries; the 1.0 backoff multiplier has no effect without
        // retries.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        getSearchReq.setRetryPolicy(policy);
        webQueue.add(getSearchReq);
    }

    public void getRelatedItem(String query, IJsonCallback cmd) {
        if (getRelatedReq != null) getRelatedReq.cancel();

        String hash = context.methods.md5Hash(query + AppSecretKey);
        // Unlike search, the query goes into the URL unencoded, so callers must pass text that is
        // already URL safe.
        String mURL = Const.relatedUrl + query + "&sign=" + hash;
        getRelatedReq = new JsonObjectRequest(
                mURL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            response.put("ecoPlayerStatus", Const.successFull);
                            cmd.execute(response);
                        } catch (Exception e) {
                            try {
                                JSONObject error = new JSONObject();
                                error.put("ecoPlayerStatus", Const.unknownError);
                                error.put("error", e.getMessage());
                                cmd.execute(error);
                            } catch (JSONException e1) {
                                EcoApplication.firebaseCrashlytics.recordException(e1);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("ecoPlayerStatus", Const.connectionError);
                            errorJson.put("error", error);
                            cmd.execute(errorJson);
                        } catch (JSONException e) {
                            EcoApplication.firebaseCrashlytics.recordException(e);
                        }
                    }
                }
        );
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        getRelatedReq.setRetryPolicy(policy);
        webQueue.add(getRelatedReq);
    }

    /**
     * Cancels the pending related request; the field keeps the cancelled request until the next
     * getRelatedItem replaces it.
     */
    public void cancelRelatedItem() {
        if (getRelatedReq != null) getRelatedReq.cancel();
    }

    /**
     * Uses a fixed URL with no sign parameter; the reply follows the same status wrapping as
     * search.
     */
    public void getBuildNumber(IJsonCallback cmd) {
        if (getBuildNumberReq != null) getBuildNumberReq.cancel();
        String mURL = Const.buildNumberUrl;
        getBuildNumberReq = new JsonObjectRequest(
                mURL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            response.put("ecoPlayerStatus", Const.successFull);
                            cmd.execute(response);
                        } catch (Exception e) {
                            try {
                                JSONObject error = new JSONObject();
                                error.put("ecoPlayerStatus", Const.unknownError);
                                error.put("error", e.getMessage());
                                cmd.execute(error);
                            } catch (JSONException e1) {
                                EcoApplication.firebaseCrashlytics.recordException(e1);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("ecoPlayerStatus", Const.connectionError);
                            errorJson.put("error", error);
                            cmd.execute(errorJson);
                        } catch (JSONException e) {
                            EcoApplication.firebaseCrashlytics.recordException(e);
                        }
                    }
                }
        );
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        getBuildNumberReq.setRetryPolicy(policy);
        webQueue.add(getBuildNumberReq);
    }
}
