/*
 * Robolectric tests for the Details screen, which shows one listing, marks it on a map and turns
 * its phone text into calls, contact rows, directions and web searches. A shadow Geocoder places
 * ADDRESS at 41.9,12.48 and finds nothing for any other text. open() builds the activity from the
 * nome, indirizzo and tel extras with CALL_PHONE granted, then idles the main looper. click and
 * choose return the next started intent, so a null result means the tap only opened a chooser
 * dialog or showed a toast. The expected strings trace how each kind of phone text is split into
 * numbers.
 */
package prima.appelenco.elencotelefonicoitaliano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Registering the shadow here makes every Geocoder in these tests answer through
 * ShadowGeocoderByName.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetailsTest.ShadowGeocoderByName.class)
public class DetailsTest {

    /**
     * The trailing space is part of the value, and the shadow compares with equals, so the same
     * address without that space would find no location.
     */
    static final String ADDRESS = "Via del Corso 12, 00186 Roma (RM) ";

    /** The phone's geocoding service: it knows ADDRESS alone. */
    @Implements(Geocoder.class)
    public static class ShadowGeocoderByName {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Any other name, such as "Via Sconosciuta 1", gets an empty list, which drives the
            // no-location toasts and the empty map.
            if (!name.equals(ADDRESS)) {
                return Collections.emptyList();
            }
            // Only latitude and longitude are set; the tests expect exactly 41.9 and 12.48 back in
            // the marker, the camera and the directions URIs.
            Address address = new Address(Locale.ITALY);
            address.setLatitude(41.9);
            address.setLongitude(12.48);
            return Collections.singletonList(address);
        }
    }

    private static Details open(String address, String phone) {
        Application app = RuntimeEnvironment.getApplication();
        // CALL_PHONE is granted up front so the call button can start ACTION_CALL directly;
        // callWithoutPermissionAsksForIt revokes it after opening.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent intent = new Intent(app, Details.class)
                .putExtra("nome", "Bianchi Luca").putExtra("indirizzo", address).putExtra("tel", phone);
        Details details = Robolectric.buildActivity(Details.class, intent).setup().get();
        // Idling runs what was posted to the main looper during setup, so the views, the toasts
        // and the map state can be read straight after.
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity consumes the intent and returns null when the click started
        // nothing, for example when it only showed a chooser or a toast.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent choose(Activity activity, int item) {
        // Assumes the click just showed a list dialog; clickOnItem picks by index, and 0 is the
        // first number offered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertCall(String uri, Intent intent) {
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        // The whole URI string is compared, so the spaces left over from splitting the phone text
        // are part of what is checked.
        assertEquals(uri, intent.getData().toString());
    }

    @Test
    public void openingShowsTheListingAndMarksItOnTheMap() {
        Details details = open(ADDRESS, "tel: 06 1234567 - cell: 333 1234567");
        assertEquals("Bianchi Luca", ((TextView) details.findViewById(R.id.textView4)).getText().toString());
        assertEquals(ADDRESS, ((TextView) details.findViewById(R.id.textView5)).getText().toString());
        assertEquals("tel: 06 1234567 - cell: 333 1234567", ((TextView) details.findViewById(R.id.textView6)).getText().toString());

        GoogleMap[] map = new GoogleMap[1];
        // The callback stores the map in a one-element array because a lambda can only capture
        // effectively final locals.
        details.mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        // The marker's title is the name, its snippet is the full phone text and its position is
        // the geocoded point.
        MarkerOptions marker = map[0].markers.get(0);
        assertEquals("Bianchi Luca", marker.getTitle());
        assertEquals("tel: 06 1234567 - cell: 333 1234567", marker.getSnippet());
        assertEquals(R.drawable.icon_marker, marker.getIcon().resourceId);
        assertEquals(41.9, marker.getPosition().latitude, 0);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map[0].getMapType());
        assertEquals(14, map[0].getCameraPosition().zoom, 0);
        assertEquals(12.48, map[0].getCameraPosition().target.longitude, 0);

        // An address the geocoder cannot place must produce toast_no_address_google and no marker.
        Details nowhere = open("Via Sconosciuta 1", "tel: 06 1234567");
        assertEquals(details.getString(R.string.toast_no_address_google), ShadowToast.getTextOfLatestToast());
        nowhere.mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        // map[0] now holds the second activity's map, so the zero count refers to the unplaced
        // address.
        assertEquals(0, map[0].markers.size());
    }

    @Test
    public void callDialsTheChosenOrOnlyNumber() {
        Details details = open(ADDRESS, "tel: 06 1234567 - cell: 333 1234567");
        // Two numbers mean the first tap only opens a chooser and starts nothing.
        assertNull(click(details, R.id.button7));
        // From "tel: 06 1234567 - cell: 333 1234567", choice 0 dials "tel: 06 1234567 " with its
        // trailing space, and choice 1 dials a URI with two spaces after "tel:".
        assertCall("tel: 06 1234567 ", choose(details, 0));
        details.findViewById(R.id.button7).performClick();
        assertCall("tel:  333 1234567", choose(details, 1));
        // A leading fax entry is skipped, and text without the " - " separator still offers the
        // tel number as choice 0.
        for (String phone : new String[]{"fax: 06 5550789 - tel: 06 1234567 - cell: 333 1234567", "tel: 06 1234567 cell: 333 1234567"}) {
            Details other = open(ADDRESS, phone);
            other.findViewById(R.id.button7).performClick();
            assertCall("tel: 06 1234567 ", choose(other, 0));
        }
        // Two fax numbers followed by one tel number leave a single dialable number, so the tap
        // calls at once without a chooser.
        assertCall("tel: 06 1234567", click(open(ADDRESS, "fax: 06 5550789, 06 5550790 - tel: 06 1234567"), R.id.button7));

        assertCall("tel: 347 5550312", click(open(ADDRESS, "cell: 347 5550312"), R.id.button7));
        // From a comma list only the first number is dialled.
        assertCall("tel: 02 5550111", click(open(ADDRESS, "tel: 02 5550111, 02 5550112"), R.id.button7));
        assertCall("tel: 011 5550123", click(open(ADDRESS, "tel: 011 5550123"), R.id.button7));
        // Fax-only text and empty text both start nothing and show no_parameter_phone.
        for (String phone : new String[]{"fax: 06 5550789", ""}) {
            Details noPhone = open(ADDRESS, phone);
            assertNull(click(noPhone, R.id.button7));
            assertEquals(noPhone.getString(R.string.no_parameter_phone), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void callWithoutPermissionAsksForIt() {
        Details details = open(ADDRESS, "tel: 011 5550123");
        // The permission is denied after opening, so the tap goes down the runtime-request path.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric reports a permission request as a started intent with this action; the
        // request code is 1.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", click(details, R.id.button7).getAction());
        assertEquals(1, shadowOf(details).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);

        // Feeding a grant for request code 1 back into the activity must show the Italian
        // confirmation toast.
        details.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permesso abilitato, adesso puoi utilizzare la funzione", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Flattens the insert rows to "value/type" strings: phone rows as number/type and all others
     * as formatted postal address/type. This lets each test compare the order and the types with a
     * single list.
     */
    private static List<String> rows(Intent insert) {
        List<String> rows = new ArrayList<>();
        ArrayList<ContentValues> data = insert.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        for (ContentValues row : data) {
            rows.add(row.getAsString(Phone.MIMETYPE).equals(Phone.CONTENT_ITEM_TYPE)
                    ? row.getAsString(Phone.NUMBER) + "/" + row.getAsInteger(Phone.TYPE)
                    : row.getAsString(StructuredPostal.FORMATTED_ADDRESS) + "/" + row.getAsInteger(StructuredPostal.TYPE));
        }
        return rows;
    }

    @Test
    public void addContactInsertsNameAddressAndPhones() {
        // The expected order is the postal address first (TYPE_HOME), then tel as TYPE_HOME and
        // cell as TYPE_MOBILE; the tel value keeps its trailing space.
        Intent insert = click(open(ADDRESS, "tel: 06 1234567 - cell: 333 1234567"), R.id.button8);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        assertEquals("Bianchi Luca", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals(List.of(ADDRESS + "/" + StructuredPostal.TYPE_HOME, "06 1234567 /" + Phone.TYPE_HOME,
                "333 1234567/" + Phone.TYPE_MOBILE), rows(insert));

        // A cell-only text gives one mobile row, a comma list keeps only its first number, and fax
        // numbers add no rows.
        assertEquals(List.of(ADDRESS + "/" + StructuredPostal.TYPE_HOME, "347 5550312/" + Phone.TYPE_MOBILE),
                rows(click(open(ADDRESS, "cell: 347 5550312"), R.id.button8)));
        assertEquals(List.of(ADDRESS + "/" + StructuredPostal.TYPE_HOME, "02 5550111/" + Phone.TYPE_HOME),
                rows(click(open(ADDRESS, "tel: 02 5550111, 02 5550112"), R.id.button8)));
        assertEquals(List.of(ADDRESS + "/" + StructuredPostal.TYPE_HOME, "06 1234567 /" + Phone.TYPE_HOME,
                "333 1234567/" + Phone.TYPE_MOBILE), rows(click(open(ADDRESS, "tel: 06 1234567 cell: 333 1234567"), R.id.button8)));
        assertEquals(List.of(ADDRESS + "/" + StructuredPostal.TYPE_HOME, "06 1234567/" + Phone.TYPE_HOME),
                rows(click(open(ADDRESS, "fax: 06 5550789, 06 5550790 - tel: 06 1234567"), R.id.button8)));
    }

    @Test
    public void directionsAndStreetViewUseTheGeocodedPoint() {
        Details details = open(ADDRESS, "tel: 06 1234567");
        // Both URIs are built from the geocoded coordinates, not from the address text.
        assertEquals("http://maps.google.com/maps?daddr=41.9,12.48", click(details, R.id.button9).getData().toString());
        assertEquals("google.streetview:cbll=41.9,12.48", click(details, R.id.button10).getData().toString());

        Details nowhere = open("Via Sconosciuta 1", "tel: 06 1234567");
        for (int button : new int[]{R.id.button9, R.id.button10}) {
            // Resetting before each button ensures the toast being checked came from this button's
            // tap and not from opening or from the previous loop pass.
            ShadowToast.reset();
            assertNull(click(nowhere, button));
            assertEquals(nowhere.getString(R.string.toast_no_location), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void webSearchLoadsTheChosenNumber() {
        Details details = open(ADDRESS, "tel: 06 1234567 - cell: 333 1234567");
        // With two numbers the web button opens a chooser first; picking item 1 starts
        // WebViewGoogle.
        assertNull(click(details, R.id.button11));
        Intent web = choose(details, 1);
        assertEquals(WebViewGoogle.class.getName(), web.getComponent().getClassName());
        WebViewGoogle page = Robolectric.buildActivity(WebViewGoogle.class, web).setup().get();
        // The page loads a Google search for the cell number, with its inner space encoded as %20.
        assertEquals("https://www.google.it/search?q=333%201234567",
                shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

        // A single number skips the chooser; the cerca extra holds the digits without the label.
        assertEquals("347 5550312", click(open(ADDRESS, "cell: 347 5550312"), R.id.button11).getStringExtra("cerca"));
        assertEquals("02 5550111", click(open(ADDRESS, "tel: 02 5550111, 02 5550112"), R.id.button11).getStringExtra("cerca"));
        Details faxFirst = open(ADDRESS, "fax: 06 5550789 - tel: 06 1234567 - cell: 333 1234567");
        faxFirst.findViewById(R.id.button11).performClick();
        // After a leading fax entry, choice 0 is the tel number, still with its trailing space.
        assertEquals("06 1234567 ", choose(faxFirst, 0).getStringExtra("cerca"));
        assertEquals("06 1234567", click(open(ADDRESS, "fax: 06 5550789, 06 5550790 - tel: 06 1234567"), R.id.button11).getStringExtra("cerca"));
    }

    @Test
    public void operatorCheckCallsFourFiveSixAndTheCell() {
        // The operator check dials 456 followed directly by the cell digits, which gives "tel:
        // 456333 1234567".
        assertCall("tel: 456333 1234567", click(open(ADDRESS, "tel: 06 1234567 - cell: 333 1234567"), R.id.button12));
        Details noCell = open(ADDRESS, "tel: 06 1234567");
        // Text without a cell number starts nothing and shows toast_verify_operator.
        assertNull(click(noCell, R.id.button12));
        assertEquals(noCell.getString(R.string.toast_verify_operator), ShadowToast.getTextOfLatestToast());
    }
}
