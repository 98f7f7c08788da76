/*
 * Bridges Unity to the Android vibrator through a headless-style fragment. _initiateFragment
 * builds a single static instance, stores Unity's current activity in it, and attaches it beside
 * the first leaf view found under the activity's content area. The vibration methods fetch the
 * vibrator service from that stored activity, so they rely on _initiateFragment having run first.
 * Each vibration uses VibrationEffect on API 26 and later and the older millisecond call below
 * that. Messages back to Unity go to a game object and method set through
 * _setUnityGameObjectNameAndMethodName.
 */
package elrolio.com.audioPlugin;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceVibrationPlugin extends Fragment {

    /**
     * Replaced on every _initiateFragment call, so a second call creates and attaches a further
     * fragment rather than reusing this one.
     */
    private static DeviceVibrationPlugin instance;
    public static final String PluginTag = "DeviceVibrationTag";
    /**
     * Sets both fields before attaching, because the vibration methods read mActivity and nothing
     * else assigns it.
     */
    public static void _initiateFragment() {
        instance = new DeviceVibrationPlugin();
        instance.mContext = UnityPlayer.currentActivity;
        instance.mActivity = UnityPlayer.currentActivity;
        _addFragmentToActivity();
    }
    /**
     * Written onto the chosen container so the fragment transaction can address that container by
     * id.
     */
    private static final int CONTENT_VIEW_ID = 10101010;
    private Context mContext;
    private Activity mActivity;

    /**
     * Adds nothing when no leaf view exists or the leaf has no parent. For content containing a
     * FrameLayout whose only child is a SurfaceView, the leaf is the SurfaceView, and the
     * FrameLayout gets id 10101010 and hosts the fragment.
     */
    public static void _addFragmentToActivity() {
        ViewGroup activityLayout = (ViewGroup) UnityPlayer.currentActivity.findViewById(android.R.id.content);
        View rootLayout = getLeafView(activityLayout);
        if(rootLayout != null) {
            ViewGroup rootViewGroup = (ViewGroup) rootLayout.getParent();
            if (rootViewGroup != null) {
                // Overwrites whatever id the container had, so lookups by its previous id stop
                // finding it.
                rootViewGroup.setId(CONTENT_VIEW_ID);
                FragmentManager fragmentManager = UnityPlayer.currentActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(rootViewGroup.getId(), instance, PluginTag);
                fragmentTransaction.commit();
            }
        }
    }
    /**
     * Depth-first search that follows children in order and returns the first view that is not a
     * ViewGroup. An empty ViewGroup yields null, so the loop moves on to the next sibling. For a
     * group holding an empty group B and then a TextView C, B gives null and C is returned.
     */
    private static View getLeafView(View rootView) {
        View resultView = rootView;
        if (rootView instanceof ViewGroup) {
            resultView = null;
            ViewGroup castedViewGroup = (ViewGroup) rootView;
            for(int index = 0; index < castedViewGroup.getChildCount(); index++) {
                View leafView = getLeafView(castedViewGroup.getChildAt(index));
                if(leafView != null) {
                    resultView = leafView;
                    break;
                }
            }
        }
        // A plain view is its own leaf.
        return resultView;
    }
    private View rootViewOfFragment;

    /**
     * Runs on a Timer thread after delay ms, then lets that thread end. A negative delay makes
     * schedule throw, and on API 26+ a duration of zero or less makes createOneShot throw.
     */
    public void vibrateDeviceWithIntensity(final int timeInMiilisecond, final int delay) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer's only task has started, so its thread ends once the task returns.
                timer.cancel();
                // Runs on the timer thread, reading mActivity set during _initiateFragment.
                Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    // Only the duration varies, never the strength.
                    vibrator.vibrate(VibrationEffect.createOneShot(timeInMiilisecond, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(timeInMiilisecond);
                }
            }
        }, delay);
    }

    /**
     * These six methods differ only in fixed length, from 100 ms up to 350 ms in steps of 50. They
     * run at default amplitude on the calling thread with no delay.
     */
    public void vibrateIntensity_1() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }

    public void vibrateIntensity_2() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(150);
        }
    }

    public void vibrateIntensity_3() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(200);
        }
    }

    public void vibrateIntensity_4() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            vibrator.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(250);
        }
    }

    public void vibrateIntensity_5() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(300);
        }
    }

    public void vibrateIntensity_6() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            vibrator.vibrate(VibrationEffect.createOneShot(350, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(350);
        }
    }

    /**
     * With these empty defaults, callbacks are dropped until both names are set.
     */
    private String msgReceivingGameObjectName = "";
    private String msgReceivingMethodtName = "";

    public void _setUnityGameObjectNameAndMethodName(String gameObjectName, String methodName) {
        this.msgReceivingGameObjectName = gameObjectName;
        this.msgReceivingMethodtName = methodName;
    }

    /**
     * Sends only when both names are non-empty. A null name throws at length() instead of being
     * skipped.
     */
    void sendCallbackMessageToUnity(String gameObjectName, String methodName, String content) {
        if(gameObjectName.length() > 0 && methodName.length() > 0)
            UnityPlayer.UnitySendMessage(gameObjectName, methodName, content);
    }
    
    /**
     * Targets whatever names were last stored by _setUnityGameObjectNameAndMethodName.
     */
    void sendCallbackMessageToUnity(String content) {
        sendCallbackMessageToUnity(msgReceivingGameObjectName, msgReceivingMethodtName, content);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // retain the instance of the fragment when it is recreated
        setRetainInstance(true);
        // attachToRoot is false because the fragment manager itself adds the returned view to the
        // container.
        View rootViewOfFragment = inflater.inflate(R.layout.fragment_web_view, container, false);
        return rootViewOfFragment;
    }
}
