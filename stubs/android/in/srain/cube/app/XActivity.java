// Stand-in for cube-sdk (its served build clashes with these callers): a support FragmentActivity.
package in.srain.cube.app;

import android.support.v4.app.FragmentActivity;

public abstract class XActivity extends FragmentActivity {
    protected abstract String getCloseWarning();

    protected abstract int getFragmentContainerId();
}
