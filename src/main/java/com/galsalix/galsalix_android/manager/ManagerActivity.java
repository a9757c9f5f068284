/*
 * Shows the user's aprons as a list that can be filtered and sorted, loading them from the API.
 * Filtering allows one choice per group of buttons, and sorting uses one key at a time. Loaded
 * data passes through removeInvalid into the full list aprons. filterData then copies that list
 * into filteredAprons and removes entries that don't match, sortData orders the copy in place, and
 * the adapter is given filteredAprons to display. A button tap goes through
 * onFilterButtonSelected, which moves the highlight and updates apronFilters or apronSort, then
 * reruns the same filter-then-sort steps. Aprons, user data, archiving and CSV export each run on
 * an AsyncTask, and each result reaches the UI thread only while the activity is resumed.
 */
package com.galsalix.galsalix_android.manager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.galsalix.galsalix_android.BarcodeActivity;
import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.GalsalixApplication;
import com.galsalix.galsalix_android.account.Hospital;
import com.galsalix.galsalix_android.account.UserData;
import com.galsalix.galsalix_android.api.Response;
import com.galsalix.galsalix_android.apron.Apron;
import com.galsalix.galsalix_android.apron.ApronAdapter;
import com.galsalix.galsalix_android.apron.ApronDetailActivity;
import com.galsalix.galsalix_android.apron.ApronLeadEquiv;
import com.galsalix.galsalix_android.apron.ApronSize;
import com.galsalix.galsalix_android.apron.ApronStatus;
import com.galsalix.galsalix_android.apron.Description;
import com.galsalix.galsalix_android.apron.InspectionFrequency;
import com.galsalix.galsalix_android.apron.OnApronItemActionListener;
import com.galsalix.galsalix_android.apron.ProtectionLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import uk.co.syrodex.common.api.ApiCallFinishedListener;
import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.api.util.ActivityUtils;
import uk.co.syrodex.common.ui.listener.OnAsyncTaskFinishedListener;

/**
 * The screen works from two lists. aprons is the full valid set from the last successful load, and
 * filteredAprons is the subset and order the adapter shows. Every change to filters, sort or data
 * rebuilds filteredAprons from aprons rather than editing it step by step.
 */
public class ManagerActivity extends BarcodeActivity {

	/**
	 * The same request code is used for the plain detail view from a row tap and for the edit
	 * action. onActivityResult reloads the list when either returns RESULT_OK.
	 */
	private static final int REQUEST_APRON_DETAIL = 1001;

	/**
	 * Stays null until the first successful load. onResume tests this null to decide whether to
	 * load, so a failed first load is tried again on the next resume.
	 */
	private List<Apron> aprons = null;
	/**
	 * This is the list handed to the adapter and the one sent for CSV export, so the export
	 * matches what is on screen, filters and sort included.
	 */
	private List<Apron> filteredAprons = null;
	/**
	 * Null means no sort key is chosen, and filteredAprons keeps the order in which aprons were
	 * loaded.
	 */
	private ApronSort apronSort = null;
	/**
	 * Keyed by button group, so each group holds at most one active filter. Choosing a new button
	 * in a group replaces the old entry through put. The SORT key is never stored here.
	 */
	private HashMap<FilterButtonType, ApronFilter> apronFilters = new HashMap<>();

	private RecyclerView recyclerView;
	private ApronAdapter adapter;
	/**
	 * Null until loadUserData succeeds. filterHospital reads hospital ids from it, so a hospital
	 * filter applied before then removes nothing.
	 */
	private UserData mUserData;

	private AppCompatCheckBox includeArchivedCheckbox;

	private Button filterApronIdView;
	private Button filterLastTestedView;
	private Button filterLocationView;
	private Button filterConditionView;
	private Button filterGoodConditionView;
	private Button filterSatisfactoryConditionView;
	private Button filterPoorConditionView;
	private Button filterSizeXSmallView;
	private Button filterSizeSmallView;
	private Button filterSizeMediumView;
	private Button filterSizeLargeView;
	private Button filterSizeXLargeView;
	private Button filterSizeXXLargeView;
	private Button filterSizeOtherView;
	private Button filterTabardView;
	private Button filterWrapAroundView;
	private Button filterTopView;
	private Button filterKiltView;
	private Button filterSingleSidedView;
	private Button filterTableMountedView;
	private Button filterTableThyroidView;
	private Button filterTableLowerLegView;
	private Button filterTableArmView;
	private Button filterTableHeadView;
	private Button filterTableOtherView;
	private Button filterTableWeeklyView;
	private Button filterTableMonthlyView;
	private Button filterTableQuarterlyView;
	private Button filterTableAnnuallyView;

	private Button filterTablePLFront025View;
	private Button filterTablePLFront035View;
	private Button filterTablePLFront05View;
	private Button filterTablePLFront1View;
	private Button filterTablePLFront2View;

	private Button filterTablePLBack025View;
	private Button filterTablePLBack035View;
	private Button filterTablePLBack05View;
	private Button filterTablePLBack1View;
	private Button filterTablePLBack2View;

	private Button filterHospital0;
	private Button filterHospital1;
	private Button filterHospital2;
	private Button filterHospital3;
	private Button filterHospital4;
	private Button filterHospital5;
	private Button filterHospital6;
	private Button filterHospital7;
	private Button filterHospital8;
	private Button filterHospital9;

	/**
	 * These fields remember the highlighted button of each group. Comparing them with the tapped
	 * button is how a second tap on the same button is recognised as a deselection.
	 */
	private Button activeSortButton;
	private Button activeFilterConditionButton;
	private Button activeFilterSizeButton;
	private Button activeFilterDescriptionButton;
	private Button activeFilterLeadEquivButton;
	private Button activeFilterProtectionLevelFrontButton;
	private Button activeFilterProtectionLevelBackButton;
	private Button activeFilterInspection;
	private Button activeFilterHospital;

