/*
 * Builds an abuse-report screen for one observation: init fills a radio group with four reason
 * buttons, sets up the comment counter and focus handling, and fetches the service singletons. The
 * view fields and observationId are assigned by the subclass's view binding before init runs, and
 * init reads them right away. The send button leads to validateSignal. It requires a reason and,
 * for the last reason, a non-blank comment, then calls sendSignal, which builds an AbuseLogDTO and
 * posts it. Success ends the activity with RESULT_OK; cancel ends it with RESULT_CANCELED.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.dto.AbuseLogDTO;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class SignalAbuseActivity extends AppCompatActivity {

    /**
     * Id of the observation being reported, copied into the DTO unchanged, so it stays null when
     * no id was passed in.
     */
    Long observationId;

    RadioGroup radioGroupAbuseReason;

    TextInputEditText abuseComment;
    TextInputLayout tilAbuseComment;
    TextView textViewCharCounter;

    WebserviceService webserviceService;
    UserService userService;

    private Context mContext;
    /**
     * Only feeds the counter text, which shows the remaining count as charCount minus the text
     * length, e.g. 500 - 120 shows "380 / 500".
     */
    private int charCount = 500;

    void init() {
        mContext = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.signal_abuse));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }

        // Order matters: each string's index becomes its button id below, and validateSignal finds
        // the last reason by comparing displayed text, not by id.
        String[] abuseReasons = {getString(R.string.abuse_inappropriate_content), getString(R.string.abuse_irrelevant_observation), getString(R.string.abuse_incorrect_location), getString(R.string.abuse_other_reason)};

        // A minus-prefixed attribute matches the state being absent, so the first row applies to
        // unchecked buttons.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

        // Colours pair with the state rows by index; both rows use the accent colour, so a button
        // is tinted alike whether checked or not.
        int[] colors = new int[]{
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent)
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        for (int i = 0; i < abuseReasons.length; i++) {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(this);
            radioButton.setText(abuseReasons[i]);
            // Ids 0 to 3 equal each reason's index; later code finds the checked button again with
            // findViewById using this id.
            radioButton.setId(i);
            radioButton.setSupportButtonTintList(colorStateList);
            radioGroupAbuseReason.addView(radioButton);
        }

        webserviceService = WebserviceService.getInstance(mContext);
        userService = UserService.getInstance(mContext);

        // Listeners are installed last, once the view fields and services exist.
        setEditTextListeners();
    }

    /**
     * Set the listeners for the EditText
     */
    protected void setEditTextListeners() {

        // Pan mode shifts the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Starts at the full count before any text is typed.
        textViewCharCounter.setText(charCount + " / " + charCount);

        abuseComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Reads the field's own focus, so the keyboard is hidden once focus has left the
                // comment.
                if (!abuseComment.hasFocus()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                if (v.getId() == R.id.abuse_comment) {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                    // The cast requires the counter's parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewCharCounter.getLayoutParams();

                    // With focus, passing 0 as the anchor removes the BELOW rule; without focus
                    // the counter goes back under the comment's input layout.
                    if (hasFocus) {
                        params.addRule(RelativeLayout.BELOW, 0);
                    } else {
                        params.addRule(RelativeLayout.BELOW, R.id.chp_abuse_comment);
                    }
                    textViewCharCounter.setLayoutParams(params);
                }

            }
        });


        abuseComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the caret right after the inserted text, e.g. typing 3 characters at 10
                // puts it at 13; when setText below replaces everything, start is 0 and the caret
                // lands at the end.
                abuseComment.setSelection(start + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String text = s.toString();

                // Text equal to the hint string counts as empty and resets the counter.
                if (!text.equals(getString(R.string.report_comment_hint))) {
                    // keep single jump line
                    String singleJumpLine = text.replaceAll("\n{2,}", "\n");

                    // update character counter
                    textViewCharCounter.setText(String.valueOf(charCount - singleJumpLine.length()) + " / " + charCount);

                    // Rewrites only when collapsing changed something. setText fires this watcher
                    // again, but the second pass finds no blank-line runs, so it stops there.
                    // Example: "a\n\n\nb" becomes "a\nb" and the counter reads 497 / 500.
                    if (!singleJumpLine.equals(s.toString())) {
                        abuseComment.setText(singleJumpLine);
                    }
                } else {
                    textViewCharCounter.setText(charCount + " / " + charCount);
                }
            }
        });
    }

    void cancelSignalAbuse() {
        setResult(RESULT_CANCELED);
        finish();
    }

    void validateSignal() {

        // getCheckedRadioButtonId gives -1 when nothing is checked, and findViewById returns null
        // for that id, which leads to the toast branch.
        RadioButton selectedRadioButton = findViewById(radioGroupAbuseReason.getCheckedRadioButtonId());

        if (selectedRadioButton != null) {
            // The last reason needs a comment. Trimming and collapsing spaces first means a
            // comment of only spaces counts as empty. The error goes on the input layout and
            // nothing is sent.
            if (getString(R.string.abuse_other_reason).equals(selectedRadioButton.getText()) &&
                    abuseComment.getText().toString().trim().replaceAll("( )+", " ").length() == 0) {
                tilAbuseComment.setError(getString(R.string.empty_field_error));
            } else {
                sendSignal();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.signal_abuse_nothing_selected_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * In SignalAbuseActivity_ this runs on a background thread, so the failure toast and the
     * no-network snackbar are posted back with runOnUiThread.
     */
    void sendSignal() {

        // Without a connection no DTO is built and only a snackbar is shown.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                // The signed-in user supplies the id and country code of the report. A
                // NetworkException anywhere in this block ends in the same toast as a failed
                // request.
                User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);

                // The checked button is looked up again, and the reason sent is its displayed
                // text.
                RadioButton radioButton = findViewById(radioGroupAbuseReason.getCheckedRadioButtonId());

                AbuseLogDTO abuseLogDTO = new AbuseLogDTO();
                abuseLogDTO.setUserId(user.getId());
                abuseLogDTO.setCountryCode(user.getCountryCode());
                abuseLogDTO.setReason(radioButton.getText().toString());

                // The comment is set only when non-blank after normalising, and that normalised
                // text is what gets sent, e.g. "  too   far " becomes "too far".
                if (abuseComment.getText().toString().trim().replaceAll("( )+", " ").length() > 0) {
                    abuseLogDTO.setComment(abuseComment.getText().toString().trim().replaceAll("( )+", " "));
                }

                abuseLogDTO.setObservationId(observationId);

                // The Boolean result is not examined: any onSuccess closes the screen.
                webserviceService.signalAbuse(abuseLogDTO, new WebserviceService.CustomCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        onSuccessSendSignal();
                    }

                    @Override
                    public void onFail(int statusCode) {
                        // The callback thread is not assumed to be the main thread, so the toast
                        // is posted to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, getString(R.string.signal_abuse_ws_error), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, getString(R.string.signal_abuse_ws_error), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cast requires the view with this id to be a CoordinatorLayout.
                    CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.signalAbuseCoordinatorLayout), getString(R.string.signal_abuse_no_network_error)).show();
                }
            });
        }
    }

    /**
     * RESULT_OK reaches a caller that started this screen for a result; the subclass overrides
     * this to run it on the UI thread.
     */
    void onSuccessSendSignal() {
        setResult(RESULT_OK);
        finish();
    }
}
