// The Unity host's part, for trying the SDK here: Robolectric stands in for the Android device and
// the SDK's server stand-in for its server. It reads a script of lines "methodName arg..." and calls
// UnityHelper's static methods by name as Unity's AndroidJavaClass.CallStatic does; "wait MILLIS"
// lets the SDK's work and the main looper run.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.heyzap.internal.APIClient;
import com.heyzap.sdk.extensions.unity3d.UnityHelper;
import com.heyzap.server.SdkServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkServer server = SdkServer.start(SdkServer.CONFIG);
        System.setProperty(APIClient.SERVER_URL_PROPERTY, server.url);
        for (String line : Files.readAllLines(Path.of(System.getProperty("script", "example/demo.txt")))) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            if (words[0].equals("wait")) {
                for (long left = Long.parseLong(words[1]); left > 0; left -= 50) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Thread.sleep(50);
                }
                continue;
            }
            System.out.println("> " + line + " = " + call(words));
        }
        server.stop();
    }

    private static Object call(final String[] words) throws Exception {
        for (Method method : UnityHelper.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(words[0]) && types.length == words.length - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String word = words[i + 1];
                    args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == float.class ? Float.valueOf(word)
                            : types[i] == double.class ? Double.valueOf(word) : types[i] == boolean.class ? Boolean.valueOf(word)
                            : word.equals("null") ? null : word;
                }
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
    }

}
