/*
 * Shows an expert mode activation screen titled from a string resource and fills the network name
 * into its content text. On request it opens the connected user's profile with an activation flag.
 * Back returns RESULT_OK with an empty Intent.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.R;
import com.melrera.companion.dto.ActivityDTO;

public class ActivityDetailExpertModeActivation extends AppCompatActivity {

    Context mContext;

    ActivityDTO activityDTO;

    TextView expertModeContent;

    Button activationBtn;

    public void init(){
        mContext = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.activate_expert_mode));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (activityDTO!= null && activityDTO.getNetworkDTO() != null && activityDTO.getNetworkDTO().getName() != null){
            // The layout's own text serves as the format string, so its placeholder receives the
            // network name. If the DTO, its network or the name is null, the text stays as laid
            // out.
            expertModeContent.setText(String.format(expertModeContent.getText().toString(), activityDTO.getNetworkDTO().getName()));
        }
    }

    void activateExpertModeAndRedirectToProfile(){

        Intent intentProfileActivity = new Intent(mContext, ConsultConnectedUserProfileActivity_.class);
        // The profile screen receives isExpertModeActivation as true; this screen is not finished
        // and stays on the back stack.
        intentProfileActivity.putExtra("isExpertModeActivation", true);
        startActivity(intentProfileActivity);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult (RESULT_OK, intent);
        finish();
    }
}
