/*
 * Builds the activity's toasts and dialogs: a non-cancelable progress dialog, a plain message, a
 * rename prompt that cleans the name and checks playlist clashes, a store update prompt, a track
 * details sheet read from the media file itself, and a confirm prompt. Every dialog is a
 * title-less window with a transparent background, most stretched to full width. Results go back
 * through the callback passed in or through the activity. Each public method catches any
 * exception, records it with Crashlytics and asks the activity for a toast with its own numeric
 * code, so an error while building a dialog never reaches the caller.
 */
package am.itsoft.youtomp3.common;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.initialization.InitializationFrg;
import am.itsoft.youtomp3.interfaces.IBooleanCallback;
import am.itsoft.youtomp3.interfaces.IStringCallback;
import am.itsoft.youtomp3.model.Enums;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class CommonUtility {

    /**
     * The hosting activity; it owns the dialogs' windows and also supplies scheduleTask,
     * modifiers, methods and commitFragment used below.
     */
    private PrepareActivity context;
    /**
     * Only the most recent progress dialog is kept; each showProgressDialog call replaces this
     * reference, so hideProgressDialog can dismiss only the last one shown.
     */
    private Dialog progressDialog;

    public CommonUtility(PrepareActivity context) {
        this.context = context;
    }

    /**
     * If the toast itself fails, the failure is recorded and a toast is requested again through
     * the activity's scheduleTask.
     */
    public void showToastMsg(String msg) {
        try {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "327");
        }
    }

    public void showProgressDialog() {
        try {

            progressDialog = new Dialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, so neither back nor an outside tap closes it; hideProgressDialog
            // must be called when the work ends.
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.show();

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "328");
        }
    }

    public void hideProgressDialog() {
        try {
            // Does nothing when no dialog was ever shown or when it is already closed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "329");
        }
    }

    public void messageDlg(String msg) {
        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dlg_message);

            // The window size is set only after setContentView; copying the current attributes
            // first keeps every other window setting while the width becomes the full screen width
            // and the height follows the content.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);

            final TextView text = dialog.findViewById(R.id.dlgMessageTxt);
            text.setText(msg);

            Button ok = dialog.findViewById(R.id.dlgMessageOk);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "330");
        }
    }

    public void renameDlg(String oldName, Enums.RenameType renameType, IStringCallback stringCallback) {
        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            // Opens the soft keyboard with the dialog; the field below takes focus with the cursor
            // after the old name, so typing appends to it.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.setContentView(R.layout.dlg_rename);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);

            final EditText editText = dialog.findViewById(R.id.dlgRenameEditText);
            editText.requestFocus();
            editText.setText(oldName);
            editText.setSelection(oldName.length());
            // The watcher is added after setText, so the old name itself does not trigger it; the
            // Rename button's state changes only once the user edits, and it is disabled and
            // greyed whenever the field is empty.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i1) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() == 0) {
                        dialog.findViewById(R.id.dlgRenameRename).setEnabled(false);
                        ((Button) dialog.findViewById(R.id.dlgRenameRename)).setTextColor(context.getResources().getColor(R.color.gray));
                    } else {
                        dialog.findViewById(R.id.dlgRenameRename).setEnabled(true);
                        ((Button) dialog.findViewById(R.id.dlgRenameRename)).setTextColor(context.getResources().getColor(R.color.white));
                    }
                }
            });

            Button cancel = dialog.findViewById(R.id.dlgRenameCancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button rename = dialog.findViewById(R.id.dlgRenameRename);
            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs of whitespace collapse to one space, then at most one leading and one
                    // trailing space are dropped; for example "  My   List " becomes " My List ",
                    // then "My List ", then "My List".
                    String name = editText.getText().toString().replaceAll("\\s+", " ");
                    String firstSymbol = Character.toString(name.charAt(0));
                    if (firstSymbol.equals(" ")) {
                        name = name.replaceFirst(" ", "");
                    }
                    if (name.endsWith(" ")) {
                        name = name.substring(0, name.length() - 1);
                    }
                    // Whitespace-only input ends empty here (for example "   " becomes " " and
                    // then ""), and the dialog stays open with no callback.
                    if (name.length() == 0) {
                        return;
                    }
                    // An unchanged name closes the dialog without calling back, so the callback
                    // only receives real renames.
                    if (name.equals(oldName)) {
                        dialog.dismiss();
                        return;
                    }
                    // Only playlist renames check for a clash; when
                    // context.modifiers.checkPlaylist reports the name, the error shows on the
                    // field and the dialog stays open for another try.
                    if (renameType.equals(Enums.RenameType.RenamePlaylist)) {
                        if (context.modifiers.checkPlaylist(name)) {
                            editText.setError(context.getResources().getString(R.string.toast_playlist_exists) + " " + name + " " + context.getResources().getString(R.string.toast_already_exists));
                            return;
                        }
                    }
                    // The dialog closes before the cleaned name is handed to the callback.
                    dialog.dismiss();
                    stringCallback.execute(name);
                }
            });

            dialog.show();

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "331");
        }
    }

    public void updateDlg() {
        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dlg_update);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);

            Button cancel = dialog.findViewById(R.id.dlgUpdateCancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button submit = dialog.findViewById(R.id.dlgUpdateSubmit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    final String appPackageName = context.getPackageName();
                    // Tries the store app's market scheme for this package first and falls back to
                    // the store's web page when no activity can handle that intent.
                    try {
                        context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "332");
        }
    }

    public void detailsDlg(int id, String trackTitle, String trackData, long trackSize, long trackDuration, String trackFormat) {
        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dlg_details);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);

            TextView fileName = dialog.findViewById(R.id.dlgDetailsFileName);
            TextView filePath = dialog.findViewById(R.id.dlgDetailsFilePath);
            TextView fileSize = dialog.findViewById(R.id.dlgDetailsSize);
            TextView fileFormat = dialog.findViewById(R.id.dlgDetailsFormat);
            TextView fileDuration = dialog.findViewById(R.id.dlgDetailsLength);
            TextView fileBitrate = dialog.findViewById(R.id.dlgDetailsBitrate);
            TextView fileSamplingRate = dialog.findViewById(R.id.dlgDetailsSamplingRate);

            StyleSpan bold = new StyleSpan(Typeface.BOLD);

            // Each line is bolded from its start through its first colon; the label's own colon
            // always comes before the appended value, so for "File name: a:b" index 9 is found and
            // "File name:" is bolded.
            String txtFileName = "File name: " + trackTitle;
            int txtFileNameIndex = txtFileName.indexOf(":");
            SpannableString spannableStringFileName = new SpannableString(txtFileName);
            spannableStringFileName.setSpan(bold, 0, txtFileNameIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fileName.setText(spannableStringFileName);

            String txtFilePath = "File path: " + trackData;
            int txtFilePathIndex = txtFilePath.indexOf(":");
            SpannableString spannableStringFilePath = new SpannableString(txtFilePath);
            spannableStringFilePath.setSpan(bold, 0, txtFilePathIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            filePath.setText(spannableStringFilePath);

            // Milliseconds become whole seconds by integer division, for example 215999 ms gives
            // 215 s, before context.methods.convertSecondsToHours formats them.
            long trackDurationInSeconds = trackDuration / 1000;
            String txtFileDuration = "Length: " + context.methods.convertSecondsToHours(trackDurationInSeconds);
            int txtFileDurationIndex = txtFileDuration.indexOf(":");
            SpannableString spannableStringFileDuration = new SpannableString(txtFileDuration);
            spannableStringFileDuration.setSpan(bold, 0, txtFileDurationIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fileDuration.setText(spannableStringFileDuration);

            // Size uses decimal megabytes (bytes divided by 1,000,000) and is cut, not rounded, to
            // one decimal digit: 4,567,890 bytes gives 4.56789 and then "4.5".
            double trackSizeInMb = trackSize;
            trackSizeInMb /= 1000000.0;
            String trackSizeInMbInText = String.valueOf(trackSizeInMb);
            if (trackSizeInMbInText.contains(".")) {
                trackSizeInMbInText = trackSizeInMbInText.substring(0, trackSizeInMbInText.indexOf(".") + 2);
            }

            String txtFileSize = "Size: " + trackSizeInMbInText + " MB";
            int txtFileSizeIndex = txtFileSize.indexOf(":");
            SpannableString spannableStringFileSize = new SpannableString(txtFileSize);
            spannableStringFileSize.setSpan(bold, 0, txtFileSizeIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fileSize.setText(spannableStringFileSize);

            String txtFileFormat = "Format: " + trackFormat;
            int txtFileFormatIndex = txtFileFormat.indexOf(":");
            SpannableString spannableStringFileFormat = new SpannableString(txtFileFormat);
            spannableStringFileFormat.setSpan(bold, 0, txtFileFormatIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fileFormat.setText(spannableStringFileFormat);

            // Bitrate and sampling rate are read from the file at trackData; if it cannot be
            // opened or the bitrate metadata is missing, the exception skips dialog.show() and
            // lands in the catch below.
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(trackData);
            int fileBitrateInInt = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            MediaExtractor mex = new MediaExtractor();
            mex.setDataSource(trackData);
            // Only track 0 of the file is read for the sampling rate.
            MediaFormat mf = mex.getTrackFormat(0);
            int fileSamplingRateInInt = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            metaRetriever.release();
            mex.release();

            // METADATA_KEY_BITRATE is in bits per second; integer division by 1000 turns 128000
            // into 128 kb/s.
            String txtFileBitrate = "Bitrate: " + (fileBitrateInInt / 1000) + " kb/s";
            int txtFileBitrateIndex = txtFileBitrate.indexOf(":");
            SpannableString spannableStringFileBitrate = new SpannableString(txtFileBitrate);
            spannableStringFileBitrate.setSpan(bold, 0, txtFileBitrateIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fileBitrate.setText(spannableStringFileBitrate);

            String txtFileSamplingRate = "Sampling rate: " + fileSamplingRateInInt + " Hz";
            int txtFileSamplingRateIndex = txtFileSamplingRate.indexOf(":");
            SpannableString spannableStringFileSamplingRate = new SpannableString(txtFileSamplingRate);
            spannableStringFileSamplingRate.setSpan(bold, 0, txtFileSamplingRateIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fileSamplingRate.setText(spannableStringFileSamplingRate);

            Button ok = dialog.findViewById(R.id.dlgDetailsOk);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button edit = dialog.findViewById(R.id.dlgDetailsEdit);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Opens the tag editor for this track id through the activity once the dialog
                    // has closed.
                    context.commitFragment("tag_editor_track", id);
                }
            });

            dialog.show();

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "333");
        }
    }

    public void actionDlg(String title, String text, IBooleanCallback booleanCallback) {
        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dlg_action);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);

            TextView titleView = dialog.findViewById(R.id.dlgActionTitle);
            titleView.setText(title);
            TextView textView = dialog.findViewById(R.id.dlgActionText);
            textView.setText(text);

            // Cancel reports false before dismissing, while the confirm button reports true after
            // dismissing; closing with back or an outside tap calls neither, so the callback may
            // never run.
            Button cancel = dialog.findViewById(R.id.dlgActionCancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    booleanCallback.execute(false);
                    dialog.dismiss();
                }
            });

            Button delete = dialog.findViewById(R.id.dlgActionDelete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    booleanCallback.execute(true);
                }
            });

            dialog.show();

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "334");
        }
    }

    public void updateYoutubeDl() {
        try {
            // The flag is set before the fragment is shown, so the initialization fragment is
            // offered at most once for this activity instance, even if showing it fails.
            if (!context.isYouTubeDlUpdated) {
                context.isYouTubeDlUpdated = true;
                context.initializationFrg = new InitializationFrg();
                context.initializationFrg.show(context.getSupportFragmentManager(), "initialization_frg");
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "526");
        }
    }
}
