/*
 * Shows one apron passed in the launching intent, lets the user edit its fields, and drives server
 * calls for its tests, photos, report and repair or replacement requests. onCreate reads the
 * apron, binds every view and fills them through updateUI. On the first resume it loads images and
 * then tests. Each network call runs as an AsyncTask on the thread pool, and its result reaches
 * the UI only while the activity is resumed; otherwise the progress indicator is just hidden and
 * the result dropped. Selection listeners and saveChanges write edits into the shared apron
 * object, which saveChanges posts before finishing with RESULT_OK. Photos follow
 * requestCameraPermission, then takePhoto, then onActivityResult, then addPhoto, and the gallery
 * is rebuilt from the URL list the server returns.
 */
package com.galsalix.galsalix_android.apron;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galsalix.galsalix_android.BarcodeActivity;
import com.galsalix.galsalix_android.GlideApp;
import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.GalsalixApplication;
import com.galsalix.galsalix_android.account.User;
import com.galsalix.galsalix_android.api.GalsalixApi;
import com.galsalix.galsalix_android.test.ApronTest;
import com.galsalix.galsalix_android.test.TestActivity;
import com.galsalix.galsalix_android.ui.ApronDetailField;
import com.galsalix.galsalix_android.ui.ApronDetailFieldReadOnly;
import com.galsalix.galsalix_android.ui.ApronDetailSelectionField;
import com.galsalix.galsalix_android.ui.OnQueryResult;
import com.galsalix.galsalix_android.ui.OnSelectDate;
import com.galsalix.galsalix_android.ui.RequestDialog;
import com.galsalix.galsalix_android.ui.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.syrodex.common.api.ApiCallFinishedListener;
import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.api.util.ActivityUtils;
import uk.co.syrodex.common.ui.listener.OnAsyncTaskFinishedListener;
import uk.co.syrodex.common.util.DialogUtils;

/**
 * showProgress, hideProgress, setAppBarTitle and isActivityResumed are called unqualified, so they
 * come from the superclass chain rather than from this class.
 */
public class ApronDetailActivity extends BarcodeActivity {

