/*
 * Stand-in for the device's activity recognition (the motion sensors Play services read): the
 * activity the device is given, for the Awareness stand-in's snapshots and fences.
 */
package device;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntConsumer;

public final class ActivityRecognizer {

    private static ActivityRecognitionResult current;
    private static final List<IntConsumer> LISTENERS = new CopyOnWriteArrayList<>();

    private ActivityRecognizer() {
    }

    /** The device recognises an activity (a DetectedActivity type) with a confidence. */
    public static void recognize(int type, int confidence) {
        current = new ActivityRecognitionResult(new DetectedActivity(type, confidence), System.currentTimeMillis());
        for (IntConsumer listener : LISTENERS) listener.accept(type);
    }

    /** The device recognises nothing (yet). */
    public static void forget() {
        current = null;
    }

    /** The latest recognition, or null when there is none. */
    public static ActivityRecognitionResult current() {
        return current;
    }

    public static void listen(IntConsumer listener) {
        LISTENERS.clear();
        LISTENERS.add(listener);
    }
}
