/*
 * Fetches search suggestions as raw text through its own Volley queue and keeps at most one
 * request in flight. Each new query, and cancelSuggestionWords, cancels the pending request so a
 * stale reply never reaches the callback. The callback receives the response body, or an empty
 * string on any failure, so it cannot tell a failed request from an empty body.
 */
package am.itsoft.youtomp3.common.server;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.common.Const;
import am.itsoft.youtomp3.interfaces.IStringCallback;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class GoogleServer {
    private RequestQueue webQueue = null;
    private PrepareActivity context;
    /**
     * Latest suggestion request, kept only so it can be cancelled.
     */
    private StringRequest getSuggestedItems;

    public GoogleServer(PrepareActivity context) {
        this.context = context;
        initQueueAsObserver(context);
    }

    //############# initQueue ###################################################################
    private void initQueueAsObserver(PrepareActivity context) {
        webQueue = Volley.newRequestQueue(context);
    }

    public void getSuggestedWords(String query, IStringCallback stringCallback) {
        String mURL = Const.googleSuggestion + Uri.encode(query);
        // Cancelled before being replaced, so fast typing leaves only the newest query's reply.
        if (getSuggestedItems != null) getSuggestedItems.cancel();
        getSuggestedItems = new StringRequest(
                Request.Method.GET, mURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        stringCallback.execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stringCallback.execute("");
                    }
                }
        );
        // Waits 15000 ms per attempt. retry rethrows the error, so the first failure ends the
        // request and the count of 2 never causes a second attempt.
        getSuggestedItems.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 15000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 2;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        webQueue.add(getSuggestedItems);
    }

    /**
     * Cancelling a request that already finished or was cancelled does nothing; any exception is
     * only recorded.
     */
    public void cancelSuggestionWords() {
        try {
            if (getSuggestedItems != null) getSuggestedItems.cancel();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
        }
    }

}
