/*
 * Runs a cat screen that listens on the microphone, records loud speech and plays it back while
 * animating talking sprites, shows a hurt animation on touch and dances when the phone is shaken.
 * A background loop (recordAudio on a RecordingTask) measures loudness, buffers loud audio, writes
 * it with a WAV header to a file and hands over to a PlaybackTask, which streams the file and then
 * starts a new RecordingTask. Three timer tasks advance frameIndex for the talking, hurt and dance
 * states and post empty messages to uiHandler, which picks a bitmap from whichever state flag is
 * set. The flags and frameIndex are plain fields shared by the UI thread, the timer thread and
 * AsyncTask threads. onStart loads sprites and starts the timers, recording begins only after
 * SpriteLoadTask finishes, and onStop cancels the timers, ends the loop and recycles the bitmaps.
 */
package com.pelrario.catinphone.talkingcat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dexati.adclient.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelrario.catinphone.R;
import com.pelrario.catinphone.animalphotoframes.sprites.BitmapUtils;
import com.pelrario.catinphone.animalphotoframes.sprites.StreamUtils;
import com.pelrario.catinphone.sound.SoundPlayer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TalkingCat extends Activity implements SensorEventListener {
	/**
	 * Set once when the class is loaded, so the one-second startup wait in recordAudio does not
	 * restart when the activity is recreated in the same process.
	 */
	public static long startTimeMillis = System.currentTimeMillis();

	public static boolean danceDone = false;

	/**
	 * Cleared by onStop; PlaybackTask stops streaming at its next chunk once this reads false.
	 */
	private boolean isRunning = true;

	/**
	 * Set in onStart so the next handler message shows idleFrame and makes catImage visible again
	 * after onStop hid it.
	 */
	private boolean needsRedraw = false;

	private ImageView catImage;

	private Bitmap[] talkingFrames;
	private Bitmap idleFrame;
	private Bitmap[] hurtFrames;
	private Bitmap[] danceFrames;
	private Bitmap listeningFrame;

	/**
	 * True from onStart until SpriteLoadTask has loaded every sprite set; while true the handler
	 * only draws the needsRedraw frame and touches are ignored.
	 */
	boolean isLoading = true;

	/**
	 * Index into whichever frame array matches the active state; the timers, the touch listener
	 * and the sensor callback write it from different threads and the handler reads it.
	 */
	int frameIndex = 0;
	int danceCycles = 0;

	private boolean isTalking = false;
	private boolean resetRequested = false;
	private boolean isHurt = false;
	private boolean isDancing = false;
	private boolean isBored = false;

	/**
	 * Set by the recording thread once the loudness window passes 500 and cleared when the take is
	 * saved; while set, the handler shows listeningFrame.
	 */
	boolean isRecording = false;

	private Timer timer;

	private SensorManager sensorManager;
	private Sensor accelerometer;

	private File recordFile;

	private SoundPlayer danceSound;
	private SoundPlayer angrySound;

	private AdView adView;
	/**
	 * Tells the handler to show idleFrame once when no state flag is set; the handler clears it
	 * after doing so.
	 */
	boolean needsFrameReset = false;

	Handler uiHandler = null;
	/**
	 * Starting at -1 makes the first accelerometer sample see a huge elapsed time and so a
	 * near-zero shake force.
	 */
	private long lastSampleTime = -1;
	private long sampleTime = -1;
	/**
	 * Runs on a RecordingTask thread until spritesReady goes false or a take is saved. Each pass
	 * reads one minimum-size buffer, takes its mean absolute sample, and keeps the last three such
	 * means in sampleWindow; their sum decides whether to start, continue or end a take.
	 */
	private void recordAudio() {
		int frequency = recordSampleRate;
		int channelConfiguration = recordChannels;
		int audioEncoding = recordEncoding;

		int bytesRead = 0;

		int numberOfReadBytes = 0;
		int minSize = AudioRecord.getMinBufferSize(frequency,
				channelConfiguration, audioEncoding);
		byte[] tempBuffer = new byte[minSize];

		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
				channelConfiguration, audioEncoding, minSize);

		recorder.startRecording();

		// 5292000 bytes holds 330.75 seconds of 8000 Hz 16-bit mono audio, which is 16000 bytes
		// per second.
		byte[] outBuf = new byte[5292000];

		int frameCount = 0;
		int windowSize = 3;

		// Ring of the last three buffer loudness values, indexed by frameCount modulo 3.
		float[] sampleWindow = new float[windowSize];

		// Number of quiet buffers seen since the last loud one
		int quietBuffers = 0;

		try {
			while (spritesReady) {
				if (isTalking || isHurt) {
					try {
						Thread.sleep(1000);
					} catch (Throwable e) {
					}

					continue;
				}

				if (isDancing) {
					try {
						Thread.sleep(1000);
					} catch (Throwable e) {
					}

					continue;
				}

				// Once a dance has finished this loop sleeps a second, then clears danceDone and
				// listens again. It also waits until a second has passed since the class was loaded.
				if (danceDone
						|| (System.currentTimeMillis() - startTimeMillis < 1000)) {
					try {
						Thread.sleep(1000);
					} catch (Throwable e) {
					}
					danceDone = false;

					continue;
				}

				float totalAbsValue = 0.0f;
				short sample = 0;
				bytesRead = recorder.read(tempBuffer, 0, tempBuffer.length);
				for (int i = 0; i < bytesRead; i += 2) {

					// Rebuilds each little-endian 16-bit sample from two bytes, the low one unsigned.
					// A read is expected to hold whole samples, an even number of bytes.
					sample = (short) ((tempBuffer[i] & 0xff) | tempBuffer[i + 1] << 8);
					// Adding |sample| divided by the sample count gives the buffer's mean
					// amplitude; a read that returns 0 or less leaves it at 0.
					totalAbsValue += (float) Math.abs(sample) / (bytesRead / 2);
				}

				// frameCount advances only when a buffer is kept or no take is running, so during
				// the quiet countdown each new value overwrites the same slot while the other two
				// keep values from earlier buffers.
				sampleWindow[frameCount % windowSize] = totalAbsValue;

				float sampleWindowSum = 0.0f;
				for (int i = 0; i < windowSize; i++) {
					sampleWindowSum += sampleWindow[i];

				}

				// Entered when the window sum leaves 0..500 or a take is already running. Example:
				// buffer means of 100, 200 and 250 sum to 550, which starts a take; outside a
				// take, sums up to 500 only advance frameCount.
				if (!(sampleWindowSum >= 0 && sampleWindowSum <= 500)
						|| isRecording) {

					// The first loud window flips isRecording and posts a message so the listening
					// frame appears at once.
					if (sampleWindowSum > 500 && !isRecording) {
						isRecording = true;
						uiHandler.sendMessage(uiHandler.obtainMessage());
					}

					// Inside a take a sum above 400 keeps the buffer, while a sum of 400 or less
					// is not stored and counts toward the end, so starting needs more than 500 and
					// continuing needs more than 400.
					if (!(sampleWindowSum >= 0 && sampleWindowSum <= 400)
							|| !isRecording) {
						// Any loud buffer restarts the quiet count.
						quietBuffers = 0;
						Log.i("TAG", "Recording Sound. " + sampleWindowSum);
						// Buffers are appended one after another until outBuf is full; what comes
						// after that is dropped.
						for (int i = 0; i < bytesRead && numberOfReadBytes + i < outBuf.length; i++) {
							outBuf[numberOfReadBytes + i] = tempBuffer[i];
						}
						frameCount++;
						numberOfReadBytes = Math.min(numberOfReadBytes + bytesRead, outBuf.length);
					} else {
						// The take ends on the 21st quiet buffer in a row: twenty of them raise
						// quietBuffers to 20 and the next one saves.
						if (quietBuffers >= 20) {
							isRecording = false;
							Log.i("TAG", "Save audio to file. " + sampleWindowSum);
							// Builds a 44-byte RIFF header in front of the samples; each size
							// field is little-endian, and the RIFF size is the data length plus
							// 36.
							long totalAudioLen = 0;
							long totalDataLen = totalAudioLen + 36;
							long longSampleRate = frequency;
							int channels = 1;
							// 16 bits * 8000 Hz * 1 channel / 8 = 16000 bytes per second.
							long byteRate = sampleBits * frequency * channels / 8;

							totalAudioLen = numberOfReadBytes;
							totalDataLen = totalAudioLen + 36;

							byte[] finalBuffer = new byte[numberOfReadBytes + 44];

							finalBuffer[0] = 'R'; // RIFF/WAVE header
							finalBuffer[1] = 'I';
							finalBuffer[2] = 'F';
							finalBuffer[3] = 'F';
							finalBuffer[4] = (byte) (totalDataLen & 0xff);
							finalBuffer[5] = (byte) ((totalDataLen >> 8) & 0xff);
							finalBuffer[6] = (byte) ((totalDataLen >> 16) & 0xff);
							finalBuffer[7] = (byte) ((totalDataLen >> 24) & 0xff);
							finalBuffer[8] = 'W';
							finalBuffer[9] = 'A';
							finalBuffer[10] = 'V';
							finalBuffer[11] = 'E';
							finalBuffer[12] = 'f'; // 'fmt ' chunk
							finalBuffer[13] = 'm';
							finalBuffer[14] = 't';
							finalBuffer[15] = ' ';
							finalBuffer[16] = 16; // 4 bytes: size of 'fmt '
													// chunk
							finalBuffer[17] = 0;
							finalBuffer[18] = 0;
							finalBuffer[19] = 0;
							finalBuffer[20] = 1; // format = 1
							finalBuffer[21] = 0;
							finalBuffer[22] = (byte) channels;
							finalBuffer[23] = 0;
							finalBuffer[24] = (byte) (longSampleRate & 0xff);
							finalBuffer[25] = (byte) ((longSampleRate >> 8) & 0xff);
							finalBuffer[26] = (byte) ((longSampleRate >> 16) & 0xff);
							finalBuffer[27] = (byte) ((longSampleRate >> 24) & 0xff);
							finalBuffer[28] = (byte) (byteRate & 0xff);
							finalBuffer[29] = (byte) ((byteRate >> 8) & 0xff);
							finalBuffer[30] = (byte) ((byteRate >> 16) & 0xff);
							finalBuffer[31] = (byte) ((byteRate >> 24) & 0xff);
							// One channel of two-byte samples gives two bytes per frame.
							finalBuffer[32] = 2; // block align
							finalBuffer[33] = 0;
							finalBuffer[34] = sampleBits; // bits per sample
							finalBuffer[35] = 0;
							finalBuffer[36] = 'd';
							finalBuffer[37] = 'a';
							finalBuffer[38] = 't';
							finalBuffer[39] = 'a';
							finalBuffer[40] = (byte) (totalAudioLen & 0xff);
							finalBuffer[41] = (byte) ((totalAudioLen >> 8) & 0xff);
							finalBuffer[42] = (byte) ((totalAudioLen >> 16) & 0xff);
							finalBuffer[43] = (byte) ((totalAudioLen >> 24) & 0xff);

							for (int i = 0; i < numberOfReadBytes; i++) {
								finalBuffer[i + 44] = outBuf[i];
							}

							FileOutputStream out;
							try {
								out = new FileOutputStream(recordFile);
								try {
									out.write(finalBuffer);
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									StreamUtils.close(out);
								}
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
							}

							// Setting isTalking before playback makes the idle timer step through
							// talking frames and makes the touch and shake handlers ignore input.
							isTalking = true;

							PlaybackTask playTask = new PlaybackTask();
							// The microphone is freed before playback starts.
							recorder.release();
							// Above Honeycomb the task is put on the thread pool with
							// executeOnExecutor; older versions use execute.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
								playTask.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										(Void[]) null);
							} else {
								playTask.execute((Void[]) null);
							}
							// Ends this recording task; PlaybackTask starts a fresh RecordingTask,
							// which opens a new recorder, when it finishes.
							break;
						} else {
							quietBuffers++;
						}
					}
				} else {
					frameCount++;
				}
			}
		} finally {
			// Every way out of the loop, onStop included, lets go of the microphone.
			recorder.release();
		}
	}

	/**
	 * Any Throwable from recordAudio, such as a recorder that cannot be opened, is logged and ends
	 * the task rather than propagating.
	 */
	private class RecordingTask extends AsyncTask<Void, String, Void> {
		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(Void... params) {

			try {
				recordAudio();
			} catch (Throwable t) {
				Log.e("KM", "Recording Failed:", t);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void res) {

		}
	}

	private class PlaybackTask extends AsyncTask<Void, String, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return playInBackground(params);
		}

		/**
		 * Streams recordFile to an AudioTrack, then clears isTalking and starts listening again;
		 * the whole file, its 44-byte header included, is written as PCM data.
		 */
		protected Void playInBackground(Void... params) {

			Log.v("KM", "Talking start...");

			try {
				// playbackRate is 11025 / 2 = 5512 Hz under integer division, so audio captured at
				// 8000 Hz plays at 5512 Hz.
				int bufferSize = AudioTrack.getMinBufferSize(
						playbackRate, playbackChannels, playbackEncoding);

				// The file is read in chunks the size of the minimum playback buffer. Only the bytes
				// each read returns are written.
				byte[] chunk = new byte[bufferSize];

				DataInputStream dis = new DataInputStream(
						new BufferedInputStream(new FileInputStream(recordFile)));

				AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						playbackRate, playbackChannels,
						playbackEncoding, bufferSize, AudioTrack.MODE_STREAM);

				audioTrack.play();

				// onStop clears isRunning, which cuts playback short between chunks.
				while (dis.available() > 0 && isRunning) {
					audioTrack.write(chunk, 0, dis.read(chunk));
					Log.v("KM", "Talking still...");
				}

				try {
					dis.close();
				} catch (Exception ioe) {
				}

				try {
					Thread.sleep(100);
				} catch (Exception ex) {

				}

				// Clearing isTalking lets input back in, and needsFrameReset returns the handler
				// to idleFrame on its next message.
				isTalking = false;
				needsFrameReset = true;

				try {
					audioTrack.stop();
					audioTrack.release();

					// After a take has played, listening resumes only through this new task.
					RecordingTask recordingTask = new RecordingTask();
					if (recordingTask.getStatus() != Status.RUNNING) {
						recordingTask.execute((Void[]) null);
					}

				} catch (Throwable t) {

				}

			} catch (Throwable t) {
				Log.e("KM", "Playback Failed");
			}

			return null;
		}
	}

	/**
	 * Runs every 350 ms after a touch, stepping frameIndex through hurtFrames and cancelling
	 * itself past the last one. The first run happens at once and moves frameIndex from 0 to 1
	 * before it posts a message.
	 */
	private class HurtTimerTask extends TimerTask {
		@Override
		public void run() {
			if (!isHurt) {
				return;
			}

			if (hurtFrames == null || hurtFrames.length <= 0)
				return;

			frameIndex++;

			Log.v("KM", "Hurt:" + hurtFrames);

			// Stop once the last hurt frame has been reached
			if (isHurt && (frameIndex >= hurtFrames.length)) {
				// Cancels only this task; the shared timer keeps running the idle and dance tasks.
				this.cancel();
				isHurt = false;
				needsFrameReset = true;
			}

			Message msg = uiHandler.obtainMessage();
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs every 250 ms from onStart; one pass through all danceFrames counts as one cycle.
	 */
	private class DanceTimerTask extends TimerTask {
		@Override
		public void run() {

			// If not dancing, no need for dance animation flows
			if (!isDancing) {
				return;
			}

			frameIndex++;

			if (danceFrames != null && danceFrames.length > 0) {

				// Reached the end of the sprites: start the next dance cycle
				if (frameIndex == danceFrames.length) {
					frameIndex = 0;
					danceCycles++;
				}

			}

			// After nine full cycles the dance stops; at 250 ms per frame that is 9 * length * 250
			// ms, for example 18 s with 8 frames.
			if (danceCycles >= 9) {
				isDancing = false;
				danceCycles = 0;
				// This static flag makes the recording loop wait a second before it listens again
				// (see recordAudio).
				danceDone = true;
				try {
					danceSound.stop();
				} catch (Throwable t1) {

				}

				try {
					danceSound.release();
				} catch (Throwable t2) {
				}

				needsFrameReset = true;
			}

			// Communicating with Main UI-thread
			Message msg = uiHandler.obtainMessage();
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs every 250 ms. It advances talking frames while isTalking, snaps frameIndex to 0 when
	 * idle and not bored, and posts redraws while recording; it leaves frameIndex alone while hurt
	 * or dancing, since those states have their own tasks.
	 */
	private class IdleTimerTask extends TimerTask {
		@Override
		public void run() {

			// if a reset is requested
			if (resetRequested) {
				resetRequested = false;
				needsFrameReset = true;
				Message msg = uiHandler.obtainMessage();
				uiHandler.sendMessage(msg);
			}

			// If not talking or hurt or dancing perform a reset
			else if (!isTalking && !isHurt && !isDancing && !isRecording) {
				if (!isBored && (frameIndex != 0)) {
					Log.e("KM", "reset in talking=");
					frameIndex = 0;
					Message msg = uiHandler.obtainMessage();
					uiHandler.sendMessage(msg);
				}
			} else {

				// If not currently talking don't process the frames for the
				// talking state
				if (!isTalking) {

					// If we are not hurting, dancing or recording e.g.
					// listening reset the frame index
					if (!isHurt && !isDancing && !isRecording) {
						if (!isBored && (frameIndex != 0)) {
							Log.e("KM", "reset in talking=");
							frameIndex = 0;
							Message msg = uiHandler.obtainMessage();
							uiHandler.sendMessage(msg);
						}
					}

					// If we are recording post a message to the main-ui-thread
					// so we can trigger a redraw
					if (isRecording) {
						Message msg = uiHandler.obtainMessage();
						uiHandler.sendMessage(msg);
					}

					return;
				}

				// Talking frames loop: with N frames the index runs 1 to N-1, then wraps from N to
				// 0.
				frameIndex++;

				if (talkingFrames != null && talkingFrames.length > 0) {

					// If reached the last frame reset to the first frame
					if (frameIndex == talkingFrames.length) {
						frameIndex = 0;
					}

				}

				// Communicating with Main UI-thread
				Message msg = uiHandler.obtainMessage();
				uiHandler.sendMessage(msg);
			}

		}
	}

	protected SoundPlayer createSound(int soundResourceId) {
		return new SoundPlayer(this, soundResourceId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talking_cat);

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Raises the music stream, which PlaybackTask writes to, to its maximum volume.
		am.setStreamVolume(AudioManager.STREAM_MUSIC,
				am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

		catImage = (ImageView) findViewById(R.id.bottomRightView);

			try {
				// One temp file in the app cache holds the take and is overwritten by every save;
				// if it cannot be created, onCreate throws.
				recordFile = File.createTempFile("recording", ".pcm",
						getCacheDir());
			} catch (IOException e) {
				throw new RuntimeException("Couldn't create file on SD card",
						e);
			}


		// Handler() binds to the looper of the thread that creates it, here the UI thread. Every
		// timer, the recorder and SpriteLoadTask send the same empty message, and the handler
		// redraws from the current flags in the order talking, recording, hurt, dancing, then
		// reset.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {

				if (needsRedraw) {
					if(catImage.getVisibility() != View.VISIBLE) {
						catImage.setVisibility(View.VISIBLE);
					}
					
					catImage.setImageBitmap(idleFrame);
					catImage.invalidate();
					needsRedraw = false;
				}

				if (!isLoading) {
					Log.i("KM", "currentBottom =" + frameIndex
							+ ", talkingActive=" + isTalking + ", hurtActive="
							+ isHurt + ", danceActive= " + isDancing
							+ " ,boredActive=" + isBored + " ,recording="
							+ isRecording + ", reset=" + needsFrameReset);

					try {

						if (isTalking) {
							catImage.setImageBitmap(talkingFrames[frameIndex]);
							catImage.invalidate();
						} else if (isRecording) {
							catImage.setImageBitmap(listeningFrame);
							catImage.invalidate();
						} else if (isHurt) {
							Log.i("KM", "Showing Hurt Animation");
							catImage.setImageBitmap(hurtFrames[frameIndex]);
							catImage.invalidate();
						} else if (isDancing) {
							catImage.setImageBitmap(danceFrames[frameIndex]);
							catImage.invalidate();
						} else if (needsFrameReset) {
							catImage.setImageBitmap(idleFrame);
							catImage.invalidate();
							needsFrameReset = false;
						}

					} catch (Exception e) {
						// An exception while setting a frame is printed and that frame is skipped.
						e.printStackTrace();
					}
				}
			}
		};

		// Set up touch listener for the cat image
		catImage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				boolean handled = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// If we are talking, dancing, recording or still loading
					// do not bother to run this logic
					if (!isTalking && !isDancing && !isRecording && !isLoading) {

						isBored = false;
						isHurt = true;
						frameIndex = 0;

						Log.i("KM",
								"Height ="
										+ catImage.getHeight()
										+ " Y="
										+ event.getY());

						handled = true;

						// Each touch schedules a new task on the activity's timer, which onStop
						// cancels. The guard above only blocks touches while talking, dancing,
						// recording or loading, so a touch while already hurt starts another one.
						timer.schedule(new HurtTimerTask(), new Date(),
								350);

						try {
							angrySound.play();
						} catch (Exception ex) {

						}
					}

				}

				return handled;
			}
		});

		try {
			danceSound = createSound(R.raw.dance);
		} catch (Throwable t) {
			Log.i("KM", "Error Creating Sounds", t);
		}

		try {
			angrySound = createSound(R.raw.angrycat);
		} catch (Throwable t) {
			Log.i("KM", "Error Creating Sounds", t);
		}

		// Only the first accelerometer is used; without one, shaking never starts a dance.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (list.size() > 0) {
			accelerometer = list.get(0);
		}

		 adView = (AdView)findViewById(R.id.adView);
		 adView.loadAd(new AdRequest.Builder().build());
		 
		 if(AdManager.shouldShowAd(getApplication()))
		 {
			 AdManager.showAd();
		 }
	}
	
	@Override
	public void onBackPressed() {
	
		if(AdManager.shouldShowAd(getApplication()))
		 {
			 AdManager.showAd();
		 }
	     super.onBackPressed();
	   
	}

	@Override
	public void onStart() {
		super.onStart();

		// onStart runs again after each onStop, so sprites are reloaded and timers rebuilt; the
		// old Timer was cancelled in onStop and a cancelled Timer cannot take new tasks.
		needsRedraw = true;
		isLoading = true;
		isRunning = true;

		timer = new Timer();
		timer.schedule(new IdleTimerTask(), new Date(), 250);
		timer.schedule(new DanceTimerTask(), new Date(), 250);

		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		}

		frameIndex = 0;
		
		 
		// Recording starts only from this task's onPostExecute.
		new SpriteLoadTask().execute();

	}

	@Override
	public void onStop() {
		super.onStop();
		isRunning = false;
		// Ends the recording loop at its next check of spritesReady.
		spritesReady = false;

		try {
			timer.cancel();
		} catch (Throwable t) {

		}

		try {
			sensorManager.unregisterListener(this);
		} catch (Throwable t) {

		}

		try {
			danceSound.stop();
		} catch (Throwable t1) {

		}

		try {
			danceSound.release();
		} catch (Throwable t2) {
		}

		try {
			catImage.setVisibility(View.GONE);
		} catch (Throwable t2) {
		}

		// Clean up
		idleFrame = null;

		try {
			for (int i = 0; i < talkingFrames.length; i++) {
				talkingFrames[i].recycle();
				talkingFrames[i] = null;
			}
		} catch (Throwable t) {

		}

		try {
			for (int i = 0; i < hurtFrames.length; i++) {
				hurtFrames[i].recycle();
				hurtFrames[i] = null;
			}
		} catch (Throwable t) {

		}

		try {
			for (int i = 0; i < danceFrames.length; i++) {
				danceFrames[i].recycle();
				danceFrames[i] = null;
			}
		} catch (Throwable t) {

		}

		try {
			listeningFrame.recycle();
			listeningFrame = null;
		} catch (Exception ex) {

		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			if (event.values.length < 3) {
				return;
			}

			// No shake detection while any other state owns the cat.
			if (isTalking || isHurt || isRecording || isDancing) {
				return;
			}

			sampleTime = System.currentTimeMillis();

			// Samples less than 100 ms apart are skipped, so the elapsed time dividing the change
			// is never tiny.
			if ((sampleTime - lastSampleTime) > 100) {

				long timeElapsed = (sampleTime - lastSampleTime);
				lastSampleTime = sampleTime;

				accelX = event.values[0];
				accelY = event.values[1];
				accelZ = event.values[2];

				// The change in the summed axes since the last kept sample, per millisecond, times
				// 10000. Example: a change of 20 over 125 ms gives 20 / 125 * 10000 = 1600, above
				// 1300, so the cat dances.
				double accelDifference = (accelX + accelY + accelZ) - lastAccelX
						- lastAccelY - lastAccelZ;
				shakeForce = ((float) Math.abs(accelDifference) / timeElapsed) * 10000;

				if (shakeForce > 1300) {
					isBored = false;
					frameIndex = 0;
					isDancing = true;
					// danceSound loops until DanceTimerTask stops and releases it after nine
					// cycles.
					danceSound.playLooped();
				}

				lastAccelX = accelX;
				lastAccelY = accelY;
				lastAccelZ = accelZ;
			}

		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		
		super.onPause();
	
		
	}

	@Override
      public void onResume()
      {
            super.onResume();
            if (adView != null)
            {
                  adView.resume();
            }
      }
      
      @Override
      public void onDestroy()
      {
            if (adView != null)
            {
                  adView.destroy();
            }
            super.onDestroy();
      }
      
      
      
	/**
	 * Slices the same sprite sheet three times with different arguments, then decodes the
	 * listening frame; the ready flags are set only after all of them are loaded.
	 */
	private class SpriteLoadTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {

			talkingFrames = BitmapUtils.sliceAssetBitmaps(TalkingCat.this,
					"talking_cat_sprite.png", 4, 3, 8, 11);

			if (talkingFrames != null && talkingFrames.length > 0) {
				idleFrame = talkingFrames[0];
			}

			// This message arrives while isLoading is still true, so it only runs the needsRedraw
			// branch, now with a loaded idleFrame.
			Message msg = uiHandler.obtainMessage();
			uiHandler.sendMessage(msg);

			Log.i("KM", "Loaded Talking");

			danceFrames = BitmapUtils.sliceAssetBitmaps(TalkingCat.this,
					"talking_cat_sprite.png", 4, 3, 4, 7);
			Log.i("KM", "Loaded dance");

			hurtFrames = BitmapUtils.sliceAssetBitmaps(TalkingCat.this,
					"talking_cat_sprite.png", 4, 3, 0, 3);
			Log.i("KM", "Loaded Hurt");

			listeningFrame = BitmapFactory.decodeResource(getResources(),
					R.drawable.listeningcat);

			// spritesReady lets the recordAudio loop run; clearing isLoading lets touches and
			// frame drawing go ahead.
			spritesReady = true;
			isLoading = false;

			return null;
		}

		@Override
		protected void onPostExecute(String res) {
			// onPostExecute runs on the UI thread, so the recording task is started from there.
			new RecordingTask().execute((Void[]) null);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private final int MODE_IDLE = 0;
	private final int MODE_ANGRY = 1;
	private final int MODE_TALK = 2;

	private int playbackSampleRate = 11025;
	private int playbackRate = playbackSampleRate / 2;
	private int playbackChannels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int playbackEncoding = AudioFormat.ENCODING_PCM_16BIT;

	private boolean spritesReady = false;

	private float lastAccelX;
	private float lastAccelY;
	private float lastAccelZ;

	private float accelX;
	private float accelY;
	private float accelZ;

	private float shakeForce;

	private final int sampleBits = 16;
	/**
	 * Recording format is 8000 Hz mono 16-bit, matching the header recordAudio writes.
	 */
	private int recordSampleRate = 8000;
	private int recordChannels = AudioFormat.CHANNEL_IN_MONO;
	private int recordEncoding = AudioFormat.ENCODING_PCM_16BIT;

}
