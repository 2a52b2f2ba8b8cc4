/*
 * Displays one observation report in a detail screen and handles the actions the user can take on
 * it. init reads the report DTO and the mode flags set before it runs. It fills the author header,
 * pest and notation block, crop, growth stage, comment, photo, age and distance from the DTO and
 * from local lookup services, then starts the map. onMapReady later places a marker chosen by
 * ownership, official notation, risk level and photo. In creation mode init also shows a delayed
 * success banner and sends the stored Observation through the webservice, whose success sets
 * isSent. Every exit goes through closeDetailView, which returns the report to the caller or opens
 * the weekly program screen.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.dto.CourseUserProgramContentDTO;
import com.melrera.companion.dto.CourseWeeklyDTO;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.CropGrowthstage;
import com.melrera.companion.entity.CropSeed;
import com.melrera.companion.entity.Meto;
import com.melrera.companion.entity.Network;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.fragment.ObservationHomeFragment;
import com.melrera.companion.service.CropService;
import com.melrera.companion.service.DTOtoDatabaseService;
import com.melrera.companion.service.GrowthStageService;
import com.melrera.companion.service.MetoService;
import com.melrera.companion.service.NetworkService;
import com.melrera.companion.service.ObservationService;
import com.melrera.companion.service.PestService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.service.WeeklyCourseService;
import com.melrera.companion.utils.AnimationUtils;
import com.melrera.companion.utils.DateUtils;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.utils.MapUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.ObservationUtils;
import com.melrera.companion.utils.ShareUtils;
import com.melrera.companion.utils.TimeUtils;
import com.melrera.companion.vo.ItemSliderChoice;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) in init leads back to onMapReady once
 * the map is available.
 */
public class ReportDetailActivity extends AppCompatActivity implements OnMapReadyCallback {
    private final String TAG = "ReportDetail";

    /**
     * Set to true only by observationSent after the webservice accepts the new observation.
     * closeDetailView hands it back to the caller as the "isSent" extra, so it stays false when
     * offline or when sending fails.
     */
    private boolean isSent = false;
    /**
     * Set by removeDeletedFromList after a successful delete. It makes closeDetailView return
     * RESULT_OK with the report instead of doing a plain back navigation.
     */
    private boolean isDeleted = false;

    private Context mContext;

    /**
     * True when the report has just been created by the current user. It shows the success banner
     * and triggers sendObservation in init, hides the delete menu item, and routes closing through
     * the parcel prompt or the weekly program.
     */
    boolean isCreation = false;
    /**
     * True when the screen is opened from the author's profile. init then hides the profile link
     * and the share button, and goToAuthorProfile does nothing.
     */
    boolean isFromProfile = false;
    /**
     * Initial visibility of the add-parcel button in creation mode. It is cleared once a favorite
     * location has been saved.
     */
    boolean shouldShowAddParcelBtn = false;
    /**
     * When true, closing a created report starts WeeklyProgramActivity_ instead of returning a
     * result. It is also logged as "created_from_weekly_program".
     */
    boolean shouldReturnToWeeklyProgram = false;
    /**
     * The report being displayed. Almost every method dereferences it without a check, so it has
     * to be set before init runs.
     */
    ObservationDTO report;
    /**
     * Optional farm position. When present, onMapReady adds a home marker and fits the camera
     * around both points; otherwise it zooms on the report alone.
     */
    LatLng farmLocation;
    UserService userService;
    MetoService metoService;
    PestService pestService;
    CropService cropService;
    GrowthStageService growthStageService;
    ObservationService observationService;
    WebserviceService webserviceService;
    DTOtoDatabaseService dtoToDatabaseService;
    NetworkService networkService;

    /**
     * Request codes passed to startActivityForResult. Their results are meant for
     * onAddFavoriteLocationReturn and onSignalAbuseReturn respectively.
     */
    private static final int REQUEST_ADD_FAVORITE = 1;
    private static final int REQUEST_ABUSE = 2;

    Toolbar toolbar;

    AppBarLayout appBarLayout;

    CollapsingToolbarLayout collapsingToolbarLayout;

    MapView mapView;

    CircleImageView authorPicture;

    TextView authorName;

    TextView reportAuthorProfession;

    LinearLayout reportAuthorNetworks;

    ImageView pestTypePicto;

    TextView comment;

    ImageView picture;

    TextView pest;

    TextView notationValue;

    TextView notationMeto;

    TextView age;

    TextView distanceText;

    TextView crop;

    TextView growthstage;

    RelativeLayout successCreationLayout;

    ImageView successPicto;

    TextView bravo;

    TextView bravoSubtitle;

    TextView successNetworkMessage;

    TextView reportAuthorAccess;

    RelativeLayout actionsContainer;

    ImageView commentPicto;

    ImageView notationPicto;

    RelativeLayout commentPictoContainer;

    RelativeLayout notationPictoContainer;

    CircleImageView cropPicto;

    CircleImageView cropGrowthstagePicto;

    RelativeLayout cropGrowthstagePictoContainer;

    Button addFavoriteParcelBtn;

    Button shareBtn;

    LinearLayout responsesLl;

    RelativeLayout authorLayout;

    /**
     * Supplies the one-time isFirstObservation flag used by closeDetailView and the userCourses
     * set used by isObsCountingForWeeklyProgram.
     */
    FarmerPreferences_ farmerPreferences;

    /**
     * Fills the whole screen from report in a fixed order: services, toolbar, mode-specific
     * visibility, map start, then the content blocks. It expects the view fields, report and the
     * mode flags to be assigned already, since it reads them directly.
     */
    void init() {
        // Every later lookup, Toast, dialog and Picasso target in this class goes through
        // mContext, so it is assigned first.
        mContext = this;
        userService = UserService.getInstance(mContext);
        metoService = MetoService.getInstance(mContext);
        pestService = PestService.getInstance(mContext);
        cropService = CropService.getInstance(mContext);
        growthStageService = GrowthStageService.getInstance(mContext);
        observationService = ObservationService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);
        dtoToDatabaseService = DTOtoDatabaseService.getInstance(mContext);
        networkService = NetworkService.getInstance(mContext);

