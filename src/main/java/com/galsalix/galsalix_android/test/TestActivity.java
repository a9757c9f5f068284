/*
 * Records a new apron test or shows an existing one on a single screen. The activity is started
 * with an apron and, optionally, an existing test in the intent. Without a test it works in edit
 * mode. It fills a new ApronTest with the current user's name and the current date, then lets the
 * user set four Good/Satisfactory/Poor appearance ratings, choose exactly one of pass, fail or
 * review, write a comment and take a camera photo. Saving validates the test, reads the photo into
 * memory, posts the test and then uploads the photo under the returned test ID. In view mode no
 * listeners are attached, the save button is hidden and the first stored image is loaded on
 * resume.
 */
package com.galsalix.galsalix_android.test;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galsalix.galsalix_android.AppbarActivity;
import com.galsalix.galsalix_android.GlideApp;
import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.GalsalixApplication;
import com.galsalix.galsalix_android.api.GalsalixApi;
import com.galsalix.galsalix_android.apron.Apron;
import com.galsalix.galsalix_android.apron.ApronStatus;
import com.galsalix.galsalix_android.apron.ApronUtils;
import com.galsalix.galsalix_android.ui.ActionButton;
import com.galsalix.galsalix_android.ui.TitledEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import uk.co.syrodex.common.api.ApiCallFinishedListener;
import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.api.util.ActivityUtils;
import uk.co.syrodex.common.util.DialogUtils;

/**
 * Needs a Parcelable Apron under BUNDLE_APRON, because updateUI and all three API calls
 * dereference apron without a null check. The test and photoFile fields are the state shared by
 * the click handlers, the save flow and the saved instance state.
 */
public class TestActivity extends AppbarActivity {

    private static final String TAG = "TestActivity";

    /**
     * Intent extra key for the apron whose test is recorded or shown.
     */
    public static final String BUNDLE_APRON = "apron";
    /**
     * Used both as the intent extra key that switches the screen into view mode and as the
     * saved-state key that keeps an edit-mode test across recreation.
     */
    public static final String BUNDLE_TEST = "test";
    /**
     * Saved-state key under which the captured photo's File is stored as a Serializable.
     */
    private static final String BUNDLE_PHOTO_FILE = "photo_file";

    /**
     * Request code shared by the camera permission request and the capture intent, so both result
     * callbacks switch on the same value.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1002;

    private ViewGroup apronSummaryView;

    private TitledEditText testDateView;
    private TitledEditText testedByView;

    private Button frontVisualAppearanceGood;
    private Button frontVisualAppearanceSatisfactory;
    private Button frontVisualAppearancePoor;
    private Button frontRadiographicAppearanceGood;
    private Button frontRadiographicAppearanceSatisfactory;
    private Button frontRadiographicAppearancePoor;
    private Button backVisualAppearanceGood;
    private Button backVisualAppearanceSatisfactory;
    private Button backVisualAppearancePoor;
    private Button backRadiographicAppearanceGood;
    private Button backRadiographicAppearanceSatisfactory;
    private Button backRadiographicAppearancePoor;

    private ActionButton passView;
    private ActionButton failView;
    private ActionButton reviewView;

    private EditText commentsView;
    private ImageView photoView;

    private Apron apron;
    private ApronTest test;
    /**
     * Overwritten in onCreate before any other code reads it; until then it must be true for
     * onSaveInstanceState to behave as in edit mode.
     */
    private boolean editMode = true;

    /**
     * Resolved once in onCreate, because the appearance handlers also run from updateUI and reuse
     * these colours for every row reset.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private int white;
    @SuppressWarnings("FieldCanBeLocal")
    private int grayDark;

    /**
     * Pattern without zero padding, so a single-digit day or month is printed as one digit; it
     * formats in the device's default time zone.
     */
    private SimpleDateFormat testDateFormat = new SimpleDateFormat("d.M.yyyy");

    /**
     * Temporary file of the latest camera capture. It is null until a capture starts and reset to
     * null on a cancelled capture, and validateData refuses to save while it is null.
     */
    private File photoFile = null;
    /**
     * Relative image path returned by the server. Once set, it stops onResume from reloading;
     * after an empty list or an error it stays null, so every resume tries again.
     */
    private String viewModeTestPhotoUrl = null;