	/**
	 * Position i stands for the i-th hospital in the user's hospital list. It is used for the
	 * button labels in loadUserData and for HOSPITAL_i in filterHospital, so both must follow the
	 * same order.
	 */
	private int[] hospital_res_id = { R.id.filterHospital0,
									R.id.filterHospital1,
									R.id.filterHospital2,
									R.id.filterHospital3,
									R.id.filterHospital4,
									R.id.filterHospital5,
									R.id.filterHospital6,
									R.id.filterHospital7,
									R.id.filterHospital8,
									R.id.filterHospital9 };

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager);

		// Each button is looked up once here. onFilterButtonSelected later identifies the tapped
		// button by comparing references with these fields.
		filterApronIdView = (Button) findViewById(R.id.filterApronIdView);
		filterLastTestedView = (Button) findViewById(R.id.filterLastTestedView);
		filterLocationView = (Button) findViewById(R.id.filterLocationView);
		filterConditionView = (Button) findViewById(R.id.filterConditionView);
		filterGoodConditionView = (Button) findViewById(R.id.filterGoodConditionView);
		filterSatisfactoryConditionView = (Button) findViewById(R.id.filterSatisfactoryConditionView);
		filterPoorConditionView = (Button) findViewById(R.id.filterPoorConditionView);
		filterSizeXSmallView = (Button) findViewById(R.id.filterSizeXSmallView);
		filterSizeSmallView = (Button) findViewById(R.id.filterSizeSmallView);
		filterSizeMediumView = (Button) findViewById(R.id.filterSizeMediumView);
		filterSizeLargeView = (Button) findViewById(R.id.filterSizeLargeView);
		filterSizeXLargeView = (Button) findViewById(R.id.filterSizeXLargeView);
		filterSizeXXLargeView = (Button) findViewById(R.id.filterSizeXXLargeView);
		filterSizeOtherView = (Button) findViewById(R.id.filterSizeOtherView);
		filterTabardView = (Button) findViewById(R.id.filterTabardView);
		filterWrapAroundView = (Button) findViewById(R.id.filterWrapAroundView);
		filterTopView = (Button) findViewById(R.id.filterTopView);
		filterKiltView = (Button) findViewById(R.id.filterKiltView);
		filterSingleSidedView = (Button) findViewById(R.id.filterSingleSidedView);
		filterTableMountedView = (Button) findViewById(R.id.filterTableMountedView);
		filterTableThyroidView = (Button) findViewById(R.id.filterTableThyroidView);
		filterTableLowerLegView = (Button) findViewById(R.id.filterTableLowerLegView);
		filterTableArmView = (Button) findViewById(R.id.filterTableArmView);
		filterTableHeadView = (Button) findViewById(R.id.filterTableHeadView);
		filterTableOtherView = (Button) findViewById(R.id.filterTableOtherView);
		filterTableWeeklyView = (Button) findViewById(R.id.filterTableWeeklyView);
		filterTableMonthlyView = (Button) findViewById(R.id.filterTableMonthlyView);
		filterTableQuarterlyView = (Button) findViewById(R.id.filterTableQuarterlyView);
		filterTableAnnuallyView = (Button) findViewById(R.id.filterTableAnnuallyView);

		filterTablePLFront025View = (Button) findViewById(R.id.filterTablePLFront025View);
		filterTablePLFront035View = (Button) findViewById(R.id.filterTablePLFront035View);
		filterTablePLFront05View = (Button) findViewById(R.id.filterTablePLFront05View);
		filterTablePLFront1View = (Button) findViewById(R.id.filterTablePLFront1View);
		filterTablePLFront2View = (Button) findViewById(R.id.filterTablePLFront2View);

		filterTablePLBack025View = (Button) findViewById(R.id.filterTablePLBack025View);
		filterTablePLBack035View = (Button) findViewById(R.id.filterTablePLBack035View);
		filterTablePLBack05View = (Button) findViewById(R.id.filterTablePLBack05View);
		filterTablePLBack1View = (Button) findViewById(R.id.filterTablePLBack1View);
		filterTablePLBack2View = (Button) findViewById(R.id.filterTablePLBack2View);

		filterHospital0 = (Button) findViewById(R.id.filterHospital0);
		filterHospital1 = (Button) findViewById(R.id.filterHospital1);
		filterHospital2 = (Button) findViewById(R.id.filterHospital2);
		filterHospital3 = (Button) findViewById(R.id.filterHospital3);
		filterHospital4 = (Button) findViewById(R.id.filterHospital4);
		filterHospital5 = (Button) findViewById(R.id.filterHospital5);
		filterHospital6 = (Button) findViewById(R.id.filterHospital6);
		filterHospital7 = (Button) findViewById(R.id.filterHospital7);
		filterHospital8 = (Button) findViewById(R.id.filterHospital8);
		filterHospital9 = (Button) findViewById(R.id.filterHospital9);

		includeArchivedCheckbox = (AppCompatCheckBox) findViewById(R.id.filterArchivedCheckView);

		// Each listener passes only the button itself and its group; onFilterButtonSelected
		// decides what the tap means. A new button therefore needs a field, a listener here and a
		// mapping to an ApronFilter value there.
		filterApronIdView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.SORT));
		filterLastTestedView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.SORT));
		filterLocationView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.SORT));
		filterConditionView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.SORT));
		filterGoodConditionView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_CONDITION));
		filterSatisfactoryConditionView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_CONDITION));
		filterPoorConditionView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_CONDITION));
		filterSizeXSmallView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_SIZE));
		filterSizeSmallView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_SIZE));
		filterSizeMediumView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_SIZE));
		filterSizeLargeView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_SIZE));
		filterSizeXLargeView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_SIZE));
		filterSizeXXLargeView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_SIZE));
		filterSizeOtherView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_SIZE));
		filterTabardView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_DESCRIPTION));
		filterWrapAroundView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_DESCRIPTION));
		filterTopView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_DESCRIPTION));
		filterKiltView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_DESCRIPTION));
		filterSingleSidedView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_DESCRIPTION));
		filterTableMountedView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_DESCRIPTION));
		filterTableThyroidView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_DESCRIPTION));
		filterTableLowerLegView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_DESCRIPTION));
		filterTableArmView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_DESCRIPTION));
		filterTableHeadView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_DESCRIPTION));
		filterTableOtherView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_DESCRIPTION));
		filterTableWeeklyView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_PROTECTION_INSPECTION_FRQUENCY));
		filterTableMonthlyView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_PROTECTION_INSPECTION_FRQUENCY));
		filterTableQuarterlyView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_PROTECTION_INSPECTION_FRQUENCY));
		filterTableAnnuallyView.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_PROTECTION_INSPECTION_FRQUENCY));

		filterTablePLFront025View.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_PROTECTION_LEVEL_FRONT));
		filterTablePLFront035View.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_PROTECTION_LEVEL_FRONT));
		filterTablePLFront05View.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_PROTECTION_LEVEL_FRONT));
		filterTablePLFront1View.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_PROTECTION_LEVEL_FRONT));
		filterTablePLFront2View.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_PROTECTION_LEVEL_FRONT));

		filterTablePLBack025View.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_PROTECTION_LEVEL_BACK));
		filterTablePLBack035View.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_PROTECTION_LEVEL_BACK));
		filterTablePLBack05View.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_PROTECTION_LEVEL_BACK));
		filterTablePLBack1View.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_PROTECTION_LEVEL_BACK));
		filterTablePLBack2View.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_PROTECTION_LEVEL_BACK));

		filterHospital0.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_HOSPITAL));
		filterHospital1.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_HOSPITAL));
		filterHospital2.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_HOSPITAL));
		filterHospital3.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_HOSPITAL));
		filterHospital4.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_HOSPITAL));
		filterHospital5.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_HOSPITAL));
		filterHospital6.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_HOSPITAL));
		filterHospital7.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_HOSPITAL));
		filterHospital8.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_HOSPITAL));
		filterHospital9.setOnClickListener(v -> onFilterButtonSelected((Button) v, FilterButtonType.FILTER_HOSPITAL));

		// Toggling the archived checkbox reloads from the API rather than filtering locally,
		// because archived aprons are fetched by a separate call inside loadAprons.
		includeArchivedCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> refreshData());

		findViewById(R.id.scanFloatingView).setOnClickListener(v -> requestScanBarcode(0));

		recyclerView = (RecyclerView) findViewById(R.id.apronRecyclerView);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(mLayoutManager);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), mLayoutManager.getOrientation());
		recyclerView.addItemDecoration(dividerItemDecoration);

		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.apronListRefreshLayout);
		// The swipe spinner is stopped at once. loadAprons shows its own progress indicator while
		// the request runs.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			swipeRefreshLayout.setRefreshing(false);
			refreshData();
		});

		// On success the returned text becomes the dialog message. On failure the shared API error
		// dialog is shown.
		findViewById(R.id.exportCsvView).setOnClickListener(v -> exportAprons(response -> {
			if (response.isSuccess()) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.dialog_success)
						.setMessage(response.getData())
						.show();
			} else {
				ActivityUtils.showApiCallErrorDialog(this, response);
			}
		}));

		// The adapter is built while aprons is still null. It only receives real data through
		// setAprons, called from refreshData or onFilterButtonSelected.
		adapter = new ApronAdapter(aprons, this::onApronClicked, true, new OnApronItemActionListener() {
			@Override
			public void onItemEdit(Apron apron) {
				// Editing opens the same detail screen with edit_mode set and the same request
				// code, so a saved edit that returns RESULT_OK reloads the list.
				Intent intent = new Intent(ManagerActivity.this, ApronDetailActivity.class);
				intent.putExtra("apron", apron);
				intent.putExtra("edit_mode", true);
				startActivityForResult(intent, REQUEST_APRON_DETAIL);
			}

			@Override
			public void onItemArchive(Apron apron) {
				// Only a successful archive reloads the list. After a failure the list stays as it
				// is, and this listener does not use the message it receives.
				archiveApron(apron, new OnResultArchiveIt() {
					@Override
					public void onArchiveIt(boolean success, String message) {
						if (success) {
							refreshData();
						}
					}
				});
			}
		});
		recyclerView.setAdapter(adapter);

		GalsalixApplication.getAccountManager().getUser();
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setAppBarTitle(R.string.manager_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// User data is fetched on every resume, so the hospital buttons and the ids used by the
		// hospital filter follow the latest account state. Aprons are loaded only while no list
		// exists yet.
		loadUserData();
		if (aprons == null) {
			refreshData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only when the detail or add screen reports RESULT_OK. A cancelled
		// or back-pressed screen leaves the current list unchanged.
		if ((requestCode == REQUEST_APRON_DETAIL || requestCode == REQUEST_APRON_ADD) && resultCode == RESULT_OK) {
			refreshData();
		}
	}

	private void loadUserData()
	{
		loadUser(new OnAsyncTaskFinishedListener<ApiResponse<UserData>>() {
			@Override
			public void taskFinished(ApiResponse<UserData> response) {
				if (response.isSuccess())
				{
					// Kept for filterHospital, which looks up hospital ids in it by button
					// position.
					mUserData = response.getData();

					if (mUserData != null)
					{
						List<Hospital> mHospitals = mUserData.getHospitals();

						// With no hospitals, or no hospital list at all, the buttons are left as
						// the layout defines them.
						if((mHospitals != null) && (mHospitals.size() > 0))
						{
							// The loop runs over all ten button ids. Hospitals fill buttons in
							// order, the remaining buttons are hidden, and hospitals past the
							// tenth get no button. Example: three hospitals make buttons 0 to 2
							// visible with their names and hide buttons 3 to 9.
							for (int i = 0; i < hospital_res_id.length; i++)
							{

								if (mHospitals.size() > i) {

									Hospital hospital = mHospitals.get(i);

									((Button) findViewById(hospital_res_id[i])).setText(hospital.getName());
									((Button) findViewById(hospital_res_id[i])).setVisibility(View.VISIBLE);
								}
								else
								{
									((Button) findViewById(hospital_res_id[i])).setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Returns a new list, in the same order, holding only aprons whose number is neither null nor
	 * empty. Sorting by ID relies on this, because its comparator calls compareTo on each number.
	 */
	public List<Apron> removeInvalid(List<Apron> aprons) {
		List<Apron> filtered = new ArrayList<>();
		for (Apron apron : aprons) {
			if (!TextUtils.isEmpty(apron.getNumber())) {
				filtered.add(apron);
			}
		}
		return filtered;
	}

	/**
	 * loadAprons calls this listener only for a successful response, so after a failed reload the
	 * previous lists stay on screen. New data goes through the same filter-then-sort steps as a
	 * button tap, so the active filters and sort survive a reload.
	 */
	private void refreshData() {
		loadAprons(response -> {
			aprons = removeInvalid(response.getData());
			filteredAprons = new ArrayList<>(aprons);
			filterData();
			sortData();
			// The adapter is given the list again and fully redrawn, because filterData always
			// creates a new list object rather than changing the old one.
			adapter.setAprons(filteredAprons);
			adapter.notifyDataSetChanged();
		});
	}

	private void loadAprons(OnAsyncTaskFinishedListener<ApiResponse<List<Apron>>> listener) {
		// The progress indicator is hidden in onPostExecute whatever the outcome, including when
		// the result is dropped because the activity is no longer resumed.
		showProgress();
		new AsyncTask<Void, Void, ApiResponse<List<Apron>>>() {
			@Override
			protected ApiResponse<List<Apron>> doInBackground(Void... unused) {
				// The active list is fetched first. If that call fails, the archived list is never
				// requested and the failed response goes straight to onPostExecute.
				ApiResponse<List<Apron>> response = GalsalixApplication.getApi().getAprons(false);
				// When archived aprons are requested, merge them with the active ones
				if (includeArchivedCheckbox.isChecked() && response.isSuccess()) {
					try {
						ApiResponse<List<Apron>> response2 = GalsalixApplication.getApi().getAprons(true);
						if (response2 != null && response2.isSuccess()) {
							if (response2.getData() != null) {
								// The merged list is the archived response's own list with the
								// active aprons appended, so archived aprons come first in loaded
								// order. If the archived call fails or throws, the response with
								// active aprons only is returned instead.
								response2.getData().addAll(response.getData());
							}
							return response2;
						}
					} catch (Exception e) {
						Log.i("ROT", "Archived aprons error");
					}
				}
				return response;
			}

			@Override
			protected void onPostExecute(ApiResponse<List<Apron>> response) {
				hideProgress();
				// Results that arrive after the activity pauses are dropped, so no dialog or list
				// update touches a hidden screen. The next resume reloads only if aprons is still
				// null.
				if (isActivityResumed()) {
					if (response.isSuccess()) {
						listener.taskFinished(response);
					} else {
						// A failed load shows the shared error dialog and skips the listener, so
						// refreshData only ever handles successful responses.
						ActivityUtils.showApiCallErrorDialog(ManagerActivity.this, response);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void archiveApron(final Apron apron, OnResultArchiveIt listener) {
		showProgress();
		new AsyncTask<Void, Void, ApiResponse<Response>>() {
			@Override
			protected ApiResponse<Response> doInBackground(Void... unused) {
				// The apron to archive is identified by its number, the same value removeInvalid
				// requires to be non-empty.
				return GalsalixApplication.getApi().archiveIt(apron.getNumber());
			}

			@Override
			protected void onPostExecute(ApiResponse<Response> response) {
				hideProgress();
				if (isActivityResumed()) {
					// The listener gets true with an empty message on success, or false with the
					// API error message on failure. Nothing is reported when the activity is not
					// resumed.
					if (response.isSuccess()) {
						if (listener != null) {
							listener.onArchiveIt(true,"");
						}
					} else {
						if (listener != null) {
							listener.onArchiveIt(false,response.getErrorMessage());
						}
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void exportAprons(ApiCallFinishedListener<String> listener) {
		// Before the first successful load there is nothing to export, so the tap does nothing and
		// no progress indicator appears.
		if (filteredAprons == null) {
			return;
		}
		showProgress();
		new AsyncTask<Void, Void, ApiResponse<String>>() {
			@Override
			protected ApiResponse<String> doInBackground(Void... unused) {
				return GalsalixApplication.getApi().exportApronsCsv(filteredAprons);
			}

			@Override
			protected void onPostExecute(ApiResponse<String> response) {
				hideProgress();
				if (isActivityResumed()) {
					// Unlike the other loaders, this one passes both successful and failed
					// responses to the listener, which decides how to report them.
					listener.onCallFinished(response);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Failures show the shared error dialog. The listener runs only for a successful response
	 * while the activity is resumed.
	 */
	private void loadUser(OnAsyncTaskFinishedListener<ApiResponse<UserData>> listener) {
		showProgress();
		new AsyncTask<Void, Void, ApiResponse<UserData>>() {
			@Override
			protected ApiResponse<UserData> doInBackground(Void... unused) {
				return GalsalixApplication.getApi().getUser();
			}

			@Override
			protected void onPostExecute(ApiResponse<UserData> response) {
				hideProgress();
				if (isActivityResumed()) {
					if (response.isSuccess()) {
						listener.taskFinished(response);
					} else {
						ActivityUtils.showApiCallErrorDialog(ManagerActivity.this, response);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void onApronClicked(final Apron apron) {
		// A plain tap opens the detail screen without edit_mode. The shared request code still
		// reloads the list if that screen returns RESULT_OK.
		Intent intent = new Intent(this, ApronDetailActivity.class);
		intent.putExtra("apron", apron);
		startActivityForResult(intent, REQUEST_APRON_DETAIL);
	}

	/**
	 * Each group acts like a radio group that can also be emptied. Tapping another button moves
	 * the highlight to it, and tapping the highlighted one clears the group. The switch updates
	 * the highlight and removes cleared filters. The blocks after it turn the new state into
	 * apronSort or an apronFilters entry, then run filter, sort and redraw once.
	 */
	private void onFilterButtonSelected(Button button, @NonNull FilterButtonType type) {
		// isSort marks a sort tap. isFilter marks a newly chosen filter that still needs its map
		// entry. isFilterRemoved marks a filter already taken out of apronFilters.
		boolean isSort = false;
		boolean isFilter = false;
		boolean isFilterRemoved = false;
		switch(type) {
			case SORT:
				isSort = true;
				// The previous highlight is reset first in every case, so one group never has two
				// highlighted buttons.
				if (activeSortButton != null) {
					activeSortButton.setBackgroundResource(R.drawable.bg_white_transparent);
				}
				if (activeSortButton == button) {
					activeSortButton = null;
				} else {
					activeSortButton = button;
					activeSortButton.setBackgroundResource(R.drawable.bg_filter_button_active);
				}
				break;
			// Example: Good is active and Poor is tapped. Good loses its highlight, Poor becomes
			// active and isFilter stays true, so the block below puts CONDITION_POOR under
			// FILTER_CONDITION in place of CONDITION_GOOD. Tapping Poor again removes the entry
			// here and sets isFilterRemoved instead.
			case FILTER_CONDITION:
				isFilter = true;
				if (activeFilterConditionButton != null) {
					activeFilterConditionButton.setBackgroundResource(R.drawable.bg_white_transparent);
				}
				if (activeFilterConditionButton == button) {
					activeFilterConditionButton = null;
					apronFilters.remove(FilterButtonType.FILTER_CONDITION);
					isFilter = false;
					isFilterRemoved = true;
				} else {
					activeFilterConditionButton = button;
					activeFilterConditionButton.setBackgroundResource(R.drawable.bg_filter_button_active);
				}
				break;
			case FILTER_SIZE:
				isFilter = true;
				if (activeFilterSizeButton != null) {
					activeFilterSizeButton.setBackgroundResource(R.drawable.bg_white_transparent);
				}
				if (activeFilterSizeButton == button) {
					activeFilterSizeButton = null;
					apronFilters.remove(FilterButtonType.FILTER_SIZE);
					isFilter = false;
					isFilterRemoved = true;
				} else {
					activeFilterSizeButton = button;
					activeFilterSizeButton.setBackgroundResource(R.drawable.bg_filter_button_active);
				}
				break;
			case FILTER_DESCRIPTION:
				isFilter = true;
				if (activeFilterDescriptionButton != null) {
					activeFilterDescriptionButton.setBackgroundResource(R.drawable.bg_white_transparent);
				}
				if (activeFilterDescriptionButton == button) {
					activeFilterDescriptionButton = null;
					apronFilters.remove(FilterButtonType.FILTER_DESCRIPTION);
					isFilter = false;
					isFilterRemoved = true;
				} else {
					activeFilterDescriptionButton = button;
					activeFilterDescriptionButton.setBackgroundResource(R.drawable.bg_filter_button_active);
				}
				break;
			case FILTER_LEAD_EQUIV:
				isFilter = true;
				if (activeFilterLeadEquivButton != null) {
					activeFilterLeadEquivButton.setBackgroundResource(R.drawable.bg_white_transparent);
				}
				if (activeFilterLeadEquivButton == button) {
					activeFilterLeadEquivButton = null;
					apronFilters.remove(FilterButtonType.FILTER_LEAD_EQUIV);
					isFilter = false;
					isFilterRemoved = true;
				} else {
					activeFilterLeadEquivButton = button;
					activeFilterLeadEquivButton.setBackgroundResource(R.drawable.bg_filter_button_active);
				}
				break;
			case FILTER_PROTECTION_LEVEL_BACK:
				isFilter = true;
				if (activeFilterProtectionLevelBackButton != null) {
					activeFilterProtectionLevelBackButton.setBackgroundResource(R.drawable.bg_white_transparent);
				}
				if (activeFilterProtectionLevelBackButton == button) {
					activeFilterProtectionLevelBackButton = null;
					apronFilters.remove(FilterButtonType.FILTER_PROTECTION_LEVEL_BACK);
					isFilter = false;
					isFilterRemoved = true;
				} else {
					activeFilterProtectionLevelBackButton = button;
					activeFilterProtectionLevelBackButton.setBackgroundResource(R.drawable.bg_filter_button_active);
				}
				break;
			case FILTER_PROTECTION_LEVEL_FRONT:
				isFilter = true;
				if (activeFilterProtectionLevelFrontButton != null) {
					activeFilterProtectionLevelFrontButton.setBackgroundResource(R.drawable.bg_white_transparent);
				}
				if (activeFilterProtectionLevelFrontButton == button ) {
					activeFilterProtectionLevelFrontButton = null;
					apronFilters.remove(FilterButtonType.FILTER_PROTECTION_LEVEL_FRONT);
					isFilter = false;
					isFilterRemoved = true;
				} else {
					activeFilterProtectionLevelFrontButton = button;
					activeFilterProtectionLevelFrontButton.setBackgroundResource(R.drawable.bg_filter_button_active);
				}
				break;
			case FILTER_PROTECTION_INSPECTION_FRQUENCY:
				isFilter = true;
				if (activeFilterInspection != null) {
					activeFilterInspection.setBackgroundResource(R.drawable.bg_white_transparent);
				}
				if (activeFilterInspection == button) {
					activeFilterInspection = null;
					apronFilters.remove(FilterButtonType.FILTER_PROTECTION_INSPECTION_FRQUENCY);
					isFilter = false;
					isFilterRemoved = true;
				} else {
					activeFilterInspection = button;
					activeFilterInspection.setBackgroundResource(R.drawable.bg_filter_button_active);
				}
				break;
			case FILTER_HOSPITAL:
				isFilter = true;
				if (activeFilterHospital != null) {
					activeFilterHospital.setBackgroundResource(R.drawable.bg_white_transparent);
				}
				if (activeFilterHospital == button) {
					activeFilterHospital = null;
					apronFilters.remove(FilterButtonType.FILTER_HOSPITAL);
					isFilter = false;
					isFilterRemoved = true;
				} else {
					activeFilterHospital = button;
					activeFilterHospital.setBackgroundResource(R.drawable.bg_filter_button_active);
				}
				break;
		}

		// A newly chosen filter and a removed filter both need filterData, because filteredAprons
		// has to be rebuilt from aprons either way.
		boolean filterChanged = isFilter || isFilterRemoved;
		boolean sortChanged = false;

		// When the active sort button is tapped a second time, activeSortButton is null. The last
		// branch then clears apronSort and rebuilds the list through filterData in its unsorted
		// order.
		if (isSort) {
			// The sort key follows the button that is now highlighted, not the tapped one; the two
			// differ when the tap was a deselection.
			if (activeSortButton == filterApronIdView) {
				apronSort = ApronSort.ID;
				sortChanged = true;
			} else if (activeSortButton == filterLastTestedView) {
				apronSort = ApronSort.LAST_TESTED;
				sortChanged = true;
			} else if (activeSortButton == filterLocationView) {
				apronSort = ApronSort.LOCATION;
				sortChanged = true;
			} else if (activeSortButton == filterConditionView) {
				apronSort = ApronSort.CONDITION;
				sortChanged = true;
			} else {
				apronSort = null;
				filterChanged = true;
			}
		}

		// Maps the tapped button to its ApronFilter value, and put replaces any earlier value of
		// the same group. The value is chosen by button identity, so the group passed with a
		// button must match the map key used for it here.
		if (isFilter) {
			if (button == filterGoodConditionView) {
				apronFilters.put(FilterButtonType.FILTER_CONDITION, ApronFilter.CONDITION_GOOD);
			} else if (button == filterSatisfactoryConditionView) {
				apronFilters.put(FilterButtonType.FILTER_CONDITION, ApronFilter.CONDITION_SATISFACTORY);
			} else if (button == filterPoorConditionView) {
				apronFilters.put(FilterButtonType.FILTER_CONDITION, ApronFilter.CONDITION_POOR);
			} else if (button == filterSizeXSmallView) {
				apronFilters.put(FilterButtonType.FILTER_SIZE, ApronFilter.SIZE_XS);
			} else if (button == filterSizeSmallView) {
				apronFilters.put(FilterButtonType.FILTER_SIZE, ApronFilter.SIZE_S);
			} else if (button == filterSizeMediumView) {
				apronFilters.put(FilterButtonType.FILTER_SIZE, ApronFilter.SIZE_M);
			} else if (button == filterSizeLargeView) {
				apronFilters.put(FilterButtonType.FILTER_SIZE, ApronFilter.SIZE_L);
			} else if (button == filterSizeXLargeView) {
				apronFilters.put(FilterButtonType.FILTER_SIZE, ApronFilter.SIZE_XL);
			} else if (button == filterSizeXXLargeView) {
				apronFilters.put(FilterButtonType.FILTER_SIZE, ApronFilter.SIZE_XXL);
			} else if (button == filterSizeOtherView) {
				apronFilters.put(FilterButtonType.FILTER_SIZE, ApronFilter.SIZE_OTHER);
			} else if (button == filterTabardView) {
				apronFilters.put(FilterButtonType.FILTER_DESCRIPTION, ApronFilter.DESCRIPTION_TABARD);
			} else if (button == filterWrapAroundView) {
				apronFilters.put(FilterButtonType.FILTER_DESCRIPTION, ApronFilter.DESCRIPTION_WRAP_AROUND);
			} else if (button == filterTopView) {
				apronFilters.put(FilterButtonType.FILTER_DESCRIPTION, ApronFilter.DESCRIPTION_TOP);
			} else if (button == filterKiltView) {
				apronFilters.put(FilterButtonType.FILTER_DESCRIPTION, ApronFilter.DESCRIPTION_KILT);
			} else if (button == filterSingleSidedView) {
				apronFilters.put(FilterButtonType.FILTER_DESCRIPTION, ApronFilter.DESCRIPTION_SINGLE_SIDED);
			} else if (button == filterTableMountedView) {
				apronFilters.put(FilterButtonType.FILTER_DESCRIPTION, ApronFilter.DESCRIPTION_TABLE_MOUNTED);
			} else if (button == filterTableThyroidView) {
				apronFilters.put(FilterButtonType.FILTER_DESCRIPTION, ApronFilter.DESCRIPTION_THYROID);
			} else if (button == filterTableLowerLegView) {
				apronFilters.put(FilterButtonType.FILTER_DESCRIPTION, ApronFilter.DESCRIPTION_LOWER_LEG);
			} else if (button == filterTableArmView) {
				apronFilters.put(FilterButtonType.FILTER_DESCRIPTION, ApronFilter.DESCRIPTION_ARM);
			} else if (button == filterTableHeadView) {
				apronFilters.put(FilterButtonType.FILTER_DESCRIPTION, ApronFilter.DESCRIPTION_HEAD);
			} else if (button == filterTableOtherView) {
				apronFilters.put(FilterButtonType.FILTER_DESCRIPTION, ApronFilter.DESCRIPTION_OTHER);
			} else if (button == filterTableMonthlyView) {
				// Monthly is tested before Weekly here, but each branch tests a different button,
				// so the order of the tests makes no difference.
				apronFilters.put(FilterButtonType.FILTER_PROTECTION_INSPECTION_FRQUENCY, ApronFilter.INSPECTION_FREQ_MONTLY);
			} else if (button == filterTableWeeklyView) {
				apronFilters.put(FilterButtonType.FILTER_PROTECTION_INSPECTION_FRQUENCY, ApronFilter.INSPECTION_FREQ_WEEKLY);
			} else if (button == filterTableQuarterlyView) {
				apronFilters.put(FilterButtonType.FILTER_PROTECTION_INSPECTION_FRQUENCY, ApronFilter.INSPECTION_FREQ_QUARTERLY);
			} else if (button == filterTableAnnuallyView) {
				apronFilters.put(FilterButtonType.FILTER_PROTECTION_INSPECTION_FRQUENCY, ApronFilter.INSPECTION_FREQ_ANNUALY);
			} else if (button == filterTablePLFront025View) {
				apronFilters.put(FilterButtonType.FILTER_PROTECTION_LEVEL_FRONT, ApronFilter.PL_FRONT_025);
			} else if (button == filterTablePLFront035View) {
				apronFilters.put(FilterButtonType.FILTER_PROTECTION_LEVEL_FRONT, ApronFilter.PL_FRONT_035);
			} else if (button == filterTablePLFront05View) {
				apronFilters.put(FilterButtonType.FILTER_PROTECTION_LEVEL_FRONT, ApronFilter.PL_FRONT_05);
			} else if (button == filterTablePLFront1View) {
				apronFilters.put(FilterButtonType.FILTER_PROTECTION_LEVEL_FRONT, ApronFilter.PL_FRONT_10);
			} else if (button == filterTablePLFront2View) {
				apronFilters.put(FilterButtonType.FILTER_PROTECTION_LEVEL_FRONT, ApronFilter.PL_FRONT_20);
			} else if (button == filterTablePLBack025View) {
				apronFilters.put(FilterButtonType.FILTER_PROTECTION_LEVEL_BACK, ApronFilter.PL_BACK_025);
			} else if (button == filterTablePLBack035View) {
				apronFilters.put(FilterButtonType.FILTER_PROTECTION_LEVEL_BACK, ApronFilter.PL_BACK_035);
			} else if (button == filterTablePLBack05View) {
				apronFilters.put(FilterButtonType.FILTER_PROTECTION_LEVEL_BACK, ApronFilter.PL_BACK_05);
			} else if (button == filterTablePLBack1View) {
				apronFilters.put(FilterButtonType.FILTER_PROTECTION_LEVEL_BACK, ApronFilter.PL_BACK_10);
			} else if (button == filterTablePLBack2View) {
				apronFilters.put(FilterButtonType.FILTER_PROTECTION_LEVEL_BACK, ApronFilter.PL_BACK_20);
			} else if (button == filterHospital0) {
				apronFilters.put(FilterButtonType.FILTER_HOSPITAL, ApronFilter.HOSPITAL_0);
			} else if (button == filterHospital1) {
				apronFilters.put(FilterButtonType.FILTER_HOSPITAL, ApronFilter.HOSPITAL_1);
			} else if (button == filterHospital2) {
				apronFilters.put(FilterButtonType.FILTER_HOSPITAL, ApronFilter.HOSPITAL_2);
			} else if (button == filterHospital3) {
				apronFilters.put(FilterButtonType.FILTER_HOSPITAL, ApronFilter.HOSPITAL_3);
			} else if (button == filterHospital4) {
				apronFilters.put(FilterButtonType.FILTER_HOSPITAL, ApronFilter.HOSPITAL_4);
			} else if (button == filterHospital5) {
				apronFilters.put(FilterButtonType.FILTER_HOSPITAL, ApronFilter.HOSPITAL_5);
			} else if (button == filterHospital6) {
				apronFilters.put(FilterButtonType.FILTER_HOSPITAL, ApronFilter.HOSPITAL_6);
			} else if (button == filterHospital7) {
				apronFilters.put(FilterButtonType.FILTER_HOSPITAL, ApronFilter.HOSPITAL_7);
			} else if (button == filterHospital8) {
				apronFilters.put(FilterButtonType.FILTER_HOSPITAL, ApronFilter.HOSPITAL_8);
			} else if (button == filterHospital9) {
				apronFilters.put(FilterButtonType.FILTER_HOSPITAL, ApronFilter.HOSPITAL_9);
			} else {
				filterChanged = false;
			}
		}

		if (filterChanged) {
			filterData();
		}
		// filterData rebuilds the list in its loaded order, so the active sort is applied again.
		if (filterChanged || sortChanged) {
			sortData();
		}
		// The adapter receives the list again because filterData replaces filteredAprons with a
		// new ArrayList rather than changing the old one.
		if (filterChanged || sortChanged) {
			adapter.setAprons(filteredAprons);
			adapter.notifyDataSetChanged();
		}
	}

	private void filterData() {
		// Rebuilds filteredAprons from the full aprons list on every call, so a filter that was
		// removed from apronFilters really disappears. The result follows the order of aprons, and
		// any order set earlier by sortData is gone; only a later sortData call reorders it. Before
		// the first load there is nothing to filter, and the chosen filters apply once it arrives.
		filteredAprons = aprons != null ? new ArrayList<>(aprons) : new ArrayList<>();
		// Each active filter removes non-matching entries from filteredAprons in place. What
		// remains is the aprons matching every active group, whatever order the HashMap returns
		// its keys in.
		for (FilterButtonType type : apronFilters.keySet()) {
			switch (type) {
				case FILTER_CONDITION: {
					filterCondition(apronFilters.get(type));
					break;
				}
				case FILTER_SIZE: {
					filterSize(apronFilters.get(type));
					break;
				}
				case FILTER_DESCRIPTION: {
					filterDescription(apronFilters.get(type));
					break;
				}
				case FILTER_LEAD_EQUIV: {
					filterLeadEquiv(apronFilters.get(type));
					break;
				}
				case FILTER_PROTECTION_LEVEL_BACK: {
					filterProtectionLevelBack(apronFilters.get(type));
					break;
				}
				case FILTER_PROTECTION_LEVEL_FRONT: {
					filterProtectionLevelFront(apronFilters.get(type));
					break;
				}
				case FILTER_PROTECTION_INSPECTION_FRQUENCY: {
					filterInspectionFreq(apronFilters.get(type));
					break;
				}
				case FILTER_HOSPITAL: {
					filterHospital(apronFilters.get(type));
					break;
				}
			}
		}
	}

	/**
	 * Only the filtered copy is reordered. aprons keeps its loaded order, which is how clearing
	 * the sort brings back the unsorted order.
	 */
	private void sortData() {
		// With no sort key, or a missing or empty list, the order is left as filterData built it.
		if (apronSort == null || filteredAprons == null || filteredAprons.size() <= 0) {
			return;
		}
		switch (apronSort) {
			case ID: {
				// Numbers are compared as strings, so "10" sorts before "9". Collections.sort is
				// stable, so aprons with equal keys keep their loaded order.
				Collections.sort(filteredAprons, (o1, o2) -> o1.getNumber().compareTo(o2.getNumber()));
				break;
			}
			case LAST_TESTED: {
				// Ascending by the natural order of the values getLastTested returns.
				Collections.sort(filteredAprons, (o1, o2) -> o1.getLastTested().compareTo(o2.getLastTested()));
				break;
			}
			case LOCATION: {
				// Ascending by the natural order of the values getLocation returns.
				Collections.sort(filteredAprons, (o1, o2) -> o1.getLocation().compareTo(o2.getLocation()));
				break;
			}
			case CONDITION: {
				// Orders by the declaration order of the ApronStatus constants. Subtracting
				// ordinals cannot overflow, since ordinals are small non-negative ints.
				Collections.sort(filteredAprons, (o1, o2) -> o1.getCondition().ordinal() - o2.getCondition().ordinal());
				break;
			}
		}
	}

	/**
	 * Keeps only aprons whose condition is exactly the chosen ApronStatus. A filter value that is
	 * not a condition leaves the list untouched through the default branch.
	 */
	private void filterCondition(ApronFilter filter) {
		ApronStatus condition;
		switch (filter) {
			case CONDITION_GOOD: {
				condition = ApronStatus.GOOD;
				break;
			}
			case CONDITION_SATISFACTORY: {
				condition = ApronStatus.SATISFACTORY;
				break;
			}
			case CONDITION_POOR: {
				condition = ApronStatus.POOR;
				break;
			}
			default: {
				return;
			}
		}
		// ListIterator.remove deletes the current element while iterating. Removing through the
		// list inside a for-each loop would throw ConcurrentModificationException.
		ListIterator<Apron> iterator = filteredAprons.listIterator();
		Apron apron;
		while (iterator.hasNext()) {
			apron = iterator.next();
			if (apron.getCondition() != condition) {
				iterator.remove();
			}
		}
	}

	/**
	 * Follows the same pattern as filterCondition, for ApronSize. Enum constants are compared by
	 * identity, so an apron with a null size is removed whenever a size filter is active.
	 */
	private void filterSize(ApronFilter filter) {
		ApronSize size;
		switch (filter) {
			case SIZE_XS: {
				size = ApronSize.XSMALL;
				break;
			}
			case SIZE_S: {
				size = ApronSize.SMALL;
				break;
			}
			case SIZE_M: {
				size = ApronSize.MEDIUM;
				break;
			}
			case SIZE_L: {
				size = ApronSize.LARGE;
				break;
			}
			case SIZE_XL: {
				size = ApronSize.XL;
				break;
			}
			case SIZE_XXL: {
				size = ApronSize.XXL;
				break;
			}
			case SIZE_OTHER: {
				size = ApronSize.OTHER;
				break;
			}
			default:
				return;
		}
		ListIterator<Apron> iterator = filteredAprons.listIterator();
		Apron apron;
		while (iterator.hasNext()) {
			apron = iterator.next();
			if (apron.getSize() != size) {
				iterator.remove();
			}
		}
	}

	/**
	 * The apron's name, upper-cased, must equal the Description code exactly. The code itself is
	 * not upper-cased, so only the apron's side of the match ignores letter case.
	 */
	private void filterDescription(ApronFilter filter) {
		Description description;
		switch (filter) {
			case DESCRIPTION_TABARD: {
				description = Description.TABARD;
				break;
			}
			case DESCRIPTION_WRAP_AROUND: {
				description = Description.WRAP_AROUND;
				break;
			}
			case DESCRIPTION_TOP: {
				description = Description.TOP;
				break;
			}
			case DESCRIPTION_KILT: {
				description = Description.KILT;
				break;
			}
			case DESCRIPTION_SINGLE_SIDED: {
				description = Description.SINGLE_SIDED;
				break;
			}
			case DESCRIPTION_TABLE_MOUNTED: {
				description = Description.TABLE_MOUNTED;
				break;
			}
			case DESCRIPTION_THYROID: {
				description = Description.THYROID;
				break;
			}
			case DESCRIPTION_LOWER_LEG: {
				description = Description.LOWER_LEG;
				break;
			}
			case DESCRIPTION_ARM: {
				description = Description.ARM;
				break;
			}
			case DESCRIPTION_HEAD: {
				description = Description.HEAD;
				break;
			}
			case DESCRIPTION_OTHER: {
				description = Description.OTHER;
				break;
			}
			default: {
				return;
			}
		}
		ListIterator<Apron> iterator = filteredAprons.listIterator();
		Apron apron;
		while (iterator.hasNext()) {
			apron = iterator.next();
			if (!description.getCode().equals(apron.getName().toUpperCase())) {
				iterator.remove();
			}
		}
	}

	/**
	 * Keeps aprons for which the chosen constant's getLeadEquiv value equals
	 * getProtectionLevelFront, compared with equals. Any other filter value returns early and
	 * leaves the list as it is.
	 */
	private void filterLeadEquiv(ApronFilter filter) {
		ApronLeadEquiv equiv;
		switch (filter) {
			case LEAD_EQIV_25: {
				equiv = ApronLeadEquiv.PB25;
				break;
			}
			case LEAD_EQIV_35: {
				equiv = ApronLeadEquiv.PB35;
				break;
			}
			case LEAD_EQIV_50: {
				equiv = ApronLeadEquiv.PB50;
				break;
			}
			default: {
				return;
			}
		}
		ListIterator<Apron> iterator = filteredAprons.listIterator();
		Apron apron;
		while (iterator.hasNext()) {
			apron = iterator.next();
			if (!equiv.getLeadEquiv().equals(apron.getProtectionLevelFront())) {
				iterator.remove();
			}
		}
	}

	/**
	 * Matches by comparing the code strings of the two InspectionFrequency values rather than the
	 * constants themselves. The ANNUALY filter maps to YEARLY here.
	 */
	private void filterInspectionFreq(ApronFilter filter) {
		InspectionFrequency frequency;
		switch (filter) {
			case INSPECTION_FREQ_MONTLY: {
				frequency = InspectionFrequency.MONTHLY;
				break;
			}
			case INSPECTION_FREQ_WEEKLY: {
				frequency = InspectionFrequency.WEEKLY;
				break;
			}
			case INSPECTION_FREQ_QUARTERLY: {
				frequency = InspectionFrequency.QUARTERLY;
				break;
			}
			case INSPECTION_FREQ_ANNUALY: {
				frequency = InspectionFrequency.YEARLY;
				break;
			}
			default: {
				return;
			}
		}
		ListIterator<Apron> iterator = filteredAprons.listIterator();
		Apron apron;
		while (iterator.hasNext()) {
			apron = iterator.next();
			if (!frequency.getCode().equals(apron.getInspectionFrequency().getCode())) {
				iterator.remove();
			}
		}
	}

	/**
	 * PL_FRONT_025 and PL_BACK_025 map to the same ProtectionLevel constant, PL_0_25. The front
	 * filter tests getProtectionLevelFront and the back filter tests getProtectionLevelBack.
	 */
	private void filterProtectionLevelFront(ApronFilter filter) {

		ProtectionLevel front_level = null;

		switch (filter) {
			case PL_FRONT_025: {
				front_level = ProtectionLevel.PL_0_25;
				break;
			}
			case PL_FRONT_035: {
				front_level = ProtectionLevel.PL_0_35;
				break;
			}
			case PL_FRONT_05: {
				front_level = ProtectionLevel.PL_0_5;
				break;
			}
			case PL_FRONT_10: {
				front_level = ProtectionLevel.PL_1_0;
				break;
			}
			case PL_FRONT_20: {
				front_level = ProtectionLevel.PL_2_0;
				break;
			}
			default: {
				return;
			}
		}
		ListIterator<Apron> iterator = filteredAprons.listIterator();
		Apron apron;
		while (iterator.hasNext()) {
			apron = iterator.next();
			// front_level can't be null here, because every other case returns early. Any apron
			// whose front level is a different constant, or null, is removed.
			if (front_level != null && front_level != apron.getProtectionLevelFront()) {
				iterator.remove();
			}
		}
	}

	private void filterProtectionLevelBack(ApronFilter filter) {

		ProtectionLevel back_level = null;

		switch (filter) {
			case PL_BACK_025: {
				back_level = ProtectionLevel.PL_0_25;
				break;
			}
			case PL_BACK_035: {
				back_level = ProtectionLevel.PL_0_35;
				break;
			}
			case PL_BACK_05: {
				back_level = ProtectionLevel.PL_0_5;
				break;
			}
			case PL_BACK_10: {
				back_level = ProtectionLevel.PL_1_0;
				break;
			}
			case PL_BACK_20: {
				back_level = ProtectionLevel.PL_2_0;
				break;
			}
			default: {
				return;
			}
		}
		ListIterator<Apron> iterator = filteredAprons.listIterator();
		Apron apron;
		while (iterator.hasNext()) {
			apron = iterator.next();
			// back_level is always set here for the same reason as in the front filter. Aprons are
			// compared by identity with getProtectionLevelBack.
			if (back_level != null && back_level != apron.getProtectionLevelBack()) {
				iterator.remove();
			}
		}
	}

	/**
	 * HOSPITAL_n picks the n-th hospital of the loaded user data and keeps aprons whose
	 * checkHospitalID accepts its id. If user data hasn't loaded, there is no entry at index n, or
	 * the id is null or empty, nothing is removed while the button stays highlighted. Example:
	 * with three hospitals, HOSPITAL_2 uses index 2, but HOSPITAL_5 finds size 3 not above 5 and
	 * filters nothing.
	 */
	private void filterHospital(ApronFilter filter) {

		String hospital_id = null;

		if (mUserData != null)
		{
			List<Hospital> mHospitals = mUserData.getHospitals();

			if((mHospitals != null) && (mHospitals.size() > 0))
			{
				switch (filter) {
					case HOSPITAL_0: {
						if (mHospitals.size() > 0) {
							hospital_id = mHospitals.get(0).getId();
						}
						break;
					}
					case HOSPITAL_1: {
						if (mHospitals.size() > 1) {
							hospital_id = mHospitals.get(1).getId();
						}
						break;
					}
					case HOSPITAL_2: {
						if (mHospitals.size() > 2) {
							hospital_id = mHospitals.get(2).getId();
						}
						break;
					}
					case HOSPITAL_3: {
						if (mHospitals.size() > 3) {
							hospital_id = mHospitals.get(3).getId();
						}
						break;
					}
					case HOSPITAL_4: {
						if (mHospitals.size() > 4) {
							hospital_id = mHospitals.get(4).getId();
						}
						break;
					}
					// This case's break sits after its block rather than inside it. Control still
					// leaves the switch before reaching HOSPITAL_6.
					case HOSPITAL_5: {
						if (mHospitals.size() > 5) {
							hospital_id = mHospitals.get(5).getId();
						}
					}
					break;
					case HOSPITAL_6: {
						if (mHospitals.size() > 6) {
							hospital_id = mHospitals.get(6).getId();
						}
						break;
					}
					case HOSPITAL_7: {
						if (mHospitals.size() > 7) {
							hospital_id = mHospitals.get(7).getId();
						}
						break;
					}
					case HOSPITAL_8: {
						if (mHospitals.size() > 8) {
							hospital_id = mHospitals.get(8).getId();
						}
						break;
					}
					case HOSPITAL_9: {
						if (mHospitals.size() > 9) {
							hospital_id = mHospitals.get(9).getId();
						}
						break;
					}
					default: {
						return;
					}
				}
			}
		}

		if (!TextUtils.isEmpty(hospital_id)) {
			ListIterator<Apron> iterator = filteredAprons.listIterator();
			Apron apron;
			while (iterator.hasNext()) {
				apron = iterator.next();
				if (!apron.checkHospitalID(hospital_id)) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Names the button groups used by onFilterButtonSelected. Every value except SORT is also a
	 * key of apronFilters, so each group holds one filter at a time.
	 */
	private enum FilterButtonType {
		SORT,
		FILTER_CONDITION,
		FILTER_SIZE,
		FILTER_DESCRIPTION,
		FILTER_LEAD_EQUIV,
		FILTER_PROTECTION_LEVEL_FRONT,
		FILTER_PROTECTION_LEVEL_BACK,
		FILTER_PROTECTION_INSPECTION_FRQUENCY,
		FILTER_HOSPITAL
	}
}
