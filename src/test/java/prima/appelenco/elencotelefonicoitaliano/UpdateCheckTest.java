/*
 * Tests MainActivity's update check. AppConstants.versionCheckUrl is pointed at a file on the
 * DirectoryServer, and the ask_update counter decides whether a start performs the check. A dialog
 * is expected only when the file names a newer version, and its positive button opens the store
 * page.
 */
package prima.appelenco.elencotelefonicoitaliano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Before
    public void setUp() throws Exception {
        Support.useStandIn();
    }

    /** Starts MainActivity as its second start, the one that checks, against the given version file. */
    private static MainActivity secondStart(String versionFile) throws Exception {
        // commit() writes the count synchronously, so it is already stored when the activity is
        // built.
        AppConstants.versionCheckUrl = Support.server.url() + "/" + versionFile;
        RuntimeEnvironment.getApplication().getSharedPreferences("ask_update", Context.MODE_PRIVATE)
                .edit().putInt("ask_update", 2).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.finishTasks();
        return main;
    }

    @Test
    public void secondStartOffersTheNewerVersion() throws Exception {
        AppConstants.versionCheckUrl = Support.server.url() + "/versionCode.json";
        Robolectric.buildActivity(MainActivity.class).setup();
        Support.finishTasks();
        // The first start performs no check, so no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // This second build has no preset count, so the start counter must persist between builds
        // for the check to run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.finishTasks();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.title_alert_dialog_new_version), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.finishTasks();
        // Confirming opens the market URI for the app's package.
        assertEquals("market://details?id=prima.appelenco.elencotelefonicoitaliano",
                shadowOf(main).getNextStartedActivity().getData().toString());

        secondStart("versionCode.json");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Support.finishTasks();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameOrLowerVersionMissingFileOrNotJsonShowNoDialog() throws Exception {
        // A same-version file, a lower-version file, a missing file and a non-JSON file all show
        // no dialog and leave the activity running.
        for (String file : new String[]{"version-same.json", "version-lower.json", "missing.json", "listings.tsv"}) {
            MainActivity main = secondStart(file);
            assertNull(file, ShadowAlertDialog.getLatestAlertDialog());
            assertFalse(main.isFinishing());
        }
    }
}