        //Toolbar
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null when no toolbar was installed. The up indicator is
        // replaced by a close icon, so the up action reads as closing the detail view.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.report_detail_activity_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }

        //Use the information of the observation
        if (ApplicationContext.USER_CONNECTED_ID != null && isCreation) {
            // Creation by a signed-in user: the author header is hidden because the author is the
            // current user, and owner actions plus share are shown. The add-parcel button follows
            // shouldShowAddParcelBtn.
            authorLayout.setVisibility(View.INVISIBLE);
            actionsContainer.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.VISIBLE);
            addFavoriteParcelBtn.setVisibility(shouldShowAddParcelBtn ? View.VISIBLE : View.INVISIBLE);
            // The connected user is loaded only to put their first name into the greeting below.
            User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
            // The locally stored entity matching the report id. If none is found, nothing is sent
            // here, and closeDetailView later builds an entity from the DTO.
            obs = observationService.findById(report.getId());

            // The banner starts GONE so that AnimationUtils.expand can grow it from a collapsed
            // state.
            successCreationLayout.setVisibility(View.GONE);

            // The Handler is created on the main thread, so both runnables run there. The banner
            // expands 2000 ms after init and collapses 8000 ms after that, which is 10 seconds
            // after init in all.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationUtils.expand(successCreationLayout);
                    //Hide the success message after 8 seconds
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnimationUtils.collapse(successCreationLayout);
                        }
                    }, 8000);
                }
            }, 2000);

            // The text already in the bravo view is used as the format pattern, and its first
            // placeholder receives the user's first name.
            bravo.setText(String.format(bravo.getText().toString(), user.getFirstname()));

            // A report with a photo gets a different picto and subtitle than one without. The
            // picto is scaled CENTER_INSIDE so the whole drawable fits inside the view.
            if (report.getPhotoPath() != null) {
                successPicto.setImageResource(R.drawable.valider_clin_doeil);
                successPicto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                bravoSubtitle.setText(getString(R.string.success_creation_report_with_picture));
            } else {
                bravoSubtitle.setText(getString(R.string.success_creation_report_without_picture));
            }

            successNetworkMessage.setVisibility(View.GONE);

            // The upload is attempted only when the local entity exists, because sendObservation
            // posts obs, not the DTO.
            if (obs != null) {
                sendObservation();
            }
        } else if (isFromProfile) {
            // Opened from the author's profile: the header is shown but its link back to the
            // profile is hidden, and share is unavailable.
            authorLayout.setVisibility(View.VISIBLE);
            reportAuthorAccess.setVisibility(View.INVISIBLE);
            actionsContainer.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.INVISIBLE);
            successCreationLayout.setVisibility(View.GONE);
        } else {
            // Viewing someone else's report: the author header and its profile link are visible,
            // and owner actions and share are hidden.
            authorLayout.setVisibility(View.VISIBLE);
            reportAuthorAccess.setVisibility(View.VISIBLE);
            actionsContainer.setVisibility(View.INVISIBLE);
            shareBtn.setVisibility(View.INVISIBLE);
            successCreationLayout.setVisibility(View.GONE);
        }

        //Map creation
        mapView.onCreate(null);
        // MapView needs its lifecycle forwarded by hand. onCreate(null) and onResume run before
        // getMapAsync, and the overrides below keep forwarding onResume, onPause and onDestroy.
        mapView.onResume();
        mapView.getMapAsync(this);

        //Observation caption
        authorName.setText(report.getUserId().equals(ApplicationContext.USER_CONNECTED_ID) ? getString(R.string.me).toLowerCase() : report.getUsername());
        // equals is called on the constants, so a null profession falls through to the last branch
        // and hides the label.
        if (ApplicationContext.PROFESSION_CROP_ADVISOR.equals(report.getUserProfession())) {
            reportAuthorProfession.setVisibility(View.VISIBLE);
            reportAuthorProfession.setText(R.string.profile_profession_advisor);
        } else if (ApplicationContext.PROFESSION_GROWER.equals(report.getUserProfession())) {
            reportAuthorProfession.setVisibility(View.VISIBLE);
            reportAuthorProfession.setText(R.string.profile_profession_farmer);
        } else {
            reportAuthorProfession.setVisibility(View.GONE);
        }

        //Display the networks
        reportAuthorNetworks.removeAllViews();
        // Rebuilds one chip per network after clearing the container. Public networks are always
        // shown; a private one is shown only when networkService finds it locally. With a density
        // of 2.0, each chip gets an 8 px right margin and 8 px of side padding.
        if (report.getUserNetworks()!= null) {
            for (NetworkDTO net : report.getUserNetworks()) {
                Network network = networkService.findById(net.getId());
                // Skips private networks the local database does not know.
                if (!net.getPublic() && network == null) continue;
                float scale = getResources().getDisplayMetrics().density;
                TextView tv = new TextView(mContext);
                tv.setText(net.getName());
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, (int) (4 * scale), 0);
                tv.setLayoutParams(params);
                tv.setPadding((int) (4 * scale), 0, (int) (4 * scale), 0);
                tv.setBackground(getResources().getDrawable(R.drawable.rounded_corners_primary_color_background));
                reportAuthorNetworks.addView(tv);
            }
        }

        // With a photo path, the picture is fetched from the server's /Upload/Profils folder, with
        // a gender-based drawable as placeholder and fallback. "M" selects the man drawable and
        // any other value the woman drawable.
        if (report.getUserPhotoPath() != null) {
            Picasso.get()
                    .load(ApplicationContext.BASE_URL + "/Upload/Profils/" + report.getUserPhotoPath())
                    .placeholder(report.getUserGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .error(report.getUserGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .fit().centerInside().noFade().into(authorPicture);
        } else {
            Picasso.get()
                    .load(report.getUserGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .fit().centerInside().noFade().into(authorPicture);
        }

        // A pest code means a pest was observed, so the notation block is shown. Without one, the
        // report is shown in the "all fine" state below.
        if (report.getPestCode() != null) {
            notationPictoContainer.setVisibility(View.VISIBLE);
            notationValue.setVisibility(View.VISIBLE);
            notationMeto.setVisibility(View.VISIBLE);
            pest.setText(report.getPestName());

            // The pest-crop pairing for the report's crop, pest and country supplies the preferred
            // icon. Without it, the picto falls back to the pest type groups, and a type in none
            // of the groups leaves the picto unchanged.
            PestCrop pestCrop = pestService.findPestCrop(report.getCropCode(), report.getPestCode(), report.getCountryCode());
            if (pestCrop != null) {
                ItemSliderChoice cropPestItem = new ItemSliderChoice(mContext, ItemSliderChoice.Type.PEST, report.getPestCode(), report.getPestName(), pestCrop.getIcon());
                Picasso.get().load(cropPestItem.getPicto()).noFade().into(pestTypePicto);
            } else if (Arrays.asList(Pest.TYPE_DISEASE).contains(report.getPestType())) {
                pestTypePicto.setImageResource(R.drawable.type_maladie);
            } else if (Arrays.asList(Pest.TYPE_PEST).contains(report.getPestType())) {
                pestTypePicto.setImageResource(R.drawable.type_ravageur);
            } else if (Arrays.asList(Pest.TYPE_VARIOUS).contains(report.getPestType())) {
                pestTypePicto.setImageResource(R.drawable.ic_pest_miscellaneous);
            }

            // A square background marks an official notation and a circle marks a free one. The
            // same distinction selects the "_official" drawables below.
            notationPicto.setBackgroundResource(report.getOfficialNota() != null ? R.drawable.square_white_background : R.drawable.circle_white_background);

            // Risk levels 1, 2 and 3 each get their own pressure drawable and colour. A null risk
            // level, or any other value, uses the level 0 drawable and colour.
            if (report.getRiskLevel() != null)
            {
                if (report.getRiskLevel().equals(1L))
                {
                    Picasso.get().load(report.getOfficialNota() != null ? R.drawable.pression_nv1_official : R.drawable.pression_nv1).into(notationPicto);
                    notationValue.setTextColor(mContext.getResources().getColor(R.color.lv1));
                }
                else if (report.getRiskLevel().equals(2L))
                {
                    Picasso.get().load(report.getOfficialNota() != null ? R.drawable.pression_nv2_official : R.drawable.pression_nv2).into(notationPicto);
                    notationValue.setTextColor(mContext.getResources().getColor(R.color.lv2));
                }
                else if (report.getRiskLevel().equals(3L))
                {
                    Picasso.get().load(report.getOfficialNota() != null ? R.drawable.pression_nv3_official : R.drawable.pression_nv3).into(notationPicto);
                    notationValue.setTextColor(mContext.getResources().getColor(R.color.lv3));
                }
                else
                {
                    Picasso.get().load(report.getOfficialNota() != null ? R.drawable.pression_nv0_official : R.drawable.pression_nv0).into(notationPicto);
                    notationValue.setTextColor(mContext.getResources().getColor(R.color.lv0));
                }
            }
            else
            {
                Picasso.get().load(report.getOfficialNota() != null ? R.drawable.pression_nv0_official : R.drawable.pression_nv0).into(notationPicto);
                notationValue.setTextColor(mContext.getResources().getColor(R.color.lv0));
            }

            // Official notations are built as a list of responses by setOfficialNotationValue.
            // Otherwise the notation name is shown with a unit taken from the report when it
            // carries a meto name, or else from the meto linked to the pest-crop pairing.
            if (report.getOfficialNota() != null) {
                setOfficialNotationValue();
            } else {
                notationValue.setText(report.getNotationName());
                if (report.getMetoName() != null) {
                    notationMeto.setText(report.getMetoUnit());
                } else if (pestCrop != null) {
                    Meto meto = metoService.findByCode(pestCrop.getMetoCode());
                    if (meto != null) {
                        notationMeto.setText(meto.getUnit());
                    }
                }
            }
        } else {
            // No pest: the notation views are removed from the layout and the default pest text is
            // shown in the level 0 colour with the all-fine picto.
            notationPictoContainer.setVisibility(View.GONE);
            notationValue.setVisibility(View.GONE);
            notationMeto.setVisibility(View.GONE);
            pest.setText(mContext.getString(R.string.report_pest_default_value));
            pest.setTextColor(mContext.getResources().getColor(R.color.lv0));
            Picasso.get().load(R.drawable.tout_va_bien).into(pestTypePicto);
        }

        // Age is now minus the observation time in milliseconds, formatted by TimeUtils. For
        // example, an observation made one hour ago gives 3,600,000.
        age.setText(TimeUtils.fromTimeToAge(mContext, new Date().getTime() - report.getObservationDate().getTime()));

        // Distance runs from the stored user position to the report. The raw double is shown after
        // a " - " separator, as in " - 12.5 km".
        LatLng userPosition = new LatLng(userService.getUserLatitude(), userService.getUserLongitude());
        LatLng pointDto = new LatLng(report.getLatitude(), report.getLongitude());
        double distance = MapUtils.getDistanceFromLatLngInKm(userPosition, pointDto);
        distanceText.setText(" "+"- "+distance+" km");

        // A seed id produces "Crop (Seed)". The seed name comes from the DTO when present,
        // otherwise from the local seed entity.
        if (report.getSeedId() != null) {
            if (report.getSeedName() != null) {
                crop.setText(report.getCropName() + " (" + report.getSeedName() + ")");
            } else {
                CropSeed cropSeedEntity = CropService.getInstance(mContext).findSeedById(report.getSeedId());
                crop.setText(report.getCropName()+" ("+cropSeedEntity.getName()+")");
            }

        } else {
            crop.setText(report.getCropName());
        }
        // The crop picture path comes from the locally stored crop entity for the report's crop
        // code.
        Crop cropEntity = cropService.findByCode(report.getCropCode());
        Picasso.get().load(DefaultImageUtils.getCropPicturePath(mContext, cropEntity.getPicture())).noFade().into(cropPicto);

        // The growth stage picto is loaded only when the crop, stage and country combination
        // exists locally. The stage name is shown either way.
        if (report.getGrowthstageCode() != null) {
            cropGrowthstagePictoContainer.setVisibility(View.VISIBLE);
            growthstage.setVisibility(View.VISIBLE);
            growthstage.setText(report.getGrowthstageName());
            CropGrowthstage cropGrowthstageEntity = growthStageService.findCropGrowthstage(report.getCropCode(), report.getGrowthstageCode(), report.getCountryCode());
            if (cropGrowthstageEntity != null) {
                Picasso.get().load(DefaultImageUtils.getGrowthStagePicturePath(mContext, cropGrowthstageEntity.getPicture())).noFade().into(cropGrowthstagePicto);
            }
        } else {
            cropGrowthstagePictoContainer.setVisibility(View.GONE);
            growthstage.setVisibility(View.GONE);
        }

        // A comment made only of blanks is treated like no comment, so both the comment and its
        // picto are hidden.
        if (report.getComment() != null && report.getComment().trim().length() > 0) {
            commentPictoContainer.setVisibility(View.VISIBLE);
            comment.setVisibility(View.VISIBLE);
            comment.setText(report.getComment());
        } else {
            commentPictoContainer.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
        }

        // Offline with a photo path: the picture view is shown, but only a local photo can be
        // loaded. A negative id marks a report not yet on the server, whose photo path is a local
        // file.
        if (!NetworkUtils.isNetworkAvailable(mContext) && report.getPhotoPath() != null && report.getPhotoPath().trim().length() > 0) {
            picture.setVisibility(View.VISIBLE);

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // The photo is resized to a 300 dp square. At a density of 3.0 that is 900 by 900
            // pixels, center-cropped.
            int width = Math.round(300 * dm.density);
            int height = Math.round(300 * dm.density);

            if (report.getId() != null && report.getId() < 0) {
                Picasso.get().load("file://" + report.getPhotoPath()).resize(width, height).centerCrop().into(picture);
            }
        } else if (NetworkUtils.isNetworkAvailable(mContext) && report.getPhotoPath() != null && report.getPhotoPath().trim().length() > 0) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            int width = Math.round(300 * dm.density);
            int height = Math.round(300 * dm.density);

            // Online: local photos of unsent reports (negative id) load from the file, and all
            // others load from the server's /Upload/Observations folder.
            if (report.getId() != null && report.getId() < 0) {
                Picasso.get().load("file://" + report.getPhotoPath()).resize(width, height).centerCrop().into(picture);
            } else {
                Picasso.get().load(ApplicationContext.BASE_URL + "/Upload/Observations/" + report.getPhotoPath()).resize(width, height).centerCrop().into(picture);
            }
        } else {
            // No photo path, or a blank one: the picture view is removed from the layout.
            picture.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards resume to the MapView. The null check covers the case where the view was never
     * bound.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * The map is paused before the activity's own onPause, in the reverse order of onResume.
     */
    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    /**
     * The map is destroyed before the activity so the MapView releases its resources while the
     * activity is still alive.
     */
    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Set once in onMapReady and used only there.
     */
    private GoogleMap mMap;

    /**
     * The local entity for a created report. It is used by sendObservation and returned by
     * closeDetailView, which builds it from report if it is still null.
     */
    private Observation obs;

    /**
     * Chooses the marker icon. The current user's own report uses the "_perso" variants and
     * ignores the photo. Other users' reports, and every report when signed out, use "_photo"
     * variants when a photo path exists. Official notations add "_official"; risk 1 to 3 pick
     * their level, and null or any other value picks level 0. For example, another user's official
     * report at risk 2 with a photo gets focused_lv2_official_photo.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Hides the map toolbar buttons that would otherwise appear after a marker is tapped.
        mMap.getUiSettings().setMapToolbarEnabled(false);

        LatLng reportLocation = new LatLng(report.getLatitude(), report.getLongitude());
        BitmapDescriptor bd;
        // Only a signed-in user can own the report, so the ownership check is nested inside this
        // test.
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            if (report.getUserId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                if (report.getOfficialNota() != null) {
                    if (report.getRiskLevel() != null)
                    {
                        if (report.getRiskLevel().equals(1L))
                        {
                            bd = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1_official_perso);
                        }
                        else if (report.getRiskLevel().equals(2L))
                        {
                            bd = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2_official_perso);
                        }
                        else if (report.getRiskLevel().equals(3L))
                        {
                            bd = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3_official_perso);
                        }
                        else
                        {
                            bd = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_official_perso);
                        }
                    }
                    else
                    {
                        // An own official report without a risk level uses the plain official
                        // level 0 marker rather than a "_perso" one.
                        bd = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_official);
                    }
                } else {
                    if (report.getRiskLevel() != null)
                    {
                        if (report.getRiskLevel().equals(1L))
                        {
                            bd = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1_perso);
                        }
                        else if (report.getRiskLevel().equals(2L))
                        {
                            bd = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2_perso);
                        }
                        else if (report.getRiskLevel().equals(3L))
                        {
                            bd = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3_perso);
                        }
                        else
                        {
                            bd = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_perso);
                        }
                    }
                    else
                    {
                        bd = BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0);
                    }
                }
            } else {
                // Reports by other users: the photo flag chooses between the "_photo" and plain
                // variants at every level.
                if (report.getOfficialNota() != null) {
                    if (report.getRiskLevel() != null)
                    {
                        if (report.getRiskLevel().equals(1L))
                        {
                            bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1_official_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1_official);
                        }
                        else if (report.getRiskLevel().equals(2L))
                        {
                            bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2_official_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2_official);
                        }
                        else if (report.getRiskLevel().equals(3L))
                        {
                            bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3_official_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3_official);
                        }
                        else
                        {
                            bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_official_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_official);
                        }
                    }
                    else
                    {
                        bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_official_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_official);
                    }
                } else {
                    if (report.getRiskLevel() != null)
                    {
                        if (report.getRiskLevel().equals(1L))
                        {
                            bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1);
                        }
                        else if (report.getRiskLevel().equals(2L))
                        {
                            bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2);
                        }
                        else if (report.getRiskLevel().equals(3L))
                        {
                            bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3);
                        }
                        else
                        {
                            bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0);
                        }
                    }
                    else
                    {
                        bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0);
                    }
                }
            }
        } else {
            // Signed out: the same selection as for other users' reports, since ownership cannot
            // be established.
            if (report.getOfficialNota() != null) {
                if (report.getRiskLevel() != null)
                {
                    if (report.getRiskLevel().equals(1L))
                    {
                        bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1_official_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1_official);
                    }
                    else if (report.getRiskLevel().equals(2L))
                    {
                        bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2_official_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2_official);
                    }
                    else if (report.getRiskLevel().equals(3L))
                    {
                        bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3_official_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3_official);
                    }
                    else
                    {
                        bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_official_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_official);
                    }
                }
                else
                {
                    bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_official_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_official);
                }
            } else {
                if (report.getRiskLevel() != null)
                {
                    if (report.getRiskLevel().equals(1L))
                    {
                        bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv1);
                    }
                    else if (report.getRiskLevel().equals(2L))
                    {
                        bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv2);
                    }
                    else if (report.getRiskLevel().equals(3L))
                    {
                        bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv3);
                    }
                    else
                    {
                        bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0);
                    }
                }
                else
                {
                    bd = report.getPhotoPath() != null ? BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0_photo) : BitmapDescriptorFactory.fromResource(R.drawable.focused_lv0);
                }
            }
        }
        // Anchor (0.5, 1) puts the bottom-center of the icon on the position, so the tip of the
        // pin sits on the report location.
        mMap.addMarker(new MarkerOptions().anchor(0.5f, 1).position(reportLocation).alpha(1f).visible(true).icon(bd));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(reportLocation);

        // With a farm location, both markers are added and the camera is fitted around both
        // points.
        if (farmLocation != null) {
            mMap.addMarker(new MarkerOptions().anchor(0.5f, 1).position(farmLocation).alpha(1f).visible(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.home_marker)));
            builder.include(farmLocation);
            // Create a bounds that will fit the location
            LatLngBounds bounds = builder.build();

            // Screen metrics supply the width passed to the bounds update below.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = getWindowManager();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            // The explicit-size overload does not need the map view to have been measured yet.
            // Width is the full screen width, height is 200 scaled units, and padding is 54. At a
            // scaledDensity of 2.0 that gives a 400 px high area with 108 px padding.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, displayMetrics.widthPixels,  (int) (displayMetrics.scaledDensity * (float) 200), (int) (displayMetrics.scaledDensity * (float) 54)));
        } else {
            // Without a farm, the camera centers on the report at zoom level 14.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(reportLocation, 14));
        }
    }

    /**
     * Replaces the single notation text with one TextView per official notation entry, added to
     * responsesLl. The pest-crop lookup uses crop, pest, growth stage and the application country
     * code rather than the report's. Entry i is paired with meto list.get(i), and value a within
     * an entry with characteristics.get(a).
     */
    private void setOfficialNotationValue() {
        notationValue.setVisibility(View.GONE);
        PestCrop pestCrop = PestService.getInstance(mContext).findOfficialPestCropByCropPestStageAndCountryCode(report.getCropCode(),report.getPestCode(),report.getGrowthstageCode(),ApplicationContext.COUNTRY_CODE);
        ArrayList<String> characteristics = new ArrayList<>();
        ArrayList<Meto> list;
        // The meto list is extracted before the pest-crop null check below, in the same order as
        // the notation entries.
        list = metoService.extractMetoList(pestCrop);


        if (pestCrop != null && report.getOfficialNota() != null) {
            // Official results map each entry to its own ordered map of characteristic to value.
            // LinkedHashMap keeps insertion order, which keeps entry positions aligned with the
            // meto list through the counter i.
            LinkedHashMap<String, LinkedHashMap<String, String>> results = ObservationUtils.loadOfficialNota(mContext,ObservationService.getInstance(mContext).observationDTOToObservationEntity(report));
            characteristics=ObservationUtils.findCharacteristicsByPestCrop(pestCrop);
            // i counts processed entries and indexes the matching meto to read its unit.
            int i=0;
            for (Map.Entry<String, LinkedHashMap<String, String>> entry : results.entrySet()) {

                TextView text = new TextView(mContext);

                Spannable output = null;
                String displayValue = "";
                Spannable unit = null;
                boolean hasCharacteristics=false;

                // Runs once per value in the entry, reading values by the characteristic label at
                // the same position.
                for (int a=0;a<entry.getValue().size();a++)
                {
                    displayValue = entry.getValue().get(characteristics.get(a));
                    // An empty label means a plain value, which is converted for display through
                    // the pest-crop. A labelled value gets a trailing space, and displayValue is
                    // reset to "" so the integer test below does not apply to it.
                    if (characteristics.get(a).isEmpty()) {
                        displayValue = ObservationUtils.getValueToDisplay(mContext, pestCrop, displayValue);
                        output = new SpannableString(displayValue);
                    } else {
                        output = new SpannableString(displayValue + " ");
                        displayValue = "";
                    }

                    // The value colour follows the same mapping as in init: risk 1, 2 or 3 get
                    // their own colour, and everything else gets level 0.
                    if (report.getRiskLevel() != null)
                    {
                        if (report.getRiskLevel().equals(1L))
                        {
                            output.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.lv1)), 0, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        else if (report.getRiskLevel().equals(2L))
                        {
                            output.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.lv2)), 0, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        else if (report.getRiskLevel().equals(3L))
                        {
                            output.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.lv3)), 0, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        else
                        {
                            output.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.lv0)), 0, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    else
                    {
                        output.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.lv0)), 0, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // A plain value is bolded and its unit is shrunk to 80 percent. An integer is
                    // followed by its unit, as in "12 %", while any other text is preceded by the
                    // unit.
                    if (characteristics.get(a).isEmpty()){
                        output.setSpan(new StyleSpan(Typeface.BOLD), 0, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (list.get(i).getUnit() != null) {
                            unit = new SpannableString(list.get(i).getUnit());
                            unit.setSpan(new RelativeSizeSpan(0.8f), 0, list.get(i).getUnit().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                             }
                        if (ObservationUtils.isInt(displayValue)) {
                            text.append(output);
                            if (unit != null) {
                                text.append(" ");
                                text.append(unit);
                            }
                            } else {if (unit != null) {text.append(unit);text.append(" ");}
                            text.append(output);
                        }
                    }else{
                        // A labelled value is shown as the label plus a space at 80 percent size,
                        // then the bold value. The span length is the label length plus 1 so it
                        // covers the trailing space.
                        Spannable spannableCharacteristics = new SpannableString(characteristics.get(a)+" ");
                        spannableCharacteristics.setSpan(new RelativeSizeSpan(0.8f), 0, (characteristics.get(a)).length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        text.append(spannableCharacteristics);
                        output.setSpan(new StyleSpan(Typeface.BOLD), 0, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        text.append(output);
                        hasCharacteristics=true;
                        }
                    }
                        // After all values of an entry, any labelled value adds the meto unit once
                        // at the end, in parentheses at 80 percent size.
                        if (hasCharacteristics&&list.get(i).getUnit()!=null  ) {
                            output= new SpannableString("("+list.get(i).getUnit()+")");
                            output.setSpan(new RelativeSizeSpan(0.8f), 0, ("("+list.get(i).getUnit()+")").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            text.append(output);
                        }
                // Advances to the meto of the next entry before the TextView of this entry is
                // added.
                i++;
                        responsesLl.addView(text);
            }
        }
    }


    /**
     * In creation mode, the analytics bundle records whether the report counts for the weekly
     * program and whether it was created from it. Online, the event is logged and obs is posted,
     * and success calls observationSent. Offline, only the event is logged.
     */
    void sendObservation() {
        Bundle bundle = new Bundle();
        if (isCreation) {
            //Specify if it is an observation counting for weekly program
            boolean countingForWeeklyProgram = isObsCountingForWeeklyProgram();
            bundle.putBoolean("count_for_weekly_program", countingForWeeklyProgram);
            bundle.putBoolean("created_from_weekly_program", shouldReturnToWeeklyProgram);
        }
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            //Firebase
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.OBS_CREATION_WITH_NETWORK, bundle);

            try {
                // The logout is posted with runOnUiThread so it runs on the main thread whatever
                // thread the callback arrives on. Failure codes other than 401 and 403 produce no
                // reaction here.
                webserviceService.sendObservation(obs, new WebserviceService.SendObservationCallback() {
                    @Override
                    public void onSuccess(ObservationDTO observationDTO) {
                        observationSent();
                    }

                    @Override
                    public void onFail(final int code) {
                        if (code == 401 || code == 403) {
                            //User is not connected or was disconnected for some reason
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NetworkUtils.unauthorizedUserLogout(mContext, code);
                                }
                            });
                        }
                    }
                });
            } catch (NetworkException e) {
                // A NetworkException is only printed, so isSent stays false and the caller sees
                // the report as unsent.
                e.printStackTrace();
            }
        } else {
            //Firebase
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.OBS_CREATION_WITHOUT_NETWORK, bundle);
        }
    }

    /**
     * Runs on a successful upload. The flag set here is read later by closeDetailView.
     */
    void observationSent() {
        isSent = true;

        // Refresh map and list observation fragments on return
        ObservationHomeFragment.refreshAll();
    }

    /**
     * Online, it asks the webservice to delete the report. Success leads to removeDeletedFromList.
     * A 401 or 403 failure logs the user out, any other failure and a thrown NetworkException show
     * an error toast, and offline shows a snackbar.
     */
    public void deleteObservation() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.deleteObservation(report, new WebserviceService.DeleteObservationCallback() {
                    @Override
                    public void onSuccess() {
                        removeDeletedFromList();
                    }

                    @Override
                    public void onFail(final int code) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (code == 401 || code == 403) {
                                    //User is not connected or was disconnected for some reason
                                    NetworkUtils.unauthorizedUserLogout(mContext, code);
                                } else {
                                    Toast.makeText(mContext, getString(R.string.delete_report_error_ws), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, getString(R.string.delete_report_error_ws), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.reportDetailCoordinatorLayout), getString(R.string.delete_report_error_network)).show();
                }
            });
        }
    }

    /**
     * Confirms the delete, refreshes the list and map fragments, then closes. isDeleted is set
     * before closeDetailView so that the close returns RESULT_OK with the deleted report.
     */
    public void removeDeletedFromList() {
        Toast.makeText(mContext, getString(R.string.delete_report_success), Toast.LENGTH_LONG).show();

        // Refresh map and list observation fragments on return
        ObservationHomeFragment.refreshListAndMap();

        isDeleted = true;

        closeDetailView();
    }

    /**
     * Back is routed through closeDetailView so that the parcel prompt and the result extras apply
     * to hardware back too.
     */
    @Override
    public void onBackPressed() {
        closeDetailView();
    }


    /**
     * Without creation, a deleted report returns RESULT_OK with report, and otherwise the default
     * back runs. With creation, the first close may show a one-time prompt to save the parcel.
     * After that, it either opens the weekly program with obs and isSent or returns them as the
     * result. It always returns true.
     */
    boolean closeDetailView() {
        if (!isCreation) {
            if (isDeleted) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("report", report);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            //Callback to refresh markers on map
            if (obs == null && report != null) {
                // Makes sure an entity exists to hand back, for the case where init found no
                // stored observation for the report id.
                obs = observationService.observationDTOToObservationEntity(report);
            }

            //Popup to incite user to save parcel
            if (farmerPreferences.isFirstObservation().get() && addFavoriteParcelBtn.getVisibility() == View.VISIBLE) {
                // The flag is cleared before the dialog is shown. When the negative button calls
                // closeDetailView again, that second call skips the prompt and takes one of the
                // exit branches.
                farmerPreferences.edit().isFirstObservation().put(false).apply();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setMessage(mContext.getString(R.string.save_location_incitation_content));
                alertDialogBuilder.setPositiveButton(mContext.getString(R.string.save_location_incitation_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int which) {
                                // Accepting opens the favorite-location editor and leaves this
                                // screen open. The result goes to onAddFavoriteLocationReturn.
                                addFavoriteParcel();
                            }
                        });
                alertDialogBuilder.setNegativeButton(mContext.getString(R.string.save_location_incitation_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        // Declining closes the screen through a second call, which now reaches one
                        // of the exit branches.
                        closeDetailView();
                    }
                });
                alertDialogBuilder.show();
            } else if (shouldReturnToWeeklyProgram) {
                Intent intent = new Intent(mContext, WeeklyProgramActivity_.class);
                // The created report's position is stored globally before leaving, in both exit
                // branches, and this screen is finished after the weekly program starts.
                ApplicationContext.LAST_MARKER_POSITION_CREATED = new LatLng(obs.getLatitude(), obs.getLongitude());
                intent.putExtra("report", obs);
                intent.putExtra("isSent", isSent);
                startActivity(intent);
                finish();
            } else {
                Intent returnIntent = new Intent();
                ApplicationContext.LAST_MARKER_POSITION_CREATED = new LatLng(obs.getLatitude(), obs.getLongitude());
                returnIntent.putExtra("report", obs);
                returnIntent.putExtra("isSent", isSent);
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        }

        return true;
    }

    /**
     * In creation mode the delete item is hidden. Returning true lets the menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isCreation) {
            menu.findItem(R.id.action_delete_observation).setVisible(false);
        }

        return true;
    }

    /**
     * The delete item is visible only when the report's author id equals the connected user id.
     */
    void setDeleteDisplayStatus(MenuItem item) {
        item.setVisible(report.getUserId().equals(ApplicationContext.USER_CONNECTED_ID));
    }

    /**
     * Asks for confirmation before deleting, and only while online. deleteObservation checks
     * connectivity again because it may change while the dialog is open.
     */
    public void callDeleteObservation() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

            alertDialogBuilder.setTitle(mContext.getString(R.string.delete_report_dialog_title));
            alertDialogBuilder.setMessage(mContext.getString(R.string.delete_report_dialog_content));

            alertDialogBuilder.setPositiveButton(mContext.getString(R.string.delete_report_dialog_positive),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int which) {
                            deleteObservation();
                        }
                    });

            alertDialogBuilder.setNegativeButton(mContext.getString(R.string.delete_report_dialog_negative), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();
        } else {
            CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.reportDetailCoordinatorLayout), getString(R.string.delete_report_error_network)).show();
        }
    }



    /**
     * Opens the abuse form with the report id. It goes through startActivityForResult so that the
     * answer reaches onSignalAbuseReturn.
     */
    void signalAbuse() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            Intent intent = new Intent(mContext, SignalAbuseActivity_.class);
            intent.putExtra("observationId", report.getId());
            startActivityForResult(intent, REQUEST_ABUSE);
        } else {
            CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.reportDetailCoordinatorLayout), getString(R.string.signal_abuse_no_network_error)).show();
        }
    }

    /**
     * Only RESULT_OK shows the thank-you dialog. It uses a custom inflated layout without a title,
     * and its single button just dismisses it. requestWindowFeature is called before show because
     * window features must be requested before the content is set up.
     */
    void onSignalAbuseReturn(int resultCode) {
        if (resultCode == RESULT_OK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setPositiveButton(R.string.signal_abuse_thanks_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            AlertDialog dialog = builder.create();
            dialog.setView(getLayoutInflater().inflate(R.layout.dialog_signal_abuse_thank, null));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        }
    }

    /**
     * Logs the button click and opens the favorite-location editor with an entity prepared from
     * report. The result comes back under REQUEST_ADD_FAVORITE.
     */
    void addFavoriteParcel() {
        Bundle bundle = new Bundle();

        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.ADD_FAV_PARCEL_BUTTON_CLICK, bundle);

        Intent intent = new Intent(mContext, EditFavoriteLocationActivity_.class);
        intent.putExtra("report", dtoToDatabaseService.prepareToSaveObservation(report));
        startActivityForResult(intent, REQUEST_ADD_FAVORITE);

    }

    /**
     * After a saved location, the button is hidden and its flag is cleared. closeDetailView checks
     * the button's visibility, so the save-parcel prompt no longer appears.
     */
    void onAddFavoriteLocationReturn(int resultCode) {
        if (resultCode == RESULT_OK) {
            shouldShowAddParcelBtn= false;
            addFavoriteParcelBtn.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Builds the share text from the pest template, or from the all-fine template when there is no
     * pest name. The crop label gets an optional stage, so "Wheat" at stage "Tillering" becomes
     * "Wheat (Tillering)", followed by the formatted observation date. Offline, only a snackbar is
     * shown.
     */
    void shareObservation() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            Bundle bundle = new Bundle();
            bundle.putString("button_click", "share_twitter");
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SHARE_TWITTER_CLICK, bundle);

            String text;
            if (report.getPestName() != null)
                text = String.format(getString(R.string.share_message), report.getPestName(), report.getCropName() + (report.getGrowthstageName() != null ? " (" + report.getGrowthstageName() + ")" : ""), DateUtils.dateToStringDDMMYYYY_FR(report.getObservationDate()));
            else
                text = String.format(getString(R.string.share_message_everything_fine), report.getCropName() + (report.getGrowthstageName() != null ? " (" + report.getGrowthstageName() + ")" : ""), DateUtils.dateToStringDDMMYYYY_FR(report.getObservationDate()));

            // The image is attached only when the photo path names an existing file. A path
            // relative to the server is not a local file, so that text is shared without an image.
            if (report.getPhotoPath() != null) {
                File imgFile = new File(report.getPhotoPath());

                if (imgFile.exists()) {
                    ShareUtils.shareObservation(mContext, null, null, text, imgFile);
                } else {
                    ShareUtils.shareObservation(mContext, null, null, text, null);
                }
            } else {
                ShareUtils.shareObservation(mContext, null, null, text, null);
            }
        } else {
            CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.reportDetailCoordinatorLayout), getString(R.string.share_no_network_error)).show();
        }
    }

    /**
     * Builds the photo URL by the same rule as init: a negative id means a local file, and
     * otherwise the server's observation folder. Offline, nothing happens.
     */
    void goToBigPicture() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            Intent intent = new Intent(mContext, BigPictureActivity_.class);
            String photoUrl;
            if (report.getId() != null && report.getId() < 0) {
                photoUrl = "file://" + report.getPhotoPath();
            } else {
                photoUrl = ApplicationContext.BASE_URL + "/Upload/Observations" + "/" + report.getPhotoPath();
            }
            intent.putExtra("picturePath", photoUrl);
            intent.putExtra("title", getString(R.string.report_detail_activity_title));
            startActivity(intent);
        }
    }

    /**
     * The abuse item is visible only to a signed-in user who is not the author, and only while
     * online.
     */
    void setSignalAbuseStatus(MenuItem item) {
        item.setVisible(ApplicationContext.USER_CONNECTED_ID != null && !ApplicationContext.USER_CONNECTED_ID.equals(report.getUserId()) && NetworkUtils.isNetworkAvailable(mContext));
    }

    /**
     * Ignored when the screen was opened from a profile, to avoid reopening the profile it came
     * from. Offline, it shows a short toast instead.
     */
    void goToAuthorProfile() {
        if (!isFromProfile) {
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                Bundle bundle = new Bundle();
                ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SHOW_USER_PROFIL_FROM_OBSERVATION_CLICK, bundle);
                Intent intent = new Intent(mContext, ConsultReporterProfileActivity_.class);
                intent.putExtra("user_id", report.getUserId());
                startActivity(intent);
            } else {
                Toast.makeText(mContext, R.string.consult_user_profile_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks if the report is counting for weekly course
     * If one of the content of the weekly program is the same as the report: count for it
     * If all of the current weekly program are expired: do not count for it
     */
    boolean isObsCountingForWeeklyProgram() {
        boolean countingForWeeklyProgram = true;

        // getOr supplies an empty set when no course preference is stored, so a user without
        // courses gets false.
        boolean isSubscribedToAtLeastOneCourse = farmerPreferences.userCourses().getOr(new HashSet<String>()).size() > 0;
        if (isSubscribedToAtLeastOneCourse) {
            //Check from database
            List<CourseWeeklyDTO> courseWeeklyDTOs = WeeklyCourseService.getInstance(mContext).findAll();
            // A null or empty course list from the database also gives false.
            if (courseWeeklyDTOs != null && courseWeeklyDTOs.size() > 0) {
                //Are all of the current weekly program expired?
                int nCoursesExpired = 0;
                //Is there at least one content with the report pest?
                boolean doesContentsHavePest = false;
                for (CourseWeeklyDTO courseWeeklyDTO : courseWeeklyDTOs) {
                    // A course counts as expired when its expiration date lies before the current
                    // time. Only non-expired courses are checked for a pest match.
                    if (courseWeeklyDTO.getExpirationDate().compareTo(new Date()) < 0) {
                        nCoursesExpired++;
                    } else {
                        // Only courses for the report's crop are scanned, and any content whose
                        // non-null pest code equals the report's pest code sets the flag. A report
                        // without a pest code never matches.
                        if (courseWeeklyDTO.getCourse().getCropCode().equals(report.getCropCode())) {
                            for (CourseUserProgramContentDTO courseUserProgramContentDTO : courseWeeklyDTO.getContents()) {
                                if (courseUserProgramContentDTO.getContent().getPestCode() != null && courseUserProgramContentDTO.getContent().getPestCode().equals(report.getPestCode())) {
                                    doesContentsHavePest = true;
                                }
                            }
                        }
                    }
                }

                // The report counts only when at least one course is still active and a pest match
                // was found. For example, with 3 courses all expired the result is false, and with
                // 3 courses, 1 expired and a match the result is true.
                countingForWeeklyProgram = nCoursesExpired != courseWeeklyDTOs.size() && doesContentsHavePest;
            } else {
                countingForWeeklyProgram = false;
            }
        } else {
            countingForWeeklyProgram = false;
        }

        return countingForWeeklyProgram;
    }


}