	/**
	 * Intent extra key for the Parcelable apron; the same key is also used when handing the apron
	 * on to TestActivity.
	 */
	public static final String BUNDLE_APRON = "apron";
	/**
	 * Boolean extra; when true on a fresh start with no saved state, the screen opens straight
	 * into edit mode.
	 */
	public static final String BUNDLE_EDIT_MODE = "edit_mode";
	private static final String TAG = ApronDetailActivity.class.getSimpleName();
	/**
	 * Serves as both the camera-permission request code and the camera activity request code, so
	 * onRequestPermissionsResult and onActivityResult both match on it.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1102;
	/**
	 * A RESULT_OK coming back under this code reloads the test list.
	 */
	private static final int REQUEST_NEW_APRON_TEST = 1103;
	/**
	 * Listeners and saveChanges mutate this object in place; a successful save replaces it with
	 * the server's copy.
	 */
	private Apron apron;
	/**
	 * Stays null until a test load succeeds, and onResume uses null to decide whether to load
	 * images and tests, so later resumes do not reload.
	 */
	private List<ApronTest> tests = null;
	private TestAdapter testAdapter;
	private RecyclerView testReportsRecycler;
	/**
	 * Temp file that the camera app writes into and that addPhoto reads after the camera returns;
	 * it stays null when no capture was started.
	 */
	private File photoFile = null;
	/**
	 * Emptied and refilled from each complete URL list, never appended to piecemeal.
	 */
	private LinearLayout galleryPhotosLayout;
	private ViewGroup apronSummaryView;
	private ApronDetailField hospitalView;
	private ApronDetailField lastTestedView;
	private ApronDetailSelectionField conditionView;
	private ApronDetailField serialNumberView;
	private ApronDetailField manufacturerView;
	private ApronDetailField purchasedView;
	private ApronDetailSelectionField inspectionFrequencyView;
	private ApronDetailSelectionField descriptionView;
	private ApronDetailSelectionField protectionLevelFrontView;
	private ApronDetailSelectionField protectionLevelBackView;
	private ApronDetailSelectionField sizeView;
	private ApronDetailField lengthView;
	private ApronDetailField coreMaterialView;
	private ApronDetailField colourView;
	private ApronDetailField personalisationView;
	private ApronDetailField locationView;
	private Button saveChangesButton;
	private CheckBox optRequirements;
	private ApronDetailFieldReadOnly fieldHospitalTrust;
	private ApronDetailFieldReadOnly fieldLastCleaned;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apron_detail);
		// The apron is only read when the intent exists, so a non-null apron below also means data
		// is non-null.
		Intent data = getIntent();
		if (data != null)
			apron = data.getParcelableExtra(BUNDLE_APRON);
		// Without an apron the screen finishes before any view lookup, because updateUI and most
		// listeners dereference apron.
		if (apron == null){
			finish();
			return;
		}
		// find fields
		optRequirements = (CheckBox) findViewById(R.id.optRequirements);
		fieldHospitalTrust = (ApronDetailFieldReadOnly) findViewById(R.id.fieldHospitalTrust);
		fieldLastCleaned = (ApronDetailFieldReadOnly) findViewById(R.id.fieldLastCleaned);
		saveChangesButton = (Button) findViewById(R.id.saveChangesButton);
		hospitalView = (ApronDetailField) findViewById(R.id.fieldHospitalView);
		lastTestedView = (ApronDetailField) findViewById(R.id.fieldLastTestedView);
		conditionView = (ApronDetailSelectionField) findViewById(R.id.fieldConditionView);
		inspectionFrequencyView = (ApronDetailSelectionField) findViewById(R.id.fieldInspectionFrequencyView);
		serialNumberView = (ApronDetailField) findViewById(R.id.fieldSerialNumberView);
		manufacturerView = (ApronDetailField) findViewById(R.id.fieldManufacturerView);
		purchasedView = (ApronDetailField) findViewById(R.id.fieldPurchasedView);
		descriptionView = (ApronDetailSelectionField) findViewById(R.id.fieldDescriptionView);
		protectionLevelFrontView = (ApronDetailSelectionField) findViewById(R.id.fieldProtectionLevelFrontView);
		protectionLevelBackView = (ApronDetailSelectionField) findViewById(R.id.fieldProtectionLevelBackView);
		sizeView = (ApronDetailSelectionField) findViewById(R.id.fieldSizeView);
		lengthView = (ApronDetailField) findViewById(R.id.fieldLengthView);
		coreMaterialView = (ApronDetailField) findViewById(R.id.fieldCoreMaterialView);
		colourView = (ApronDetailField) findViewById(R.id.fieldColourView);
		personalisationView = (ApronDetailField) findViewById(R.id.fieldPersonalisationView);
		locationView = (ApronDetailField) findViewById(R.id.fieldLocationView);
		apronSummaryView = (ViewGroup) findViewById(R.id.apronSummaryView);
		testReportsRecycler = (RecyclerView) findViewById(R.id.testReportsRecycler);
		galleryPhotosLayout = (LinearLayout) findViewById(R.id.galleryPhotosLayout);
		// initialize recycler view
		LinearLayoutManager llm = new LinearLayoutManager(this);
		testReportsRecycler.setLayoutManager(llm);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(testReportsRecycler.getContext(), llm.getOrientation());
		testReportsRecycler.addItemDecoration(itemDecoration);
		// Tapping a row opens that existing test in TestActivity.
		testAdapter = new TestAdapter(test -> openExistingApronTest(test));
		testReportsRecycler.setAdapter(testAdapter);
		// initialize ui
		updateUI();
		// initialize apron actions
		findViewById(R.id.actionButtonTest).setOnClickListener(view -> openNewApronTest());
		findViewById(R.id.actionButtonRepair).setOnClickListener(view -> showApronRepairDialog());
		findViewById(R.id.actionButtonReplacement).setOnClickListener(view -> showApronReplacementDialog());
		// On success the report call's returned text is shown in a dialog; on failure the shared
		// API error dialog is shown instead.
		findViewById(R.id.actionButtonReport).setOnClickListener(view -> generateApronReport(response -> {
			if (response.isSuccess())
				new AlertDialog.Builder(this).setTitle(R.string.dialog_success).setMessage(response.getData()).show();
			else
				ActivityUtils.showApiCallErrorDialog(this, response);
		}));
		findViewById(R.id.editView).setOnClickListener(view -> switchToEditMode());
		saveChangesButton.setOnClickListener(view -> saveChanges());
		findViewById(R.id.addPhotoLabelView).setOnClickListener(view -> requestCameraPermission());
		findViewById(R.id.addPhotoImageView).setOnClickListener(view -> requestCameraPermission());
		// init ui
		optRequirements.setClickable(false);
		// check for extra
		if (savedInstanceState == null && data.getBooleanExtra(BUNDLE_EDIT_MODE, false)) {
			// Applied only on a fresh start, so a recreated activity does not re-enter edit mode
			// from the extra.
			switchToEditMode();
		}
		if (fieldLastCleaned != null)
			fieldLastCleaned.setListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker starts at the stored last-cleaned date, or at today when none is
					// set.
					final Calendar cal = Calendar.getInstance();
					Date lastCleaned = apron.getLastCleaned();
					if (lastCleaned != null) cal.setTime(lastCleaned);
					Utils.showDatePicker(ApronDetailActivity.this, cal, new OnSelectDate() {
						@Override
						public void selectDate(Calendar calendar, String dateString) {
							String dateStretch = ApronUtils.getExtendedVerboseDate(calendar.getTime());
							fieldLastCleaned.setValue(dateStretch);
							// The chosen date updates both the field and the apron at once, but
							// reaches the server only when saveChanges posts the apron.
							apron.setLastCleaned(calendar.getTime());
						}
					});
				}
			});
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		setAppBarTitle(String.format(getString(R.string.apron_title), apron.getNumber()));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Images load first, then tests are chained in the callback, so one progress indicator
		// spans both calls and refreshTests hides it. The tests still load when the image call
		// fails, and an empty image list leaves the gallery untouched. If the image result arrives
		// while paused, the chain stops with tests still null, so the next resume retries.
		if (tests == null) {
			showProgress();
			loadImages(response -> {
				if (response.isSuccess() && !response.getData().isEmpty()) {
					addPhotosToGallery(response.getData());
				}
				refreshTests();
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_IMAGE_CAPTURE: {
				if (resultCode == RESULT_OK) {
					// add photo
					addPhoto();
				}
				break;
			}
			case REQUEST_NEW_APRON_TEST:
				if (resultCode == RESULT_OK) {
					// refresh apron test
					showProgress();
					// Progress is shown here because refreshTests hides it when the load
					// completes.
					refreshTests();
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// The camera opens once the permission asked for in requestCameraPermission is granted.
		if (requestCode == REQUEST_IMAGE_CAPTURE) {
			// Only the first result is checked, since only the camera permission is requested; a
			// denial does nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				takePhoto();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void refreshTests()
	{
		// Hides the progress indicator whatever the outcome; on success the whole list is replaced
		// and the adapter redrawn.
		loadTests(response -> {
			hideProgress();
			if (response.isSuccess()) {
				tests = response.getData();
				testAdapter.setTests(tests);
				testAdapter.notifyDataSetChanged();
			} else {
				ActivityUtils.showApiCallErrorDialog(this, response);
			}
		});
	}

	private void loadTests(OnAsyncTaskFinishedListener<ApiResponse<List<ApronTest>>> listener)
	{
		// The thread-pool executor lets this run alongside the image load or other calls rather
		// than queueing behind them.
		new AsyncTask<Void, Void, ApiResponse<List<ApronTest>>>() {

			@Override
			protected ApiResponse<List<ApronTest>> doInBackground(Void... voids)
			{
				return GalsalixApplication.getApi().getTests(apron.getNumber());
			}

			@Override
			protected void onPostExecute(ApiResponse<List<ApronTest>> response)
			{
				// While paused the listener is skipped, so tests stays null and only the progress
				// indicator is cleared.
				if (isActivityResumed()) {
					listener.taskFinished(response);
				} else {
					hideProgress();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void loadImages(OnAsyncTaskFinishedListener<ApiResponse<List<String>>> listener)
	{
		new AsyncTask<Void, Void, ApiResponse<List<String>>>() {

			@Override
			protected ApiResponse<List<String>> doInBackground(Void... voids)
			{
				return GalsalixApplication.getApi().getApronImages(apron.getNumber());
			}

			@Override
			protected void onPostExecute(ApiResponse<List<String>> response)
			{
				if (isActivityResumed()) {
					listener.taskFinished(response);
				} else {
					hideProgress();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void generateApronReport(ApiCallFinishedListener<String> listener)
	{
		// Progress is shown here and always hidden in onPostExecute before the resume check,
		// unlike the load calls, where the listener hides it.
		showProgress();
		new AsyncTask<Void, Void, ApiResponse<String>>() {

			@Override
			protected ApiResponse<String> doInBackground(Void... voids)
			{
				return GalsalixApplication.getApi().generateApronReport(apron.getNumber());
			}

			@Override
			protected void onPostExecute(ApiResponse<String> response)
			{
				// first hide a progress
				hideProgress();
				if (isActivityResumed())
					listener.onCallFinished(response);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showApronReplacementDialog()
	{
		final RequestDialog dialog = new RequestDialog(this);
		dialog.setTitle(R.string.apron_detail_request_replacement_title);
		dialog.setDescription(R.string.apron_detail_request_description);
		dialog.show();
		// Submitting the dialog text sends it as a replacement request for this apron.
		dialog.setOnRequestSubmitListener(text -> sendReplacementRequest(text));
	}

	private void sendReplacementRequest(String text)
	{
		showProgress();
		new AsyncTask<Void, Void, ApiResponse<String>>() {

			@Override
			protected ApiResponse<String> doInBackground(Void... voids)
			{
				return GalsalixApplication.getApi().requestReplacement(apron.getNumber(), text);
			}

			@Override
			protected void onPostExecute(ApiResponse<String> response)
			{
				// first hide a progress
				hideProgress();
				if (isActivityResumed()) {
					if (response.isSuccess()) {
						// On success the server's reply text is shown as a toast.
						Toast.makeText(ApronDetailActivity.this, response.getData(), Toast.LENGTH_SHORT).show();
					} else {
						ActivityUtils.showApiCallErrorDialog(ApronDetailActivity.this, response);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Callers treat the returned list as the complete image set and rebuild the gallery from it.
	 */
	private void uploadApronPhoto(final byte[] image, final String fileName, final ApiCallFinishedListener<List<String>> listener)
	{
		new AsyncTask<Void, Void, ApiResponse<List<String>>>() {

			@Override
			protected ApiResponse<List<String>> doInBackground(Void... voids)
			{
				return GalsalixApplication.getApi().uploadApronImage(apron.getNumber(), fileName, image);
			}

			@Override
			protected void onPostExecute(ApiResponse<List<String>> response)
			{
				if (isActivityResumed()) {
					listener.onCallFinished(response);
				} else {
					hideProgress();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Like the upload, the response is treated as the remaining full image list.
	 */
	private void removeApronPhoto(final String fileName, final ApiCallFinishedListener<List<String>> listener)
	{
		new AsyncTask<Void, Void, ApiResponse<List<String>>>() {

			@Override
			protected ApiResponse<List<String>> doInBackground(Void... voids)
			{
				return GalsalixApplication.getApi().removeApronImage(apron.getNumber(), fileName);
			}

			@Override
			protected void onPostExecute(ApiResponse<List<String>> response)
			{
				if (isActivityResumed()) {
					listener.onCallFinished(response);
				} else {
					hideProgress();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showApronRepairDialog()
	{
		final RequestDialog dialog = new RequestDialog(this);
		dialog.setTitle(R.string.apron_detail_request_repair_title);
		dialog.setDescription(R.string.apron_detail_request_description);
		dialog.show();
		// Submitting the dialog text sends it as a repair request for this apron.
		dialog.setOnRequestSubmitListener(text -> sendRepairRequest(text));
	}

	private void sendRepairRequest(String text)
	{
		showProgress();
		new AsyncTask<Void, Void, ApiResponse<String>>() {

			@Override
			protected ApiResponse<String> doInBackground(Void... voids)
			{
				return GalsalixApplication.getApi().requestRepair(apron.getNumber(), text);
			}

			@Override
			protected void onPostExecute(ApiResponse<String> response)
			{
				// first hide a progress
				hideProgress();
				if (isActivityResumed()) {
					if (response.isSuccess()) {
						Toast.makeText(ApronDetailActivity.this, response.getData(), Toast.LENGTH_SHORT).show();
					} else {
						ActivityUtils.showApiCallErrorDialog(ApronDetailActivity.this, response);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Location, personalisation and the EU checkbox are always copied from their views. The text
	 * fields are copied only when the apron allows editing all fields, matching what
	 * switchToEditMode unlocks. Condition, frequency, size, protection levels and description are
	 * already in apron through their selection listeners. Edits land in apron before the call, so
	 * a failed save leaves them in the local object.
	 */
	private void saveChanges()
	{
		// location
		apron.setLocation(locationView.getValue());
		apron.setPersonalisation(personalisationView.getValue());

		if (apron.isEditAllFields()) {
			apron.setSerialNumber(serialNumberView.getValue());
			apron.setManufacturer(manufacturerView.getValue());
			descriptionView.getValue();
			apron.setLength(lengthView.getValue());
			apron.setCoreMaterials(coreMaterialView.getValue());
			apron.setColour(colourView.getValue());
		}

		apron.setMeetsEURegs(optRequirements.isChecked());

		showProgress();
		new AsyncTask<Void, Void, ApiResponse<Apron>>() {

			@Override
			protected ApiResponse<Apron> doInBackground(Void... voids)
			{
				return GalsalixApplication.getApi().updateApron(apron);
			}

			@Override
			protected void onPostExecute(ApiResponse<Apron> response)
			{
				hideProgress();
				if (isActivityResumed()) {
					if (response.isSuccess()) {
						// The server's copy replaces the local one, so the UI shows what was
						// actually stored.
						apron = response.getData();
						updateUI();
						Toast.makeText(ApronDetailActivity.this, "Apron has been saved successfully", Toast.LENGTH_SHORT).show();
						// RESULT_OK tells the caller the apron changed before this screen closes.
						setResult(RESULT_OK);
						finish();

					} else {
						ActivityUtils.showApiCallErrorDialog(ApronDetailActivity.this, response);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Fills every view from apron and re-registers the selection listeners on each call.
	 * Condition, inspection frequency and size must be non-null because ordinal() is called on
	 * them; protection levels and description may be absent.
	 */
	private void updateUI()
	{
		//show apron data
		ApronUtils.applyBackgroundColor(apron.getCondition(), apronSummaryView);
		ApronUtils.setId(apron.getNumber(), apronSummaryView);
		ApronUtils.setLastTestedDate(apron.getLastTested(), apronSummaryView);
		GalsalixApplication.getAccountManager().getUser();
		hospitalView.setValue(apron.getHospitalName());
		lastTestedView.setValue(ApronUtils.getMonthYearDateFormat().format(apron.getLastTested()));
		conditionView.setOptions(Arrays.asList(ApronStatus.values()));
		// Options are built from values() in declaration order, so an enum's ordinal is its list
		// position; the third constant, ordinal 2, selects option 2.
		conditionView.setSelectedOption(apron.getCondition().ordinal());
		conditionView.setValue(apron.getCondition().getCode().toUpperCase());
		conditionView.setOnOptionSelectedListener((int position, Object item) -> apron.setCondition((ApronStatus) item));
		serialNumberView.setValue(apron.getSerialNumber());
		manufacturerView.setValue(apron.getManufacturer());
		purchasedView.setValue(ApronUtils.getExtendedVerboseDate(apron.getPurchased()));
		inspectionFrequencyView.setOptions(Arrays.asList(InspectionFrequency.values()));
		inspectionFrequencyView.setSelectedOption(apron.getInspectionFrequency().ordinal());
		inspectionFrequencyView.setValue(apron.getInspectionFrequency().getText());
		inspectionFrequencyView.setOnOptionSelectedListener((int position, Object item) -> apron.setInspectionFrequency((InspectionFrequency) item));
		protectionLevelFrontView.setOptions(Arrays.asList(ProtectionLevel.values()));
		ProtectionLevel protectionLevel = apron.getProtectionLevelFront();
		// A missing level leaves the field unselected and blank, while still offering every
		// option.
		if (protectionLevel != null) {
			protectionLevelFrontView.setSelectedOption(protectionLevel.ordinal());
			protectionLevelFrontView.setValue(protectionLevel.getCode());
		}
		protectionLevelFrontView.setOnOptionSelectedListener(new ApronDetailSelectionField.OnOptionSelectedListener()
		{
			@Override
			public void onOptionSelected(int position, Object item)
			{
				ProtectionLevel selectedProtectionLevel = (ProtectionLevel)item;
				if (selectedProtectionLevel != null)
					apron.setProtectionLevelFront(selectedProtectionLevel);
			}
		});
		protectionLevelBackView.setOptions(Arrays.asList(ProtectionLevel.values()));
		protectionLevel = apron.getProtectionLevelBack();
		if (protectionLevel != null) {
			protectionLevelBackView.setSelectedOption(protectionLevel.ordinal());
			protectionLevelBackView.setValue(protectionLevel.getCode());
		}
		protectionLevelBackView.setOnOptionSelectedListener(new ApronDetailSelectionField.OnOptionSelectedListener()
		{
			@Override
			public void onOptionSelected(int position, Object item)
			{
				ProtectionLevel selectedProtectionLevel = (ProtectionLevel)item;
				if (selectedProtectionLevel != null)
					apron.setProtectionLevelBack(selectedProtectionLevel);
			}
		});
		descriptionView.setOptions(Arrays.asList(Description.values()));
		// The apron name is matched against Description codes; a name with no matching code leaves
		// the field unset, and choosing an option overwrites the name with that option's code.
		Description description = Description.getByCode(apron.getName());
		if (description != null) {
			descriptionView.setSelectedOption(description.ordinal());
			descriptionView.setValue(apron.getName());
		}
		descriptionView.setOnOptionSelectedListener(new ApronDetailSelectionField.OnOptionSelectedListener()
		{
			@Override
			public void onOptionSelected(int position, Object item)
			{
				Description selectedDescription = (Description) item;
				apron.setName(selectedDescription.getCode());
			}
		});
		sizeView.setOptions(Arrays.asList(ApronSize.values()));
		sizeView.setSelectedOption(apron.getSize().ordinal());
		sizeView.setValue(apron.getSize().getText());
		sizeView.setOnOptionSelectedListener(new ApronDetailSelectionField.OnOptionSelectedListener()
		{
			@Override
			public void onOptionSelected(int position, Object item)
			{
				apron.setSize((ApronSize)item);
			}
		});
		lengthView.setValue(apron.getLength());
		coreMaterialView.setValue(apron.getCoreMaterials());
		colourView.setValue(apron.getColour());
		// load qr code
		GlideApp.with(this).load(GalsalixApi.getBaseUrl() + apron.getQrCodeUrl()).into((ImageView)findViewById(R.id.qrCodeImageView));
		// location
		personalisationView.setValue(apron.getPersonalisation());
		locationView.setValue(apron.getLocation());
		Date lastCleaned = apron.getLastCleaned();
		// With no last-cleaned date the field keeps its current value.
		if (lastCleaned != null) {
			String dateStretch = ApronUtils.getExtendedVerboseDate(lastCleaned);
			fieldLastCleaned.setValue(dateStretch);
		}
		// show user data
		User user = GalsalixApplication.getAccountManager().getUser();
		// The trust name comes from the signed-in user and is left unset when nobody is signed in.
		if (user != null) {
			fieldHospitalTrust.setValue(user.getTrustName());
		}
		optRequirements.setChecked(apron.isMeetsEURegs());
	}

	/**
	 * Inspection frequency, location, personalisation, last cleaned and the EU checkbox always
	 * become editable. The remaining fields unlock only when the apron allows editing all fields.
	 * Last tested and purchased open date pickers on click instead of becoming text edits.
	 */
	private void switchToEditMode()
	{
		saveChangesButton.setVisibility(View.VISIBLE);
		inspectionFrequencyView.setEditMode();
		locationView.setEditMode();
		personalisationView.setEditMode();
		fieldLastCleaned.setEditMode();
		optRequirements.setClickable(true);

		if (apron.isEditAllFields()) {
			lastTestedView.setOnClickListener(view -> {
					final Calendar calendar = Calendar.getInstance();
					calendar.setTime(apron.getLastTested());
					DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((datePickerDialog1, year, monthOfYear, dayOfMonth) -> {
						// A fresh Calendar takes the picked year, month and day but keeps the
						// current time of day. The picker gets and returns Calendar's zero-based
						// month, so it passes straight through.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, monthOfYear);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						apron.setLastTested(cal.getTime());
						// Last tested shows month and year only, matching updateUI.
						lastTestedView.setValue(ApronUtils.getMonthYearDateFormat().format(apron.getLastTested()));
						}
						,calendar.get(Calendar.YEAR)
						,calendar.get(Calendar.MONTH)
						,calendar.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.setAccentColor(getResources().getColor(R.color.red));
					datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
					datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
			});
			conditionView.setEditMode();
			serialNumberView.setEditMode();
			manufacturerView.setEditMode();
			// Same picker flow as last tested, but the value is shown in the extended date format
			// used by updateUI.
			purchasedView.setOnClickListener(view -> {
					final Calendar calendar = Calendar.getInstance();
					calendar.setTime(apron.getPurchased());
					DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((datePickerDialog1, year, monthOfYear, dayOfMonth) -> {
								Calendar cal = Calendar.getInstance();
								cal.set(Calendar.YEAR, year);
								cal.set(Calendar.MONTH, monthOfYear);
								cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								apron.setPurchased(cal.getTime());
								purchasedView.setValue(ApronUtils.getExtendedVerboseDate(apron.getPurchased()));
							}
							,calendar.get(Calendar.YEAR)
							,calendar.get(Calendar.MONTH)
							,calendar.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.setAccentColor(getResources().getColor(R.color.red));
					datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
					datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
			});
			descriptionView.setEditMode();
			protectionLevelFrontView.setEditMode();
			protectionLevelBackView.setEditMode();
			sizeView.setEditMode();
			lengthView.setEditMode();
			coreMaterialView.setEditMode();
			colourView.setEditMode();
		}
		// summary view
		ApronUtils.switchToEditMode(apronSummaryView, this);
	}

	/**
	 * Mirrors switchToEditMode, removing the date-picker click listeners by setting them to null.
	 */
	private void switchToViewMode()
	{
		saveChangesButton.setVisibility(View.GONE);
		inspectionFrequencyView.setViewMode(true);
		locationView.setViewMode(true);
		personalisationView.setViewMode(true);
		fieldLastCleaned.setViewMode(true);
		optRequirements.setClickable(false);

		if (apron.isEditAllFields()) {
			lastTestedView.setOnClickListener(null);
			conditionView.setViewMode(true);
			serialNumberView.setViewMode(true);
			manufacturerView.setViewMode(true);
			purchasedView.setOnClickListener(null);
			descriptionView.setViewMode(true);
			protectionLevelFrontView.setViewMode(true);
			protectionLevelBackView.setViewMode(true);
			sizeView.setViewMode(true);
			lengthView.setViewMode(true);
			coreMaterialView.setViewMode(true);
			colourView.setViewMode(true);
		}
		ApronUtils.switchToViewMode(apron.getCondition(), apronSummaryView, this);
	}

	private void openNewApronTest()
	{
		Intent intent = new Intent(this, TestActivity.class);
		intent.putExtra(ApronDetailActivity.BUNDLE_APRON, apron);
		// Started for a result so that a saved test triggers a reload in onActivityResult.
		startActivityForResult(intent, REQUEST_NEW_APRON_TEST);
	}

	/**
	 * Started without a result, and tests is already non-null, so returning from here reloads
	 * nothing.
	 */
	private void openExistingApronTest(ApronTest test)
	{
		// open existing test
		Intent intent = new Intent(this, TestActivity.class);
		intent.putExtra(ApronDetailActivity.BUNDLE_APRON, apron);
		intent.putExtra("test", test);
		startActivity(intent);
	}

	/**
	 * Reads the whole photo into memory in 1024-byte chunks; a 2500-byte file takes reads of 1024,
	 * 1024 and 452, then -1 ends the loop. A read failure logs and returns before any progress is
	 * shown.
	 */
	private void addPhoto()
	{
		if (photoFile == null)
			return;
		// load data
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int bytesRead = 0;
		try (FileInputStream fis = new FileInputStream(photoFile)) {
			while ((bytesRead = fis.read(b)) != -1) {
				bos.write(b, 0, bytesRead);
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot open a photo", e);
			return;
		}
		showProgress();
		// The temp file's name is sent as the image file name, and a success response rebuilds the
		// gallery.
		uploadApronPhoto(bos.toByteArray(), photoFile.getName(), response -> {
			hideProgress();
			if (response.isSuccess()) {
				addPhotosToGallery(response.getData());
			} else {
				ActivityUtils.showApiCallErrorDialog(this, response);
				hideProgress();
			}
		});
	}

	private void requestCameraPermission()
	{
		// Granted opens the camera at once. After an earlier denial an explanation dialog comes
		// first, whose OK button makes the request. Otherwise the request goes straight out, and
		// the answer arrives in onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
			// open a camera
			takePhoto();
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
			// Show explanation to the user *asynchronously*
			final Activity currentContext = this;
			DialogUtils.createDialog(this, getString(R.string.permission_camera_title), getString(R.string.permission_camera_description),
					getString(R.string.dialog_ok),
					(dialogInterface, i) ->
							ActivityCompat.requestPermissions(currentContext,
									new String[]{Manifest.permission.CAMERA},
									REQUEST_IMAGE_CAPTURE),
					null, null).show();
		} else {
			// No explanation needed, we can request the permission directly.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA},
					REQUEST_IMAGE_CAPTURE);
		}
	}

	private void takePhoto()
	{
		try {
			// Created in the default temporary directory; if creation fails, the capture is
			// silently abandoned.
			photoFile = File.createTempFile("post_photo", ".jpg");
		} catch (IOException e) {
			return;
		}
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// URI the camera app writes the photo to
			Uri photoUri = FileProvider.getUriForFile(this, "com.galsalix.galsalix_android1", photoFile);
			// With EXTRA_OUTPUT the camera app writes the full image into photoFile; if no camera
			// activity resolves, nothing starts.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
		}
	}

	private void addPhotosToGallery(List<String> urls)
	{
		// Clearing first makes the gallery mirror the list exactly, and an empty list empties it.
		galleryPhotosLayout.removeAllViews();
		for (String url: urls) {
			addPhotoToGallery(url);
		}
	}

	private void addPhotoToGallery(String url)
	{
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.image_apron_detail, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.img);
		ImageView clearIv = (ImageView) layout.findViewById(R.id.clear);
		// The URL rides on the clear button's tag so the click handler can recover it.
		clearIv.setTag(url);
		galleryPhotosLayout.addView(layout);
		clearIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = (String) v.getTag();
				// The file name is what follows the last slash: "images/p.jpg" gives "p.jpg". A
				// URL ending in a slash gives an empty name and the tap is ignored, while a URL
				// without any slash gives lastIndexOf -1, so the whole string is used.
				String fileName = url.substring(url.lastIndexOf('/')+1);
				if (TextUtils.isEmpty(fileName)) return;
				Utils.showQueryDialog(ApronDetailActivity.this, "Are you sure you want to remove the image ?", null, new OnQueryResult() {
					@Override
					public boolean onQueryResult(String tag, int is_ok) {
						// A value of 1 means the user confirmed the removal.
						if (is_ok == 1) {
							removeApronPhoto(fileName, response -> {
								// The response is the remaining image list, which replaces the
								// gallery.
								if (response.isSuccess()) {
									addPhotosToGallery(response.getData());
								}
								// Tests reload after every removal attempt, whether or not it
								// succeeded.
								refreshTests();
							});
						}
						return false;
					}
				});
			}
		});
		// load image
		GlideApp.with(this).load(GalsalixApi.getBaseUrl() + url).into(imageView);
	}

}
