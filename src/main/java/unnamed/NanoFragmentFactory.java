/*
 * Creates an empty fragment that carries its tab position in its arguments.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Page of the Nano tab. Its bottom item opens the colour screen itself, so the page stays empty.
 */
public class NanoFragmentFactory extends Fragment {

    /**
     * @param position 1-based position of the tab
     */
    public static NanoFragmentFactory newInstance(int position) {
        NanoFragmentFactory fragment = new NanoFragmentFactory();
        Bundle args = new Bundle();
        // Stored under the key "position" in the fragment's arguments, which the framework keeps
        // when it recreates the fragment.
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }
}
