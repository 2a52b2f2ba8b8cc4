/*
 * Second step of the SMS invitation flow: displays the prepared message text received as an extra
 * and, when the send button is tapped, hands it to the device's messaging app and closes itself.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.R;
import com.melrera.companion.dto.NetworkDTO;

public class AdvisorInviteFormSmsActivity extends AppCompatActivity {
    private static final String TAG = "AdvisorInviteFarmerFormSms";
    public NetworkDTO network;
    public String smsContent;
    public String phone;

    Context mContext;

    void init() {
        mContext = this;

        getSupportActionBar().setTitle(getString(R.string.invite_farmers_form_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        TextView tv = findViewById(R.id.step_number);
        // The step label is filled with the fixed value "2", since this screen always follows the
        // form step.
        tv.setText(String.format(getResources().getString(R.string.step_number),"2"));
        ((TextView)findViewById(R.id.sms_content)).setText(smsContent);
    }
    void goBack() {
        finish();
    }

    /**
     * With a phone number, an smsto: URI preaddresses the message; with none, sms: lets the user
     * pick the recipient. The text travels in the "sms_body" extra, and `finish` right after the
     * launch means returning from the messaging app skips this screen.
     */
    void sendSms() {
        Uri uri =null;
        if (phone != null) {
            uri = Uri.parse("smsto:" + phone);
        } else {
            uri = Uri.parse("sms:");
        }
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.putExtra("sms_body", smsContent);
        startActivity(it);
        finish();
    }

}
