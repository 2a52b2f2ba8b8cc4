/*
 * Lets the signed-in user edit their stored profile: username, first and last name, phone, Twitter
 * handle, free-text introduction and profile picture. After view injection, init fetches the
 * service singletons, attaches field listeners and fills the form from the user loaded by ID.
 * Picking a picture runs from a click, through permission requests, to takePicture, which stores
 * the target location in mPictureUri before opening a chooser of gallery and camera apps;
 * onPictureTaken reads mPictureUri back, then shrinks, rotates and rewrites the image and records
 * it on user. valideProfile checks the form, copies changed values into user and counts them, and
 * only sends the profile through updateUserProfile when something changed. A successful web call
 * saves user locally and closes the screen with RESULT_OK; the shared preference flags
 * photoIsRemoved and photoIsToSynchronize carry the picture state between these steps.
 */
package com.melrera.companion.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.BitmapResizer;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.TextCheckingUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@EActivity(R.layout.activity_edit_user_profile)
public class EditUserProfileActivity extends AppCompatActivity {

    private static final String TAG = "EditUser";
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 2;
    private static final int REQUEST_IMAGE_CAPTURE = 3;

    /**
     * Target location for a new picture; takePicture sets it before the chooser starts, and
     * onPictureTaken reads it back both as the copy target for a gallery pick and as the file to
     * decode. Its path is read as absolute at API 23 or below and as relative to
     * getExternalFilesDir(null) above that.
     */
    Uri mPictureUri;
    Context mContext;
    /**
     * Set only by updateUserAndGoBack after the server accepted the update; onBackPressed reads it
     * to decide between RESULT_OK with finish and the default back behaviour.
     */
    boolean hasBeenUpdated = false;
    @ViewById
    EditText username, firstname, lastname, phone, twitter, introduction;
    @ViewById
    TextInputLayout tilUsername, tilFirstname, tilLastname, tilPhone, tilTwitter;
    @ViewById
    CircleImageView profilePicture, profilePicturePlaceholder;
    @ViewById
    FloatingActionButton deleteProfilePicture;
    @ViewById
    RelativeLayout editorContainer;
    @ViewById
    TextView textViewCharCounter;
    //Maximum number of characters for the introduction editText.
    private int charCount = 500;
    /**
     * The profile being edited; loaded once by prefillProfile, changed in place by the picture
     * handlers and valideProfile, and written to local storage only after the web call succeeds.
     */
    User user;
    /**
     * Photo path as first loaded; valideProfile compares user.getPhoto() against it to detect a
     * new picture.
     */
    String currentPhotoPath;


    @AfterViews
    void init() {
        mContext = this;

        // The up arrow is swapped for a clear icon; goBack and onBackPressed handle leaving the
        // screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.edit_profile_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }

        // The services must be fetched before prefillProfile, which reads the user through
        // userService.
        userService = UserService.getInstance((mContext));
        webserviceService = WebserviceService.getInstance((mContext));
        // Listeners are attached before the form is filled so that prefillProfile's setText on the
        // introduction already runs its watcher, which writes the initial character counter.
        setEditTextListeners();
        prefillProfile();
    }

