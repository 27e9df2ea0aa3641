/*
 * Inflates R.layout.tutorial_tab and wires its play button to start TutorialVideoActivity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renrito.colorcatch.gui.main.TutorialVideoActivity;
import com.renrito.davies_colorgram.R;

/**
 * Tutorial tab: plays the tutorial video.
 */
public class TutorialTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tutorial_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click listener is set in onViewCreated, once the view tree exists; the host activity
        // from getActivity() is the context of the started intent.
        view.findViewById(R.id.playVideoButton).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), TutorialVideoActivity.class)));
    }
}
