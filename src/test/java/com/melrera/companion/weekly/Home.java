package com.melrera.companion.weekly;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.melrera.companion.App;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.CountryChoiceActivity_;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.LoginOrSignUpActivity_;
import com.melrera.companion.activity.WizardActivity_;
import com.melrera.companion.entity.Module;

import org.robolectric.Robolectric;

/** Provisional: signed in at home until App.home() lands in main. */
final class Home {

    static HomeActivity_ home() throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.melrera.companion.com.squareup.picasso");
        CountryChoiceActivity_ choice = App.open(App.next(App.firstLaunch()));
        choice.findViewById(R.id.btnNextStep).performClick();
        WizardActivity_ wizard = App.open(App.next(App.open(App.next(choice))));
        wizard.goToLoginOrSignUp();
        LoginOrSignUpActivity_ login = App.open(App.next(wizard));
        ((EditText) login.findViewById(R.id.email)).setText("advisor@farmapp.example");
        ((EditText) login.findViewById(R.id.password)).setText("advisor1");
        login.findViewById(R.id.login_btn).performClick();
        App.next(login);
        ApplicationContext.MAX_DISTANCE = 50;
        ApplicationContext.LAST_DAYS_NUMBER = 7;
        return App.open(new Intent().setClassName("com.melrera.companion", HomeActivity_.class.getName()));
    }

    /** Taps a module of the drawer, as the user would. */
    static void module(HomeActivity_ home, String code) throws Exception {
        ListView list = home.findViewById(R.id.modules_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Module) list.getAdapter().getItem(i)).getCode().equals(code)) list.performItemClick(null, i, i);
        }
        idle();
    }

    static void idle() throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
