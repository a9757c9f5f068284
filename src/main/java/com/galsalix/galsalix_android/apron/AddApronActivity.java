/*
 * Screen that shows an Apron passed in the launching Intent, lets the user edit its inspection
 * frequency, personalisation and location, and sends it to the API to add it. The spinner listener
 * writes the frequency straight into the apron, while the two text fields are copied only when
 * Save is pressed. The request runs on the thread-pool executor; on success the activity returns
 * RESULT_OK and finishes, and on failure an error dialog is shown.
 */
package com.galsalix.galsalix_android.apron;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.galsalix.galsalix_android.AppbarActivity;
import com.galsalix.galsalix_android.R;
import com.galsalix.galsalix_android.GalsalixApplication;

import uk.co.syrodex.common.api.ApiResponse;
import uk.co.syrodex.common.api.util.ActivityUtils;

public class AddApronActivity extends AppbarActivity {
    
    /**
     * Callers must put a Parcelable Apron under this key, because onCreate reads the apron's
     * fields unconditionally.
     */
    public static final String BUNDLE_APRON = "apron";

    /**
     * Working copy that the spinner and updateDataFromUI write into and that saveApron sends.
     */
    private Apron apron;

    private EditText personalisationView;
    private EditText locationView;
    private AppCompatSpinner inspectionFrequencyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apron_add);

        inspectionFrequencyView = (AppCompatSpinner)findViewById(R.id.inspectionFrequencyView);
        personalisationView = (EditText)findViewById(R.id.personalizationView);
        locationView = (EditText)findViewById(R.id.locationView);

        Intent intent = getIntent();
        if(intent != null) {
            apron = intent.getParcelableExtra(BUNDLE_APRON);
        }

        // The adapter lists InspectionFrequency.getList(), while selection uses ordinal() and the
        // listener maps a position back through values(), so that list must keep the enum's
        // declaration order.
        ArrayAdapter<InspectionFrequency> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, InspectionFrequency.getList());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        inspectionFrequencyView.setAdapter(adapter);
        // Example: an apron whose frequency is the third enum constant has ordinal 2, so the
        // spinner opens on position 2.
        inspectionFrequencyView.setSelection(apron.getInspectionFrequency().ordinal());
        inspectionFrequencyView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Updates the apron at once, independent of Save.
                apron.setInspectionFrequency(InspectionFrequency.values()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        ((TextView)findViewById(R.id.companyView)).setText(String.valueOf(GalsalixApplication.getAccountManager().getUser().getCompanyName()));
        ((TextView)findViewById(R.id.idView)).setText(String.valueOf(apron.getNumber()));
        ((TextView)findViewById(R.id.conditionView)).setText(apron.getCondition().getText());
        ((TextView)findViewById(R.id.serialNumberView)).setText(apron.getSerialNumber());
        ((TextView)findViewById(R.id.manufacturerView)).setText(apron.getManufacturer());
        ((TextView)findViewById(R.id.purchasedView)).setText(ApronUtils.getDateUIFormat().format(apron.getPurchased()));
        ((TextView)findViewById(R.id.descriptionView)).setText(apron.getName());
        ((TextView)findViewById(R.id.protectionLevelFrontView)).setText(apron.getProtectionLevelFront().getCode());
        ((TextView)findViewById(R.id.protectionLevelBackView)).setText(apron.getProtectionLevelBack().getCode());
        ((TextView)findViewById(R.id.sizeView)).setText(apron.getSize().getText());
        ((TextView)findViewById(R.id.lengthView)).setText(apron.getLength());
        ((TextView)findViewById(R.id.coreMaterialView)).setText(apron.getCoreMaterials());
        ((TextView)findViewById(R.id.colourView)).setText(apron.getColour());

        // Only these two fields are editable; the values set above are display only.
        personalisationView.setText(apron.getPersonalisation());
        locationView.setText(apron.getLocation());

        findViewById(R.id.saveApronButton).setOnClickListener(view -> saveApron());
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setAppBarTitle(R.string.apron_add_title);
    }

    /**
     * Must run before the request, or edits to the two text fields would not be sent.
     */
    private void updateDataFromUI() {
        apron.setPersonalisation(personalisationView.getText().toString());
        apron.setLocation(locationView.getText().toString());
    }

    /**
     * Shows progress, then calls addApron off the main thread; hideProgress runs in onPostExecute
     * on the main thread whatever the outcome.
     */
    private void saveApron() {
        updateDataFromUI();
        showProgress();
        new AsyncTask<Void, Void, ApiResponse<Void>>() {

            @Override
            protected ApiResponse<Void> doInBackground(Void... params) {
                return GalsalixApplication.getApi().addApron(apron);
            }

            @Override
            protected void onPostExecute(ApiResponse<Void> apiResponse) {
                hideProgress();
                if (isActivityResumed()) { // Only touch the UI while the activity is still in the foreground
                    if (apiResponse.isSuccess()) {
                        // RESULT_OK tells the launching screen, through onActivityResult, that the
                        // add succeeded.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        // The activity stays open, so the user can press Save again.
                        ActivityUtils.showApiCallErrorDialog(AddApronActivity.this, apiResponse);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
