/*
 * Shows the current account's email and trust name, a count of aprons and the apron list, with
 * buttons for the manager screen, barcode scans and a full report. Apron data is fetched from the
 * API in a background AsyncTask. Back on the main thread it is stored in the aprons field and
 * pushed to the adapter and the counter. Scans started for an apron go to the parent class, while
 * scans started for a test load the scanned apron and open the test screen. Detail or add screens
 * returning RESULT_OK cause a reload.
 */
package com.galsalix.galsalix_android.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galsalix.galsalix_android.BarcodeActivity;
import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.GalsalixApplication;
import com.galsalix.galsalix_android.account.User;
import com.galsalix.galsalix_android.apron.Apron;
import com.galsalix.galsalix_android.apron.ApronAdapter;
import com.galsalix.galsalix_android.apron.ApronDetailActivity;
import com.galsalix.galsalix_android.manager.ManagerActivity;
import com.galsalix.galsalix_android.test.TestActivity;
import com.galsalix.galsalix_android.ui.TitledTextView;

import java.util.List;

import uk.co.syrodex.common.api.ApiCallFinishedListener;
import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.api.util.ActivityUtils;
import uk.co.syrodex.common.ui.listener.OnAsyncTaskFinishedListener;

public class DashboardActivity extends BarcodeActivity {
    /**
     * Request codes passed to requestScanBarcode and read back in onBarcodeScanned, to tell an
     * apron lookup apart from starting a test.
     */
    private static final int BARCODE_REQUEST_APRON = 1;
    private static final int BARCODE_REQUEST_TEST = 2;

    /**
     * Request code for the detail screen, checked in onActivityResult to reload after changes.
     */
    private static final int REQUEST_APRON_DETAIL = 1001;

    private TitledTextView userView;
    private TitledTextView apronsLoggedView;
    private TitledTextView companyView;

    private RecyclerView recyclerView;

    private ApronAdapter adapter;

    /**
     * Null until a load succeeds. The adapter is built with this null value and is later given
     * each loaded list.
     */
    private List<Apron> aprons = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        userView = (TitledTextView) findViewById(R.id.userView);
        apronsLoggedView = (TitledTextView) findViewById(R.id.apronsLoggedView);
        companyView = (TitledTextView) findViewById(R.id.companyView);

        recyclerView = (RecyclerView) findViewById(R.id.apronRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.apronListRefreshLayout);
        refreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is cleared at once because loadAprons shows its own progress
            // indicator.
            refreshLayout.setRefreshing(false);
            refreshData();
        });

        adapter = new ApronAdapter(aprons, this::onApronClicked, false, null);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.actionButtonManager).setOnClickListener(v -> {
            startActivity(new Intent(DashboardActivity.this, ManagerActivity.class));
        });
        findViewById(R.id.actionButtonTest).setOnClickListener(v -> requestScanBarcode(BARCODE_REQUEST_TEST));
        findViewById(R.id.actionButtonScan).setOnClickListener(v -> requestScanBarcode(BARCODE_REQUEST_APRON));
        findViewById(R.id.scanFloatingView).setOnClickListener(v -> requestScanBarcode(BARCODE_REQUEST_APRON));
        // On success, the report request's returned text is shown as the dialog message.
        findViewById(R.id.actionButtonReport).setOnClickListener(v -> generateFullReport(response -> {
            if(response.isSuccess()) {
                new AlertDialog.Builder(DashboardActivity.this)
                        .setTitle(R.string.dialog_success)
                        .setMessage(response.getData())
                        .show();
            }
            else {
                ActivityUtils.showApiCallErrorDialog(DashboardActivity.this, response);
            }
        }));

        // Reads the current account's user once, at creation. A null user would throw here.
        User user = GalsalixApplication.getAccountManager().getUser();
        userView.setValue(user.getEmail());
        companyView.setValue(user.getTrustName());
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setAppBarTitle(R.string.dashboard_title);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // aprons stays null until a load succeeds while the activity is resumed. So the first
        // resume loads, and a failed or dropped load is retried on the next resume. Later
        // refreshes come from swipes and detail or add results.
        if(aprons == null) {
            refreshData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail or add screen returning RESULT_OK triggers a reload of the list.
        if((requestCode == REQUEST_APRON_DETAIL || requestCode == REQUEST_APRON_ADD) && resultCode == Activity.RESULT_OK) {
            refreshData();
        }
    }

    @Override
    protected void onBarcodeScanned(final String barcode, int requestCode) {
        // Apron scans use the parent class's handling. Every other request code is treated as a
        // test scan.
        if(requestCode == BARCODE_REQUEST_APRON) {
            super.onBarcodeScanned(barcode, requestCode);
        }
        else {
            // The loaded apron is passed to TestActivity under the "apron" extra.
            loadApron(barcode, response -> {
                Intent intent = new Intent(DashboardActivity.this, TestActivity.class);
                intent.putExtra("apron", response.getData());
                startActivity(intent);
            });
        }
    }

    private void refreshData() {
        loadAprons(response -> {
            // Storing a non-null list also stops onResume from reloading on later resumes.
            aprons = response.getData();

            adapter.setAprons(aprons);
            adapter.notifyDataSetChanged();

            // The counter shows the list size, for example "12" for twelve aprons.
            apronsLoggedView.setValue(String.valueOf(aprons.size()));
        });
    }

    /**
     * Runs getAprons(false) on the thread-pool executor, so it can overlap other AsyncTasks
     * instead of queueing behind them on the serial default. The listener runs only on success and
     * only while the activity is resumed. Failures show an error dialog instead.
     */
    private void loadAprons(final OnAsyncTaskFinishedListener<ApiResponse<List<Apron>>> listener) {
        showProgress();

        new AsyncTask<Void, Void, ApiResponse<List<Apron>>>() {
            @Override
            protected ApiResponse<List<Apron>> doInBackground(Void... params) {
                return GalsalixApplication.getApi().getAprons(false);
            }

            @Override
            protected void onPostExecute(ApiResponse<List<Apron>> response) {
                // Progress is hidden whether or not the activity is still resumed, so the
                // indicator is cleared even if the result is then dropped.
                hideProgress();

                // A result that arrives while the activity is paused is dropped, without updating
                // views or showing a dialog.
                if(isActivityResumed()) {
                    if (response.isSuccess()) {
                        listener.taskFinished(response);
                    } else {
                        ActivityUtils.showApiCallErrorDialog(DashboardActivity.this, response);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onApronClicked(Apron apron) {
        Intent intent = new Intent(this, ApronDetailActivity.class);
        intent.putExtra("apron", apron);
        // Started for a result, so a RESULT_OK return from the detail screen reloads the list.
        startActivityForResult(intent, REQUEST_APRON_DETAIL);
    }

    /**
     * Follows the same background pattern as loadAprons but calls generateFullApronReport. The
     * listener gets only successful responses, and only while the activity is resumed. Failures
     * show the error dialog here.
     */
    private void generateFullReport(final ApiCallFinishedListener<String> listener) {
        showProgress();

        new AsyncTask<Void, Void, ApiResponse<String>>() {
            @Override
            protected ApiResponse<String> doInBackground(Void... params) {
                return GalsalixApplication.getApi().generateFullApronReport();
            }

            @Override
            protected void onPostExecute(ApiResponse<String> response) {
                hideProgress();

                if(isActivityResumed()) {
                    if (response.isSuccess()) {
                        listener.onCallFinished(response);
                    } else {
                        ActivityUtils.showApiCallErrorDialog(DashboardActivity.this, response);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
