/*
 * Shows a first-run introduction as a swipeable pager whose pages depend on the user's country,
 * and offers the exits out of it. init must run after viewPager, pagerDots and farmerPreferences
 * are set. It looks up the country from the saved country code, turns the country's wizard list
 * into pages and attaches the page-indicator dots. Each exit method marks the first launch as done
 * and starts the next screen.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ViewPagerAdapter;
import com.melrera.companion.entity.Country;
import com.melrera.companion.fragment.wizard.Wizard1ObservationModuleFragment_;
import com.melrera.companion.fragment.wizard.Wizard2SignUpInducementFragment_;
import com.melrera.companion.fragment.wizard.Wizard3MyOffersModuleFragment_;
import com.melrera.companion.fragment.wizard.Wizard4StartUsingCompanionFragment_;
import com.melrera.companion.fragment.wizard.Wizard5MyOffersModuleFragment_;
import com.melrera.companion.fragment.wizard.Wizard6StartUsingCompanionFragment_;
import com.melrera.companion.fragment.wizard.Wizard7WeeklyProgramFragment_;
import com.melrera.companion.service.CountryService;
import com.melrera.companion.vo.CountryChoiceMapper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class WizardActivity extends AppCompatActivity {
    /**
     * Not created here; it must be assigned before init, because setupViewpager reads the country
     * code from it.
     */
    FarmerPreferences_ farmerPreferences;
    CountryService countryService;

    public ViewPager viewPager;

    public TabLayout pagerDots;

    Context mContext;

    /**
     * One instance of each page, created with the activity; a wizard entry [n] selects element
     * n-1.
     */
    Fragment[] wizardFragments = {
            new Wizard1ObservationModuleFragment_(),
            new Wizard2SignUpInducementFragment_(),
            new Wizard3MyOffersModuleFragment_(),
            new Wizard4StartUsingCompanionFragment_(),
            new Wizard5MyOffersModuleFragment_(),
            new Wizard6StartUsingCompanionFragment_(),
            new Wizard7WeeklyProgramFragment_()
    };
    /**
     * The known entries. They are tested with String.contains, so an entry counts as known when it
     * appears anywhere in this text.
     */
    String wizardsKnown = "[1],[2],[3],[4],[5],[6],[7]";

    void init() {
        mContext = this;
        countryService = CountryService.getInstance(mContext);
        setupViewpager();
    }

    private void setupViewpager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Country country =countryService.findByCode(farmerPreferences.countryCode().get());

        // Without a matching country no pages can be built. The user is sent to MainActivity_ with
        // syncFailed set, this activity finishes, and return skips the adapter setup.
        if(country==null){
            Intent intent = new Intent(WizardActivity.this, MainActivity_.class);
            intent.putExtra("syncFailed", true);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
            return;
        }

        String [] wizards;
        // Example: a list of "[1],[3],[1]" splits into three entries.
        wizards = country.getCountryWizards().split(",");

        // An unknown wizard in the country's list switches to the app country's default wizards
        for(String wizard : wizards){
            if(!wizardsKnown.contains(wizard)){
                // Every mapper whose backend code equals the app country code overwrites wizards,
                // so the last match wins; with no match the country's list stays, and its unknown
                // entries are skipped below.
                for (CountryChoiceMapper mapper : ApplicationContext.COUNTRIES_AVAILABLE) {
                    if(mapper.getCountryCodeBackend().equals(ApplicationContext.COUNTRY_CODE) ){
                        wizards = mapper.getWizardsDefault().split(",");
                    }
                }
                // Only the first unknown entry is acted on; the loop ends whichever branch ran.
                break;
            }
        }
        ArrayList modifiedList =  new ArrayList<>(Arrays.asList(wizards));
        // The LinkedHashSet drops repeats but keeps first-seen order, so [1],[3],[1] gives page 1,
        // then page 3.
        Set<String> withoutDuplicates = new LinkedHashSet<>();
        withoutDuplicates.addAll(modifiedList);

        // Entries look like "[n]"; n is the 1-based index into wizardFragments
        for( String wizard :withoutDuplicates){
            if(!wizardsKnown.contains(wizard)){
                continue;
            }
            // Strips the brackets and converts to a zero-based index: "[3]" becomes 3, then
            // element 2, which is the third fragment.
            adapter.addFragment(wizardFragments[Integer.parseInt(wizard.substring(1, wizard.length()-1))-1]);
        }
        viewPager.setAdapter(adapter);
        // The second argument lets the dots follow later changes to the adapter.
        pagerDots.setupWithViewPager(viewPager, true);
    }

    public void goToLoginOrSignUp() {
        // Clears the first-launch flag before leaving, logs the exit with an empty Bundle, and
        // finishes so back does not return to the wizard.
        farmerPreferences.edit().isFirstLaunch().put(false).apply();
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.GO_TO_SIGN_UP_FROM_WIZARD, bundle);
        startActivity(new Intent(mContext, LoginOrSignUpActivity_.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
    public void goToSignup() {
        // Unlike the other exits, this one does not finish, so the wizard stays below
        // SignUpActivity_ on the back stack.
        farmerPreferences.edit().isFirstLaunch().put(false).apply();
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.GO_TO_SIGN_IN_FROM_WIZARD, bundle);
        startActivity(new Intent(mContext, SignUpActivity_.class));
        overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
    }
    public void goAnonymous() {
        farmerPreferences.edit().isFirstLaunch().put(false).apply();
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.GO_ANONYMOUS_FROM_WIZARD, bundle);
        // The anonymous path goes to FavoriteLocationActivity_ with the default transition.
        startActivity(new Intent(mContext, FavoriteLocationActivity_.class));
        finish();
    }
    public void goToLoginAndEnterCode() {
        farmerPreferences.edit().isFirstLaunch().put(false).apply();
        Intent intent = new Intent(mContext, LoginOrSignUpActivity_.class);
        // Same target as goToLoginOrSignUp, but with showPopUpCode set and no analytics event
        // logged.
        intent.putExtra("showPopUpCode",Boolean.TRUE);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
