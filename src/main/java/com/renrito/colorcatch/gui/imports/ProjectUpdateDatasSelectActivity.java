/*
 * Lets the user choose, field by field, between a project's current values and the values in its
 * pendingUpdate: name, location, notes, contact and voice note. onCreate takes the first selected
 * project and fills each row through an update*Row method. Each method hides the new value when it
 * is absent or equal to the old one; otherwise it pre-checks the new value and attaches a
 * DatasTypeToggleListener that keeps one side of the pair checked. saveActionView copies every
 * visible, checked new value into the project, saves it and finishes. When no new row is left
 * visible, onCreate saves at once. Voice notes play through one shared MediaPlayer that is created
 * lazily and released in onStop.
 */
package com.renrito.colorcatch.gui.imports;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import unnamed.ColorScale;
import unnamed.ContactQuery;
import unnamed.ContactResolver;
import unnamed.StringChecks;

import ezvcard.VCard;

public class ProjectUpdateDatasSelectActivity extends BaseActivity {

    /**
     * Row keys handed to DatasTypeToggleListener to select which old/new pair a click flips.
     */
    private final int DATAS_TYPE_NAME = 0;
    private final int DATAS_TYPE_LOCATION = 1;
    private final int DATAS_TYPE_CONTACT = 2;
    private final int DATAS_TYPE_NOTES = 3;
    private final int DATAS_TYPE_VOICENOTES = 4;

    /**
     * First entry of the application's project selection; its pendingUpdate holds the imported
     * values shown as "new".
     */
    public Project project;

    public CheckedTextView oldNameCheck;
    public CheckedTextView newNameCheck;
    public TextView locationTitle;
    public CheckedTextView oldLocationCheck;
    public CheckedTextView newLocationCheck;

    public TextView contactTitle;
    public CheckedTextView oldContactCheck;
    public CheckedTextView newContactCheck;

    public TextView notesTitle;
    public CheckedTextView oldNotesCheck;
    public CheckedTextView newNotesCheck;

    public TextView voiceNotesTitle;
    public CheckedTextView oldVoiceNotesCheck;
    public CheckedTextView newVoiceNotesCheck;

    public ImageView oldMediaButton;
    public ImageView newMediaButton;

    /**
     * Null until initMediaPlayer runs and again after onStop; playVoiceNote and stopVoicePlayback
     * expect it to be set.
     */
    public MediaPlayer mediaPlayer;
    /**
     * 0 for the old note, 1 for the new one; set by playVoiceNote and compared by
     * VoiceNotePlayListener to decide whether a click switches notes.
     */
    public int playingType;



    /**
     * Test if the old file content & the new file content are same
     */
    public final boolean isSameFileContent(String oldFileName, String newFileName) {
        // An empty name counts as "not the same". Files of different lengths are also never the
        // same.
        if (StringChecks.isNotEmpty(oldFileName) && StringChecks.isNotEmpty(newFileName)) {
            // Both names are resolved against the app's private files directory.
            File oldFile = new File(ColorcatchApplication.getAppContext().getFilesDir(), oldFileName);
            File newFile = new File(ColorcatchApplication.getAppContext().getFilesDir(), newFileName);

            if (oldFile.length() == newFile.length()) {
                try (FileInputStream fis = new FileInputStream(oldFile);
                     FileInputStream fis2 = new FileInputStream(newFile)) {
                    boolean isSameFileContent = true;

                    byte[] buffer = new byte[1024];
                    byte[] buffer2 = new byte[1024];

                    // The two files are compared in 1024-byte chunks, read in step until the old
                    // file ends; the first unequal chunk stops the loop with false. For example,
                    // two 2500-byte files take three reads each.
                    while ((fis.read(buffer)) != -1) {
                        fis2.read(buffer2);

                        if (!Arrays.equals(buffer, buffer2)) {
                            isSameFileContent = false;
                            break;
                        }

                    }
                    return isSameFileContent;
                } catch (IOException e) {
                    // A read failure counts as different content, so the new voice note stays
                    // offered.
                    return false;
                }
            }

        }
        return false;
    }


