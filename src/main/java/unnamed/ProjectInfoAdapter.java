/*
 * Drives a single voice-note row for one project with a MediaRecorder and a MediaPlayer held in
 * fields, and the record/stop button acts on whichever one is active. Recording writes
 * projectId.m4a into the app's files directory. Once recording stops, that file name is stored on
 * the project with a fresh modification date and saved. Playback and delete resolve the stored
 * name against the same directory. When the microphone permission is missing, the listener is
 * asked to obtain it and nothing is recorded.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.davies_colorgram.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Voice note row of the project screen (PlaybackViewHolder): record a note (AAC in
 * "projectId.m4a" under the files dir, the name the exchange import uses), stop, play it back, or
 * delete it. Recording asks the listener for the microphone permission when it is missing.
 */
public class ProjectInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Project project;
    public final InfoListener listener;
    /**
     * Non-null only while recording.
     */
    public MediaRecorder recorder;
    /**
     * Non-null only while a note plays; stopPlayback releases and clears it.
     */
    public MediaPlayer player;

    public ProjectInfoAdapter(Project project, InfoListener listener) {
        this.project = project;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_voice_note, parent, false);
        return new PlaybackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PlaybackViewHolder vh = (PlaybackViewHolder) holder;
        // The row starts in its playable state when the project has a stored file name, and in its
        // empty state otherwise.
        vh.updateState(StringChecks.isNotEmpty(project.getVoiceNoteURL()));
        vh.recStopButton.setOnClickListener(v -> onRecStopClick(vh));
        vh.playButton.setOnClickListener(v -> onPlayClick(vh));
        vh.deleteButton.setOnClickListener(v -> onDeleteClick(vh));
    }

    private void onRecStopClick(PlaybackViewHolder vh) {
        // The one button stops a recording, stops playback, asks for the permission or starts
        // recording, checked in that order.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            // Only the file name is stored; playback and delete rebuild the path from the files
            // directory.
            project.setVoiceNoteURL(project.getProjectId() + ".m4a");
            project.setModificationDate(new Date());
            project.save();
            vh.showStoppedState();
        } else if (player != null) {
            stopPlayback(vh);
        } else if (ContextCompat.checkSelfPermission(ColorcatchApplication.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            listener.onRecordAudioClick();
        } else {
            // The name depends only on the project id, so each project has a single note file.
            File file = new File(ColorcatchApplication.getAppContext().getFilesDir(), project.getProjectId() + ".m4a");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            try {
                recorder.prepare();
                recorder.start();
                vh.showRecordingState();
            } catch (IOException | RuntimeException e) {
                Logger.log(6, "ProjectInfoAdapter", "Unable to record the voice note", e);
                recorder.release();
                recorder = null;
            }
        }
    }

    private void onPlayClick(PlaybackViewHolder vh) {
        player = new MediaPlayer();
        // When the note ends, the player is released and the row returns to its stopped state.
        player.setOnCompletionListener(mp -> stopPlayback(vh));
        try {
            player.setDataSource(new File(ColorcatchApplication.getAppContext().getFilesDir(), project.getVoiceNoteURL()).getAbsolutePath());
            player.prepare();
            player.start();
            vh.showPendingState();
        } catch (IOException | RuntimeException e) {
            Logger.log(6, "ProjectInfoAdapter", "Unable to play the voice note", e);
            // stopPlayback releases the half-prepared player and resets the row.
            stopPlayback(vh);
        }
    }

    private void stopPlayback(PlaybackViewHolder vh) {
        if (player != null) {
            player.release();
            player = null;
        }
        vh.showStoppedState();
    }

    private void onDeleteClick(PlaybackViewHolder vh) {
        // The stored name is cleared and the project saved after the file is removed, then the row
        // goes back to its empty state.
        new File(ColorcatchApplication.getAppContext().getFilesDir(), project.getVoiceNoteURL()).delete();
        project.setVoiceNoteURL(null);
        project.setModificationDate(new Date());
        project.save();
        vh.showReadyState();
    }

    @Override
    public int getItemCount() {
        // Always one row: this project's voice note.
        return 1;
    }

    public interface InfoListener {
        void onRecordAudioClick();
    }
}
