/*
 * Support screen where the user picks a request type from a spinner, writes at least 75 characters
 * and sends them through an email app. onCreateView wires the spinner, the live character counter
 * and the send and back rows. The spinner callback shows, hides and clears the input for each
 * type. The send row goes through prepareSendEmail, which either shakes the offending area with
 * animateView or hides the keyboard and calls sendEmail. sendEmail builds a body with device
 * details, hands it to a SENDTO intent and leaves the screen only if an app accepted it. Errors
 * are recorded with Crashlytics and reported to the host PrepareActivity as coded toasts.
 */
package am.itsoft.youtomp3.support;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums.LiveDataMsg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class SupportFrg extends Fragment {

    private PrepareActivity context;
    /**
     * Container that prepareSendEmail shakes when the text is shorter than 75 characters.
     */
    private LinearLayout userInputLyt;
    /**
     * Container that prepareSendEmail shakes when no request type is chosen.
     */
    private LinearLayout spinnerLyt;
    private TextView typeText;
    private EditText editText;
    private LinearLayout editTextLengthView;
    private TextView editTextLengthViewText;
    private Spinner supportSpinner;
    private LinearLayout sendEmailLyt;
    private LinearLayout backLyt;

    /**
     * Fetched in onCreateView. It hides the keyboard when the type goes back to position 0 and
     * before handing off to the email app.
     */
    private InputMethodManager inputMethodManager;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            this.context = ((PrepareActivity) context);
        } catch (Exception exc) {
            EcoApplication.firebaseCrashlytics.recordException(exc);
            this.context.scheduleTask(LiveDataMsg.ShowToast, "174");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_support, container, false);

        try {

            supportSpinner = view.findViewById(R.id.supportSpinner);
            // SRC_ATOP keeps the drawable's shape but paints its opaque pixels white.
            supportSpinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            // Position 0 of this array is the "nothing chosen" entry, 1 is an issue report and 2
            // is a suggestion. The switch below, prepareSendEmail and sendEmail all rely on this
            // order.
            String[] types = context.getResources().getStringArray(R.array.frg_support_types);
            ArrayAdapter<String> supportSpinnerAdapter
                    = new ArrayAdapter<>(getContext(), R.layout.spinner_support, types);
            supportSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_support);
            supportSpinner.setAdapter(supportSpinnerAdapter);
            // Starting on position 0 keeps the text input hidden until the user picks a type.
            supportSpinner.setSelection(0);
            // This callback uses typeText, editText, the counter views and inputMethodManager,
            // which are assigned further down. They must be set before the first selection event
            // is delivered.
            supportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        // Returning to position 0 closes the keyboard and hides and empties the
                        // input, so any typed text is discarded.
                        case 0: {
                            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            typeText.setVisibility(View.GONE);
                            editText.setVisibility(View.GONE);
                            editText.getText().clear();
                            editTextLengthView.setVisibility(View.GONE);
                            break;
                        }
                        case 1: {
                            typeText.setText(SupportFrg.this.context.getResources().getString(R.string.frg_support_issue));
                            typeText.setVisibility(View.VISIBLE);
                            // Switching between the two real types also clears the text, and the
                            // counter is reset to 0/75 at the same time.
                            editText.getText().clear();
                            editText.setVisibility(View.VISIBLE);
                            editTextLengthView.setVisibility(View.VISIBLE);
                            editTextLengthViewText.setText("0/75  ");
                            break;
                        }
                        case 2: {
                            typeText.setText(SupportFrg.this.context.getResources().getString(R.string.frg_support_improve));
                            typeText.setVisibility(View.VISIBLE);
                            editText.getText().clear();
                            editText.setVisibility(View.VISIBLE);
                            editTextLengthView.setVisibility(View.VISIBLE);
                            editTextLengthViewText.setText("0/75  ");
                            break;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            typeText = view.findViewById(R.id.supportTypeText);
            editText = view.findViewById(R.id.supportEditText);
            editTextLengthView = view.findViewById(R.id.supportEditTextLength);
            editTextLengthViewText = view.findViewById(R.id.supportEditTextLengthText);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the current length against the 75-character minimum that
                    // prepareSendEmail enforces; for example, 12 typed characters show "12/75  ".
                    editTextLengthViewText.setText(editText.length() + "/75  ");
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
            userInputLyt = view.findViewById(R.id.supportUserInputLyt);
            spinnerLyt = view.findViewById(R.id.supportSpinnerLyt);

            sendEmailLyt = view.findViewById(R.id.supportSendLyt);
            sendEmailLyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareSendEmail();
                }
            });

            backLyt = view.findViewById(R.id.supportBackLyt);
            backLyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the screen through the host's normal back handling.
                    SupportFrg.this.context.onBackPressed();
                }
            });

        } catch (Exception exc) {
            EcoApplication.firebaseCrashlytics.recordException(exc);
            context.scheduleTask(LiveDataMsg.ShowToast, "175");
        }

        return view;
    }

    private void prepareSendEmail() {
        try {
            // A request type is checked first. Only when one is chosen is the text length tested.
            if (supportSpinner.getSelectedItemPosition() == 0) {
                animateView(spinnerLyt);
            } else {
                // Fewer than 75 characters only shakes the input, so 74 characters fail and 75
                // pass.
                if (editText.length() < 75) {
                    animateView(userInputLyt);
                } else {
                    // The keyboard is closed before control passes to the email app.
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    sendEmail();
                }
            }
        } catch (Exception exc) {
            EcoApplication.firebaseCrashlytics.recordException(exc);
            context.scheduleTask(LiveDataMsg.ShowToast, "176");
        }
    }

    private void sendEmail() {
        try {
            String release = Build.VERSION.RELEASE;
            // Keeps only the first major.minor pair. For example, "8.1.0" becomes "8.1" and parses
            // to 8.1, while "10" has no dot, stays "10" and is reported as "10.0".
            String versionRelease = release.replaceAll("(\\d+[.]\\d+)(.*)", "$1");
            // A release string without a leading number makes parseDouble throw. The outer catch
            // then records it, shows code 177 and sends nothing.
            double OSVersion = Double.parseDouble(versionRelease);
            String deviceModel = Build.MODEL;
            // Country code of the current configuration's locale, such as "US"; it can be an empty
            // string when the locale has no country.
            String country = context.getResources().getConfiguration().locale.getCountry();

            // Message text
            String messageText = "\n";
            messageText += "------------------------" + "\n";
            // The heading matches the chosen type. prepareSendEmail calls this method only for
            // positions 1 and 2, so one branch always applies.
            if (supportSpinner.getSelectedItemPosition() == 1) {
                messageText += "Please tell us about your issue";
            } else if (supportSpinner.getSelectedItemPosition() == 2) {
                messageText += "Tell us how you would improve Eco Player";
            }
            messageText += "\n";
            messageText += "------------------------";
            messageText += "\n\n";
            messageText += editText.getText();
            messageText += "\n\n";
            messageText += "------------------------";
            messageText += "\n";
            // The build number is fixed text, not read from the package.
            messageText += "App Build Number: 39\n";
            messageText += "Android Version: " + String.valueOf(OSVersion) + "\n";
            messageText += "Device Model: " + deviceModel + "\n";
            messageText += "Country: " + country + "\n";

            // SENDTO with a bare mailto: URI resolves to apps that handle mail links. The
            // recipient, subject and body all travel as extras.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("message/rfc822");
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mailbox.example"});
            // The subject follows the same position-to-type mapping as the heading in the body.
            if (supportSpinner.getSelectedItemPosition() == 1) {
                intent.putExtra(Intent.EXTRA_SUBJECT, "Eco Player Support: Report a problem");
            } else if (supportSpinner.getSelectedItemPosition() == 2) {
                intent.putExtra(Intent.EXTRA_SUBJECT, "Eco Player Support: Make a suggestion");
            }
            intent.putExtra(Intent.EXTRA_TEXT, messageText);
            // onBackPressed runs only if startActivity returned normally. If no app can take the
            // intent, the toast appears and the user stays here with their text intact.
            try {
                startActivity(intent);
                context.onBackPressed();
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception exc) {
            EcoApplication.firebaseCrashlytics.recordException(exc);
            context.scheduleTask(LiveDataMsg.ShowToast, "177");
        }
    }

    /**
     * Shakes the view horizontally as feedback for invalid input, without changing its layout
     * position.
     */
    public void animateView(final View view) {
        try {
            // With CycleInterpolator(4) the 0→20 px move becomes four full swings, about ±20 px,
            // over 700 ms; the view ends where it started.
            TranslateAnimation anim = new TranslateAnimation(0, 20, 0, 0);
            anim.setDuration(700);
            anim.setInterpolator(new CycleInterpolator(4));
            view.startAnimation(anim);
        } catch (Exception exc) {
            EcoApplication.firebaseCrashlytics.recordException(exc);
            context.scheduleTask(LiveDataMsg.ShowToast, "178");
        }
    }

}
