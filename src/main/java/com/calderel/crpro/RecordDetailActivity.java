/*
 * Shows one stored call recording, found by the id in the launching intent, and lets the user
 * play, seek, delete, export, share or text the caller about it. initialMe loads the record from
 * CallRecorderDb, checks that its audio file exists in the recordings folder, prepares a
 * MediaPlayer and wires the buttons. Any exception there closes the screen with a corrupted-data
 * toast. While playing, mUpdateProgressRunnable reposts itself on mHandler to move the seek bar,
 * until a pause, completion or delete removes it. Music volume is raised to maximum on entry and
 * restored in onDestroy.
 */
package com.calderel.crpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.text.SimpleDateFormat;

public class RecordDetailActivity extends Activity implements MediaPlayer.OnCompletionListener {

	private CallRecorderDb mCallRecorderDb = null;
	private ImageView mDeleteButton = null;
	private Button mBackButton = null;
	private RecordItem mRecordItem = null;
	private TextView mTitleTextView = null;
	private TextView mNameAndNumberTextView = null;
	private TextView mTotalTextView = null;
	private TextView mPlayedTextView = null;
	private ImageView mPlayPauseButton = null;
	/**
	 * Starts as PLAYER_INITIALIZED. The play/pause button toggles it between PLAYER_PLAYING and
	 * PLAYER_PAUSING, and onCompletion sets it back to PLAYER_INITIALIZED.
	 */
	private int mPlayerStatus = PLAYER_INITIALIZED;
	private ImageView mExportButton = null;
	private ImageView mShareButton = null;
	private ImageView mCallButton = null;
	private ImageView mMessageButton = null;
	private Button mNoVoiceButton = null;
	private SeekBar mSeekBar = null;
	private MediaPlayer mPlayer = null;
	private String mFileFullPath = null;
	private AudioManager mAudioManager;
	/**
	 * Music stream volume saved by setMaxVolume so recoverVolume can put it back; -1 means nothing
	 * was saved, as when a wired headset was plugged in.
	 */
	private int mCurrentMusicVolume = -1;
	private AdView mAdView = null;
	private Handler mHandler = null;
	private ImageView mWaitImage = null;
	Animation mLoadingAnimation = null;
	private boolean mNativeAdFullLoaded = false;
	/**
	 * Type of dialog to delete a record
	 */
	public static final int DIALOG_DELETE_RECORD = 0;

	/**
	 * Type of dialog offering to turn on auto speaker.
	 */
	public static final int DIALOG_AUTO_SPEAKER = 1;