    @Override
    protected void onResume() {
        // Reloads the stored picture each time the screen comes back to the front, for instance
        // after the chooser closes, and switches to the delete button. Gender "M" picks the man
        // drawable; any other value picks the woman drawable.
        super.onResume();
        if (user != null && user.getPhoto() != null) {
            Picasso.get()
                    .load("file://" + user.getPhoto())
                    .error(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .placeholder(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .noFade()
                    .into(profilePicture);
            profilePicturePlaceholder.setVisibility(View.GONE);
            deleteProfilePicture.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads user only when it is still null, so a repeated call keeps in-memory edits;
     * currentPhotoPath is captured at the same moment and becomes the baseline for change
     * detection.
     */
    public void prefillProfile() {
        if (user == null) {
            user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
            currentPhotoPath = user.getPhoto();
        }
        if (user != null) {
            // A blank or whitespace-only path counts as no photo and shows the gender drawable
            // instead of loading a file.
            if (user.getPhoto() != null && user.getPhoto().trim().length() > 0) {
                Picasso.get()
                        .load("file://" + user.getPhoto())
                        .centerCrop()
                        .fit()
                        .noFade()
                        .placeholder(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                        .into(profilePicture);
            } else {
                Picasso.get()
                        .load(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                        .noFade()
                        .into(profilePicture);

            }
            username.setText(user.getUsername().trim());
            firstname.setText(user.getFirstname());
            lastname.setText(user.getLastname());

            phone.setText(user.getPhoneNumber());
            twitter.setText(user.getTwitterAccount());
            // With no description, the hint string itself is put in the field as greyed, italic
            // text; the focus listener, the introduction watcher and valideProfile all recognise
            // this placeholder by comparing the text with description_hint.
            if (user.getDescription() != null && user.getDescription().trim().length() > 0) {
                introduction.setText(user.getDescription());
                introduction.setTypeface(null, Typeface.NORMAL);
            } else {
                introduction.setTextColor(getResources().getColor(R.color.colorTabInactive));
                introduction.setText(getString(R.string.description_hint));
                introduction.setTypeface(null, Typeface.ITALIC);
            }

        }
    }


    /**
     * Does nothing on devices without a camera feature. The picture goes to a "pictures" folder
     * under the app's external files directory, named profile_picture_ plus a
     * day-month-year_hour-minute-second stamp and .jpg.
     */
    protected void takePicture() {
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            File fileStorageDir = new File(getExternalFilesDir(null), "pictures");
            if (!fileStorageDir.exists()) {
                fileStorageDir.mkdirs();
            }

            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.FRANCE).format(new Date());
            String imageFileName = "profile_picture_" + timeStamp + ".jpg";
            File file = new File(fileStorageDir, imageFileName);
            Uri fileUri;
            if (Build.VERSION.SDK_INT <= 23) {
                fileUri = Uri.fromFile(file);
            } else {
                fileUri = FileProvider.getUriForFile(mContext,
                        this.getPackageName() + ".provider", file);
            }
            mPictureUri = fileUri;
            // mPictureUri must already be set here, because getPictureSourceChooser puts it into
            // the camera intent as EXTRA_OUTPUT.
            Intent takePictureIntent = getPictureSourceChooser();
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }


    /**
     * Create an "Intent Chooser", a list of applications that can pick an image or capture one with MediaStore.ACTION_IMAGE_CAPTURE.
     *
     * @return: The intent chooser if possible else return null.
     */
    private Intent getPictureSourceChooser() {
        // Gallery pick intents are collected first and camera intents second, one copy per app
        // that can handle each.
        Intent chooserIntent = null;
        List<Intent> intentList = new ArrayList<>();

        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhoto.putExtra("return-data", true);
        // EXTRA_OUTPUT asks the camera app to write the full image to mPictureUri instead of only
        // returning it in the result.
        takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, mPictureUri);
        intentList = addIntentsToList(intentList, pickPhoto);
        intentList = addIntentsToList(intentList, takePhoto);

        if (intentList.size() > 0) {
            // The last collected intent becomes the chooser's main target and the rest become
            // initial entries. Example: two gallery apps and one camera app give three intents;
            // the camera one is removed as the main target and the two gallery ones go into
            // EXTRA_INITIAL_INTENTS. With no matching apps the method returns null.
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), getString(R.string.profile_picture_intent_chooser_title));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }

        return chooserIntent;
    }

    /**
     * For every activity that resolves the intent, adds a copy pinned to that app's package so the
     * chooser lists each app as its own entry. Appends to and returns the same list; nothing is
     * added when no activity resolves.
     */
    private List<Intent> addIntentsToList(List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resInfoElement : resInfo) {
            String packageName = resInfoElement.activityInfo.packageName;
            Intent newIntent = new Intent(intent);
            newIntent.setPackage(packageName);
            list.add(newIntent);
        }
        return list;
    }

    /**
     * Copies the picked image byte for byte into the location given by targetPath. An IOException
     * is only logged, so the caller gets no failure signal and depends on onPictureTaken's later
     * existence check.
     */
    private void copyPictureFromGalleryToAppFolder(String inputPath, String targetPath) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(inputPath);
            File fileTarget = null;
            // Below or at API 23 the target is an absolute path; above it the path is resolved
            // under getExternalFilesDir. onPictureTaken applies the same rule to the same path,
            // so the two must change together.
            if (Build.VERSION.SDK_INT <= 23) {
                fileTarget = new File(targetPath);
            } else {
                fileTarget = new File(getExternalFilesDir(null), targetPath);
            }
            out = new FileOutputStream(fileTarget);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks; read returns -1 at end of stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();

        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        } finally {
            // The streams are closed again in finally so they are also released when the copy
            // fails partway.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Method used to load the picture after picking or taking it with camera and scale it down.
    // Used to prevent OutOfMemories issues.
    @OnActivityResult(REQUEST_IMAGE_CAPTURE)
    void onPictureTaken(int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            Log.d(TAG, "Success");
            // A result carrying a data URI is treated as a gallery pick; otherwise the image is
            // expected to be already written at mPictureUri by the camera app.
            boolean pictureTakenFromGallery = (data != null && data.getData() != null);
            if (pictureTakenFromGallery) {
                Uri selectedImage = data.getData();
                try {
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    // With no cursor, the URI's own path is used as the source file path;
                    // otherwise the DATA column of the first row supplies it. Any exception here
                    // is printed and the flow continues to the file checks below.
                    Cursor c = getContentResolver().query(selectedImage, null, null, null, null);
                    if (c == null) {
                        copyPictureFromGalleryToAppFolder(selectedImage.getPath(), mPictureUri.getPath());
                    } else {
                        try {
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePath[0]);
                            String picturePath = c.getString(columnIndex);
                            copyPictureFromGalleryToAppFolder(picturePath, mPictureUri.getPath());
                        } finally {
                            c.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The picture file is resolved by the same API-level rule as in takePicture and
            // copyPictureFromGalleryToAppFolder; an empty path or a missing file, for example
            // after a failed copy, ends the method with the screen unchanged.
            String photoPath = mPictureUri.getPath();
            if (photoPath == null || photoPath.trim().length() <= 0) {
                return;
            }
            File pictureFile = null;
            if (Build.VERSION.SDK_INT <= 23) {
                pictureFile = new File(photoPath);
            } else {
                pictureFile = new File(getExternalFilesDir(null), photoPath);
            }
            if (!pictureFile.exists()) {
                return;
            }
            //Read the picture bounds to decode the picture without out of memories problems.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // inJustDecodeBounds makes this decode fill only the image's width and height in
            // bmOptions without loading pixels; those bounds and the limit of 800 are then handed
            // to BitmapResizer.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), bmOptions);
            float rotationAngle = 0;
            //Decode the picture with an appropriate number of max pixels.
            Bitmap bitmap = BitmapResizer.decodeSampledBitmapFromFile(pictureFile.getAbsolutePath(), bmOptions, 800);
            try {
                // Orientation is read from the original file before it is overwritten, because
                // Bitmap.compress writes no EXIF data; the rotation is therefore applied to the
                // pixels. Only the 90, 180 and 270 degree values rotate; any other orientation
                // value leaves the angle at 0.
                ExifInterface ei = new ExifInterface(pictureFile.getAbsolutePath());
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationAngle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationAngle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationAngle = 270;
                        break;
                }
                if (rotationAngle != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotationAngle);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The original file is replaced at the same path by the downsized, upright JPEG at
            // quality 70, so the stored picture is the reduced version.
            pictureFile.delete();
            try {
                FileOutputStream fOut = new FileOutputStream(pictureFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
                fOut.flush();
                fOut.close();
                // user.setPhoto only runs after the JPEG has been written. The preference flags
                // are set the reverse way from deletePicture: any earlier removal flag is cleared
                // and the picture is marked as needing synchronization.
                user.setPhoto(pictureFile.getAbsolutePath());
                ApplicationContext.farmerPreferences.edit().photoIsRemoved().remove().apply();
                ApplicationContext.farmerPreferences.edit().photoIsToSynchronize().put(true).apply();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Display metrics supply density to convert the 128 dp width into pixels for the
            // resize below.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            //Compute the aspect ratio of the decoded bitmap
            double bitmapAspectRatio = (double) bitmap.getHeight() / (double) bitmap.getWidth();
            // In order to display the picture on the circleImageView whatever is the picture ratio, it is needed to resize it
            // and display it relatively to its ratio (we do not take a square picture to avoid possibly a data loss).
            double widthSizeInDp = 128 * metrics.density;

            // The view size keeps the bitmap's proportions at 128 dp wide. Example: at density 2
            // the width is 256 px; a 600 by 800 bitmap has ratio 800/600 = 1.333, giving a height
            // of about 341 px.
            Picasso.get().load("file://" + user.getPhoto())
                    .error(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .placeholder(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                    .resize((int) widthSizeInDp, (int) (bitmapAspectRatio * widthSizeInDp))
                    .centerInside()
                    .noFade()
                    .into(profilePicture);
            profilePicturePlaceholder.setVisibility(View.GONE);
            deleteProfilePicture.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "Failed to take picture");
        }
    }

    /**
     * All six fields share one focus listener; some also get TextCheckingUtils watchers and their
     * own watchers for error clearing, the placeholder and the character counter.
     */
    protected void setEditTextListeners() {

        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is hidden only once none of the six fields holds focus, so moving
                // between fields keeps it open.
                if (!username.hasFocus() && !firstname.hasFocus() && !lastname.hasFocus() && !phone.hasFocus() && !twitter.hasFocus() && !introduction.hasFocus()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }


                // An error is cleared when a field loses focus, but only if its content now passes
                // the same check that valideProfile applies.
                if (!hasFocus && v.getId() == R.id.username && username.getText().toString().trim().length() > 0 && !TextUtils.isEmpty(tilUsername.getError())) {
                    tilUsername.setError(null);
                }
                if (!hasFocus && v.getId() == R.id.phone && TextCheckingUtils.isCorrectMobilePhoneNumber(phone.getText().toString().trim()) && !TextUtils.isEmpty(tilPhone.getError())) {
                    tilPhone.setError(null);
                }
                if (v.getId() == R.id.introduction) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // While the introduction has focus the counter's BELOW rule is cleared; on
                    // blur it is placed below the chp_introduction view again.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewCharCounter.getLayoutParams();
                    if (hasFocus) {
                        layoutParams.addRule(RelativeLayout.BELOW, 0);
                    } else {
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.chp_introduction);
                    }
                    textViewCharCounter.setLayoutParams(layoutParams);
                    // On focus the placeholder hint is swapped for empty, normal-styled text and
                    // the keyboard is shown; on blur a blank field gets the greyed italic hint
                    // back. Each setText also runs the introduction's text watcher.
                    if (hasFocus && introduction.getText().toString().trim().equals(getString(R.string.description_hint))) {
                        introduction.setTextColor(getResources().getColor(R.color.colorLightBlack));
                        introduction.setText("");
                        introduction.setTypeface(null, Typeface.NORMAL);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    } else if (!hasFocus && introduction.getText().toString().trim().length() == 0) {
                        introduction.setTextColor(getResources().getColor(R.color.colorTabInactive));
                        introduction.setText(getString(R.string.description_hint));
                        introduction.setTypeface(null, Typeface.ITALIC);
                    }
                }
            }
        };

        //Edittext username
        username.setOnFocusChangeListener(onFocusChangeListener);
        TextCheckingUtils.setTextWatcherForEditText(username);
        // Any edit clears the username error at once, so a message from valideProfile disappears
        // as soon as the user types.
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (tilUsername.getError() != null) {
                    tilUsername.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Edittext FirstName
        firstname.setOnFocusChangeListener(onFocusChangeListener);
        TextCheckingUtils.setTextWatcherForEditText(firstname);

        //Edittext lastname
        lastname.setOnFocusChangeListener(onFocusChangeListener);
        TextCheckingUtils.setTextWatcherForEditText(lastname);

        //Edittext phone
        phone.setOnFocusChangeListener(onFocusChangeListener);
        TextCheckingUtils.setTextWatcherForEditText(phone);
        // Same error-clearing rule as for username, applied to the phone field.
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (tilPhone.getError() != null) {
                    tilPhone.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Edittext twitter
        twitter.setOnFocusChangeListener(onFocusChangeListener);
        TextCheckingUtils.setTextWatcherForEditText(twitter);

        //Edittext introduction
        introduction.setOnFocusChangeListener(onFocusChangeListener);
        //Detect action "DONE" on keyboard for the introduction editText.
        introduction.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Clearing focus on DONE sends the field through the focus listener's blur path.
                // Returning false lets the default editor action still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    introduction.clearFocus();
                }
                return false;
            }
        });
        introduction.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Moves the cursor to the end of the changed text. When the sanitized text is put
                // back with setText, start is 0 and count is its full length, so the cursor lands
                // at the end instead of at the start.
                introduction.setSelection(start + count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The placeholder hint shows the full budget, 500 / 500. Otherwise each run of two
                // or more newlines is collapsed to one and the counter shows what remains.
                // Example: "a\n\n\nb" (5 characters) becomes "a\nb" (3), giving 497 / 500.
                String typedText = editable.toString();
                if (typedText.equals(getString(R.string.description_hint))) {
                    textViewCharCounter.setText(charCount + " / " + charCount);
                } else {
                    String sanitizedText = typedText.replaceAll("\n{2,}", "\n");
                    int remainingChars = charCount - sanitizedText.length();
                    textViewCharCounter.setText(remainingChars + " / " + charCount);
                    // setText is called only when sanitizing changed something; the watcher runs
                    // again on the new text, finds nothing left to collapse, and stops there.
                    if (!sanitizedText.equals(editable.toString())) {
                        introduction.setText(sanitizedText);
                    }
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera permission granted, the storage permission is also needed.
                    boolean permissionGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                    if (permissionGranted) {
                        takePicture();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                    }
                }
                return;
            }

            case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                return;
            }
        }
    }

    @Click(R.id.deleteProfilePicture)
    void deletePicture() {
        if (user.getPhoto() != null) {
            String photoPath = user.getPhoto();
            final File picture = new File(photoPath);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setTitle(mContext.getString(R.string.title_profile_delete_picture));
            alertDialogBuilder.setMessage(mContext.getString(R.string.report_alert_delete_picture));
            alertDialogBuilder.setPositiveButton(mContext.getString(R.string.positive_alert_delete_report_picture), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (picture.exists()) {
                        picture.delete();
                    }
                    Picasso
                            .get()
                            .load(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                            .noFade()
                            .into(profilePicture);
                    profilePicturePlaceholder.setVisibility(View.VISIBLE);
                    deleteProfilePicture.setVisibility(View.INVISIBLE);
                    user.setPhoto(null);
                    ApplicationContext.farmerPreferences.edit().photoIsRemoved().put(true).apply();
                    ApplicationContext.farmerPreferences.edit().photoIsToSynchronize().remove().apply();
                }
            });
            alertDialogBuilder.setNegativeButton(mContext.getString(R.string.negative_alert_alter_report), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();
        }
    }

    @Click({R.id.profilePicture, R.id.profilePicturePlaceholder})
    void chooseProfilePicture() {
        if (user.getPhoto() == null) {
            boolean permissionGranted = ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));
            if (permissionGranted) {
                takePicture();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                }
            }
        }
    }

    @Click
    void goBack() {
        if (ApplicationContext.farmerPreferences.photoIsRemoved().exists() && ApplicationContext.farmerPreferences.photoIsRemoved().get()) {
            ApplicationContext.farmerPreferences.edit().photoIsRemoved().remove().apply();
        }
        onBackPressed();
    }

    @Click
    void valideProfile() {
        //Test if username is valid
        if (username.getText().toString().trim().length() == 0) {
            username.setText(user.getUsername());
            tilUsername.setError(getString(R.string.empty_field_error));
            return;
        } else if (username.getText().toString().trim().length() < 3) {
            tilUsername.setError(getString(R.string.min_length_username_error));
            return;
        }

        //Test if phone is valid
        if (phone.getText().toString().trim().length() > 0 && !TextCheckingUtils.isCorrectMobilePhoneNumber(phone.getText().toString().trim())) {
            tilPhone.setError(getString(R.string.phone_number_format_error));
            return;
        }

        // Counts the changed fields; each change below is written into user right away, so user
        // already holds the edits when the request is sent.
        int dataUpdated = 0;

        //Test if profile picture has been changed
        if (user.getPhoto() != null && !user.getPhoto().equals(currentPhotoPath)) {
            dataUpdated++;
        }

        //Test if username has been changed
        if (username.getText().toString().trim().length() > 0 && !username.getText().toString().trim().equals(user.getUsername())) {
            user.setUsername(username.getText().toString().trim());
            dataUpdated++;
        }

        //Test if firstname has been changed
        if (firstname.getText().toString().trim().length() > 0 && !firstname.getText().toString().trim().equals(user.getFirstname())) {
            user.setFirstname(firstname.getText().toString().trim());
            dataUpdated++;
        }

        //Test if lastname has been changed
        if (lastname.getText().toString().trim().length() > 0 && !lastname.getText().toString().trim().equals(user.getLastname())) {
            user.setLastname(lastname.getText().toString().trim());
            dataUpdated++;
        }


        //Test if phone has been changed
        String userPhoneNumber = user.getPhoneNumber();
        String phoneField = phone.getText().toString().trim();
        boolean isValidFilledPhone = phoneField.length() == 0 || TextCheckingUtils.isCorrectMobilePhoneNumber(phoneField);
        // A stored phone changes when the field is empty or valid and differs from it, and an
        // empty field is stored as "". With no stored phone, only a valid number counts as a
        // change.
        if ((userPhoneNumber != null && isValidFilledPhone && !phoneField.equals(userPhoneNumber)) || userPhoneNumber == null && TextCheckingUtils.isCorrectMobilePhoneNumber(phoneField)) {
            user.setPhoneNumber(phoneField.length() > 0 ? phoneField : "");
            dataUpdated++;
        }

        //Test if twitter account has been changed
        String updatedTwitterAccount = twitter.getText().toString().trim();
        // One leading "@" is stripped from both sides before comparing, so "@alice" and "alice"
        // match. A differing handle is stored with "@" added back, or as "" when emptied; a null
        // stored handle with an empty field also counts as a change and stores "".
        if (updatedTwitterAccount.indexOf("@") == 0) {
            updatedTwitterAccount = updatedTwitterAccount.substring(1);
        }
        String twitterAccountUserValue = user.getTwitterAccount();
        if (twitterAccountUserValue != null && twitterAccountUserValue.indexOf("@") == 0) {
            twitterAccountUserValue = twitterAccountUserValue.substring(1);
        }
        if (!updatedTwitterAccount.equals(twitterAccountUserValue)) {
            if (updatedTwitterAccount.length() > 0) {
                user.setTwitterAccount("@" + updatedTwitterAccount);
            } else {
                user.setTwitterAccount("");
            }
            dataUpdated++;
        }

        //Test if a description has been filled
        String newDescription = !introduction.getText().toString().trim().equals(getString(R.string.description_hint)) ? introduction.getText().toString().trim().replaceAll("( )+", " ") : "";
        if (!newDescription.equals(user.getDescription() != null ? user.getDescription() : "")) {
            user.setDescription(newDescription);
            dataUpdated++;
        }

        //Test if profilePicture has been removed
        if (ApplicationContext.farmerPreferences.photoIsRemoved().exists() && ApplicationContext.farmerPreferences.photoIsRemoved().get()) {
            dataUpdated++;
        }

        // With no change the screen just closes; since hasBeenUpdated is still false,
        // onBackPressed takes the default path.
        if (dataUpdated > 0) {
            updateUserProfile();
        } else {
            goBack();
        }
    }

    /**
     * Both services are fetched in init before any method here can use them.
     */
    UserService userService;
    WebserviceService webserviceService;

    /**
     * Sends user to the web service when a network is available. UI work in the failure paths is
     * posted with runOnUiThread so it runs on the main thread whichever thread delivers the
     * callback.
     */
    void updateUserProfile() {

        if (NetworkUtils.isNetworkAvailable(mContext)) {

            try {
                webserviceService.updateUser(user, new WebserviceService.UserCallback() {
                    @Override
                    public void onSuccess(User u) {
                        updateUserAndGoBack();
                    }

                    @Override
                    public void onFail(final int resultCode, Boolean restUserExceptionDuplicateEmail) {
                        String errorMessage = getString(R.string.update_user_ws_error);
                        // A 400 response with the duplicate flag set shows the username-taken
                        // message; any other failure keeps the generic update error.
                        if (resultCode == 400 && restUserExceptionDuplicateEmail) {
                            errorMessage = getString(R.string.username_already_used_error);
                        }
                        final String fErrorMessage = errorMessage;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 401 and 403 responses sign the user out through NetworkUtils
                                // instead of showing the toast.
                                if (resultCode == 401 || resultCode == 403) {
                                    NetworkUtils.unauthorizedUserLogout(mContext, resultCode);
                                } else {
                                    Toast.makeText(mContext, fErrorMessage, Toast.LENGTH_LONG).show();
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
                        Toast.makeText(mContext, getString(R.string.update_user_ws_error), Toast.LENGTH_LONG).show();
                    }
                });
            }

        } else {
            // Without a network the request is not attempted, and a snackbar is shown in the
            // screen's coordinator layout.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.editProfileCoordinatorLayout);
                    CustomSnackbar.make(coordinatorLayout, getString(R.string.update_user_no_network_error)).show();
                }
            });
        }

    }

    /**
     * The local save happens only after the server accepted the update. hasBeenUpdated is set
     * before goBack so that onBackPressed returns RESULT_OK and finishes.
     */
    private void updateUserAndGoBack() {
        hasBeenUpdated = true;
        userService.saveOrUpdate(user);
        goBack();
    }

    @Override
    public void onBackPressed() {
        // Moving focus to the container takes it off the text fields, so the focus listener runs
        // its blur steps (hiding the keyboard, restoring the hint) before the screen closes.
        editorContainer.requestFocus();

        if (hasBeenUpdated) {
            // An updated profile returns RESULT_OK with an empty intent; otherwise the default
            // back behaviour applies. Both paths use the same fade-in and slide-down transition.
            setResult(RESULT_OK, new Intent());
            overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_down);
            this.finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_down);
        }
    }
}
