/*
 * Base activity that tracks whether it is resumed, drives an optional progress view and reports
 * screen orientation. The progress view is looked up by id in onPostCreate, after the subclass has
 * set its layout. The progress methods do nothing before that, or when the layout has no such
 * view. Orientation comes from boolean resources, not from the configuration object, and
 * getScreenOrientation feeds both isScreenOrientationActive and requestScreenOrientation.
 */
package uk.co.syrodex.common.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import uk.co.syrodex.common.ui.R;
import uk.co.syrodex.common.ui.screen.ScreenOrientation;

public class BaseActivity extends AppCompatActivity {

    protected View progress = null;

    /**
     * Starts false, so the activity reports that it is not resumed until onResume has run.
     */
    protected boolean resumed = false;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        progress = findViewById(uk.co.syrodex.common.ui.R.id.progress);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    public void showProgress(){
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    public void showProgress(@StringRes int progressMessageId) {
        if (progress != null) {
            ((TextView)progress.findViewById(uk.co.syrodex.common.ui.R.id.progress_text)).setText(progressMessageId);
            showProgress();
        }
    }

    public void showProgress(String progressMessage){
        if (progress != null) {
            ((TextView)progress.findViewById(uk.co.syrodex.common.ui.R.id.progress_text)).setText(progressMessage);
            showProgress();
        }
    }

    public void hideProgress(){
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    public ScreenOrientation getScreenOrientation() {

        // Checked in this order, so if more than one flag is true, portrait wins, then landscape;
        // the method returns null when no flag is set.
        if (isPortrait()) return ScreenOrientation.PORTRAIT;

        if (isLandscape()) return ScreenOrientation.LANDSCAPE;

        if (isSquare()) return ScreenOrientation.SQUARE;

        return null;
    }

    public boolean isLandscape() {
        return getResources().getBoolean(uk.co.syrodex.common.ui.R.bool._isLandscape);
    }

    public boolean isLandscapeOrSquare() {
        return isLandscape() || getResources().getBoolean(uk.co.syrodex.common.ui.R.bool._isSquare);
    }

    public boolean isPortrait() {
        return getResources().getBoolean(uk.co.syrodex.common.ui.R.bool._isPortrait);
    }

    public boolean isPortraitOrSquare() {
        return isPortrait() || getResources().getBoolean(uk.co.syrodex.common.ui.R.bool._isSquare);
    }

    public boolean isSquare() {
        return getResources().getBoolean(uk.co.syrodex.common.ui.R.bool._isSquare);
    }

    public void requestScreenOrientation(ScreenOrientation screenOrientation) {

        if (screenOrientation == null) return;

        // Asks for a change only when the current orientation differs. SQUARE matches no case, so
        // it never changes the requested orientation.
        if (!isScreenOrientationActive(screenOrientation)) {
            switch (screenOrientation) {
                case LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        }
    }

    public boolean isScreenOrientationActive(ScreenOrientation screenOrientation) {

        // Compares enum identity. Passing null returns true when no orientation flag is set.
        return screenOrientation == getScreenOrientation();
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool._isTablet);
    }
}
