/*
 * Builds an ACTION_INSERT intent that opens the Contacts editor on a new contact prefilled with a
 * name, phone numbers and postal addresses. The constructor sets the name, and each add method
 * returns this for chaining. On Honeycomb (API 11) or later, each add method appends a
 * ContentValues data row to valuesList; on older releases it writes the fixed Insert extras
 * instead. build() attaches the collected rows under Insert.DATA and returns the intent.
 * SdkVersion reads SDK_INT by reflection and caches the field, and the path is chosen again on
 * each call.
 */
package prima.appelenco.elencotelefonicoitaliano;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.provider.ContactsContract;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ContactInsertBuilder {

    private Intent intent;
    private int phoneCount = 0;
    private int phoneIndex = 0;
    /**
     * Created only on the batch path; on older releases it stays null and the extras hold the data
     * instead.
     */
    private ArrayList<ContentValues> valuesList;

    public ContactInsertBuilder(String name) {
        intent = new Intent();
        intent.setAction(Intent.ACTION_INSERT);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);

        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        if (isBatchInsertSupported())
            valuesList = new ArrayList<>();
    }

    private static boolean isBatchInsertSupported() {
        // API 11 or above
        return SdkVersion.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * On the older path there is only one POSTAL extra, so a second address replaces the first
     * instead of adding to it.
     */
    public ContactInsertBuilder addPostalAddress(String address, int address_type) {
        if (isBatchInsertSupported()) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address);
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, address_type);
            valuesList.add(values);
        } else
            intent
                    .putExtra(ContactsContract.Intents.Insert.POSTAL, address)
                    .putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, address_type);

        return this;
    }

    public ContactInsertBuilder addPhone(String phone, int phone_type) {
        if (isBatchInsertSupported()) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, phone_type);
            valuesList.add(values);
        } else {
            // Older releases offer only primary, secondary and tertiary phone extras, picked by
            // phoneIndex 0, 1 and 2; a fourth number (phoneIndex 3) throws with "can't add 4 phone
            // numbers".
            switch (phoneIndex) {
                case 0:
                    intent
                            .putExtra(ContactsContract.Intents.Insert.PHONE, phone)
                            .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, phone_type);
                    break;
                case 1:
                    intent
                            .putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone)
                            .putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, phone_type);
                    break;
                case 2:
                    intent
                            .putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phone)
                            .putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, phone_type);
                    break;
                default:
                    throw new IllegalStateException(String.format("can't add %d phone numbers in Android <v%d", phoneIndex + 1, Build.VERSION_CODES.HONEYCOMB));
            }
        }

        // Counted on both paths, though only the older path reads it.
        phoneIndex++;
        return this;
    }

    public Intent build() {
        if (isBatchInsertSupported())
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, valuesList);
        return intent;
    }

    public static class SdkVersion {

        private static boolean sdkIntLoaded;
        private static Field sdkIntField;

        private static Field getSdkIntField() {
            // The lookup runs only once. sdkIntLoaded is set even when SDK_INT is missing, so the
            // field stays null and getSdkInt keeps returning the fallback without retrying.
            if (!sdkIntLoaded) {
                try {
                    sdkIntField = Build.VERSION.class.getField("SDK_INT");
                } catch (NoSuchFieldException ignored) {
                }
                sdkIntLoaded = true;
            }
            return sdkIntField;
        }

        /**
         * Returns the current SDK_INT, or 3 when the
         * {@code android.os.Build.VERSION.SDK_INT} field is not available.
         */
        public static int getSdkInt() {
            try {
                Field field = getSdkIntField();
                if (field != null) {
                    // SDK_INT is static, so the receiver is null. The boxed Integer unboxes to the
                    // API level, for example 30 on Android 11, which passes the >= 11 check.
                    return (Integer) field.get(null);
                }
            } catch (IllegalAccessException ignored) { }
            return Build.VERSION_CODES.CUPCAKE;
        }
    }

}
