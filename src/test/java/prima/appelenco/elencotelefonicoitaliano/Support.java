package prima.appelenco.elencotelefonicoitaliano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import directory.DirectoryServer;

/** The tests' shared steps: the directory stand-in, waiting for AsyncTasks, following started activities. */
class Support {

    static DirectoryServer server;
    private static ExecutorService background;

    /** Starts the stand-in once and points the app's search URLs at it, keeping their paths. */
    static void useStandIn() throws Exception {
        if (server == null) {
            server = new DirectoryServer();
            background = Executors.newSingleThreadExecutor();
        }
        pointAt(server.url());
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Points the app's search URLs at the given base, keeping their paths. */
    static void pointAt(String base) throws Exception {
        Field[] fields = {AddressName.class.getDeclaredField("url"), OnlyAddress.class.getDeclaredField("url"),
                OnlyNumber.class.getDeclaredField("url")};
        for (Field field : fields) {
            field.setAccessible(true);
            field.set(null, ((String) field.get(null)).replaceFirst("^\\w+://[^/]+", base));
        }
    }

    /** Runs what waits on the main thread, waits for the AsyncTasks that started, then runs what they posted. */
    static void finishTasks() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        background.submit(() -> { }).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that from started last, checked to be of the given class, as it is created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
