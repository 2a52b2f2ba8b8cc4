/*
 * Runs the profile setup screen, where the connected user sets a username, a Twitter handle, a
 * short description and a profile picture. init binds the services, attaches the field listeners
 * and prefills the fields from the stored user. A picture comes from a permission chain
 * (chooseProfilePicture, then onRequestPermissionsResult) that ends in takePicture, which fixes
 * mPictureUri before opening a gallery/camera chooser; onPictureTaken later reads that same Uri to
 * shrink, rotate and save the image. validateProfile counts edits and either pushes the user to
 * the server or moves straight on, and goToHome picks the next screen and finishes this one.
 */
package com.melrera.companion.activity;

import android.Manifest;
import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.UserCropService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.BitmapResizer;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.TextCheckingUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class InitUserProfileActivity extends AppCompatActivity {
    /**
     * Length budget shown by the description counter, which displays remaining characters as
     * "remaining / 500"; e.g. 120 characters gives "380 / 500". The counter only reports the
     * budget and does not cut the text.
     */
    private int charCount = 500;

    /**
     * Set first in init because every service lookup and dialog in this class is built from it.
     */
    Context mContext;

    private static final String TAG = "UserProfile";
    /**
     * Request codes for the permission dialogs and the picture chooser, matched in
     * onRequestPermissionsResult; 3 is passed to startActivityForResult in takePicture.
     */
    private static final int REQUEST_CAMERA_PERMISSION          = 1;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION  = 2;
    private static final int REQUEST_IMAGE_CAPTURE             = 3;

    /**
     * Profile being edited: loaded in prefillProfile, changed in place by validateProfile and the
     * picture handlers, and saved locally by goToHome(true).
     */
    User user;

    UserService userService;
    UserCropService userCropService;

    WebserviceService webserviceService;

    /**
     * Destination of the captured or copied picture, set by takePicture; onPictureTaken reads its
     * path, so it must be set before a picture result is handled.
     */
    Uri mPictureUri;

    // Views
    CircleImageView profilePicturePlaceholder;
    /**
     * deleteProfilePicture is shown while a picture is set and profilePicturePlaceholder while
     * none is; onResume, deletePicture and onPictureTaken always switch the two together.
     */
    FloatingActionButton deleteProfilePicture;
    CircleImageView profilePicture;
    EditText username;
    TextInputLayout tilUsername;
    EditText twitter;
    TextInputLayout tilTwitter;
    EditText introduction;
    TextView textViewCharCounter;

    /**
     * Reads the view fields, so they must be bound before this runs.
     */
    void init() {
        mContext = this;

        // toolbar title
        getSupportActionBar().setTitle(getString(R.string.customize_profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        userService = UserService.getInstance(mContext);
        userCropService = UserCropService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);

        // Listeners go on before prefillProfile so that setting the description text already fires
        // the counter's text watcher.
        setEditTextListeners();

        prefillProfile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (user != null && user.getPhoto() != null) {
            Picasso.get()
                .load((user.getPhoto().contains("/") ? "file://" : ApplicationContext.BASE_URL + "/Upload/Profils" + "/") + user.getPhoto())
                .error(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                .placeholder(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                .noFade()
                .into(profilePicture);
            profilePicturePlaceholder.setVisibility(View.GONE);
            deleteProfilePicture.setVisibility(View.VISIBLE);
        }
    }

    // Delete the profile picture after confirmation
    void deletePicture() {
        // Nothing to delete, so no dialog is shown.
        if (user.getPhoto() == null) {
            return;
        }
        String keepPath = user.getPhoto();
        // The File wraps the raw photo value; the exists() check in the dialog limits the disk
        // delete to a value that names an existing file, while the view, user and flags change in
        // every case.
        final File picture = new File(keepPath);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.title_profile_delete_picture));
        builder.setMessage(mContext.getString(R.string.report_alert_delete_picture));

        builder.setPositiveButton(mContext.getString(R.string.positive_alert_delete_report_picture), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (picture.exists()) {
                    picture.delete();
                }

                // Show default picture
                Picasso.get().load(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman).noFade().into(profilePicture);

                profilePicturePlaceholder.setVisibility(View.VISIBLE);
                deleteProfilePicture.setVisibility(View.INVISIBLE);

                // Clearing the photo means a later validateProfile no longer counts the picture as
                // an edit.
                user.setPhoto(null);

                // Sets the removal flag and clears the sync flag; onPictureTaken does the reverse,
                // so each of these two paths leaves exactly one of the flags set.
                ApplicationContext.farmerPreferences.edit().photoIsRemoved().put(true).apply();
                ApplicationContext.farmerPreferences.edit().photoIsToSynchronize().remove().apply();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.negative_alert_alter_report), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    // Ask for the missing permissions, then take a picture
    void chooseProfilePicture() {
        // Only acts when no photo is set; an existing picture must be deleted first. One
        // permission is asked per call, camera before storage, and onRequestPermissionsResult
        // continues the chain.
        if (user.getPhoto() == null) {
            boolean requestCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
            boolean requestWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            if (requestCamera) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            } else if (requestWriteStorage) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
            } else {
                takePicture();
            }
        }
    }

    void validateProfile() {
        // Check for mandatory fields
        if (username.getText().toString().trim().length() == 0) {
            tilUsername.setError(getString(R.string.empty_field_error));
            username.setText(user.getUsername());

            return;
        }

        // Trimmed names under three characters are rejected, e.g. " ab " fails.
        if (username.getText().toString().trim().length() < 3) {
            tilUsername.setError(getString(R.string.min_length_username_error));
            return;
        }

        // Check if fields have been edited
        int editedFieldsCount = 0;
        // an existing picture counts as an edit
        if (user.getPhoto() != null)
            editedFieldsCount++;

        // username
        if (username.getText().toString().trim().length() > 0 && !username.getText().toString().trim().equals(user.getUsername())) {
            user.setUsername(username.getText().toString().trim());
            editedFieldsCount++;
        }

        // twitter account
        String twitterInput = twitter.getText().toString().trim();
        // A leading "@" is stripped from both input and stored value before comparing, so "@bob"
        // and "bob" count as unchanged. When the stored value is null and the input is empty, ""
        // does not equal null, so the account is set to "" and counted as an edit.
        if (twitterInput.indexOf("@") == 0) {
            twitterInput = twitterInput.substring(1);
        }

        String twitterAccount = user.getTwitterAccount();
        if (twitterAccount != null && twitterAccount.indexOf("@") == 0) {
            twitterAccount = twitterAccount.substring(1);
        }

        // A non-empty handle is always stored with a single leading "@"; an empty one is stored as
        // "".
        if (!twitterInput.equals(twitterAccount)) {
            if (twitterInput.length() > 0)
                user.setTwitterAccount("@" + twitterInput);
            else
                user.setTwitterAccount("");
            editedFieldsCount++;
        }

        // user description
        if (!introduction.getText().toString().trim().replaceAll("( )+", " ").equals(user.getDescription())) {
            user.setDescription(introduction.getText().toString().trim().equals(getString(R.string.description_hint)) ? "" : introduction.getText().toString().trim().replaceAll("( )+"," "));
            editedFieldsCount++;
        }

        // If fields have been edited then push data to server
        if (editedFieldsCount > 0) {
            // Update user profile
            updateUserProfile();
        } else {
            // Go on to the next page
            goToHome(false);
        }
    }

    /**
     * Local save happens only on server success, through goToHome(true); a failure leaves the user
     * on this screen with an error.
     */
    void updateUserProfile() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                // Update server account
                webserviceService.updateUser(user, new WebserviceService.UserCallback() {
                    @Override
                    public void onSuccess(User user) {
                        // Goes on to goToHome, which saves the edited user locally and opens the
                        // next screen.
                        goToHome(true);
                    }

                    @Override
                    public void onFail(final int resultCode, Boolean usernameAlreadyUsed) {
                        String errorMessage = getString(R.string.update_user_ws_error);
                        // A 400 with the username-taken flag shows the specific message; any other
                        // failure shows the generic update error.
                        if (resultCode == 400 && usernameAlreadyUsed) {
                            errorMessage = getString(R.string.username_already_used_error);
                        }

                        final String finalErrorMessage = errorMessage;
                        // runOnUiThread posts the UI work to the main thread, so it runs there
                        // whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 401 and 403 hand off to the logout helper instead of showing a
                                // toast.
                                if (resultCode == HttpsURLConnection.HTTP_UNAUTHORIZED || resultCode == HttpsURLConnection.HTTP_FORBIDDEN) {
                                    NetworkUtils.unauthorizedUserLogout(mContext, resultCode);
                                } else {
                                    Toast.makeText(mContext, finalErrorMessage, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            } catch (NetworkException e) {
                // Thrown by updateUser before any callback; it is reported with the same generic
                // message.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, getString(R.string.update_user_ws_error), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Offline: nothing is sent and the edits stay only in the in-memory user.
                    CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.initProfileCoordinatorLayout), getString(R.string.update_user_no_network_error)).show();
                }
            });
        }
    }

    void goToHome(boolean updateUser) {
        if (updateUser) {
            // Reached with true only after the server accepted the update, so the local copy
            // follows the server.
            userService.saveOrUpdate(user);
        }

        // Next page
        if (userService.getUserLatitude() != null && userService.getUserLongitude() != null && userCropService.findFavorites() != null && userCropService.findFavorites().size() > 0) {
            Intent homeActivity = new Intent(mContext, HomeActivity_.class);
            homeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeActivity);
        } else {
            Intent initGoogleMapActivity = new Intent(mContext, FavoriteLocationActivity_.class);
            initGoogleMapActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(initGoogleMapActivity);
        }

        // Removes this screen so back navigation does not return to the setup form.
        finish();
    }

    protected void prefillProfile() {
        // A user already held in memory is kept; otherwise the connected user is read from local
        // storage.
        if (user == null) {
            user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
        }

        if (user != null) {
            // Retrieve user's data
            String picturePath = user.getPhoto();

            // Prefill always treats the photo as a server file name, unlike onResume, which also
            // accepts local paths.
            if (picturePath != null && picturePath.trim().length() > 0) {
                Picasso.get()
                        .load(ApplicationContext.BASE_URL + "/Upload/Profils/" + user.getPhoto())
                        .noFade()
                        .placeholder(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                        .into(profilePicture);
            } else {
                Picasso.get()
                        .load(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                        .noFade()
                        .into(profilePicture);
            }
            username.setText(user.getUsername());

            // User description
            if (user.getDescription() != null && user.getDescription().trim().length() > 0) {
                introduction.setText(user.getDescription());
                introduction.setTypeface(null, Typeface.NORMAL);
            } else {
                // An empty description is replaced by the hint in italics and the inactive colour;
                // validateProfile and the focus listener recognise it by comparing the text with
                // the same string.
                introduction.setTextColor(getResources().getColor(R.color.colorTabInactive));
                introduction.setText(getString(R.string.description_hint));
                introduction.setTypeface(null, Typeface.ITALIC);
            }
        }
    }

    protected void takePicture() {
        // Without a camera feature nothing happens, not even the gallery chooser.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // Pictures go to a "pictures" folder in the app's external files directory, created on
            // first use.
            File file = new File(getExternalFilesDir(null), "pictures");
            if (!file.exists()) {
                file.mkdirs();
            }

            // The name carries the capture time (day, month, year, then hour, minute, second) with
            // a fixed locale, so digits do not depend on the device language.
            String fileName = "profile_picture_"
                    + new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.FRANCE).format(new Date()) + ".jpg";

            File filePath = new File(file, fileName);

            // Up to API 23 a plain file Uri is used; later versions need a FileProvider content
            // Uri to share the file with the camera app. On those versions onPictureTaken and
            // copyPictureFromGalleryToAppFolder resolve this Uri's path under
            // getExternalFilesDir(null).
            if (Build.VERSION.SDK_INT <= 23) {
                mPictureUri = Uri.fromFile(filePath);
            } else {
                mPictureUri = FileProvider.getUriForFile(mContext, getPackageName() + ".provider", filePath);
            }

            Intent takePictureIntent = getPictureSourceChooser();
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Returns null when no installed app can pick or capture an image.
     */
    private Intent getPictureSourceChooser() {
        Intent chooser = null;
        List<Intent> possibleIntents = new ArrayList<>();

        // Gallery intent
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Camera intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra("return-data", true);
        // EXTRA_OUTPUT makes the camera write the full image to mPictureUri, which is why
        // takePicture sets it before building this chooser.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPictureUri);

        possibleIntents = addIntentsToList(possibleIntents, photoPickerIntent);
        possibleIntents = addIntentsToList(possibleIntents, takePictureIntent);

        // Camera intents are added last, so when any camera app resolves, one becomes the main
        // target. E.g. two gallery apps and one camera app give three entries: the camera intent
        // is removed as the main target and the two gallery intents become initial choices.
        if (possibleIntents.size() > 0) {
            // the last intent added to the list is the main target of the chooser
            chooser = Intent.createChooser(possibleIntents.remove(possibleIntents.size() - 1), getString(R.string.profile_picture_intent_chooser_title));
            // the remaining intents are offered as additional choices
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, possibleIntents.toArray(new Parcelable[0]));
        }

        return chooser;
    }

    /**
     * Adds one copy of the intent per resolving activity, pinned to that activity's package, and
     * returns the same list it was given. No match leaves the list unchanged; a package with two
     * matching activities yields two identical entries.
     */
    private List<Intent> addIntentsToList(List<Intent> possibleIntents, Intent intentToAdd) {
        List<ResolveInfo> availableIntents = mContext.getPackageManager()
                .queryIntentActivities(intentToAdd, 0);

        for (ResolveInfo resolveInfo : availableIntents) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetIntent = new Intent(intentToAdd);
            targetIntent.setPackage(packageName);
            possibleIntents.add(targetIntent);
        }

        return possibleIntents;
    }

    /**
     * Copies in 1024-byte chunks. Errors are only logged, so the destination can be missing or
     * partial; onPictureTaken checks that the file exists before using it.
     */
    private void copyPictureFromGalleryToAppFolder(String oldPath, String newPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(oldPath);
            File newLocationFile;
            // Same version split as takePicture: the new path is absolute up to API 23 and
            // relative to getExternalFilesDir(null) afterwards.
            if (Build.VERSION.SDK_INT <= 23) {
                newLocationFile = new File(newPath);
            } else {
                newLocationFile = new File(getExternalFilesDir(null), newPath);
            }
            out = new FileOutputStream(newLocationFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        } catch (FileNotFoundException fileNotFoundException) {
            Log.e("tag", fileNotFoundException.getMessage());
        } catch (IOException io) {
            Log.e("tag", io.getMessage());
        } finally {
            // Covers streams left open when a read or write throws; closing the already closed
            // streams again after a normal copy is harmless.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // String.valueOf turns a null message into the text "null".
                Log.e("tag", String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * A result carrying a data Uri is treated as a gallery pick and first copied to mPictureUri; a
     * result without one is taken as a camera capture already written there. Both then go through
     * the same shrink, rotate and save steps.
     */
    void onPictureTaken(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "Success");

            boolean isGalleryRequest = false;
            if (data != null) {
                if (data.getData() != null) {
                    isGalleryRequest = true;
                }
            }

            // Save picture in the correct folder
            if (isGalleryRequest) {
                Uri selectedImageUri = data.getData();
                try {
                    Cursor cursor = getContentResolver().query(selectedImageUri, null, null, null, null);
                    // With no cursor the Uri's own path is used as the source file; otherwise the
                    // first row's DATA column gives the image's file path.
                    if (cursor == null) {
                        copyPictureFromGalleryToAppFolder(selectedImageUri.getPath(), mPictureUri.getPath());
                    } else {
                        try {
                            cursor.moveToFirst();
                            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            String originalPictureFile = cursor.getString(idx);
                            copyPictureFromGalleryToAppFolder(originalPictureFile, mPictureUri.getPath());
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Resize, rotate and save the picture
            String destPath = mPictureUri.getPath();
            if (destPath != null && destPath.trim().length() > 0) {

                File destFile;
                if (Build.VERSION.SDK_INT <= 23) {
                    destFile = new File(destPath);
                } else {
                    destFile = new File(getExternalFilesDir(null), destPath);
                }
                if (destFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes only the image size into options, which then carries the bounds to
                    // the resizer.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(destFile.getAbsolutePath(), options);

                    Bitmap compressedBitmapImage = BitmapResizer.decodeSampledBitmapFromFile(destFile.getAbsolutePath(), options, 800);

                    // Check picture orientation, adjust bitmap orientation accordingly
                    try {
                        ExifInterface exif = new ExifInterface(destFile.getAbsolutePath());
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        int rotationComputed = 0;

                        // Only the three pure rotations are handled; normal, flipped or transposed
                        // values leave the rotation at 0.
                        switch(orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotationComputed = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotationComputed = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotationComputed = 270;
                                break;
                        }

                        // Adjust bitmap orientation
                        if (rotationComputed != 0) {
                            Matrix mat = new Matrix();
                            mat.postRotate(rotationComputed);

                            // Rebuilds the bitmap turned by the EXIF angle, so the saved JPEG,
                            // which is written without that orientation tag, displays upright.
                            compressedBitmapImage = Bitmap.createBitmap(compressedBitmapImage, 0, 0,compressedBitmapImage.getWidth(), compressedBitmapImage.getHeight(), mat, true);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Delete the first picture taken with large size
                    destFile.delete();

                    // Save compressed image
                    try {
                        FileOutputStream fout = new FileOutputStream(destFile);
                        // JPEG quality 70. The photo path and sync flags below are updated only
                        // when this write succeeds.
                        compressedBitmapImage.compress(Bitmap.CompressFormat.JPEG, 70, fout);
                        fout.flush();
                        fout.close();

                        // Save the picture path to the user and flag it for synchronization
                        user.setPhoto(destFile.getAbsolutePath());
                        ApplicationContext.farmerPreferences.edit().photoIsRemoved().remove().apply();
                        ApplicationContext.farmerPreferences.edit().photoIsToSynchronize().put(true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Display
                    int targetSize = 128;
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    float density = displayMetrics.density;

                    double height = compressedBitmapImage.getHeight();
                    double width = compressedBitmapImage.getWidth();

                    Picasso.get()
                        .load("file://" + user.getPhoto())
                        .error(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                        .placeholder(user.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                        .resize((int) (density * targetSize), (int) (density * targetSize * (height / width)))
                        .centerInside()
                        .noFade()
                        .into(profilePicture);

                    profilePicturePlaceholder.setVisibility(View.GONE);
                    deleteProfilePicture.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Log.e(TAG, "Failed to take picture");
        }
    }

    /**
     * Attaches one focus listener to all three fields, the input checker to username and twitter,
     * and the editor and text watchers to the description.
     */
    protected void setEditTextListeners() {
        // Keyboard, username error and description hint handling on focus change
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                InputMethodManager inputMethodManager;

                // Hide the keyboard when no field has the focus
                if (!username.hasFocus() && !twitter.hasFocus() && !introduction.hasFocus()) {
                    inputMethodManager =(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Leaving a non-empty username clears any error set by validateProfile.
                if (!focused && view.getId() == R.id.username  && username.getText().toString().trim().length() > 0 && !TextUtils.isEmpty(tilUsername.getError())) {
                    tilUsername.setError(null);
                }

                // Handle intro field text & hint
                if (view.getId() == R.id.introduction) {
                    // Adapt layout if keyboard displayed
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewCharCounter.getLayoutParams();

                    // While focused, anchor 0 drops the BELOW rule so the counter is not placed
                    // under the description container; on blur it goes back below it.
                    if (focused) {
                        layoutParams.addRule(RelativeLayout.BELOW, 0);
                    } else {
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.chp_introduction);
                    }

                    textViewCharCounter.setLayoutParams(layoutParams);

                    // Focusing on the hint empties the field for typing; blurring an empty field
                    // restores the hint. Either setText fires the text watcher, which then shows
                    // "500 / 500".
                    if (focused && introduction.getText().toString().trim().equals(getString(R.string.description_hint))) {
                        introduction.setTextColor(getResources().getColor(R.color.colorLightBlack));
                        introduction.setText("");
                        introduction.setTypeface(null, Typeface.NORMAL);
                        (InputMethodManager.class.cast(getSystemService(Context.INPUT_METHOD_SERVICE))).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    } else if (!focused && introduction.getText().toString().trim().length() == 0) {
                        introduction.setTextColor(getResources().getColor(R.color.colorTabInactive));
                        introduction.setText(getString(R.string.description_hint));
                        introduction.setTypeface(null, Typeface.ITALIC);
                    }
                }
            }
        };

        username.setOnFocusChangeListener(focusChangeListener);
        TextCheckingUtils.setTextWatcherForEditText(username);
        twitter.setOnFocusChangeListener(focusChangeListener);
        TextCheckingUtils.setTextWatcherForEditText(twitter);
        introduction.setOnFocusChangeListener(focusChangeListener);

        introduction.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done clears focus, which runs the focus listener above (hiding the keyboard,
                // restoring the hint when empty); returning false keeps the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    introduction.clearFocus();
                }
                return false;
            }
        });

        // Description text watcher
        introduction.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Puts the cursor at the end of the changed range, e.g. after typing one character
                // at position 4 it sits at 5.
                introduction.setSelection(start + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!text.equals(getString(R.string.description_hint))) {
                    // Two or more newlines collapse to one, e.g. "a\n\n\nb" becomes "a\nb" and the
                    // counter shows "497 / 500".
                    String result = text.replaceAll("\n{2,}","\n");

                    textViewCharCounter.setText((charCount - result.length()) + " / " + charCount);

                    if (!result.equals(s.toString())) {
                        // setText re-enters this watcher, but the second pass finds nothing to
                        // collapse, so it stops there.
                        introduction.setText(result);
                    }
                } else {
                    // The hint counts as no text, so the full budget is shown.
                    textViewCharCounter.setText(charCount + " / " + charCount);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // Each request asks for a single permission, so only the first result is checked;
                // a denial ends the chain without taking a picture.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean requestWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
                    if (requestWriteStorage) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                    } else {
                        // Storage is already granted, so the capture starts right away.
                        takePicture();
                    }
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                break;
        }
    }
}