    /**
     * Only edit mode saves state. In view mode the test is read from the intent again on
     * recreation, so storing it would be redundant.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (editMode) {
            outState.putParcelable(BUNDLE_TEST, test);
            outState.putSerializable(BUNDLE_PHOTO_FILE, photoFile);
        }
    }

    @SuppressWarnings("Convert2MethodRef")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        white = getResources().getColor(android.R.color.white);
        grayDark = getResources().getColor(R.color.grayDark);

        setContentView(R.layout.activity_test);

        final Intent startIntent = getIntent();
        if (startIntent != null) {
            apron = startIntent.getParcelableExtra(BUNDLE_APRON);
            test = startIntent.getParcelableExtra(BUNDLE_TEST);
        }

        // A test passed in the intent is only shown, not edited
        editMode = test == null;
        if (editMode) {
            // On recreation the saved test replaces a fresh one, so ratings and flags survive
            // rotation. Restoring photoFile lets updateUI redraw the captured image.
            if (savedInstanceState != null) {
                test = savedInstanceState.getParcelable(BUNDLE_TEST);
                photoFile = (File) savedInstanceState.getSerializable(BUNDLE_PHOTO_FILE);
            } else {
                // A new test starts with no ratings and no pass, fail or review flag, so
                // validateData rejects it until the user sets them.
                test = new ApronTest();
                test.setTestedBy(GalsalixApplication.getAccountManager().getUser().getName());
                test.setTestDate(new Date());
            }
        }

        apronSummaryView = findViewById(R.id.apronSummaryView);

        photoView = findViewById(R.id.photoView);
        if (editMode) {
            // Tapping the photo starts the permission flow, which goes on to the camera capture
            // once access is granted.
            photoView.setOnClickListener(view -> requestCameraPermission());
        }

        testDateView = findViewById(R.id.testDateView);
        testedByView = findViewById(R.id.testedByView);

        frontVisualAppearanceGood = findViewById(R.id.frontVisualAppearanceGood);
        if (editMode) {
            // Each button passes itself and its status. The handler writes the status to the test,
            // resets all three buttons of the row and highlights this one, so only one button per
            // row is active.
            frontVisualAppearanceGood.setOnClickListener(view -> onFrontVisualAppearanceButtonClicked(frontVisualAppearanceGood, ApronStatus.GOOD));
        }
        frontVisualAppearanceSatisfactory = findViewById(R.id.frontVisualAppearanceSatisfactory);
        if (editMode) {
            frontVisualAppearanceSatisfactory.setOnClickListener(view -> onFrontVisualAppearanceButtonClicked(frontVisualAppearanceSatisfactory, ApronStatus.SATISFACTORY));
        }
        frontVisualAppearancePoor = findViewById(R.id.frontVisualAppearancePoor);
        if (editMode) {
            frontVisualAppearancePoor.setOnClickListener(view -> onFrontVisualAppearanceButtonClicked(frontVisualAppearancePoor, ApronStatus.POOR));
        }
        frontRadiographicAppearanceGood = findViewById(R.id.frontRadiographicAppearanceGood);
        if (editMode) {
            frontRadiographicAppearanceGood.setOnClickListener(view -> onFrontRadiographicAppearanceButtonClicked(frontRadiographicAppearanceGood, ApronStatus.GOOD));
        }
        frontRadiographicAppearanceSatisfactory = findViewById(R.id.frontRadiographicAppearanceSatisfactory);
        if (editMode) {
            frontRadiographicAppearanceSatisfactory.setOnClickListener(view -> onFrontRadiographicAppearanceButtonClicked(frontRadiographicAppearanceSatisfactory, ApronStatus.SATISFACTORY));
        }
        frontRadiographicAppearancePoor = findViewById(R.id.frontRadiographicAppearancePoor);
        if (editMode) {
            frontRadiographicAppearancePoor.setOnClickListener(view -> onFrontRadiographicAppearanceButtonClicked(frontRadiographicAppearancePoor, ApronStatus.POOR));
        }

        backVisualAppearanceGood = findViewById(R.id.backVisualAppearanceGood);
        if (editMode) {
            backVisualAppearanceGood.setOnClickListener(view -> onBackVisualAppearanceButtonClicked(backVisualAppearanceGood, ApronStatus.GOOD));
        }
        backVisualAppearanceSatisfactory = findViewById(R.id.backVisualAppearanceSatisfactory);
        if (editMode) {
            backVisualAppearanceSatisfactory.setOnClickListener(view -> onBackVisualAppearanceButtonClicked(backVisualAppearanceSatisfactory, ApronStatus.SATISFACTORY));
        }
        backVisualAppearancePoor = findViewById(R.id.backVisualAppearancePoor);
        if (editMode) {
            backVisualAppearancePoor.setOnClickListener(view -> onBackVisualAppearanceButtonClicked(backVisualAppearancePoor, ApronStatus.POOR));
        }
        backRadiographicAppearanceGood = findViewById(R.id.backRadiographicAppearanceGood);
        if (editMode) {
            backRadiographicAppearanceGood.setOnClickListener(view -> onBackRadiographicAppearanceButtonClicked(backRadiographicAppearanceGood, ApronStatus.GOOD));
        }
        backRadiographicAppearanceSatisfactory = findViewById(R.id.backRadiographicAppearanceSatisfactory);
        if (editMode) {
            backRadiographicAppearanceSatisfactory.setOnClickListener(view -> onBackRadiographicAppearanceButtonClicked(backRadiographicAppearanceSatisfactory, ApronStatus.SATISFACTORY));
        }
        backRadiographicAppearancePoor = findViewById(R.id.backRadiographicAppearancePoor);
        if (editMode) {
            backRadiographicAppearancePoor.setOnClickListener(view -> onBackRadiographicAppearanceButtonClicked(backRadiographicAppearancePoor, ApronStatus.POOR));
        }

        passView = findViewById(R.id.actionPassView);
        if (editMode) {
            // The if reads the flag before it is flipped. For example, with pass false the view
            // turns green and fail and review turn transparent, then pass becomes true; a second
            // tap clears it. Fail and review are cleared either way, so at most one of the three
            // flags is ever set.
            passView.setOnClickListener(view -> {
                if (test.isPass()) {
                    passView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    passView.setBackgroundColor(getResources().getColor(R.color.apronConditionGreen));
                    failView.setBackgroundColor(Color.TRANSPARENT);
                    reviewView.setBackgroundColor(Color.TRANSPARENT);
                }

                test.setPass(!test.isPass());
                test.setFail(false);
                test.setReview(false);
            });
        }

        failView = findViewById(R.id.actionFailView);
        if (editMode) {
            // Same toggle as pass, in red: flipping fail clears pass and review in both the model
            // and the view backgrounds.
            failView.setOnClickListener(view -> {
                if (test.isFail()) {
                    failView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    failView.setBackgroundColor(getResources().getColor(R.color.apronConditionRed));
                    passView.setBackgroundColor(Color.TRANSPARENT);
                    reviewView.setBackgroundColor(Color.TRANSPARENT);
                }
                test.setFail(!test.isFail());
                test.setPass(false);
                test.setReview(false);
            });
        }

        reviewView = findViewById(R.id.actionReviewView);
        if (editMode) {
            // Same toggle in orange for review, which clears pass and fail.
            reviewView.setOnClickListener(view -> {
                if (test.isReview()) {
                    reviewView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    reviewView.setBackgroundColor(getResources().getColor(R.color.apronConditionOrange));
                    passView.setBackgroundColor(Color.TRANSPARENT);
                    failView.setBackgroundColor(Color.TRANSPARENT);
                }
                test.setReview(!test.isReview());
                test.setPass(false);
                test.setFail(false);
            });
        }

        commentsView = findViewById(R.id.commentsView);

        // Saving is the only path that writes the test, so hiding the button makes view mode
        // read-only together with the missing listeners.
        if (editMode) {
            findViewById(R.id.saveButton).setOnClickListener(view -> onSaveButtonClicked());
        } else {
            findViewById(R.id.saveButton).setVisibility(View.GONE);
        }

        // Paints the restored, fresh or intent-supplied test onto the views now that every view is
        // bound.
        updateUI();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setAppBarTitle(R.string.test_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only view mode loads images, because only there does test carry a server test ID.
        // showProgress is paired with hideProgress in the callback, or in onPostExecute when the
        // activity is no longer resumed.
        if (!editMode && (viewModeTestPhotoUrl == null)) {
            showProgress();
            loadTestImages(response -> {
                hideProgress();
                if (response.isSuccess()) {
                    if (!response.getData().isEmpty()) {
                        // Only the first returned path is shown; any further images are ignored.
                        viewModeTestPhotoUrl = response.getData().get(0);
                        // The full URL is the API base URL concatenated with the relative path
                        // from the server.
                        GlideApp.with(TestActivity.this).load(GalsalixApi.getBaseUrl() + viewModeTestPhotoUrl).into(photoView);
                    }
                } else {
                    ActivityUtils.showApiCallErrorDialog(TestActivity.this, response);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                // A cancelled capture leaves the displayed image unchanged, but its empty temp
                // file is no photo.
                if (resultCode == RESULT_OK) {
                    // The camera wrote into photoFile through the FileProvider URI, so decoding
                    // that file shows the new picture.
                    applyPhoto();
                } else {
                    photoFile = null;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                // The capture starts only when the first result is a grant and a fresh camera
                // check agrees. A denial does nothing, and the user can tap the photo again to
                // retry.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    takePhoto();
                    return;
                }
        }
    }

    /**
     * Replays the stored appearance ratings through the same click handlers used for user input,
     * so model and button styling follow one code path. Writing the same status back to the test
     * is a no-op. In view mode this is the only way the buttons get highlighted.
     */
    private void updateUI() {
        // Called in both modes; it styles the apron summary header before its number and
        // last-tested date are filled in.
        ApronUtils.switchToEditMode(apronSummaryView, this);
        ApronUtils.setId(apron.getNumber(), apronSummaryView);
        ApronUtils.setLastTestedDate(apron.getLastTested(), apronSummaryView);
        ApronUtils.setLastTestedLabel(apronSummaryView);

        if (test.getTestDate() != null) {
            testDateView.setValue(testDateFormat.format(test.getTestDate()));
        }

        testedByView.setValue(test.getTestedBy());

        if (test.getFrontVisualAppearance() != null) {
            switch (test.getFrontVisualAppearance()) {
                case GOOD: onFrontVisualAppearanceButtonClicked(frontVisualAppearanceGood, ApronStatus.GOOD); break;
                case SATISFACTORY: onFrontVisualAppearanceButtonClicked(frontVisualAppearanceSatisfactory, ApronStatus.SATISFACTORY); break;
                case POOR: onFrontVisualAppearanceButtonClicked(frontVisualAppearancePoor, ApronStatus.POOR); break;
            }
        }
        if (test.getFrontRadiographicAppearance() != null) {
            switch (test.getFrontRadiographicAppearance()) {
                case GOOD: onFrontRadiographicAppearanceButtonClicked(frontRadiographicAppearanceGood, ApronStatus.GOOD); break;
                case SATISFACTORY: onFrontRadiographicAppearanceButtonClicked(frontRadiographicAppearanceSatisfactory, ApronStatus.SATISFACTORY); break;
                case POOR: onFrontRadiographicAppearanceButtonClicked(frontRadiographicAppearancePoor, ApronStatus.POOR); break;
            }
        }
        if (test.getBackVisualAppearance() != null) {
            switch (test.getBackVisualAppearance()) {
                case GOOD: onBackVisualAppearanceButtonClicked(backVisualAppearanceGood, ApronStatus.GOOD); break;
                case SATISFACTORY: onBackVisualAppearanceButtonClicked(backVisualAppearanceSatisfactory, ApronStatus.SATISFACTORY); break;
                case POOR: onBackVisualAppearanceButtonClicked(backVisualAppearancePoor, ApronStatus.POOR); break;
            }
        }
        if (test.getBackRadiographicAppearance() != null) {
            switch (test.getBackRadiographicAppearance()) {
                case GOOD: onBackRadiographicAppearanceButtonClicked(backRadiographicAppearanceGood, ApronStatus.GOOD); break;
                case SATISFACTORY: onBackRadiographicAppearanceButtonClicked(backRadiographicAppearanceSatisfactory, ApronStatus.SATISFACTORY); break;
                case POOR: onBackRadiographicAppearanceButtonClicked(backRadiographicAppearancePoor, ApronStatus.POOR); break;
            }
        }

        // Colours are only added here, never cleared, so an unset flag keeps the background the
        // layout gives the view.
        if (test.isPass()) {
            passView.setBackgroundColor(getResources().getColor(R.color.apronConditionGreen));
        }
        if (test.isFail()) {
            failView.setBackgroundColor(getResources().getColor(R.color.apronConditionRed));
        }
        if (test.isReview()) {
            reviewView.setBackgroundColor(getResources().getColor(R.color.apronConditionOrange));
        }

        // photoFile is non-null here only when it was restored from saved state, since onCreate
        // otherwise leaves it null.
        if (photoFile != null) {
            applyPhoto();
        }

        // Comments are the one field taken from the model into the view here and copied back only
        // by updateDataObject at save time.
        commentsView.setText(test.getComment());
    }

