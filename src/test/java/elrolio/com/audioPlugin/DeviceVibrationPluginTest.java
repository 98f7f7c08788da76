/*
 * Checks DeviceVibrationPlugin under Robolectric. attach sets UnityPlayer.currentActivity, has the
 * plug-in add its fragment, runs the main looper and finds the fragment by its tag. Each test then
 * drives the plug-in and reads the result from that activity's shadow vibrator or from the
 * "UnityPlayer" log tag.
 */
package elrolio.com.audioPlugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class DeviceVibrationPluginTest {

    /** Attaches the plug-in as Unity does, to an activity with the given content. */
    private DeviceVibrationPlugin attach(View content) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(content);
        // _initiateFragment is given no activity, and vibrator() reads this static field, so each
        // attach must set it first; the activity set here is then the one the later checks
        // inspect.
        UnityPlayer.currentActivity = activity;
        DeviceVibrationPlugin._initiateFragment();
        // Fragment transactions commit through the main looper; idling it runs them so the lookup
        // by tag can find the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (DeviceVibrationPlugin) activity.getFragmentManager().findFragmentByTag(DeviceVibrationPlugin.PluginTag);
    }

    /** Attaches to content that is a layout holding one view. */
    private DeviceVibrationPlugin attach() {
        FrameLayout layout = new FrameLayout(RuntimeEnvironment.getApplication());
        layout.addView(new View(layout.getContext()));
        return attach(layout);
    }

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) UnityPlayer.currentActivity.getSystemService(Activity.VIBRATOR_SERVICE));
    }

    @Test
    public void attachesToTheLeafsParentAndInflatesItsLayout() {
        DeviceVibrationPlugin plugin = attach();
        assertNotNull(plugin);
        assertEquals(10101010, ((View) plugin.getView().getParent()).getId());
        assertTrue(plugin.getView() instanceof FrameLayout);
    }

    @Test
    public void contentWithNoLeafAttachesNothing() {
        FrameLayout layout = new FrameLayout(RuntimeEnvironment.getApplication());
        // The only child here is an empty FrameLayout, not a plain View, and the test expects no
        // fragment under the plug-in's tag.
        layout.addView(new FrameLayout(layout.getContext()));
        assertNull(attach(layout));
    }

    @Test
    public void presetLevelsVibrateFrom100To350Ms() {
        DeviceVibrationPlugin plugin = attach();
        // Each preset overwrites the last recorded duration, so checking after every call shows 50
        // ms steps: level 1 gives 100, and level 6 gives 100 + 5 × 50 = 350.
        plugin.vibrateIntensity_1();
        assertEquals(100, vibrator().getMilliseconds());
        plugin.vibrateIntensity_2();
        assertEquals(150, vibrator().getMilliseconds());
        plugin.vibrateIntensity_3();
        assertEquals(200, vibrator().getMilliseconds());
        plugin.vibrateIntensity_4();
        assertEquals(250, vibrator().getMilliseconds());
        plugin.vibrateIntensity_5();
        assertEquals(300, vibrator().getMilliseconds());
        plugin.vibrateIntensity_6();
        assertEquals(350, vibrator().getMilliseconds());
    }

    @Test
    public void vibratesForTheGivenTimeAfterTheDelay() throws InterruptedException {
        DeviceVibrationPlugin plugin = attach();
        plugin.vibrateDeviceWithIntensity(120, 300);
        // Read straight after the call, the duration is still 0, so the vibration has to wait out
        // the 300 ms delay rather than start at once.
        assertEquals(0, vibrator().getMilliseconds());
        // Polls up to 100 times at 50 ms, about 5 s, and stops once a duration appears. The main
        // looper is never idled here, so the test passes only if the delayed vibration runs
        // without it.
        for (int tries = 0; tries < 100 && vibrator().getMilliseconds() == 0; tries++) {
            Thread.sleep(50);
        }
        assertEquals(120, vibrator().getMilliseconds());
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeDelayThrows() {
        attach().vibrateDeviceWithIntensity(120, -1);
    }

    @Test
    public void sendsCallbackToTheNamedReceiverOnly() {
        DeviceVibrationPlugin plugin = attach();
        plugin.sendCallbackMessageToUnity("unnamed");
        plugin._setUnityGameObjectNameAndMethodName("Player", "");
        plugin.sendCallbackMessageToUnity("no method");
        // Neither a call made before any receiver is set nor one with an empty method name may
        // reach UnitySendMessage, which logs under this tag.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
        plugin._setUnityGameObjectNameAndMethodName("Player", "OnVibrated");
        plugin.sendCallbackMessageToUnity("done");
        // get(0) is this message because the earlier calls logged nothing; it follows
        // UnitySendMessage's object.method(message) form.
        assertEquals("Player.OnVibrated(done)", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }
}
