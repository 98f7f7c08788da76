/*
 * Runs the plug-in end to end as the game host would, printing results instead of asserting them.
 * It builds an activity with a one-view layout, attaches the plug-in, names the receiver, then
 * fires a preset vibration and a delayed one and reads the shadow vibrator after each.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import elrolio.com.audioPlugin.DeviceVibrationPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

/** Does Unity's part: attaches the plug-in to the game's activity and drives it as the C# side would. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.addView(new View(activity));
        activity.setContentView(content);
        UnityPlayer.currentActivity = activity;

        DeviceVibrationPlugin._initiateFragment();
        // Idling the main looper runs the pending fragment transaction so findFragmentByTag can
        // see the plug-in; the print below uses it without a null check.
        shadowOf(Looper.getMainLooper()).idle();
        DeviceVibrationPlugin plugin = (DeviceVibrationPlugin) activity.getFragmentManager().findFragmentByTag(DeviceVibrationPlugin.PluginTag);
        System.out.println("attached: " + plugin + " in container " + ((View) plugin.getView().getParent()).getId());
        plugin._setUnityGameObjectNameAndMethodName("VibrationReceiver", "OnVibrated");

        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE));
        plugin.vibrateIntensity_3();
        System.out.println("vibrateIntensity_3(): " + vibrator.getMilliseconds() + " ms");
        plugin.vibrateDeviceWithIntensity(500, 1000);
        // Sleeping 1.5 s outlasts the 1000 ms delay by half a second, giving the delayed 500 ms
        // vibration time to be recorded before the read.
        Thread.sleep(1500);
        System.out.println("vibrateDeviceWithIntensity(500, 1000), 1.5 s later: " + vibrator.getMilliseconds() + " ms");
    }
}