    /**
     * Decodes the whole file at full size. If decoding yields null, for example with an empty
     * file, the current image stays unchanged, while photoFile still points at the file.
     */
    private void applyPhoto() {
        Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }
    }

    /**
     * The other fields are written to the test as soon as they are clicked, so only the free-text
     * comment has to be copied before validation and upload.
     */
    private void updateDataObject() {
        test.setComment(commentsView.getText().toString());
    }

    @SuppressWarnings("Convert2MethodRef")
    private void onSaveButtonClicked() {
        updateDataObject();

        if (!validateData()) {
            // validateData has already shown a dialog; returning early leaves the form as it is
            // for correction.
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Runs only after validateData, which guarantees photoFile is non-null here.
        try (FileInputStream in = new FileInputStream(photoFile)) {
            while ((n = in.read(buffer)) != -1) {
                baos.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot open a photo", e);
            return;
        }

        showProgress();
        saveTest(response -> {
            if (response.isSuccess()) {
                // The upload uses the test ID from the addTest response and the temp file's own
                // name. The result is sent back only after both calls succeed, and then the
                // activity finishes.
                uploadTestImage(response.getData().getTestId(), photoFile.getName(), baos.toByteArray(), response1 -> {
                    hideProgress();
                    if (response1.isSuccess()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ActivityUtils.showApiCallErrorDialog(TestActivity.this, response1);
                    }
                });
            } else {
                ActivityUtils.showApiCallErrorDialog(TestActivity.this, response);
                hideProgress();
            }
        });
    }

    /**
     * Runs addTest off the main thread on the shared thread pool. The listener is called only
     * while isActivityResumed() returns true; otherwise the response is dropped and only the
     * progress indicator is hidden.
     */
    private void saveTest(ApiCallFinishedListener<ApronTest> listener) {
        new AsyncTask<Void, Void, ApiResponse<ApronTest>>() {
            @Override
            protected ApiResponse<ApronTest> doInBackground(Void... params) {
                return GalsalixApplication.getApi().addTest(test, apron.getNumber());
            }

            @Override
            protected void onPostExecute(ApiResponse<ApronTest> response) {
                if (isActivityResumed()) {
                    listener.onCallFinished(response);
                } else {
                    hideProgress();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same pattern as saveTest. It sends the apron number, the new test ID, the file name and the
     * raw JPEG bytes, and gets back a list of strings.
     */
    private void uploadTestImage(int testId, String fileName, byte[] imageData, ApiCallFinishedListener<List<String>> listener) {
        new AsyncTask<Void, Void, ApiResponse<List<String>>>() {
            @Override
            protected ApiResponse<List<String>> doInBackground(Void... params) {
                return GalsalixApplication.getApi().uploadTestImage(apron.getNumber(), testId, fileName, imageData);
            }

            @Override
            protected void onPostExecute(ApiResponse<List<String>> response) {
                if (isActivityResumed()) {
                    listener.onCallFinished(response);
                } else {
                    hideProgress();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the test ID of the intent-supplied test, so it only has a meaningful result in view
     * mode, which is the only mode that calls it.
     */
    private void loadTestImages(ApiCallFinishedListener<List<String>> listener) {
        new AsyncTask<Void, Void, ApiResponse<List<String>>>() {
            @Override
            protected ApiResponse<List<String>> doInBackground(Void... params) {
                return GalsalixApplication.getApi().getApronTestImages(apron.getNumber(), test.getTestId());
            }

            @Override
            protected void onPostExecute(ApiResponse<List<String>> response) {
                if (isActivityResumed()) {
                    listener.onCallFinished(response);
                } else {
                    hideProgress();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checks run in a fixed order. A missing appearance rating or a missing photo share one
     * warning, and only after they pass is the pass/fail/review choice checked, so the user sees
     * at most one dialog per save.
     */
    private boolean validateData() {
        if ((test.getFrontVisualAppearance() == null)
                || (test.getFrontRadiographicAppearance() == null)
                || (test.getBackVisualAppearance() == null)
                || (test.getBackRadiographicAppearance() == null)
                || (photoFile == null)
        ) {
            DialogUtils.showDialog(this, R.string.dialog_warning, R.string.test_validation_appearance);
            return false;
        }
        if (!test.isPass() && !test.isFail() && !test.isReview()) {
            DialogUtils.showDialog(this, R.string.dialog_warning, R.string.test_validation_pass_fail_review);
            return false;
        }
        return true;
    }

    /**
     * Writes the status first, then resets all three buttons of the row to the grey outline with
     * grey text, then highlights the chosen one. Skipping the reset would leave the row's earlier
     * choice highlighted too.
     */
    private void onFrontVisualAppearanceButtonClicked(Button button, ApronStatus status) {
        test.setFrontVisualAppearance(status);
        frontVisualAppearanceGood.setBackgroundResource(R.drawable.bg_graydark_transparent);
        frontVisualAppearanceSatisfactory.setBackgroundResource(R.drawable.bg_graydark_transparent);
        frontVisualAppearancePoor.setBackgroundResource(R.drawable.bg_graydark_transparent);
        frontVisualAppearanceGood.setTextColor(grayDark);
        frontVisualAppearanceSatisfactory.setTextColor(grayDark);
        frontVisualAppearancePoor.setTextColor(grayDark);
        setActiveButtonBackground(button, status);
    }

    private void onFrontRadiographicAppearanceButtonClicked(Button button, ApronStatus status) {
        test.setFrontRadiographicAppearance(status);
        frontRadiographicAppearanceGood.setBackgroundResource(R.drawable.bg_graydark_transparent);
        frontRadiographicAppearanceSatisfactory.setBackgroundResource(R.drawable.bg_graydark_transparent);
        frontRadiographicAppearancePoor.setBackgroundResource(R.drawable.bg_graydark_transparent);
        frontRadiographicAppearanceGood.setTextColor(grayDark);
        frontRadiographicAppearanceSatisfactory.setTextColor(grayDark);
        frontRadiographicAppearancePoor.setTextColor(grayDark);
        setActiveButtonBackground(button, status);
    }

    private void onBackVisualAppearanceButtonClicked(Button button, ApronStatus status) {
        test.setBackVisualAppearance(status);
        backVisualAppearanceGood.setBackgroundResource(R.drawable.bg_graydark_transparent);
        backVisualAppearanceSatisfactory.setBackgroundResource(R.drawable.bg_graydark_transparent);
        backVisualAppearancePoor.setBackgroundResource(R.drawable.bg_graydark_transparent);
        backVisualAppearanceGood.setTextColor(grayDark);
        backVisualAppearanceSatisfactory.setTextColor(grayDark);
        backVisualAppearancePoor.setTextColor(grayDark);
        setActiveButtonBackground(button, status);
    }

    private void onBackRadiographicAppearanceButtonClicked(Button button, ApronStatus status) {
        test.setBackRadiographicAppearance(status);
        backRadiographicAppearanceGood.setBackgroundResource(R.drawable.bg_graydark_transparent);
        backRadiographicAppearanceSatisfactory.setBackgroundResource(R.drawable.bg_graydark_transparent);
        backRadiographicAppearancePoor.setBackgroundResource(R.drawable.bg_graydark_transparent);
        backRadiographicAppearanceGood.setTextColor(grayDark);
        backRadiographicAppearanceSatisfactory.setTextColor(grayDark);
        backRadiographicAppearancePoor.setTextColor(grayDark);
        setActiveButtonBackground(button, status);
    }

    /**
     * Maps GOOD to green, SATISFACTORY to orange and POOR to red, the same colours used for pass,
     * review and fail. The text turns white on any of them, while inactive buttons keep grayDark
     * text.
     */
    private void setActiveButtonBackground(Button button, ApronStatus status) {
        switch (status) {
            case GOOD:
                button.setBackgroundColor(getResources().getColor(R.color.apronConditionGreen));
                break;
            case SATISFACTORY:
                button.setBackgroundColor(getResources().getColor(R.color.apronConditionOrange));
                break;
            case POOR:
                button.setBackgroundColor(getResources().getColor(R.color.apronConditionRed));
                break;
        }
        button.setTextColor(white);
    }

    @SuppressWarnings("Convert2MethodRef")
    private void requestCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

            DialogUtils.createDialog(this, getString(R.string.permission_camera_title), getString(R.string.permission_camera_description), getString(R.string.dialog_ok), (dialog, which) -> {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_IMAGE_CAPTURE);
            }, null, null).show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void takePhoto() {
        try {
            // A new temp file is made on each capture and assigned before the camera starts, so
            // onActivityResult and saved state refer to the file the camera writes into. If
            // creation fails, the method returns and photoFile keeps its earlier value.
            photoFile = File.createTempFile("post_photo", ".jpg");
        } catch (IOException e) {
            return;
        }

        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture is launched only if some activity can handle ACTION_IMAGE_CAPTURE.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            // The camera app gets a content URI instead of a file path. The authority must match
            // the one the app's FileProvider is registered under, or getUriForFile throws.
            final Uri photoUri = FileProvider.getUriForFile(this, "com.galsalix.galsalix_android1", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }
}
