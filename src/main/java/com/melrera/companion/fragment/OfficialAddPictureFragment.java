/*
 * Lets the user attach one picture to each observation of an official report, then hands the
 * observations back to the host activity. The subclass calls init once the view exists. init gets
 * the services and calls setupRecyclerView, which reads the fragment arguments into fields and
 * fills or refreshes the list built from shownObservations. Tapping a row that has no photo checks
 * permissions, opens a camera or gallery chooser through takePicture and remembers that row in
 * currentIndex. onPictureTaken later uses pictureUri and currentIndex to copy, rotate and
 * recompress the image and to store its path on that row. clickNextStep writes the results back
 * and either warns that no picture exists or forwards them to the activity.
 */
package com.melrera.companion.fragment;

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
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.activity.OfficialReportConfigurationActivity;
import com.melrera.companion.adapter.ListOfficialPicturePestAdapter;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.service.MetoService;
import com.melrera.companion.service.ObservationClusterService;
import com.melrera.companion.service.PestService;
import com.melrera.companion.utils.BitmapResizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class OfficialAddPictureFragment extends Fragment {

    /**
     * Host activity, set in init; the casts below assume it is an
     * OfficialReportConfigurationActivity.
     */
    Context mContext;

    PestService pestService;

    UserParcel parcel;
    String stageCode;
    ObservationClusterDTO currentClusterDTO;
    LinkedHashMap<String, ArrayList<String>> responsesByPestCode;
    /**
     * Full observation list taken from the arguments; clickNextStep returns it to the activity.
     */
    ArrayList<ObservationDTO> observations; //one Observation = ONE photo
    /**
     * Holds either every observation or only the one at currentPestIndex; the adapter positions
     * and currentIndex both index into this list, not into observations.
     */
    ArrayList<ObservationDTO> shownObservations = new ArrayList<>(); //to update the viewHolders
    /**
     * In clickNextStep this chooses between sumUpCluster and addComment when no photo exists, and
     * it is passed on to updatePictures otherwise.
     */
    Boolean isEditMode = false;

    /**
     * Index into observations of the single observation to show; -1 shows all of them.
     */
    int currentPestIndex = -1;

    private static final String TAG = "OfficialAddPicFragment";

    MetoService metoService;
    ObservationClusterService observationClusterService;

    RecyclerView pestList;

    /**
     * Row of shownObservations waiting for a picture from the chooser, or -1 when no row is
     * waiting.
     */
    private int currentIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pictureUri and currentIndex are restored because the fragment may be recreated while the
        // camera or gallery activity is in front, and onPictureTaken needs both to place the
        // result.
        if (savedInstanceState != null) {
            pictureUri = savedInstanceState.getParcelable("pictureUri");
            currentIndex = savedInstanceState.getInt("currentIndex", -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pictureUri", pictureUri);
        outState.putInt("currentIndex", currentIndex);
    }

    /**
     * Runs after the subclass has bound pestList; setupRecyclerView dereferences pestList, so an
     * earlier call would throw.
     */
    void init() {
        mContext = getActivity();
        pestService = PestService.getInstance(mContext);
        metoService = MetoService.getInstance(mContext);
        observationClusterService = ObservationClusterService.getInstance(mContext);

        // Keeps a map that was injected from the arguments and creates an empty one only when none
        // was supplied.
        if (responsesByPestCode == null) {
            responsesByPestCode = new LinkedHashMap<>();
        }

        setupRecyclerView();
    }

    public void setupRecyclerView() {

        // These casts require the host to be OfficialReportConfigurationActivity; any other host
        // throws ClassCastException.
        parcel = ((OfficialReportConfigurationActivity)mContext).getReportParcel();
        currentClusterDTO = ((OfficialReportConfigurationActivity)mContext).getClusterDTO();

        Bundle b = getArguments();
        if (b != null) {
            if (b.getString("stage_code") != null) {
                stageCode = b.getString("stage_code");
            }
            if (b.getSerializable("responses_by_pest_code") != null) {
                responsesByPestCode = (LinkedHashMap<String, ArrayList<String>>) b.getSerializable("responses_by_pest_code");
            }
            // Bundle.getInt returns 0 for a missing key, so an absent index selects the first
            // observation; only an explicit -1 leaves the field as it was.
            if (b.getInt("currentPestIndex") != -1) {
                currentPestIndex = b.getInt("currentPestIndex");
            }
            if (b.getSerializable("observations") != null) {
                observations = (ArrayList<ObservationDTO>) b.getSerializable("observations");
                // The list is rebuilt on each call so repeated setup does not duplicate rows.
                // Example: with three observations and currentPestIndex 1, it holds only
                // observations[1], which then sits at position 0.
                shownObservations.clear();
                if (currentPestIndex != -1) {
                    ObservationDTO o = observations.get(currentPestIndex);
                    shownObservations.add(o);
                } else {
                    shownObservations.addAll(observations);
                }
            }
            isEditMode = b.getBoolean("is_edit_mode");
        }

        // Nothing is shown until the stage code, the responses and the observations are all known.
        if (stageCode != null && responsesByPestCode != null && observations != null) {

            // A later call only swaps the data into the existing adapter instead of wiring the
            // listeners again.
            if(pestList.getAdapter() != null) {

                ListOfficialPicturePestAdapter listAdapter = (ListOfficialPicturePestAdapter) pestList.getAdapter();

                listAdapter.updateDataset(shownObservations);
                listAdapter.notifyDataSetChanged();
            } else {
                // use this setting to improve performance if you know that changes
                // in content do not change the layout size of the RecyclerView
                pestList.setHasFixedSize(true);

                // set this to limitate memory read and improve performance
                pestList.setItemViewCacheSize(20);

                // set this to false to optimize drawing cache
                pestList.setDrawingCacheEnabled(false);

                // use a linear layout manager
                LinearLayoutManager llManager = new LinearLayoutManager(mContext);
                llManager.setOrientation(LinearLayoutManager.VERTICAL);
                pestList.setLayoutManager(llManager);

                // specify an adapter
                ListOfficialPicturePestAdapter.OnItemClickListener listener = new ListOfficialPicturePestAdapter.OnItemClickListener () {
                    @Override
                    public void onItemClick(View item, final ObservationDTO observation, final int position) {
                        // Rows that already carry a photo ignore taps; their picture is removed
                        // through the delete listener instead.
                        if (observation.getPhotoPath() == null) {
                            boolean hasCameraPermission = ContextCompat.checkSelfPermission(mContext,
                                    android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                            boolean hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(mContext,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                            // Camera permission is asked for first, then storage. Each request
                            // goes through the activity with its own request code and does not
                            // open the chooser by itself.
                            if (hasCameraPermission) {
                                if (hasWriteExternalStoragePermission) {
                                    takePicture(FROM_BOTH);
                                } else {
                                    ActivityCompat.requestPermissions(
                                            (OfficialReportConfigurationActivity) mContext,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_BOTH);
                                }
                            } else {
                                ActivityCompat.requestPermissions(
                                        (OfficialReportConfigurationActivity) mContext,
                                        new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CAMERA_PERMISSION_BOTH);
                            }

                            // This is set after takePicture has returned, which is before the
                            // result arrives, so onPictureTaken still finds the tapped row; it is
                            // also set when only a permission request was made.
                            currentIndex = position;

                        }
                    }
                };

                ListOfficialPicturePestAdapter.OnItemDeletePictureClickListener deleteListener = new ListOfficialPicturePestAdapter.OnItemDeletePictureClickListener() {
                    @Override
                    public void onItemDeletePictureClick(View item, final ObservationDTO observation) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                        alertDialogBuilder.setTitle(mContext.getString(R.string.title_alert_alter_report));
                        alertDialogBuilder.setMessage(mContext.getString(R.string.report_alert_delete_picture));
                        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.positive_alert_delete_report_picture),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Clearing the path lets the row accept a new picture on
                                        // its next tap.
                                        observation.setPhotoPath(null);
                                        if(pestList.getAdapter() != null) {

                                            ListOfficialPicturePestAdapter listAdapter = (ListOfficialPicturePestAdapter) pestList.getAdapter();

                                            listAdapter.updateDataset(shownObservations);
                                            listAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.negative_alert_alter_report),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        alertDialogBuilder.show();
                    }
                };

                // The adapter is built only once per view; later calls go through updateDataset
                // above.
                ListOfficialPicturePestAdapter adapter = new ListOfficialPicturePestAdapter(mContext, shownObservations, listener, deleteListener);
                pestList.setAdapter(adapter);
            }

        }
    }

    public void clickPreviousStep() {
        ((OfficialReportConfigurationActivity) getActivity()).backToReport();
    }

    public void clickNextStep() {
        boolean hasZeroPictures = false;

        // In single-observation mode, the one shown entry, which may just have been given a photo,
        // is written back to its slot in the full list.
        if (currentPestIndex != -1) {
            observations.set(currentPestIndex, shownObservations.get(0));
        }

        // The flag becomes true as soon as any observation has a photo path, so the dialog below
        // appears only when none has one.
        for (ObservationDTO o : observations) {
            if (o.getPhotoPath() != null) {
                hasZeroPictures = true;
                break;
            }
        }

        if (!hasZeroPictures) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setMessage(R.string.official_report_add_photo_incitation);

            // The positive button keeps the user on this screen to add a picture.
            alertDialogBuilder.setPositiveButton(mContext.getString(R.string.report_add_picture_incitation_dialog_positive),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            // The negative button carries on without pictures: edit mode sums up the cluster with
            // the activity's current comment, otherwise addComment is called with isEditMode,
            // which is false here.
            alertDialogBuilder.setNegativeButton(mContext.getString(R.string.report_add_picture_incitation_dialog_negative),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isEditMode) {
                                ((OfficialReportConfigurationActivity) getActivity())
                                        .sumUpCluster(
                                                stageCode,
                                                responsesByPestCode,
                                                ((OfficialReportConfigurationActivity) getActivity()).getComment()
                                        );
                            } else {
                                ((OfficialReportConfigurationActivity) getActivity())
                                        .addComment(
                                                stageCode,
                                                responsesByPestCode,
                                                isEditMode
                                        );
                            }
                        }
                    });

            alertDialogBuilder.show();

        } else {
            ((OfficialReportConfigurationActivity) getActivity())
                    .updatePictures(observations, stageCode, responsesByPestCode, isEditMode);
        }
    }

    private Uri pictureUri;
    /**
     * Source selectors for getPictureSourceChooser; FROM_BOTH offers gallery and camera apps
     * together.
     */
    private static final int FROM_CAMERA = 6;
    private static final int FROM_GALERY = 7;
    private static final int FROM_BOTH = 8;
    /**
     * Request codes 1 to 4 go with the permission requests made through the activity; 5 tags the
     * chooser and is matched by the subclass's onActivityResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION_BOTH = 1;
    private static final int REQUEST_CAMERA_PERMISSION_ONLY = 2;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_BOTH = 3;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_ONLY = 4;
    private static final int REQUEST_IMAGE_CAPTURE = 5;

    /**
     * Without a camera feature the method returns before opening anything, even when only the
     * gallery is asked for.
     */
    protected void takePicture(int cameraOrGallery) {
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return;
        }

        // Pictures go to a Companion folder under the shared Pictures directory, which is created
        // on first use.
        File publicStorageDirectory = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "Companion");

        if (!publicStorageDirectory.exists()) {
            publicStorageDirectory.mkdirs();
        }

        // A timestamp down to the second (day, month and year, then the time) keeps names unique
        // unless two pictures are started within the same second.
        DateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.FRANCE);
        Date date = new Date();

        String formattedDate = sdf.format(date);

        String filename = "report_picture_" + formattedDate + ".jpg";

        File photo = new File(publicStorageDirectory, filename);

        // Up to API 23 a file URI is handed over; newer versions get a content URI from the
        // FileProvider whose authority is the package name plus ".provider", and onPictureTaken
        // strips the path form this produces.
        if (Build.VERSION.SDK_INT <= 23) {
            pictureUri = Uri.fromFile(photo);
        } else {


            pictureUri = FileProvider.getUriForFile(
                    mContext,
                    mContext.getPackageName()+".provider",
                    photo);
        }

        // pictureUri is already stored in its field when the chooser starts, so the result handler
        // can find the target file.
        startActivityForResult(getPictureSourceChooser(cameraOrGallery), REQUEST_IMAGE_CAPTURE);
    }

    /**
     * Each app able to handle a request becomes its own package-targeted intent. The last one is
     * the chooser's main target and the rest are listed as extra initial choices. Example:
     * FROM_BOTH with two gallery apps and one camera app gives three intents, where the camera one
     * leads and the two gallery ones are extras. When nothing resolves, null is returned.
     */
    private Intent getPictureSourceChooser(int cameraOrGalleryInt) {
        List<Intent> intents = new ArrayList<>();
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("return-data", true);
        // EXTRA_OUTPUT makes the camera write into the file behind pictureUri, which
        // onPictureTaken reads afterwards.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);

        if (cameraOrGalleryInt == FROM_GALERY || cameraOrGalleryInt == FROM_BOTH) {
            intents = addIntentsToList(intents, galleryIntent);
        }
        if (cameraOrGalleryInt == FROM_CAMERA || cameraOrGalleryInt == FROM_BOTH) {
            intents = addIntentsToList(intents, cameraIntent);
        }

        Intent chooserIntent = null;

        if(intents.size() > 0) {
            chooserIntent = Intent.createChooser(intents.remove(intents.size() - 1),
                    getString(R.string.btn_add_report_picture));

            Parcelable[] intentArray = intents.toArray(new Parcelable[0]);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        }

        return chooserIntent;
    }

    /**
     * Appends to the given list and returns that same list; an intent that no app handles adds
     * nothing.
     */
    private List<Intent> addIntentsToList(List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }

    /**
     * Reached from the subclass's onActivityResult for request code 5. pictureUri and currentIndex
     * must still hold the values set when the chooser opened.
     */
    void onPictureTaken(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            String filePath =  pictureUri.getPath();

            // Above API 23 the first 15 characters of the content URI path are cut off, and the
            // rest is later resolved against the external storage directory.
            if(Build.VERSION.SDK_INT > 23) {
                filePath = filePath.substring(15);
            }

            // A picture picked from the gallery is copied to the picture path prepared for the camera
            if((data != null && data.getData() != null)) {
                // The DATA column of the returned row gives the source file path; when the
                // resolver returns no cursor, the URI path itself is used.
                final Uri uri = data.getData();
                try {
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);

                    if(cursor == null) {
                        copyPictureFromGalleryToAppFolder(uri.getPath(), filePath);
                    } else {
                        try {
                            // The cursor is closed in finally even when the copy fails.
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                            String photoPath = cursor.getString(columnIndex);
                            copyPictureFromGalleryToAppFolder(photoPath, filePath);
                        } finally {
                            cursor.close();
                        }
                    }


                } catch (Exception e) {
                    // Copy failures are only logged; the file check below then decides whether
                    // anything is stored.
                    e.printStackTrace();
                }
            }

            if (filePath != null && filePath.trim().length() > 0) {
                ObservationDTO photo;
                // The picture goes to the row of shownObservations that was tapped before the
                // chooser opened.
                photo = shownObservations.get(currentIndex);
                File file;

                if (Build.VERSION.SDK_INT <= 23) {
                    file = new File(filePath);
                } else {
                    file = new File(Environment.getExternalStorageDirectory(), filePath);
                }

                if (file.exists()) {
                    BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                    // The first decode reads only the dimensions into the options; BitmapResizer
                    // then receives those options along with 800 to decode the image.
                    bitmapFactoryOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapFactoryOptions);

                    Bitmap bitmap = BitmapResizer.decodeSampledBitmapFromFile(
                            file.getAbsolutePath(), bitmapFactoryOptions, 800);

                    if (bitmap == null) {
                        Log.e(TAG, "picture could not be decoded at path " + file.getPath());
                        return;
                    }

                    // EXIF orientation is turned into a pixel rotation because the file is
                    // rewritten below from the bitmap, which carries no EXIF data. Only 90, 180
                    // and 270 are handled; any other value leaves the picture unrotated.
                    float rotation = 0;
                    try {
                        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotation = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotation = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotation = 270;
                                break;
                            default:
                                break;
                        }

                        if(rotation !=  0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                    bitmap.getHeight(), matrix, true);
                        }

                    } catch (IOException exception) {
                        // Unreadable EXIF data leaves the picture unrotated.
                        exception.printStackTrace();
                    }

                    // The original is deleted and replaced at the same path by a JPEG at quality
                    // 70, so the stored path stays the one prepared in takePicture.
                    file.delete();

                    try {
                        FileOutputStream fileOutput = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutput);
                            fileOutput.flush();
                        } finally {
                            fileOutput.close();
                        }

                        // The path is set only after the new file is written, so a failed write
                        // leaves the row unchanged.
                        photo.setPhotoPath(file.getAbsolutePath());

                        shownObservations.set(currentIndex, photo);
                        // Reset to -1 once the row has its picture.
                        currentIndex = -1;
                        if(pestList.getAdapter() != null) {

                            ListOfficialPicturePestAdapter listAdapter = (ListOfficialPicturePestAdapter) pestList.getAdapter();

                            listAdapter.updateDataset(shownObservations);
                            listAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.e(TAG, "picture does not exist at path " + file.getPath());
                }
            }
        } else {
            Log.e(TAG, "Failed to take picture");
        }
    }

    /**
     * Streams the source file into the destination in 1024-byte chunks. The destination is
     * resolved as in onPictureTaken, relative to external storage above API 23.
     */
    private void copyPictureFromGalleryToAppFolder(String absoluteSrcPath, String absoluteDestPath) {
        try {
            InputStream input = null;
            OutputStream output = null;
            try {
                input = new FileInputStream(absoluteSrcPath);

                File file;

                if (Build.VERSION.SDK_INT <= 23) {
                    file = new File(absoluteDestPath);
                } else {
                    file = new File(Environment.getExternalStorageDirectory(), absoluteDestPath);

                }

                output = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len;
                while ((len = input.read(buf)) != -1) {
                    output.write(buf, 0, len);
                }
                output.flush();
            } finally {
                // The nested finally closes the output even if closing the input throws.
                try {
                    if (input != null) {
                        input.close();
                    }
                } finally {
                    if (output != null) {
                        output.close();
                    }
                }
            }
        }
        catch (IOException e) {
            // IO errors are logged and not rethrown, so the caller goes on as if the copy had run.
            Log.e("tag", e.getMessage());
        }
    }
}
