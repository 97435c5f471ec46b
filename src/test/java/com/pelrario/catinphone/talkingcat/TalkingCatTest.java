/*
 * Runs the talking cat screen under Robolectric with a scripted microphone, an audio track whose
 * output is captured, shadow media players and a fake accelerometer. Each test opens the activity,
 * waits for its background loading to end, then drives it by sound, touch or shake. It polls the
 * main looper until the expected frames, sounds or files appear. Private fields such as isLoading,
 * isTalking and isDancing are read by reflection to know when each phase is over.
 */
package com.pelrario.catinphone.talkingcat;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pelrario.catinphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TalkingCatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<TalkingCat> controller;
    private TalkingCat cat;

    @Before
    public void setUp() {
        // These static fields can keep values from an earlier test, so they are reset before the
        // screen opens.
        TalkingCat.startTimeMillis = 0;
        TalkingCat.danceDone = false;
        // The shadow player only plays sources it has info for; both sounds get a 60 s length and
        // no preparation delay.
        for (int sound : new int[]{R.raw.angrycat, R.raw.dance})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Every player the screen creates is kept in creation order, so tests can check the first
        // one's source and state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives getDefaultSensor an accelerometer to return.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() {
        // onStop ends the microphone loop, which would otherwise hold AsyncTask's serial executor
        controller.pause().stop().destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(TalkingCat.class).setup();
        cat = controller.get();
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(cat, "isLoading"));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls up to 400 times, 25 ms apart, about 10 s, idling the main looper each time so work
        // posted from background threads runs; the final assert fails the test if the condition
        // never holds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) cat.findViewById(R.id.bottomRightView)).getDrawable()).getBitmap();
    }

    private void shake(float force) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Two readings, 0 then force on all three axes, each sent after a 150 ms pause, so the
        // screen sees a jump between two timed samples.
        for (float value : new float[]{0, force}) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{value, value, value}).build());
        }
    }

    @Test
    public void speechThenQuietIsSavedAsWavAndTalkedBack() throws Exception {
        // The expected recording is built from buffers of this size, for 8 kHz mono 16-bit input.
        int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int[] reads = {0};
        // three loud buffers (samples of 0x2000), then silence
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = offset; i < offset + size; i++)
                    buffer[i] = (byte) (reads[0] < 3 && i % 2 == 1 ? 0x20 : 0);
                reads[0]++;
                return size;
            }
        });
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.write(audio, 0, audio.length));
        open();

        // Done once something was played and the cat is no longer talking.
        waitFor(() -> played.size() > 0 && !(Boolean) ReflectionHelpers.getField(cat, "isTalking"));
        // The recording is found by name in the cache directory; the first match is read.
        File[] recordings = cat.getCacheDir().listFiles((dir, name) -> name.startsWith("recording"));
        byte[] wav = Files.readAllBytes(recordings[0].toPath());
        // A 44-byte WAV header: the RIFF, WAVEfmt and data tags at 0, 8 and 36, samples from 44.
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        // the three loud buffers, then the two quiet ones still inside the three-buffer window
        byte[] samples = new byte[5 * bufferSize];
        // The expected data assumes each read filled one buffer of bufferSize bytes.
        for (int i = 1; i < 3 * bufferSize; i += 2)
            samples[i] = 0x20;
        assertArrayEquals(samples, Arrays.copyOfRange(wav, 44, wav.length));
        // Only the low two bytes of the little-endian data size at 40 are checked; with a
        // 1000-byte buffer, 5000 bytes would read 0x88 then 0x13.
        assertEquals(samples.length, (wav[40] & 0xff) | (wav[41] & 0xff) << 8);
        // Playback must cover at least the whole file's length, header included.
        assertTrue(played.size() >= wav.length);
    }

    @Test
    public void touchShowsTheHurtFrames() {
        open();
        ImageView image = cat.findViewById(R.id.bottomRightView);
        // A down event at (10, 10) on the cat's image is the touch.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        List<Bitmap> hurt = Arrays.asList((Bitmap[]) ReflectionHelpers.getField(cat, "hurtFrames"));
        waitFor(() -> hurt.contains(shown()));
        // The first player created is expected to be the angry sound, already playing.
        assertEquals(R.raw.angrycat, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void strongShakeStartsTheDanceAndWeakOneDoesNot() {
        open();
        shake(1);
        // A force of 1 must start nothing, so no player is created.
        assertTrue(players.isEmpty());
        shake(100);
        List<Bitmap> dance = Arrays.asList((Bitmap[]) ReflectionHelpers.getField(cat, "danceFrames"));
        waitFor(() -> dance.contains(shown()));
        assertEquals(R.raw.dance, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());
    }

    @Test
    public void afterADanceSpeechOfLowSamplesIsStillHeardAndTalkedBack() {
        boolean[] speaking = {false};
        int[] reads = {0};
        // three buffers of samples of 200 (a low byte above 127), then silence
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // While speaking is false every read is silent and reads does not advance, so the
                // dance runs with a quiet microphone.
                boolean loud = speaking[0] && reads[0]++ < 3;
                for (int i = offset; i < offset + size; i++)
                    buffer[i] = (byte) (loud && i % 2 == 0 ? 200 : 0);
                return size;
            }
        });
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.write(audio, 0, audio.length));
        open();
        shake(100);
        // No looper idle runs between the shake and this check, so the dance flag is expected to
        // be set at once.
        assertTrue((Boolean) ReflectionHelpers.getField(cat, "isDancing"));
        // the last of the dance's nine passes
        ReflectionHelpers.setField(cat, "danceCycles", 8);
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(cat, "isDancing"));
        // Speech begins only after the dance has ended.
        speaking[0] = true;
        // The test passes once any talk-back is played.
        waitFor(() -> played.size() > 0);
    }
}
