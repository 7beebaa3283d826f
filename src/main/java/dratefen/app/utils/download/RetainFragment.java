/*
 * Keeps one Object across activity recreation in a headless fragment that is looked up by a fixed
 * tag. getInstance adds the fragment the first time no fragment with that tag is found.
 */
package dratefen.app.utils.download;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public final class RetainFragment extends Fragment {
    private Object data;

    public static RetainFragment getInstance(FragmentManager fm) {
        final String TAG = "RetainFragment";
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);

        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    public final Object getData() {
        return data;
    }

    public final void setData(Object data) {
        this.data = data;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With retention on, this fragment object and its data field survive configuration changes
        // instead of being recreated.
        setRetainInstance(true);
    }
}
