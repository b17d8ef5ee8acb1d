/*
 * Shows and edits recorder preferences kept through PreferenceUtil: the recording prompt and auto
 * speaker switches, the audio source, the record volume and an ignore list screen. Each change is
 * saved at once, and the prompt, speaker and volume changes also start CallRecorderService with a
 * refresh command so the running service sees them. The audio source is picked through a spinner
 * opened from a separate row, with a label kept in step with the stored value. Feedback and about
 * dialogs are managed dialogs built in onCreateDialog.
 */
package com.calderel.crpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingsActivity  extends Activity {

    private Button mBackButton = null;
    private ImageView mSwitchStateSetting = null;
    private ImageView mShowNoteSetting = null;
    private ImageView mAutoSpeakerSetting = null;
    private View mIgnoreListView = null;
    private View mShareView = null;
    private View mRateView = null;
    private View mFeedbackView = null;
    private View mAboutView = null;
    private SeekBar mVolumeSeekBar = null;
    private TextView mVolumeText = null;
    private View mAudioSourceView = null;
    private TextView mAudioSourceSeletcedText = null;
    private Spinner mAudioSourceSpinner = null;

    private static final int DIALOG_RATE = 1;
    private static final int DIALOG_FEEDBACK = 2;
    private static final int DIALOG_ABOUT = 3;

    private boolean mIsSpinnerInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        initialMe();
    }

    @Override
    protected void onDestroy() {
        mVolumeSeekBar = null;
        mVolumeText = null;
        mIgnoreListView = null;
        mAboutView = null;
        mFeedbackView = null;
        mRateView = null;
        mShareView = null;
        mShowNoteSetting = null;
        mSwitchStateSetting = null;
        mBackButton = null;
        mAutoSpeakerSetting = null;
        mAudioSourceSpinner = null;

        super.onDestroy();
    }

    /**
     * Returns the stored source, or a default when none is stored: on JELLY_BEAN or later with a
     * manufacturer matching one of a fixed set of prefixes it is AUDIO_SOURCE_VOICE_CALL,
     * otherwise AUDIO_SOURCE_VOICE_RECOGNITION.
     */
    private int getAudioSource() {
        int audioSource = PreferenceUtil.getAudioSource(this);
        if (audioSource == CommonDefine.AUDIO_SOURCE_NONE) {
            // default value depends on the manufacturer
            String manufacturer = Build.MANUFACTURER;
            // Lowercasing makes the prefix match ignore case.
            manufacturer = manufacturer.toLowerCase();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (manufacturer.startsWith("sony") || manufacturer.startsWith("xiaomi")
                    || manufacturer.startsWith("huawei") || manufacturer.startsWith("samsung") || manufacturer.startsWith("lenovo"))) {
                audioSource = CommonDefine.AUDIO_SOURCE_VOICE_CALL;
            } else {
                audioSource = CommonDefine.AUDIO_SOURCE_VOICE_RECOGNITION;
            }
        }

        return audioSource;
    }

    /**
     * Maps 2 to the voice call text, 4 to the second mic text, and 1, 3 or any other value to the
     * first mic text.
     */
    public String getAudioSourceString(int audioSource) {
        int resourceIndex = R.string.setting_mic_1;

        switch (audioSource) {
        case 2:
            resourceIndex = R.string.setting_voice_call;
            break;

        case 1:
        case 3:
            resourceIndex = R.string.setting_mic_1;
            break;

        case 4:
            resourceIndex = R.string.setting_mic_2;
            break;
        }

        return getString(resourceIndex);
    }

    private void initialMe() {
        mBackButton = (Button) findViewById(R.id.btn_settings_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });

        boolean bEnableHint = PreferenceUtil.getPromptRecording(this);
        mShowNoteSetting = (ImageView) this.findViewById(R.id.img_setting_show_note);
        mShowNoteSetting.setImageResource(bEnableHint ? R.drawable.ic_setting_on : R.drawable.ic_setting_off);
        mShowNoteSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current value is read from preferences rather than from the icon, so the
                // toggle follows the stored state.
                boolean bEnableHint = PreferenceUtil.getPromptRecording(SettingsActivity.this);
                bEnableHint = !bEnableHint;
                PreferenceUtil.setPromptRecording(SettingsActivity.this, bEnableHint);
                mShowNoteSetting.setImageResource(bEnableHint ? R.drawable.ic_setting_on : R.drawable.ic_setting_off);
                
                // The service is told after a prompt or speaker toggle so it picks up the changed
                // preference.
                Intent service = CallRecorderService.getIntent(SettingsActivity.this, CallRecorderService.COMMAND_REFRESH_CONFIG);
    			SettingsActivity.this.startService(service);
            }
        });

        boolean bAutoSpeaker = PreferenceUtil.getAutoSpeaker(this);
        mAutoSpeakerSetting = (ImageView) this.findViewById(R.id.img_setting_auto_turn_on_speaker);
        mAutoSpeakerSetting.setImageResource(bAutoSpeaker ? R.drawable.ic_setting_on : R.drawable.ic_setting_off);
        mAutoSpeakerSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip, save and refresh pattern as the prompt switch.
                boolean bAutoSpeaker = PreferenceUtil.getAutoSpeaker(SettingsActivity.this);
                bAutoSpeaker = !bAutoSpeaker;
                PreferenceUtil.setAutoSpeaker(SettingsActivity.this, bAutoSpeaker);
                mAutoSpeakerSetting.setImageResource(bAutoSpeaker ? R.drawable.ic_setting_on : R.drawable.ic_setting_off);
                
                Intent service = CallRecorderService.getIntent(SettingsActivity.this, CallRecorderService.COMMAND_REFRESH_CONFIG);
    			SettingsActivity.this.startService(service);
            }
        });

        // Spinner fires one selection callback when it is first laid out; this flag makes the
        // listener skip that call so no preference is written at startup.
        mIsSpinnerInitialized = false;
        mAudioSourceSpinner = (Spinner) findViewById(R.id.spinner_audio_source_select);
        mAudioSourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!mIsSpinnerInitialized) {
                    mIsSpinnerInitialized = true;
                    return;
                }

                int prevAudioSource = getAudioSource();
                // Spinner positions are the source value minus one, for example position 0 stores
                // 1.
                int newAudioSource = position + 1;

                // Nothing is written when the choice matches the current source, which also
                // absorbs the callback caused by setSelection in the row click.
                if (prevAudioSource != newAudioSource) {
                    PreferenceUtil.setAudioSource(SettingsActivity.this, newAudioSource);
                    // The label lookup uses the stored value plus one, the same offset used when
                    // the label is first set: position 0 stores 1 and looks up 2, which gives the
                    // voice call text.
                    mAudioSourceSeletcedText.setText(getAudioSourceString(position + 2));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mAudioSourceView = findViewById(R.id.settings_audio_source);
        mAudioSourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setSelection runs before performClick so the dropdown opens on the current
                // source.
                int selected = getAudioSource() - 1;
                mAudioSourceSpinner.setSelection(selected);
                mAudioSourceSpinner.performClick();
            }
        });

        mAudioSourceSeletcedText = (TextView) findViewById(R.id.text_audio_source_selected);
        // A stored value of 1 looks up 2 here and shows the voice call text.
        mAudioSourceSeletcedText.setText(getAudioSourceString(getAudioSource() + 1));

        mIgnoreListView = findViewById(R.id.settings_item_ignore_list);
        mIgnoreListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ignoreIntent = new Intent(SettingsActivity.this, IgnoreActivity.class);
                SettingsActivity.this.startActivity(ignoreIntent);
            }
        });


        mFeedbackView = findViewById(R.id.settings_item_feedback);
        mFeedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_FEEDBACK);
            }
        });

        mAboutView = findViewById(R.id.settings_item_about);
        mAboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_ABOUT);
            }
        });

        int volume = PreferenceUtil.getRecordVolume(this);
        mVolumeText = (TextView) findViewById(R.id.record_volume_text);
        // The stored volume is zero based and is shown plus one, so progress 0 reads as 1.
        String text = String.format(getString(R.string.common_lang_record_volume_string), volume + 1);
        mVolumeText.setText(text);

        mVolumeSeekBar = (SeekBar) this.findViewById(R.id.seekbar_record_volume);
        // Setting the progress here triggers the listener with byUser false, so nothing is written
        // back or sent to the service.
        mVolumeSeekBar.setProgress(volume);
        mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int prog, boolean byUser) {
                // Only user drags save the volume and notify the service.
                if (byUser) {
                    PreferenceUtil.setRecordVolume(SettingsActivity.this, prog);
                    String text = String.format(getString(R.string.common_lang_record_volume_string), prog + 1);
                    mVolumeText.setText(text);
                    
                    // Notifies the service that the record volume changed.
                    Intent service = CallRecorderService.getIntent(SettingsActivity.this, CallRecorderService.COMMAND_REFRESH_VOLUME);
        			SettingsActivity.this.startService(service);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_FEEDBACK:
            MhmCustomDialog.Builder builder_feedback = new MhmCustomDialog.Builder(this);
            // The positive button has no listener and only closes the dialog, while the emphasized
            // negative button starts the mail action.
            dialog = builder_feedback
                    .setMessage(R.string.feedback_message)
                    .setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_NEGATIVE)
                    .setPositiveButton(R.string.select_dir_cancel, null)
                    .setNegativeButton(R.string.custom_dialog_mail, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Errors from starting the mail action, such as no app being able to
                            // handle it, are ignored and the dialog simply closes.
                            try {
                                Uri uri = Uri.parse("mailto:support@mail.example");
                                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                                SettingsActivity.this.startActivity(it);
                            } catch (Exception e) {
                            }
                        }
                    }).create();
            break;

        case DIALOG_ABOUT:
            // The contact address is put into the fixed about text through the %s placeholder.
            String aboutMsg = String.format("Call Recorder \nAuthor: Sample.Studio.2015\nE-Mail: %s", "support@mail.example");
            MhmCustomDialog.Builder about_dlg_builder = new MhmCustomDialog.Builder(this);
            dialog = about_dlg_builder.setMessage(aboutMsg)
                    .setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_POSITIVE)
                    .setPositiveButton(R.string.prompt_dialog_button_ok, null).create();
            break;

        case DIALOG_RATE:
            MhmCustomDialog.Builder builder = new MhmCustomDialog.Builder(this);
            dialog = builder.setMessage(R.string.rate_5_star_message)
                    .setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_NEGATIVE)
                    .setPositiveButton(R.string.select_dir_cancel, null)
                    .setNegativeButton(R.string.custom_dialog_rate_us, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Opens the app store page for this package through a market URI;
                                // any error from starting it is ignored.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SettingsActivity.this.getPackageName()));
                                SettingsActivity.this.startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }).create();
            break;
        }

        return dialog;
    }
}
