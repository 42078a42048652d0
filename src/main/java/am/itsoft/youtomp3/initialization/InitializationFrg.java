/*
 * Shows a non-cancelable, full-width dialog with a transparent background. On its first resume it
 * subscribes to the host activity's TaskInfo LiveData and starts a background YoutubeDL update,
 * then closes itself when that update finishes. onAttach stores the host as PrepareActivity,
 * onCreateDialog builds the window from it, and onResume starts both the subscription and the
 * update. The AsyncTask calls updateYoutubeDL off the main thread, and onPostExecute dismisses the
 * dialog. Each step catches its own exceptions, records them to Crashlytics and schedules a
 * ShowToast task on the activity.
 */
package am.itsoft.youtomp3.initialization;

import static am.itsoft.youtomp3.EcoApplication.firebaseCrashlytics;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums.LiveDataMsg;
import am.itsoft.youtomp3.model.TaskInfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.yausername.youtubedl_android.YoutubeDL;

public class InitializationFrg
        extends DialogFragment
{

    /**
     * Host activity, set in onAttach. It is used to build the dialog, fetch the LiveData to
     * observe, get the Application for the update, and schedule toast tasks.
     */
    private PrepareActivity context;
    /**
     * Kept so onPostExecute can dismiss the same Dialog that onCreateDialog returned.
     */
    private Dialog          dialog;

    //------------------------------------------------------------------------------------------------------------------------------------------------//

    private LiveData<TaskInfo> taskInfoChanged;
    /**
     * Registered in onResume with the activity as the lifecycle owner, so its registration follows
     * the activity's lifecycle rather than this dialog's.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>()
    {
        @Override
        public void onChanged(TaskInfo taskInfo)
        {
            try
            {
                switch (taskInfo.liveDataMsg)
                {
                }
            } catch (Exception ex)
            {
                firebaseCrashlytics.recordException(ex);
                context.scheduleTask(LiveDataMsg.ShowToast, "86");
            }
        }
    };

    //------------------------------------------------------------------------------------------------------------------------------------------------//

    @Override
    public void onAttach(Context ctx)
    {
        try
        {
            super.onAttach(ctx);
            context = (PrepareActivity) ctx;
        } catch (Exception ex)
        {
            firebaseCrashlytics.recordException(ex);
            context.scheduleTask(LiveDataMsg.ShowToast, "84");
        }
    }

    @Override
    public void onResume()
    {
        try
        {
            super.onResume();
            // The null check makes subscribing and updating happen on the first resume only; later
            // resumes skip both.
            if (taskInfoChanged == null)
            {
                taskInfoChanged = context.getTaskInfoForObserve();
                // The activity, not this fragment, is passed as owner, so the observer stays
                // active while the activity is started.
                taskInfoChanged.observe(context, taskInfoObserver);
                // The update starts only after the subscription exists, inside the same
                // first-resume guard, so it runs once per fragment instance.
                update();
            }
        } catch (Exception ex)
        {
            firebaseCrashlytics.recordException(ex);
            context.scheduleTask(LiveDataMsg.ShowToast, "85");
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------//

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        // Relies on context already being set, since the fragment lifecycle calls onAttach before
        // onCreateDialog.
        dialog = new Dialog(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither the back key nor an outside tap closes the dialog, so dismissal comes only from
        // onPostExecute.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.fragment_initialization);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current window attributes first so that only width and height change below;
        // everything else keeps its existing value.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------//

    private void update()
    {
        try
        {
            // AsyncTask runs doInBackground on a worker thread and then onPostExecute on the main
            // thread.
            new UpdateYouTubeDlAsyncTask().execute();
        } catch (Exception ex)
        {
            firebaseCrashlytics.recordException(ex);
            context.scheduleTask(LiveDataMsg.ShowToast, "88");
        }
    }

    public class UpdateYouTubeDlAsyncTask
            extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... voids)
        {
            String status;
            try
            {
                // Runs on the worker thread, keeping the update off the UI thread.
                YoutubeDL.getInstance().updateYoutubeDL(context.getApplication());
                status = "success";
            } catch (Exception ex)
            {
                firebaseCrashlytics.recordException(ex);
                context.scheduleTask(LiveDataMsg.ShowToast, "89");
                status = "failed";
            }

            // This string becomes the argument of onPostExecute.
            return status;
        }

        @Override
        protected void onPostExecute(String status)
        {
            try
            {
                super.onPostExecute(status);
                // Dismisses on both "success" and "failed"; a failure has already been recorded in
                // doInBackground.
                dialog.dismiss();
            } catch (Exception ex)
            {
                firebaseCrashlytics.recordException(ex);
                context.scheduleTask(LiveDataMsg.ShowToast, "90");
            }
        }
    }
}
