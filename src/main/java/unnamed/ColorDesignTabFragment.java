/*
 * Wires the tab's two buttons to the hosting activity, which opens the camera or the gallery; the
 * results reach the activity, not this fragment.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;

/**
 * Colour design tab: takes a photo or picks one from the gallery; the activity's result
 * (requests 1337 and 1338) opens the colour screen on it.
 */
public class ColorDesignTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.color_design_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a BaseActivity, or the cast throws ClassCastException; requireActivity
        // throws IllegalStateException when the fragment is detached.
        final BaseActivity activity = (BaseActivity) requireActivity();
        view.findViewById(R.id.cameraButton).setOnClickListener(v -> activity.openCamera(activity));
        view.findViewById(R.id.galleryButton).setOnClickListener(v -> activity.openPhotoGallery(activity));
    }
}
