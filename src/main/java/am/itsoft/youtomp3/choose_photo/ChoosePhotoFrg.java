/*
 * Shows a bottom-anchored dialog for changing the picture of an artist, album, album tag or
 * playlist. The user can take a photo, pick one from the gallery, open an image web search for the
 * item's title, or reset the picture. The caller stores the item kind and id with
 * setChoosePhotoType before the options are used. Each option turns that pair into an activity
 * field and a request code, because the chosen image comes back to PrepareActivity rather than to
 * this fragment. A failure in any step is sent to crash reporting and turned into a toast request
 * through the activity's scheduleTask.
 */
package am.itsoft.youtomp3.choose_photo;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.common.Const;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.TaskInfo;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public class ChoosePhotoFrg extends DialogFragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttach. Every option reads and writes state on it, such as
     * modifiers, optionActions, captureUri and the photo-change id fields.
     */
    private PrepareActivity context;
    /**
     * Non-null once onResume has subscribed, which keeps the observer from being added again on
     * later resumes.
     */
    private LiveData<TaskInfo> taskInfoChanged;
    private Dialog dialog;

    private LinearLayout cameraLyt;
    private LinearLayout galleryLyt;
    private LinearLayout webSearchLyt;
    private LinearLayout deleteLyt;

    /**
     * Item kind and database id from setChoosePhotoType; together they decide which activity field
     * and request code each option uses.
     */
    private Enums.ChoosePhotoType choosePhotoType;
    private int id;

    /**
     * Registered on the activity's task LiveData in onResume with the activity as lifecycle owner,
     * so it follows the activity's lifetime rather than the dialog's.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                }
            }
            catch (Exception e) {
                EcoApplication.firebaseCrashlytics.recordException(e);
                context.scheduleTask(Enums.LiveDataMsg.ShowToast, "34");
            }
        }
    };

    @Override
    public void onAttach(Context con) {
        try {
            super.onAttach(con);
            context = (PrepareActivity) con;
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "32");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
            }
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "33");
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        try {
            super.onDismiss( dialog );
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        // BottomInDialog is the theme given to the dialog; the window settings below stretch it
        // across the screen width, size it to its content and pin it to the bottom edge.
        dialog = new Dialog(context, R.style.BottomInDialog);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.fragment_choose_photo);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so that only width, height and gravity
        // change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);

        try {
            cameraLyt = dialog.findViewById(R.id.choosePhotoCameraLyt);
            galleryLyt = dialog.findViewById(R.id.choosePhotoGalleryLyt);
            webSearchLyt = dialog.findViewById(R.id.choosePhotoWebSearchLyt);
            deleteLyt = dialog.findViewById(R.id.choosePhotoDeleteLyt);

            // All four rows share this fragment as their listener; onClick tells them apart by
            // view id.
            cameraLyt.setOnClickListener(this);
            galleryLyt.setOnClickListener(this);
            webSearchLyt.setOnClickListener(this);
            deleteLyt.setOnClickListener(this);
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "35");
        }

        return dialog;
    }

    /**
     * Must be called before any option is used: with no type set, the equals checks in the option
     * methods throw and only their catch blocks run.
     */
    public void setChoosePhotoType( Enums.ChoosePhotoType choosePhotoType, int id ) {
        try {
            this.choosePhotoType = choosePhotoType;
            this.id = id;
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "36");
        }
    }

    @Override
    public void onClick( final View v ) {
        try {
            // Disabling the tapped row and re-enabling it 200 ms later in finally drops repeated
            // taps in that window, also after a failure.
            v.setEnabled( false );

            switch ( v.getId() ) {
                // Camera does not dismiss here: takePhoto keeps the dialog open while it asks for
                // the camera permission, so the user can tap again after granting it.
                case R.id.choosePhotoCameraLyt:
                    takePhoto();
                    break;
                case R.id.choosePhotoGalleryLyt:
                    dialog.dismiss();
                    chooseFromGallery();
                    break;
                case R.id.choosePhotoDeleteLyt:
                    dialog.dismiss();
                    deletePhoto();
                    break;
                case R.id.choosePhotoWebSearchLyt:
                    dialog.dismiss();
                    // The item's name is percent-encoded into an image-search query and opened
                    // with ACTION_VIEW by whatever app handles the link; an empty title still
                    // opens a search with an empty query.
                    String title = getTitle();
                    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse("https://www.google.ru/search?q=" + Uri.encode(title) + "&tbm=isch") );
                    context.startActivity( intent );
                    break;
            }
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "37");
        }
        finally {
            // new Handler() binds to the calling thread's looper, which for click callbacks is the
            // main thread.
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    v.setEnabled( true );
                }
            }, 200 );
        }
    }

    /**
     * On Android 6.0 and later, asks for the camera permission and returns if it is missing.
     * Otherwise it records the target id on the activity, creates an empty MediaStore image entry
     * and starts the camera, which writes into that entry.
     */
    private void takePhoto() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission( Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissionArray = {Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions( context, permissionArray, Const.cameraRequestCode );
                    return;
                }
            }

            // The dialog is dismissed only on the path that actually launches the camera.
            dialog.dismiss();

            // The request code tells the activity result which kind of item gets the photo
            int code = -1;
            // The id is kept on the activity because the capture result is delivered to the
            // activity.
            if (choosePhotoType.equals( Enums.ChoosePhotoType.Artist )) {
                context.artistIdForPhotoChange = id;
                code = Const.chooseArtistPhoto;
            }
            else if (choosePhotoType.equals( Enums.ChoosePhotoType.Album )) {
                context.albumIdForPhotoChange = id;
                code = Const.chooseAlbumPhoto;
            }
            else if (choosePhotoType.equals( Enums.ChoosePhotoType.Playlist )) {
                context.playlistIdForPhotoChange = id;
                code = Const.choosePlaylistPhoto;
            }
            else if (choosePhotoType.equals( Enums.ChoosePhotoType.AlbumTag )) {
                // AlbumTag shares albumIdForPhotoChange with Album; only the distinct request code
                // separates the two when the result arrives.
                context.albumIdForPhotoChange = id;
                code = Const.chooseAlbumTagPhoto;
            }

            // If no branch matched, code is still -1 and no id was stored on the activity.
            ContentValues values = new ContentValues(  );
            values.put( MediaStore.Images.Media.TITLE, "New Picture" );
            values.put( MediaStore.Images.Media.DESCRIPTION, "From your Camera" );
            // With EXTRA_OUTPUT set, the camera writes the image to this uri, so it is kept on the
            // activity where the result is delivered.
            context.captureUri = context.getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra( MediaStore.EXTRA_OUTPUT, context.captureUri );
            // Started from the activity, not the fragment, so the result for this request code is
            // delivered to PrepareActivity.
            context.startActivityForResult( intent, code );
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "532");
        }
    }

    /**
     * Uses the same type-to-field mapping as takePhoto, but launches the picker through
     * optionActions.prepareToChooseImage with the matching request code; a type that matches no
     * branch does nothing.
     */
    private void chooseFromGallery() {
        try {
            if (choosePhotoType.equals(Enums.ChoosePhotoType.Artist)) {
                context.artistIdForPhotoChange = id;
                context.optionActions.prepareToChooseImage(Const.chooseArtistPhoto);
            }
            else if (choosePhotoType.equals(Enums.ChoosePhotoType.Album)) {
                context.albumIdForPhotoChange = id;
                context.optionActions.prepareToChooseImage(Const.chooseAlbumPhoto);
            }
            else if (choosePhotoType.equals(Enums.ChoosePhotoType.Playlist)) {
                context.playlistIdForPhotoChange = id;
                context.optionActions.prepareToChooseImage(Const.choosePlaylistPhoto);
            }
            else if (choosePhotoType.equals(Enums.ChoosePhotoType.AlbumTag)) {
                context.albumIdForPhotoChange = id;
                context.optionActions.prepareToChooseImage(Const.chooseAlbumTagPhoto);
            }
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "38");
        }
    }

    /**
     * Passes kind and id straight to optionActions, which carries out the reset; onClick has
     * already dismissed the dialog.
     */
    private void deletePhoto() {
        try {
            context.optionActions.prepareToResetPhoto(choosePhotoType, id);
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "39");
        }
    }

    /**
     * Looks up the display name of the current item: artists and albums through their info
     * objects, playlists by name lookup, and album tags through the album info for the same id.
     * Returns an empty string when the type matches nothing or a lookup throws.
     */
    private String getTitle() {
        String title = "";

        try {
            if (choosePhotoType.equals( Enums.ChoosePhotoType.Artist )) {
                title = context.modifiers.getArtistInfo( id ).name;
            }
            else if (choosePhotoType.equals( Enums.ChoosePhotoType.Album )) {
                title = context.modifiers.getAlbumInfo( id ).name;
            }
            else if (choosePhotoType.equals( Enums.ChoosePhotoType.Playlist )) {
                title = context.modifiers.getPlaylistName( id );
            }
            else if (choosePhotoType.equals( Enums.ChoosePhotoType.AlbumTag )) {
                title = context.modifiers.getAlbumInfo( id ).name;
            }
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "530");
        }

        return title;
    }
}
