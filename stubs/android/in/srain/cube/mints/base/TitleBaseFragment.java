// Stand-in for cube-sdk (its served build clashes with these callers): a support Fragment whose
// view is made by createView.
package in.srain.cube.mints.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class TitleBaseFragment extends Fragment {
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    public Context getContext_2() {
        return getActivity();
    }
}
