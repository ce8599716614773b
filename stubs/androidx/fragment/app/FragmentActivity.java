// Stand-in for the support library's FragmentActivity: a framework Activity whose h() hands on
// the framework FragmentManager that the bottom-sheet stand-in shows its dialogs with.
package androidx.fragment.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {
    public FragmentManager h() {
        return getFragmentManager();
    }
}
