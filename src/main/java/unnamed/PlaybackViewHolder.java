/*
 * Holds the play, record/stop and delete buttons of one RecyclerView row, looked up by id once in
 * the constructor, and switches them between fixed enabled and selected patterns. Recording and
 * pending set the same pattern: only record/stop is enabled, and it is selected. Stopped enables
 * play and delete and leaves record/stop disabled but selected. Ready enables only record/stop,
 * unselected.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.davies_colorgram.R;

public class PlaybackViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public ImageButton playButton;
    public ImageButton recStopButton;
    public ImageButton deleteButton;

    public PlaybackViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        playButton = itemView.findViewById(R.id.playBtn);
        recStopButton = itemView.findViewById(R.id.recStopBtn);
        deleteButton = itemView.findViewById(R.id.deleteBtn);
    }

    /**
     * A true flag shows the stopped pattern and false shows the ready one; the recording and
     * pending patterns are reached only by calling them directly.
     */
    public void updateState(boolean isRecording) {
        if (isRecording) {
            showStoppedState();
        } else {
            showReadyState();
        }
    }

    public void showRecordingState() {
        playButton.setEnabled(false);
        recStopButton.setEnabled(true);
        recStopButton.setSelected(true);
        deleteButton.setEnabled(false);
    }

    public void showStoppedState() {
        playButton.setEnabled(true);
        recStopButton.setEnabled(false);
        recStopButton.setSelected(true);
        deleteButton.setEnabled(true);
    }

    public void showReadyState() {
        playButton.setEnabled(false);
        recStopButton.setEnabled(true);
        recStopButton.setSelected(false);
        deleteButton.setEnabled(false);
    }

    public void showPendingState() {
        playButton.setEnabled(false);
        recStopButton.setEnabled(true);
        recStopButton.setSelected(true);
        deleteButton.setEnabled(false);
    }
}
