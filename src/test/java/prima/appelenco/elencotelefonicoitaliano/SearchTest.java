/*
 * Robolectric tests for the three search screens, the paged ListResult list and PageScraper, all
 * run against the DirectoryServer that Support.useStandIn sets up before each test. search() fills
 * the screen's input fields, taps the search button and then calls finishTasks, so the background
 * fetch and whatever it posted have both run before assertions. Support.next then follows and
 * builds the activity that was started. The expected counts come from that server's data: 45
 * listings for Rossi Roma, split into pages of 20, 20 and 5.
 */
package prima.appelenco.elencotelefonicoitaliano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        // Points the search URLs at the local server and makes AsyncTasks run on Support's
        // executor, so finishTasks can wait for them.
        Support.useStandIn();
    }

    private static void search(Activity activity, int buttonId, String... texts) throws Exception {
        // AddressName has two fields, name then place; OnlyAddress uses editText3 and any other
        // screen uses editText4. Missing texts become "", so a one-word call leaves the place
        // empty.
        int[] fields = activity instanceof AddressName ? new int[]{R.id.editText1, R.id.editText2}
                : new int[]{activity instanceof OnlyAddress ? R.id.editText3 : R.id.editText4};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(i < texts.length ? texts[i] : "");
        }
        activity.findViewById(buttonId).performClick();
        // Without finishTasks the fetch would still be pending, and no ListResult would have been
        // started yet.
        Support.finishTasks();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListEntry row(ListResult list, int position) {
        // The adapter's items are the ListEntry objects themselves, so they can be cast directly.
        return (ListEntry) ((ListView) list.findViewById(R.id.listview1)).getAdapter().getItem(position);
    }

    private static int rows(ListResult list) {
        return ((ListView) list.findViewById(R.id.listview1)).getAdapter().getCount();
    }

    @Test
    public void nameAndPlaceListTheListingsAndAreKeptInTheHistory() throws Exception {
        ActivityController<AddressName> controller = Robolectric.buildActivity(AddressName.class).setup();
        AddressName activity = controller.get();
        search(activity, R.id.button4, "Rossi", "Roma");

        ListResult list = Support.next(activity, ListResult.class);
        // The header reads "<count> risultati per <query>"; with 20 per page, 45 results give 3
        // pages.
        assertEquals("45 risultati per Rossi Roma", text(list, R.id.tv1));
        assertEquals(3, list.totalPages);
        assertEquals(20, rows(list));
        assertEquals("Rossi Mario", row(list, 0).getName());

        // The history is read after a pause and resume; each line is "query - dd/MM/yy" followed
        // by a newline.
        controller.pause().resume();
        String today = new SimpleDateFormat("dd/MM/yy", Locale.ITALY).format(new Date());
        assertEquals("Rossi Roma - " + today + "\n", text(activity, R.id.textview2));
    }

    @Test
    public void historyKeepsTheLatestFiftyAndIsClearedOnYes() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication());
        // onUpgrade is called on the open database before seeding, and the assertions below assume
        // the history then holds exactly the 50 seeded rows.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.close();
        SearchHistoryDb db = new SearchHistoryDb(org.robolectric.RuntimeEnvironment.getApplication()).open();
        // Seeds old0 to old49, which fills the history to 50 rows.
        for (int i = 0; i < 50; i++) {
            db.insertSearch("old" + i, "01/01/26");
        }
        db.close();
        ActivityController<AddressName> controller = Robolectric.buildActivity(AddressName.class).setup();
        AddressName activity = controller.get();
        search(activity, R.id.button4, "Rossi", "Roma");
        controller.pause().resume();
        String history = text(activity, R.id.textview2);
        // After one more search there are still 50 lines: old0 is gone and old1 comes first, so
        // the oldest entries are shown first. The trailing spaces keep old0 and old1 from matching
        // old10 to old19.
        assertEquals(50, history.split("\n").length);
        assertFalse(history.contains("old0 "));
        assertTrue(history.startsWith("old1 ") && history.contains("Rossi Roma"));

        // Clearing takes effect only through the dialog's positive button. The history is still
        // empty after a pause and resume, so the stored rows are removed, not just the view.
        activity.findViewById(R.id.tv_clear_history).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.finishTasks();
        assertEquals("", text(activity, R.id.textview2));
        controller.pause().resume();
        assertEquals("", text(activity, R.id.textview2));
    }

    @Test
    public void nameAloneAsksFirstShortInputIsRefusedAndNoMatchOpensTheNoResultScreen() throws Exception {
        AddressName activity = Robolectric.buildActivity(AddressName.class).setup().get();
        // A name without a place shows a dialog and starts nothing until the dialog is confirmed;
        // after that the search returns 46 results for Rossi.
        search(activity, R.id.button4, "Rossi");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.finishTasks();
        assertEquals("46 risultati per Rossi", text(Support.next(activity, ListResult.class), R.id.tv1));

        // A one-character name and place are refused with a toast, and no screen is started.
        search(activity, R.id.button4, "R", "R");
        assertEquals(activity.getString(R.string.toast_minimum_char_addr_name), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        search(activity, R.id.button4, "Nessuno", "Roma");
        ListResult noResult = Support.next(activity, ListResult.class);
        // The no-result screen shows text_noresult followed by the title, here "Nessuno Roma\n".
        assertEquals(activity.getString(R.string.text_noresult) + "Nessuno Roma\n", text(noResult, R.id.textView3));
    }

    @Test
    public void addressAndNumberSearchesNeedEightCharacters() throws Exception {
        OnlyAddress byAddress = Robolectric.buildActivity(OnlyAddress.class).setup().get();
        // "Via Po" (6 characters) is refused, while "Via del Corso" (13 characters) returns two
        // listings.
        search(byAddress, R.id.button5, "Via Po");
        assertEquals(byAddress.getString(R.string.toast_address_too_short), ShadowToast.getTextOfLatestToast());
        search(byAddress, R.id.button5, "Via del Corso");
        ListResult list = Support.next(byAddress, ListResult.class);
        assertEquals(2, rows(list));
        assertEquals("Bianchi Luca", row(list, 0).getName());
        search(byAddress, R.id.button5, "Via Inesistente");
        // The test treats the presence of linear2 as the sign that the no-result screen was
        // opened.
        assertTrue(Support.next(byAddress, ListResult.class).findViewById(R.id.linear2) != null);

        OnlyNumber byNumber = Robolectric.buildActivity(OnlyNumber.class).setup().get();
        // "0612345" (7 digits) is refused, while "061234567" (9 digits) finds one listing with its
        // phone text kept whole.
        search(byNumber, R.id.button6, "0612345");
        assertEquals(byNumber.getString(R.string.toast_number_too_short), ShadowToast.getTextOfLatestToast());
        search(byNumber, R.id.button6, "061234567");
        list = Support.next(byNumber, ListResult.class);
        assertEquals(1, rows(list));
        assertEquals("tel: 06 1234567 - cell: 333 1234567", row(list, 0).getPhone());
        search(byNumber, R.id.button6, "0699999999");
        assertTrue(Support.next(byNumber, ListResult.class).findViewById(R.id.linear2) != null);
    }

    @Test
    public void aFailedFetchSaysSoAndKeepsNoHistory() throws Exception {
        // A free port is bound and then released, so the later connection to it is refused and the
        // fetch fails.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // pointAt replaces only the scheme and host of each search URL and keeps their paths.
        Support.pointAt("http://127.0.0.1:" + closedPort);
        ActivityController<AddressName> controller = Robolectric.buildActivity(AddressName.class).setup();
        AddressName activity = controller.get();
        search(activity, R.id.button4, "Rossi", "Roma");
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(activity.getString(R.string.toast_search_failed), ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        // A failed fetch adds nothing to the history.
        assertEquals("", text(activity, R.id.textview2));

        ShadowToast.reset();
        // The address search and the number search show the same failure toast.
        search(Robolectric.buildActivity(OnlyAddress.class).setup().get(), R.id.button5, "Via del Corso");
        assertEquals(activity.getString(R.string.toast_search_failed), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        search(Robolectric.buildActivity(OnlyNumber.class).setup().get(), R.id.button6, "061234567");
        assertEquals(activity.getString(R.string.toast_search_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the alpha that the button's animation applies at time 0, which is how ListResult shows
     * a button as faded.
     */
    private static float alpha(Button button) {
        Transformation transformation = new Transformation();
        button.getAnimation().getTransformation(0, transformation);
        return transformation.getAlpha();
    }

    private static void assertNav(ListResult list, boolean prev, boolean next) {
        Button btnPrev = list.findViewById(R.id.btn1);
        Button btnNext = list.findViewById(R.id.btn2);
        assertEquals(prev, btnPrev.isEnabled());
        assertEquals(next, btnNext.isEnabled());
        // A disabled navigation button sits at 0.45 alpha and an enabled one at 1.
        assertEquals(prev ? 1f : 0.45f, alpha(btnPrev), 0.001);
        assertEquals(next ? 1f : 0.45f, alpha(btnNext), 0.001);
    }

    @Test
    public void listPagesThroughTheResultsAndATapOpensDetails() throws Exception {
        AddressName activity = Robolectric.buildActivity(AddressName.class).setup().get();
        search(activity, R.id.button4, "Rossi", "Roma");
        ListResult list = Support.next(activity, ListResult.class);
        // Page 1 has no previous page and does have a next page.
        assertNav(list, false, true);

        list.findViewById(R.id.btn2).performClick();
        Support.finishTasks();
        assertEquals(20, rows(list));
        assertEquals("Rossi Alessia", row(list, 1).getName());
        assertNav(list, true, true);
        list.findViewById(R.id.btn2).performClick();
        Support.finishTasks();
        // Page 3 holds the last 5 results (45 minus 40), so the next button is disabled.
        assertEquals(5, rows(list));
        assertNav(list, true, false);
        // Going back fetches page 2 again, and its second row is once more Rossi Alessia.
        list.findViewById(R.id.btn1).performClick();
        Support.finishTasks();
        assertEquals("Rossi Alessia", row(list, 1).getName());

        ListView listView = list.findViewById(R.id.listview1);
        // populateItems lays out the rows, so performItemClick has a view at position 1.
        shadowOf(listView).populateItems();
        shadowOf(listView).performItemClick(1);
        Support.finishTasks();
        // Details receives the name, address and phone of the tapped entry on page 2.
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        assertEquals("Rossi Alessia", details.getStringExtra("nome"));
        assertEquals("Via Tuscolana 22, 00100 Roma (RM) ", details.getStringExtra("indirizzo"));
        assertEquals("tel: 06 5550131 - cell: 333 5550131", details.getStringExtra("tel"));
    }

    @Test
    public void aTapOnTheNoResultScreenSearchesTheWeb() throws Exception {
        OnlyNumber activity = Robolectric.buildActivity(OnlyNumber.class).setup().get();
        search(activity, R.id.button6, "0699999999");
        ListResult noResult = Support.next(activity, ListResult.class);
        noResult.findViewById(R.id.linear2).performClick();
        Intent web = shadowOf(noResult).getNextStartedActivity();
        assertEquals(WebViewGoogle.class.getName(), web.getComponent().getClassName());
        // The cerca extra carries the query with a trailing newline, the same form the no-result
        // title uses.
        assertEquals("0699999999\n", web.getStringExtra("cerca"));
    }

    @Test
    public void pageScraperReadsCountTitleAddressesAndSigns() throws Exception {
        // PageScraper is used without any activity: fetchDocument loads a page, and the other
        // methods parse it.
        PageScraper scraper = new PageScraper();
        org.jsoup.nodes.Document page = scraper.fetchDocument(Support.server.url() + "/ricerca?qs=Rossi&dv=Roma");
        assertFalse(scraper.hasNoResults(page));
        assertEquals(45, scraper.extractResultCount(page));
        // The title is the query words followed by a newline.
        assertEquals("Rossi Roma\n", scraper.extractTitle(page));
        ArrayList<ListEntry> listings = scraper.extractListings(page, new ArrayList<>());
        assertEquals("Ferramenta Rossi", listings.get(0).getSign());
        assertEquals("Via Appia Nuova 1, 00100 Roma (RM) ", listings.get(0).getAddress());
        // A listing without a sign reads back null.
        assertNull(listings.get(1).getSign());

        page = scraper.fetchDocument(Support.server.url() + "/ricerca-da-indirizzo?dv=Via del Corso 40");
        ListEntry faxOnly = scraper.extractListings(page, new ArrayList<>()).get(0);
        assertEquals("Via del Corso 40, 00186 Roma (RM) ", faxOnly.getAddress());
        // A fax-only listing keeps its whole phone text, label included.
        assertEquals("fax: 06 5550789", faxOnly.getPhone());

        assertTrue(scraper.hasNoResults(scraper.fetchDocument(Support.server.url() + "/ricerca?qs=Nessuno")));
    }
}