	/**
	 * Characters that storage refuses in a file name, or reads as a folder; the caller's name in
	 * an exported or shared file name has each of them replaced by '_'.
	 */
	private static final String UNSAFE_FILE_NAME_CHARS = "[\\\\/:*?\"<>|]";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorddetail);
		
		// initialMe throws when the id extra is missing, the record is not in the database or its
		// file is gone, and setDataSource or prepare can also fail; each such case ends the
		// activity with a toast instead of leaving a half-built screen.
		try {
			initialMe();
		} catch (Exception e) {
			Toast.makeText(this, R.string.error_data_corrupted, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// remove event
		if (mHandler != null && mUpdateProgressRunnable != null) {
			mHandler.removeCallbacks(mUpdateProgressRunnable);
		}
		mHandler = null;
		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
		if (mAudioManager != null) {
			recoverVolume();
			mAudioManager = null;
		}
		if (mCallRecorderDb != null) {
			mCallRecorderDb.close();
			mCallRecorderDb = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}

		// Checked on every resume, not only at creation, so the button stays hidden once auto
		// speaker has been turned on.
		if (PreferenceUtil.getAutoSpeaker(this)) {
			mNoVoiceButton.setVisibility(View.GONE);
		} else {
			mNoVoiceButton.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	protected void onPause() {
		if(mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	private void initialMe() throws Exception {
		mHandler = new Handler();
		mCallRecorderDb = new CallRecorderDb(this, true);
		Intent intent = getIntent();
		// -1 is the fallback when the intent carries no record id extra.
		long id = intent.getLongExtra(CommonDefine.INTENT_FIELD_ITEM_ID, -1);
		if (id == -1) {
			throw new Exception("no record was found");
		}

		mRecordItem = mCallRecorderDb.getOneRecord(id);
		if (mRecordItem == null) {
			throw new Exception("record is null");
		}
		// Records keep only a bare file name. The full path is the recordings folder plus that
		// name, and this one path serves playback, export, share and delete.
		mFileFullPath = MhmUtils.getRecordingsDir(this) + mRecordItem.getFileName();
		File file = new File(mFileFullPath);
		if (!file.exists()) {
			throw new Exception("no record file was found");
		}

        mWaitImage = (ImageView) findViewById(R.id.loading_img);
        mLoadingAnimation =  AnimationUtils.loadAnimation(this, R.anim.common_anim_rounding);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Raised before playback is possible; recoverVolume in onDestroy undoes it.
		setMaxVolume();
		
		mPlayer = new MediaPlayer();
		mPlayer.setDataSource(mFileFullPath);
		// prepare is synchronous, so getDuration below already returns the file length in
		// milliseconds.
		mPlayer.prepare();
		mPlayer.setOnCompletionListener(this);
		
		mBackButton = (Button) findViewById(R.id.btn_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mDeleteButton = (ImageView) findViewById(R.id.btn_record_detail_btn_trash);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DELETE_RECORD);
			}
		});
		
		mTitleTextView = (TextView) findViewById(R.id.text_record_detail_title);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mTitleTextView.setText(sdf.format(mRecordItem.getDate()));
		
		mNameAndNumberTextView = (TextView) findViewById(R.id.text_caller_name_and_number);
		String name = mRecordItem.getContactName();
		String number = mRecordItem.getContactNumber();
		// A name or number of "???" is shown as the localized unknown-number text, with a blank
		// number.
		if (name.contentEquals("???") || number.contentEquals("???")) {
			name = getResources().getString(R.string.unknown_number);
			number = "   ";
		}
		
		// RecordItem.copyTo stores the number as the name when no name is known, so the two can
		// match. Then the value is shown once, e.g. "5551234" rather than "5551234 5551234".
		if(number != null && number.equalsIgnoreCase(name)) {
			mNameAndNumberTextView.setText(name);
		} else {
			mNameAndNumberTextView.setText(name + " " + number);
		}
		
		mTotalTextView = (TextView) findViewById(R.id.text_palyer_total_time);
		// Duration is in milliseconds, and dividing by 1000 gives whole seconds for formatting,
		// e.g. 125400 ms becomes 125 seconds.
		mTotalTextView.setText(MhmUtils.formatTime2String(mPlayer.getDuration() / 1000));
		
		mPlayedTextView = (TextView) findViewById(R.id.text_palyer_played_time);
		mPlayedTextView.setText(MhmUtils.formatTime2String(0));
		
		mSeekBar = (SeekBar) findViewById(R.id.seekbar_play_progress);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {	
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
		
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user seek. The progress set by mUpdateProgressRunnable also
				// fires this callback and must not move the player.
				if (fromUser) {
					// Progress is in thousandths of the duration, as in mUpdateProgressRunnable.
					// The long cast keeps the product from overflowing int: 4,000,000 ms at
					// progress 600 is 2.4 billion, which gives a seek to 2,400,000 ms.
					int time = (int) ((long)mPlayer.getDuration() * progress / 1000);
					mPlayer.seekTo(time);
				}
			}
		});
		
		mPlayPauseButton = (ImageView) findViewById(R.id.btn_player_play_pause);
		mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the initialized and the paused state start playback.
				if (mPlayerStatus != PLAYER_PLAYING) {
					mPlayerStatus = PLAYER_PLAYING;
					mPlayPauseButton.setImageResource(R.drawable.stop_icon);
					mPlayer.start();
					// Starts the self-reposting progress loop; pausing removes it, so the bar and
					// time freeze.
					mHandler.postDelayed(mUpdateProgressRunnable, UPDATE_INTERVAL);
				} else {
					mPlayerStatus = PLAYER_PAUSING;
					mPlayPauseButton.setImageResource(R.drawable.play_icon);
					mPlayer.pause();
					mHandler.removeCallbacks(mUpdateProgressRunnable);
				}
			}
		});
		
		mExportButton = (ImageView) findViewById(R.id.btn_record_detail_export);
		mExportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(RecordDetailActivity.this, R.string.error_no_sd_card, Toast.LENGTH_SHORT).show();
					return;
				}
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
				String dateStr = sdf.format(mRecordItem.getDate());
				// Each forbidden character in the name becomes '_'. For example "A/B" becomes
				// "A_B", followed by "_", the formatted start time and ".mp3".
				String defaultName = mRecordItem.getContactName().replaceAll(UNSAFE_FILE_NAME_CHARS, "_") + "_" + dateStr + ".mp3";
				
				// The folder picker returns the chosen path in onActivityResult.
				Intent intent = new Intent(RecordDetailActivity.this, SelDirActivity.class);
				intent.putExtra(SelDirActivity.RESULT_CLASS_NAME, RecordDetailActivity.class.getName());
				intent.putExtra(SelDirActivity.DEFAULT_FOLDER, MhmUtils.getExportDir(RecordDetailActivity.this));
				intent.putExtra(SelDirActivity.DEFAULT_NAME, defaultName);
				
				// The copy itself happens in onActivityResult once the picker returns a path.
				startActivityForResult(intent, CommonDefine.ACTIVITY_REQUEST_SEL_DIR);
			}
		});
		
		mShareButton = (ImageView) findViewById(R.id.btn_record_detail_share);
		mShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(RecordDetailActivity.this, R.string.error_no_sd_card, Toast.LENGTH_SHORT).show();
					return;
				}
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
				String dateStr = sdf.format(mRecordItem.getDate());
				// Sharing sends a copy placed in the export folder, named as for export, not the
				// recording file itself.
				String path = MhmUtils.getExportDir(RecordDetailActivity.this) + mRecordItem.getContactName().replaceAll(UNSAFE_FILE_NAME_CHARS, "_") + "_" + dateStr + ".mp3";
				
				try {
					MhmUtils.copyFile(RecordDetailActivity.this, mFileFullPath, path);
				} catch (Exception e) {
					Toast.makeText(RecordDetailActivity.this, R.string.error_save_file_failed, Toast.LENGTH_SHORT).show();
					return;
				}

				File file = new File(path);
				// AndPermission builds the Uri handed to the receiving app in EXTRA_STREAM.
				Uri fileUri = AndPermission.getFileUri(RecordDetailActivity.this, file);
		        Intent shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		        shareIntent.setType("audio/x-mpeg");
				startActivity(Intent.createChooser(shareIntent, getString(R.string.common_lang_share_by)));
			}
		});
		
		mCallButton = (ImageView) findViewById(R.id.btn_record_detail_call);
		mCallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// make call button invisible
		mCallButton.setVisibility(View.GONE);
		
		mNoVoiceButton = (Button) findViewById(R.id.btn_no_other_side_voice);
		mNoVoiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_AUTO_SPEAKER);
			}
		});

		mMessageButton = (ImageView) findViewById(R.id.btn_record_detail_message);
		mMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // An smsto: Uri with the stored number opens a messaging screen addressed to the
				 // caller.
				 Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mRecordItem.getContactNumber())); 
		         RecordDetailActivity.this.startActivity(sendIntent); 				
			}
		});
		
		mNativeAdFullLoaded = false;
		loadAdmobAd();	
	}

	/**
	 * Shows a spinning loading image, then asks AdMob for a banner. Any exception while finding or
	 * loading the banner is swallowed, so the screen still works without an ad.
	 */
	private void loadAdmobAd(){
        // loading effect
		if(mWaitImage != null){
			mWaitImage.setVisibility(View.VISIBLE);
			mWaitImage.clearAnimation();
			mWaitImage.startAnimation(mLoadingAnimation);
		}

        try{
            mAdView = (AdView) findViewById(R.id.ad_detail_banner);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch(Exception e) {

        }
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops the progress loop at once. Ten ms later on the handler, the controls return to
		// their initial state, with the time and the bar at zero.
		mHandler.removeCallbacks(mUpdateProgressRunnable);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPlayerStatus = PLAYER_INITIALIZED;
				mPlayedTextView.setText(MhmUtils.formatTime2String(0));
				mPlayPauseButton.setImageResource(R.drawable.play_icon);
				mSeekBar.setProgress(0);
			}
		}, 10);
	}
	
	private Runnable mUpdateProgressRunnable = new Runnable() {
		@Override
		public void run() {
			// Fraction of the file played, scaled to 0..1000 for the seek bar: 30,000 ms of
			// 120,000 ms gives 0.25, so progress is 250.
			float fRatio = (float) mPlayer.getCurrentPosition() / mPlayer.getDuration();
			mSeekBar.setProgress((int) (fRatio * 1000));
			mPlayedTextView.setText(MhmUtils.formatTime2String(mPlayer.getCurrentPosition() / 1000));
			// Reposts itself every UPDATE_INTERVAL ms until a pause, completion, delete or
			// onDestroy removes it.
			mHandler.postDelayed(mUpdateProgressRunnable, UPDATE_INTERVAL);
		}
	};
	
	/**
	 * Saves the music volume and sets it to the maximum. With a wired headset plugged in, it does
	 * neither and marks nothing as saved. The flag asks for no sound or vibration with the change.
	 */
	private void setMaxVolume() {
		if (mAudioManager.isWiredHeadsetOn()) {
			mCurrentMusicVolume = -1;
			return;
		}
		int type = AudioManager.STREAM_MUSIC;
		mCurrentMusicVolume = mAudioManager.getStreamVolume(type);
		
		int maxVolume = mAudioManager.getStreamMaxVolume(type);
		mAudioManager.setStreamVolume(type, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	private void recoverVolume() {
		// Does nothing if no volume was saved, or if a headset is plugged in now.
		if (mAudioManager.isWiredHeadsetOn() || mCurrentMusicVolume == -1) {
			return;
		}
		
		int type = AudioManager.STREAM_MUSIC;
		mAudioManager.setStreamVolume(type, mCurrentMusicVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CommonDefine.ACTIVITY_REQUEST_SEL_DIR && resultCode == RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra(SelDirActivity.RESULT_FIELD_PATH);
				try {
					// Copies the recording to the path the picker returned; a failed copy shows an
					// error and skips the USB step.
					MhmUtils.copyFile(RecordDetailActivity.this, mFileFullPath, path);
					Toast.makeText(this, String.format(getString(R.string.export_finished), path), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(RecordDetailActivity.this, R.string.error_save_file_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// A failure to make the file visible over USB is ignored, because the copy has
					// already succeeded.
					MhmUtils.makeFileVisibleInUsb(RecordDetailActivity.this, path);
				} catch (Exception e) {} 
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DELETE_RECORD:
			dialog = createDeleteDialog();
			break;
		case DIALOG_AUTO_SPEAKER:
			dialog = createAutoSpeakerDialog();
			break;
		}
		return dialog;
	}
	
	/**
	 * Creates the dialog to confirm deleting a record
	 */
	public Dialog createDeleteDialog() {
		// The emphasized positive button only dismisses. The negative button carries out the
		// deletion.
		Dialog dialog = new MhmCustomDialog.Builder(this).setMessage(R.string.delete_record_confirm_msg)
		        .setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_POSITIVE)
		        .setPositiveButton(R.string.select_dir_cancel, null)
		        .setNegativeButton(R.string.delete_selected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The player is released here only once playback has been started. The database
				// row goes first, then the audio file, then the screen closes.
				if (mPlayerStatus == PLAYER_PLAYING || mPlayerStatus == PLAYER_PAUSING) {
					mPlayer.release();
					mHandler.removeCallbacks(mUpdateProgressRunnable);
				}
				
				mCallRecorderDb.deleteOneRecord(mRecordItem.getId());
				File file = new File(mFileFullPath);
				file.delete();
				finish();
			}
		}).create();

		return dialog;
	}
	
	/**
	 * Creates the dialog asking whether to turn on auto speaker
	 */
	public Dialog createAutoSpeakerDialog() {
		Dialog dialog = new MhmCustomDialog.Builder(this).setMessage(R.string.prompt_turn_on_speaker)
		        .setEmphasizeType(MhmCustomDialog.Builder.EMPHASIZE_POSITIVE)
		        .setPositiveButton(R.string.common_lang_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saves the preference, has the recorder service reload its config, and hides the
				// button that offered this.
				PreferenceUtil.setAutoSpeaker(RecordDetailActivity.this, true);
				// Asks the recorder service to apply the new auto speaker setting.
				Intent startIntent = CallRecorderService.getIntent(RecordDetailActivity.this, CallRecorderService.COMMAND_REFRESH_CONFIG);
				startService(startIntent);
				mNoVoiceButton.setVisibility(View.GONE);
			}
		}).setNegativeButton(R.string.common_lang_cancel, null).create();

		return dialog;
	}

    /**
     * Values taken by mPlayerStatus.
     */
    public static final int PLAYER_INITIALIZED = 1;
    public static final int PLAYER_PLAYING = 2;
    public static final int PLAYER_PAUSING = 3;
    /**
     * Milliseconds between refreshes of the seek bar and the played time.
     */
    public static final int UPDATE_INTERVAL = 150;
}