    /**
     * Created lazily, and again after onStop has released it.
     */
    public final void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // playVoiceNote uses prepareAsync, so playback starts here once preparation
                    // finishes.
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resets both buttons to the play icon when a note ends.
                    stopVoicePlayback();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopVoicePlayback();
                    // Returning false also makes the player call the completion listener, so
                    // stopVoicePlayback runs again after an error.
                    return false;
                }
            });

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Init MediaPlayer stream type before Oreo
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                // Init MediaPlayer for Oreo and later
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                // On Oreo and later the stream is described by attributes: speech content, with
                // the legacy music stream kept for volume routing.
                attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                attrBuilder.setUsage(AudioAttributes.USAGE_UNKNOWN);
                mediaPlayer.setAudioAttributes(attrBuilder.build());
            }
        }
    }

    public final void playVoiceNote(String fileUrl, int type) {
        try {
            // Precondition: initMediaPlayer has run. reset returns the player to its idle state,
            // so a new data source is accepted after an earlier playback.
            playingType = type;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(ColorcatchApplication.getAppContext(), Uri.fromFile(new File(ColorcatchApplication.getAppContext().getFilesDir(), fileUrl)));
            // Type 0 switches the old button to the stop icon, type 1 the new button;
            // stopVoicePlayback later resets both.
            if (type == 0) {
                oldMediaButton.setImageDrawable(ColorScale.getDrawable(R.drawable.ic_media_stop_enabled));

            } else if (type == 1) {
                newMediaButton.setImageDrawable(ColorScale.getDrawable(R.drawable.ic_media_stop_enabled));
            }
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void updateContactRow(Long oldContactId, String newContactName) {
        String oldContactName = null;

        if(StringChecks.isValidId(oldContactId)){
            // The old contact is looked up by its stored id, and its display name is normalized so
            // it can be compared with the new name.
            String oldContactDisplayName = StringChecks.getDisplayName(ContactResolver.getContact(oldContactId));

            if(StringChecks.isNotEmpty(oldContactDisplayName)){
                oldContactName = StringChecks.normalize(oldContactDisplayName);
                oldContactCheck.setText(oldContactName);
                oldContactCheck.setChecked(true);
            }else{
                oldContactCheck.setVisibility(View.GONE);
                oldContactCheck.setChecked(false);
            }
        }else{
            oldContactCheck.setVisibility(View.GONE);
            oldContactCheck.setChecked(false);
        }

        if(StringChecks.isNotEmpty(newContactName)) {
            String normalizedNewContactName = StringChecks.normalize(newContactName);
            // The new name is normalized the same way, so names that differ only in what normalize
            // removes count as equal and the new entry is hidden.
            if(oldContactName != null && normalizedNewContactName.equals(oldContactName)){
                newContactCheck.setVisibility(View.GONE);
                newContactCheck.setChecked(false);
            }else{
                newContactCheck.setText(StringChecks.normalize(newContactName));
                newContactCheck.setChecked(true);
                //Uncheck oldContact
                oldContactCheck.setChecked(false);
                //Manage interface if we have only new contact
                if(oldContactCheck.getVisibility() == View.GONE){
                    // A blank text makes the old entry visible again so the user still has a side
                    // to toggle back to when there was no old contact.
                    oldContactCheck.setText(" ");
                    oldContactCheck.setVisibility(View.VISIBLE);
                }

                // One listener is shared by both views, so a click on either flips the pair.
                DatasTypeToggleListener oldStateListener = new DatasTypeToggleListener(DATAS_TYPE_CONTACT);
                oldContactCheck.setOnClickListener(oldStateListener);
                newContactCheck.setOnClickListener(oldStateListener);
            }
        }else{
            newContactCheck.setVisibility(View.GONE);
            newContactCheck.setChecked(false);
        }

        //If new and old TextView are invisible we set section as invisible
        if(oldContactCheck.getVisibility() == View.GONE && newContactCheck.getVisibility() == View.GONE){
            contactTitle.setVisibility(View.GONE);
        }
    }


    public final void updateLocationRow(String oldLocation, String newLocation){
        if (oldLocation != null) {
            oldLocationCheck.setText(oldLocation);
            oldLocationCheck.setChecked(true);
        } else {
            oldLocationCheck.setVisibility(View.GONE);
            oldLocationCheck.setChecked(false);
        }

        // The row compares the project's formatted address with the pending address, so a null or
        // identical new address hides the new entry.
        if (newLocation != null && !newLocation.equals(oldLocation)) {
            newLocationCheck.setText(newLocation);
            newLocationCheck.setChecked(true);
            //Uncheck old location
            oldLocationCheck.setChecked(false);

            // As with the contact row, a missing old location is shown as a blank entry to keep
            // the pair togglable.
            if(oldLocationCheck.getVisibility() == View.GONE){
                oldLocationCheck.setText(" ");
                oldLocationCheck.setVisibility(View.VISIBLE);
            }
            DatasTypeToggleListener oldStateListener = new DatasTypeToggleListener(DATAS_TYPE_LOCATION);
            oldLocationCheck.setOnClickListener(oldStateListener);
            newLocationCheck.setOnClickListener(oldStateListener);
        } else {
            newLocationCheck.setVisibility(View.GONE);
            newLocationCheck.setChecked(false);
        }

        //If new and old TextView are invisible we set section as invisible
        if(oldLocationCheck.getVisibility() == View.GONE && newLocationCheck.getVisibility() == View.GONE){
            locationTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The old name is always shown and checked, so this row never hides its title and needs no
     * blank placeholder.
     */
    public final void updateNameRow(String oldName, String newName){
        oldNameCheck.setText(oldName);
        oldNameCheck.setChecked(true);

        if (newName != null && !newName.equals(oldName)) {
            newNameCheck.setText(newName);
            newNameCheck.setChecked(true);
            //Uncheck oldName
            oldNameCheck.setChecked(false);

            DatasTypeToggleListener oldStateListener = new DatasTypeToggleListener(DATAS_TYPE_NAME);
            oldNameCheck.setOnClickListener(oldStateListener);
            newNameCheck.setOnClickListener(oldStateListener);
        } else {
            newNameCheck.setVisibility(View.GONE);
            newNameCheck.setChecked(false);
        }
    }

    public final void updateNotesRow(String oldNotes, String newNotes){
        if (oldNotes != null) {
            oldNotesCheck.setText(oldNotes);
            oldNotesCheck.setChecked(true);
        } else {
            oldNotesCheck.setVisibility(View.GONE);
            oldNotesCheck.setChecked(false);
        }

        // A null or unchanged new note hides the new entry; a new note over an empty old note gets
        // a blank old entry as its toggle partner.
        if (newNotes != null && !newNotes.equals(oldNotes)) {
            newNotesCheck.setText(newNotes);
            newNotesCheck.setChecked(true);
            //Uncheck old notes
            oldNotesCheck.setChecked(false);

            //Manage interface if we have only new notes
            if(oldNotesCheck.getVisibility() == View.GONE){
                oldNotesCheck.setText(" ");
                oldNotesCheck.setVisibility(View.VISIBLE);
            }

            DatasTypeToggleListener oldStateListener = new DatasTypeToggleListener(DATAS_TYPE_NOTES);
            oldNotesCheck.setOnClickListener(oldStateListener);
            newNotesCheck.setOnClickListener(oldStateListener);
        } else {
            newNotesCheck.setVisibility(View.GONE);
            newNotesCheck.setChecked(false);
        }


        //If new and old TextView are invisible we set section as invisible
        if(oldNotesCheck.getVisibility() == View.GONE && newNotesCheck.getVisibility() == View.GONE){
            notesTitle.setVisibility(View.GONE);
        }
    }

    public final void updateVoiceNotesRow(String oldVoiceNoteUrl, String newVoiceNoteUrl){
        LinearLayout oldVoiceNotesLayout = findViewById(R.id.voiceNotesOldLayout);
        //new Voice Notes Layout -> elements will be GONE in case of not interesting or disabled
        LinearLayout newVoiceNotesLayout = findViewById(R.id.voiceNotesNewLayout);
        // The buttons are stored in fields because playVoiceNote and stopVoicePlayback change
        // their icons.
        oldMediaButton = findViewById(R.id.mediaButtonOld);
        newMediaButton = findViewById(R.id.mediaButtonNew);

        //If all voice notes are empty we hide the section
        if(StringChecks.isNotEmpty(oldVoiceNoteUrl) || StringChecks.isNotEmpty(newVoiceNoteUrl)) {

            // The player is created only when at least one voice note exists.
            initMediaPlayer();

            //If there is an old voiceNote
            if(StringChecks.isNotEmpty(oldVoiceNoteUrl)) {
                oldMediaButton.setOnClickListener(new VoiceNotePlayListener(oldVoiceNoteUrl, 0));
                oldVoiceNotesCheck.setChecked(true);
            }
            else{
                // INVISIBLE rather than GONE keeps the old button's space in the layout.
                oldMediaButton.setVisibility(View.INVISIBLE);
            }


            // isSameFileContent returns false when the old name is empty, so a new note with no
            // old one is always offered.
            if(StringChecks.isNotEmpty(newVoiceNoteUrl) && !isSameFileContent(oldVoiceNoteUrl, newVoiceNoteUrl)) {
                newMediaButton.setOnClickListener(new VoiceNotePlayListener(newVoiceNoteUrl, 1));
                newVoiceNotesCheck.setChecked(true);
                //Uncheck old voicenotes
                oldVoiceNotesCheck.setChecked(false);

                DatasTypeToggleListener oldStateListener = new DatasTypeToggleListener(DATAS_TYPE_VOICENOTES);
                oldVoiceNotesCheck.setOnClickListener(oldStateListener);
                newVoiceNotesCheck.setOnClickListener(oldStateListener);
            }
            else{
                // An empty or byte-identical new note hides the whole new layout, which is what
                // onCreate's auto-save check tests.
                newVoiceNotesLayout.setVisibility(View.GONE);
                newVoiceNotesCheck.setChecked(false);
            }
        }else{
            newVoiceNotesLayout.setVisibility(View.GONE);
            oldVoiceNotesLayout.setVisibility(View.GONE);
            newVoiceNotesCheck.setChecked(false);
            oldVoiceNotesCheck.setChecked(false);
            //All voice notes are empty -> we hide the section
            voiceNotesTitle.setVisibility(View.GONE);
        }
    }

    public final void stopVoicePlayback(){
        // Both icons are reset because the player does not record which button started it;
        // playingType does.
        mediaPlayer.stop();
        newMediaButton.setImageDrawable(ColorScale.getDrawable(R.drawable.ic_media_play_enabled));
        oldMediaButton.setImageDrawable(ColorScale.getDrawable(R.drawable.ic_media_play_enabled));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_update_datas_select);

        // The layouts' views must be looked up before the update*Row calls below, which read and
        // change them.
        project = ColorcatchApplication.getInstance().projectSelection.get(0);

        //Name & Notes
        oldNameCheck = findViewById(R.id.projectOldNameTextView);
        newNameCheck = findViewById(R.id.projectNewNameTextView);
        //Location
        locationTitle = findViewById(R.id.projectLocationTitleTextView);
        oldLocationCheck = findViewById(R.id.projectOldLocationTextView);
        newLocationCheck = findViewById(R.id.projectNewLocationTextView);
        //Contact
        contactTitle = findViewById(R.id.projectContactTitleTextView);
        oldContactCheck = findViewById(R.id.projectOldContactTextView);
        newContactCheck = findViewById(R.id.projectNewContactTextView);
        //Notes
        notesTitle = findViewById(R.id.projectNotesTitleTextView);
        oldNotesCheck = findViewById(R.id.projectOldNotesTextView);
        newNotesCheck = findViewById(R.id.projectNewNotesTextView);
        //Voice Notes
        voiceNotesTitle = findViewById(R.id.projectVoiceNotesTitleTextView);
        oldVoiceNotesCheck = findViewById(R.id.projectOldVoiceNotesTextView);
        newVoiceNotesCheck = findViewById(R.id.projectNewVoiceNotesTextView);

        //Name & Notes
        updateNameRow(project.getName(), project.pendingUpdate.getName());
        //Location
        updateLocationRow(project.formatAddress(), project.pendingUpdate.getAddress());
        //Notes
        updateNotesRow(project.getNotes(), project.pendingUpdate.getNotes());
        //Contact
        updateContactRow(project.getContactId(), project.pendingUpdate.getContactName());
        //Voice Notes
        updateVoiceNotesRow(project.getVoiceNoteURL(), project.pendingUpdate.getVoiceNoteUrl());


        //If all update have been applied we directly save the project & quit activity
        LinearLayout voiceNotesLayout = findViewById(R.id.voiceNotesNewLayout);
        // The voice note row is tested through its layout, since that row hides the layout rather
        // than the check view. When every new row is hidden there is nothing to choose, so only
        // the modification date is taken from the update.
        if (isHidden(newNameCheck)
                && isHidden(newLocationCheck)
                && isHidden(newContactCheck)
                && isHidden(newNotesCheck)
                && isHidden(voiceNotesLayout)) {

            project.setModificationDate(project.pendingUpdate.getModificationDate());
            project.save();
            finish();
        }

    }


    public static boolean isHidden(View view) {
        // INVISIBLE and GONE both count as hidden.
        return view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE;
    }


    @Override
    public void onStop() {
        // Released on every stop. The field is cleared so a later click creates a new player.
        if (mediaPlayer != null) {
            // The player is stopped if playing, then released and cleared, so a later click builds
            // a new one through initMediaPlayer.
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }


    public void saveActionView(View view) {

        //Save New Name
        if (newNameCheck.getVisibility() == View.VISIBLE && newNameCheck.isChecked()) {
            // Each value is taken only when its new entry is both visible and checked; hidden
            // entries keep the project's value.
            project.setName(project.pendingUpdate.getName());
        }
        //Save New Address
        if (newLocationCheck.getVisibility() == View.VISIBLE && newLocationCheck.isChecked()) {
            // The new address replaces all eight location fields together: street lines, postal
            // code, state, city, country and coordinates.
            project.setLocationStreet1(project.pendingUpdate.getStreet1());
            project.setLocationStreet2(project.pendingUpdate.getStreet2());
            project.setLocationCP(project.pendingUpdate.getPostalCode());
            project.setLocationState(project.pendingUpdate.getState());
            project.setLocationCity(project.pendingUpdate.getCity());
            project.setLocationCountry(project.pendingUpdate.getCountry());
            project.setLocationLatitude(project.pendingUpdate.getLatitude());
            project.setLocationLongitude(project.pendingUpdate.getLongitude());
        }
        //Save New Notes
        if (newNotesCheck.getVisibility() == View.VISIBLE && newNotesCheck.isChecked()) {
            project.setNotes(project.pendingUpdate.getNotes());
        }
        //Save New Contact
        if (newContactCheck.getVisibility() == View.VISIBLE && newContactCheck.isChecked()) {
            // Without READ_CONTACTS the contact choice is silently kept as it was.
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)) {
                VCard newContactInfo = ContactQuery.of(project.pendingUpdate.getContactName()).execute();
                //We have ContactPermission
                long contactId = ContactResolver.resolveId(newContactInfo);
                // -1 means no matching contact was resolved, and the project keeps its old contact
                // id.
                if (contactId != -1) {
                    project.setContactId(contactId);
                }
            }
        }
        //Save New VoiceNotes
        if (newVoiceNotesCheck.getVisibility() == View.VISIBLE && newVoiceNotesCheck.isChecked()) {
            // The old file is deleted first so the new file can take over its name through
            // renameTo. The project keeps the same voice note path, or gets one when it had none.
            if (StringChecks.isEmpty(project.getVoiceNoteURL())) project.setVoiceNoteURL(project.getProjectId() + ".m4a");
            // For example, a project with id 42 and no voice note gets the name "42.m4a", and the
            // new file is renamed onto that name.
            File oldVoiceNote = new File(ColorcatchApplication.getAppContext().getFilesDir(), project.getVoiceNoteURL());

            //Remove old VoiceNote file if present
            if (oldVoiceNote.exists())
                oldVoiceNote.delete();

            //Rename new VoiceNote file
            ColorcatchApplication.getAppContext().getFileStreamPath(project.pendingUpdate.getVoiceNoteUrl()).renameTo(ColorcatchApplication.getAppContext().getFileStreamPath(project.getVoiceNoteURL()));
        }


        //Save modifications to realm Project
        project.setModificationDate(project.pendingUpdate.getModificationDate());
        // The modification date is copied and the project saved whatever was chosen, and the
        // screen then finishes.
        project.save();

        finish();
    }

    public class VoiceNotePlayListener implements View.OnClickListener {

        public final int playType;
        public final String path;

        public VoiceNotePlayListener(String path, int playType) {
            this.playType = playType;
            this.path = path;
        }

        @Override
        public void onClick(View view) {
            // initMediaPlayer recreates the player if onStop released it.
            initMediaPlayer();
            if(mediaPlayer.isPlaying()){
                stopVoicePlayback();
                //If new playing voice note is different from old one -> we play the new one
                if(playingType != playType) {
                    playVoiceNote(path, playType);
                }
            }else{
                // When nothing is playing, any click starts this button's note.
                playVoiceNote(path, playType);
            }
        }
    }


    /**
     * Listener toggling the old/new check views of a datas type when one of them is clicked
     */
    public class DatasTypeToggleListener implements View.OnClickListener {

        public final int datasType;

        public DatasTypeToggleListener(int datasType) {
            this.datasType = datasType;
        }

        @Override
        public void onClick(View view) {
            switch (datasType) {
                case DATAS_TYPE_NAME:
                    // Old is flipped first and new then takes the opposite of old's new state, so
                    // exactly one side is checked after any click: old checked and new unchecked
                    // become old unchecked and new checked.
                    oldNameCheck.setChecked(!oldNameCheck.isChecked());
                    newNameCheck.setChecked(!oldNameCheck.isChecked());
                    break;

                case DATAS_TYPE_LOCATION:
                    //Click on location layout -> we change old/new as all new checked or all old checked
                    oldLocationCheck.setChecked(!oldLocationCheck.isChecked());
                    newLocationCheck.setChecked(!oldLocationCheck.isChecked());
                    break;
                case DATAS_TYPE_CONTACT:
                    oldContactCheck.setChecked(!oldContactCheck.isChecked());
                    newContactCheck.setChecked(!oldContactCheck.isChecked());
                    break;
                case DATAS_TYPE_NOTES:
                    oldNotesCheck.setChecked(!oldNotesCheck.isChecked());
                    newNotesCheck.setChecked(!oldNotesCheck.isChecked());
                    break;
                case DATAS_TYPE_VOICENOTES:
                    oldVoiceNotesCheck.setChecked(!oldVoiceNotesCheck.isChecked());
                    newVoiceNotesCheck.setChecked(!oldVoiceNotesCheck.isChecked());
                    break;
            }
        }
    }
}
