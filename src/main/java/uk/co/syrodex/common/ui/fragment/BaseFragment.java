package uk.co.syrodex.common.ui.fragment;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import uk.co.syrodex.common.ui.R;
import uk.co.syrodex.common.ui.activity.BaseActivity;

/**
 * Base class for fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * Show the loading progress dialog. Delegates to the parent base activity.
     */
    public void showProgress() {
        // Does nothing when the fragment is detached or its activity is not a BaseActivity. The
        // same rule holds for every progress method below.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress();
        }
    }

    /**
     * Show the loading progress dialog with a message. Delegates to the parent base activity.
     *
     * @param resId The resource ID of the progress message.
     */
    public void showProgress(@StringRes int resId) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress(resId);
        }
    }

    /**
     * Show the loading progress dialog with a message. Delegates to the parent base activity.
     *
     * @param message The progress message.
     */
    public void showProgress(String message) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress(message);
        }
    }

    /**
     * Hide the loading progress dialog. Delegates to the parent base activity.
     */
    public void hideProgress() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }

    /**
     * @return True if the current device is a tablet
     */
    public boolean isTablet() {
        // Read from a boolean resource, so the result follows the resource qualifiers of the
        // current configuration.
        return getResources().getBoolean(R.bool._isTablet);
    }

    /**
     * Return true if the parent activity is resumed or visible.
     *
     * @return True if the activity is resumed or visible.
     */
    public boolean isActivityResumed() {
        // Unlike the progress methods, this throws rather than doing nothing. A detached fragment
        // also throws, because a null activity fails instanceof.
        if (!(getActivity() instanceof BaseActivity)) {
            throw new IllegalStateException("Parent activity is not instance of " + BaseActivity.class.getSimpleName());
        }

        return ((BaseActivity) getActivity()).isActivityResumed();
    }

}
