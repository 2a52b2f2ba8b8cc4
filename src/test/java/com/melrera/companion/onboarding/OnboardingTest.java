/*
 * Tests the ways into the app under Robolectric, through the App helpers that open screens, wait
 * and read the mails held for an address. Each test starts from the wizard, a first launch or the
 * home screen, acts on the screens, and checks ApplicationContext.USER_CONNECTED_ID to see who, if
 * anyone, is connected. login is shared by two tests and leaves the password for each of them to
 * type.
 */
package com.melrera.companion.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.melrera.companion.App;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.activity.FavoriteLocationActivity_;
import com.melrera.companion.activity.ForgottenPasswordActivity_;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.activity.InitUserProfileActivity_;
import com.melrera.companion.activity.LoginOrSignUpActivity_;
import com.melrera.companion.activity.MainActivity_;
import com.melrera.companion.activity.SignUpSuccessActivity_;
import com.melrera.companion.activity.WizardActivity_;
import com.melrera.companion.entity.User;
import com.melrera.companion.service.UserCropService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Onboarding: sign-up with activation, login, forgotten password, and the anonymous way in. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void signUpActivatedByMailCompletesProfileFarmAndCropsThenHome() throws Exception {
        // App.home brings a signed-up grower to the home screen; this test only checks the state
        // it leaves.
        HomeActivity_ home = App.home();
        assertNotNull(ApplicationContext.USER_CONNECTED_ID);
        UserService users = UserService.getInstance(home);
        assertTrue(users.getById(ApplicationContext.USER_CONNECTED_ID).getUsername().startsWith("grower"));
        // The stored latitude must be 46.6, within 1e-6.
        assertEquals(46.6, users.getUserLatitude(), 1e-6);
        assertFalse(UserCropService.getInstance(home).findFavorites().isEmpty());
        assertFalse(home.isFinishing());
    }

    @Test
    public void signUpSuccessPollsUntilTheAccountIsActivatedAndCanMailTheLinkAgain() throws Exception {
        Activity success = App.open(App.signUp(App.wizard(), "late@farm.example"));
        // Twenty idle rounds while the account is still inactive, during which the activation
        // pop-up must not appear.
        for (int i = 0; i < 20; i++) App.idle();
        assertEquals(null, ((SignUpSuccessActivity_) success).getSupportFragmentManager().findFragmentByTag("activation_success"));
        // Asks for the activation mail again, so the address's mailbox should hold a second link.
        success.findViewById(R.id.send_again).performClick();
        for (int i = 0; i < 20; i++) App.idle();
        String mails = App.read(App.BACKEND + "/mails?to=late@farm.example");
        // Two different positions of "/activate/" show that the mails read contain at least two
        // links.
        assertTrue(mails.indexOf("/activate/") != mails.lastIndexOf("/activate/"));

        // Activates the account; the dialog's close button then leads on to the profile set-up.
        App.activate("late@farm.example");
        App.dialogView(success, R.id.closeBtn).performClick();
        assertEquals(InitUserProfileActivity_.class.getName(), App.next(success).getComponent().getClassName());
        assertNotNull(ApplicationContext.USER_CONNECTED_ID);
    }

    @Test
    public void loginOfAnActiveAccountConnectsAndOpensTheFirstProfile() throws Exception {
        LoginOrSignUpActivity_ login = login();
        // A wrong password must leave nobody connected after forty idle rounds.
        App.type(login, R.id.password, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        for (int i = 0; i < 40; i++) App.idle();
        assertEquals(null, ApplicationContext.USER_CONNECTED_ID);

        // With the seeded advisor's real password, login succeeds and opens the first profile
        // step.
        App.type(login, R.id.password, "advisor1");
        login.findViewById(R.id.login_btn).performClick();
        Intent next = App.next(login);
        assertEquals(InitUserProfileActivity_.class.getName(), next.getComponent().getClassName());
        assertNotNull(ApplicationContext.USER_CONNECTED_ID);
    }

    @Test
    public void autoLoginWithNoMatchingUserOpensTheLogin() throws Exception {
        // Stores credentials for an address with no account and turns auto-login on.
        new FarmerPreferences_(RuntimeEnvironment.getApplication()).edit().shouldTryToAutoLog().put(true)
                .userPassword().put("secret1").userEmail().put("nobody@farm.example").apply();
        MainActivity_ main = App.firstLaunch();
        assertEquals(LoginOrSignUpActivity_.class.getName(), App.next(main).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordMailsANewOne() throws Exception {
        LoginOrSignUpActivity_ login = login();
        User other = new User();
        other.setEmail("forgetful@farm.example");
        other.setFirstname("Ann");
        other.setLastname("Lee");
        other.setGender("F");
        other.setProfession(ApplicationContext.PROFESSION_GROWER);
        other.setCountryCode("FR");
        // Registers a second account straight through WebserviceService; both callbacks ignore the
        // outcome.
        WebserviceService.getInstance(login).sendAccountRegistrationRequest(other, "secret1", new WebserviceService.UserCallback() {
            public void onSuccess(User user) { }
            public void onFail(int code, Boolean exist) { }
        });
        login.findViewById(R.id.forgotten_password).performClick();
        Activity forgotten = App.open(App.next(login));
        assertEquals(ForgottenPasswordActivity_.class, forgotten.getClass());
        App.type(forgotten, R.id.email, "forgetful@farm.example");
        forgotten.findViewById(R.id.btn_forgot_password).performClick();
        // Up to 100 idle rounds for the screen to finish once the request is done.
        for (int i = 0; i < 100 && !forgotten.isFinishing(); i++) App.idle();
        assertTrue(forgotten.isFinishing());
        // The mails read for the address must include the text "new password".
        assertTrue(App.read(App.BACKEND + "/mails?to=forgetful@farm.example").contains("new password"));
    }

    @Test
    public void wizardNotNowGoesAnonymouslyToTheFarmLocation() throws Exception {
        WizardActivity_ wizard = App.wizard();
        wizard.findViewById(R.id.wizard_not_now).performClick();
        assertEquals(FavoriteLocationActivity_.class.getName(), App.next(wizard).getComponent().getClassName());
        assertEquals(null, ApplicationContext.USER_CONNECTED_ID);
    }

    /**
     * Opens the login screen from the wizard with the seeded advisor's email typed; callers type
     * the password.
     */
    private static LoginOrSignUpActivity_ login() throws Exception {
        WizardActivity_ wizard = App.wizard();
        wizard.findViewById(R.id.wizard_login_btn).performClick();
        LoginOrSignUpActivity_ login = App.open(App.next(wizard));
        App.type(login, R.id.email, "advisor@farmapp.example");
        return login;
    }
}
