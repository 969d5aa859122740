/*
 * Robolectric tests of SpeechRecordHelper, which records the microphone into a WAV file and
 * reports states and scores as JavaScript call strings through its callback. setUp grants the
 * record permission and writes the reference files into a page folder. It also feeds AudioRecord a
 * generated tone, resets the engine helper's static instance and collects every callback string in
 * calls. The tests cover scoring a sentence word by word, scoring a choice and a retelling,
 * stopping on an incoming call, and a zero score for silent input.
 */
package com.up366.mobile.flipbook.gjsbook.exercise.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import com.up366.asecengine.asecmgr.MediaUtils;
import com.up366.asecengine.englishengine.AsecEngineHelper;
import com.up366.TestEnv;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.PhoneState;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.flipbook.logic.speech.audio.ISpeechAudioMgr;
import com.up366.mobile.Up366Application;
import com.up366.mobile.welcome.MainVKActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = Up366Application.class)
public class SpeechRecordHelperTest {
    /**
     * Strings may be added from other threads while the test thread polls it, so a copy-on-write
     * list is used.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Read by the audio source, which may run off the test thread, so the flag is volatile.
     */
    private volatile boolean muted;
    private File page;
    private SpeechRecordHelper helper;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The stand-in model fails the model digest; runs start behind the check with its marker.
        new File(app.getFilesDir(), "asecmodel").mkdirs();
        new File(app.getFilesDir(), "asecmodel/checkFile").createNewFile();
        page = new File(app.getFilesDir(), "page");
        // Reference files: s.net is the sentence for type 0, a1.net and a2.net are the choices for
        // type 1, and retell/text.txt is the text for type 2.
        write("s.net", "Good morning everyone");
        write("a1.net", "Yes it is");
        write("a2.net", "It is a fine day today");
        write("retell/text.txt", "Tom goes to school by bus every day");
        // 16 kHz mono 16-bit microphone giving a 440 Hz tone in real time, or nothing when muted
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long n;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each 16-bit sample is written little-endian, low byte first, with amplitude
                // 8000. n keeps counting across reads, so the sine stays continuous. At 16000
                // samples/s one 440 Hz period spans about 36.4 samples.
                for (int i = 0; i + 1 < size; i += 2, n++) {
                    int s = (int) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    // The sleep of size/32 ms paces reads in real time: 16000 samples/s × 2 bytes
                    // is 32 bytes per ms, so a 3200-byte read sleeps 100 ms.
                    Thread.sleep(size / 32);
                } catch (InterruptedException ignored) {
                }
                // When muted the buffer is still filled, but 0 is returned, so no audio reaches
                // the file.
                return muted ? 0 : size;
            }
        });
        // The engine helper is one per process and keeps the first context (its files folder).
        Field engine = AsecEngineHelper.class.getDeclaredField("helper");
        engine.setAccessible(true);
        // Clearing the static field makes the next SpeechRecordHelper build a new engine helper
        // bound to this test's application.
        engine.set(null, null);
        helper = new SpeechRecordHelper(app);
        helper.setCallBack(new SpeechRecordHelper.ICallBack() {
            @Override
            public void callJsMethod(String js) {
                calls.add(js);
            }

            @Override
            public void callJsMethod(String js, Object... args) {
                // Formats the template with its arguments, so calls holds the final strings the
                // page would receive.
                calls.add(String.format(js, args));
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        // Stops any recording or playback still running, so it cannot run into the next test.
        helper.forceStopAll();
    }

    private void write(String name, String text) throws Exception {
        File f = new File(page, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Records about 2 s, stops, and returns the page's scoring call. */
    private String record(String id, String net, int type) throws Exception {
        File wav = new File(page, id + ".wav");
        // The last argument is the page folder with a trailing slash, where the reference file
        // names given as net are resolved.
        helper.startRecord(id, net, type, wav.getPath(), page.getPath() + "/");
        // The 44-byte WAV header plus 64000 bytes of data is 2 s at 32000 bytes/s.
        TestEnv.waitFor(() -> wav.length() > 44 + 64000);
        helper.endRecord(id);
        // Waits for the state-2 call carrying the result, then also requires the state-0 call with
        // empty text and 0 before returning the result call.
        String prefix = "onRecorderStateChange('" + id + "',2,";
        TestEnv.waitFor(() -> calls.stream().anyMatch(c -> c.startsWith(prefix)));
        assertTrue(calls.contains("onRecorderStateChange('" + id + "',0,'',0)"));
        return calls.stream().filter(c -> c.startsWith(prefix)).findFirst().get();
    }

    @Test
    public void sentenceIsRecordedToWavAndScoredWordByWord() throws Exception {
        String call = record("r1", "s.net", 0);
        // Group 1 is the word-marked HTML and group 2 the score. The steady tone is expected to
        // score above 80.
        Matcher m = Pattern.compile("'r1',2,'(.*)',(\\d+)\\)").matcher(call);
        assertTrue(call, m.find());
        assertTrue(call, m.group(1).contains(">Good </span>") && m.group(1).contains(">everyone</span>"));
        assertTrue(call, Integer.parseInt(m.group(2)) > 80);
        File wav = new File(page, "r1.wav");
        // The header sizes are written after the stop, so the test waits for audioSize. It must
        // equal the file length minus 44, and blockAlign 2 means mono 16-bit.
        TestEnv.waitFor(() -> MediaUtils.getWaveHeader(wav.getPath()).audioSize > 0);
        assertEquals(wav.length() - 44, MediaUtils.getWaveHeader(wav.getPath()).audioSize);
        assertEquals(2, MediaUtils.getWaveHeader(wav.getPath()).blockAlign);
    }

    @Test
    public void answerChoiceAndRetellingAreScored() throws Exception {
        // With type 1 and a comma-separated list of references, the result holds 'part b' and two
        // numbers, and the second must exceed 80. Type 2 gives 'part c' with a decimal score.
        Matcher b = Pattern.compile("'part b',(\\d+),(\\d+)\\)").matcher(record("r2", "a1.net,a2.net", 1));
        assertTrue(b.find() && Integer.parseInt(b.group(2)) > 80);
        Matcher c = Pattern.compile("'part c',([\\d.]+)\\)").matcher(record("r3", "retell", 2));
        assertTrue(c.find() && Float.parseFloat(c.group(1)) > 80);
    }

    @Test
    public void phoneCallStopsRecordingAndPlayback() throws Exception {
        File wav = new File(page, "r5.wav");
        helper.startRecord("r5", "s.net", 0, wav.getPath(), page.getPath() + "/");
        // A length above 44 shows that audio data is being written.
        TestEnv.waitFor(() -> wav.length() > 44);
        String mp3 = new File(page, "a.mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ISpeechAudioMgr audioMgr = ContextMgr.getService(ISpeechAudioMgr.class);
        // Only the id-and-state callback is recorded; the other two overloads are ignored.
        audioMgr.setCallback(new ISpeechAudioMgr.SpeechAudioCallBack() {
            @Override
            public void onMediaStateResult(int state) {
            }

            @Override
            public void onMediaStateResult(String id, int state) {
                calls.add("audio " + id + " " + state);
            }

            @Override
            public void onMediaStateResult(String id, int state, int exState) {
            }
        });
        audioMgr.startPlaying("a1", mp3);
        Robolectric.setupActivity(MainVKActivity.class);

        // A ringing call is expected to report audio state 2 for "a1" and recorder state 3 for
        // "r5".
        EventBusUtils.post(new PhoneState(TelephonyManager.CALL_STATE_RINGING));
        TestEnv.idle(100);
        assertTrue(calls.toString(), calls.contains("audio a1 2"));
        assertTrue(calls.toString(), calls.contains("onRecorderStateChange('r5',3,'',0)"));
    }

    @Test
    public void failedScoreGivesZeroInsteadOfACrash() throws Exception {
        // Muted input keeps the file at its 44-byte header. endRecord must then report state 2
        // with empty text and score 0.
        muted = true;
        File wav = new File(page, "r4.wav");
        helper.startRecord("r4", "s.net", 0, wav.getPath(), page.getPath() + "/");
        TestEnv.waitFor(() -> wav.length() == 44);
        helper.endRecord("r4");
        TestEnv.waitFor(() -> calls.contains("onRecorderStateChange('r4',2,'',0)"));
    }
}
