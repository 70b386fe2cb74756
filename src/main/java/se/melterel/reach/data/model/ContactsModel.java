/*
 * Loads contacts from the raw contacts entity view into a list of ReachContact objects sorted by
 * name. Each refresh queries name, phone, photo and email rows, groups rows into contacts by the
 * ID column, keeps only contacts with a name and a phone number, sorts them and swaps the list in
 * under mLock. A content observer on raw contacts requests refreshes and keeps them at least five
 * seconds apart by deferring early changes through a Handler message. CallsModel waits on this
 * model's first refresh before matching calls.
 */
package se.melterel.reach.data.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.melterel.reach.ReachContact;
import se.melterel.reach.ReachContactNumber;
import se.melterel.reach.data.DataUtils;
import se.melterel.reach.util.content.ReachContentObserver;

import timber.log.Timber;

public class ContactsModel extends AbstractDataModel {
    private static final String TAG = ContactsModel.class.getSimpleName();

    /**
     * The column order fixes the index constants below; the generic data columns hold a different
     * field for each MIME type.
     */
    private static final String[] PROJECTION = new String[] {
                ContactsContract.Data._ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                ContactsContract.CommonDataKinds.Photo.PHOTO,
                ContactsContract.Data.IS_PRIMARY,
                ContactsContract.RawContacts.ACCOUNT_NAME,
                ContactsContract.RawContacts.ACCOUNT_TYPE
    };

    /**
     * Keeps rows not marked deleted whose MIME type is a structured name, a phone, a photo or an
     * email.
     */
    private static final String SELECTION = ContactsContract.RawContacts.DELETED + "=0 AND " +
                ContactsContract.Data.MIMETYPE + " IN ('" +
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'," +
                "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'," +
                "'" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'," +
                "'" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "')";

    /**
     * Excludes contacts whose data set is the given one (used to leave out Google+ contacts).
     */
    private static final String SELECTION_NO_GOOGLE_PLUS = "(" + ContactsContract.RawContacts.DATA_SET + " IS NULL  OR " +
            ContactsContract.RawContacts.DATA_SET +"!=?)";

    /**
     * On API level 14 and above, do not include contacts from Google+
     */
    private static final String SELECTION_v14 = SELECTION_NO_GOOGLE_PLUS + " AND deleted=0 AND " +
            ContactsContract.Data.MIMETYPE + " IN ('" +
            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "',"+
            "'" +ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "',"+
            "'" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "',"+
            "'" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "')";

    /**
     * Several indices share a position because one column holds different data for each MIME type.
     * Index 2 is the number in a phone row, the display name in a name row and the address in an
     * email row; index 3 is the phone type, the given name or the email type.
     */
    private static final int ID = 0;
    private static final int MIMETYPE = 1;
    private static final int NUMBER = 2;
    private static final int NUMBER_TYPE = 3;
    private static final int GIVEN_NAME = 3;
    private static final int NAME = 2;
    private static final int EMAIL_ADDRESS = 2;
    private static final int EMAIL_TYPE = 3;
    private static final int FAMILY_NAME = 4;
    private static final int PHOTO = 5;
    private static final int IS_PRIMARY = 6;
    private static final int ACCOUNT_NAME = 7;
    private static final int ACCOUNT_TYPE = 8;


    private static final int THUMBNAIL_SIZE = 77;

    /**
     * Guards the swap of mContacts; a published list is replaced, never changed.
     */
    private Object mLock = new Object();
    private Context mContext;
    private ArrayList<ReachContact> mContacts;

    private RawContactsObserver mRawContactsObserver;

    public ContactsModel(Context context, ReachModel reachModel) {
        super(reachModel);
        mContext = context;
        // Starts empty, so getLatestData returns an empty list until the first refresh publishes
        // one.
        mContacts = new ArrayList<>();

        mRawContactsObserver = new RawContactsObserver();
        // Passing true also reports changes to URIs below the raw contacts URI.
        mContext.getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, mRawContactsObserver);

        doRefresh();
    }

    @Override
    public ArrayList<ReachContact> getLatestData() {
        synchronized (mLock) {
            return mContacts;
        }
    }

    @Override
    protected void refresh() {
        Timber.d( "refresh(): Starting");

        ArrayList<ReachContact> contacts = new ArrayList<>();

        String selection = SELECTION;
        String[] selectionArgs = null;

        // Below API 14 no arguments are bound; from API 14 on, the ? in SELECTION_NO_GOOGLE_PLUS
        // is bound to "plus".
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            selection = SELECTION;
        }
        else{
            selectionArgs = new String[]{"plus"};
            selection = SELECTION_v14;
        }

        // Sorting on the ID column in ascending order places all rows with the same ID next to
        // each other, and the grouping below depends on that.
        Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.RawContactsEntity.CONTENT_URI,
                PROJECTION,
                selection,
                selectionArgs,
                ContactsContract.Data._ID + " ASC"
        );

        // A null cursor leaves the list empty, and an empty contact list is then published.
        if (cursor != null) {
            try {
                // -1 is below any row ID, so the first row always creates a contact, and contact
                // is never null when a row's data is applied.
                int lastId = -1;
                ReachContact contact = null;

                try {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(ID);
                        // In ascending order, a larger ID starts a new group; for example, IDs 4,
                        // 4, 7 give contact "4" with two rows and contact "7" with one.
                        if (id > lastId) {
                            contact = new ReachContact(String.valueOf(id));
                            contact.setAccountName(cursor.getString(ACCOUNT_NAME));
                            contact.setAccountType(cursor.getString(ACCOUNT_TYPE));
                            contacts.add(contact);
                            lastId = id;
                        }

                        final String mimetype = cursor.getString(MIMETYPE);
                        // Rows with no MIME type only count toward grouping.
                        if (!TextUtils.isEmpty(mimetype)) {

                            if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                                contact.setName(trim(cursor.getString(NAME)));
                                contact.setGivenName(trim(cursor.getString(GIVEN_NAME)));
                                contact.setFamilyName(trim(cursor.getString(FAMILY_NAME)));
                            }
                            else if (mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                                int type = cursor.getInt(NUMBER_TYPE);
                                String numberType = getNumberType(type);

                                // Types that getNumberType does not map give null, and the number
                                // is dropped.
                                if(numberType != null){
                                    contact.addPhoneNumber(DataUtils.cleanNumber(cursor.getString(NUMBER)), numberType);
                                }
                            }
                            else if (mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)){
                                int type = cursor.getInt(EMAIL_TYPE);
                                String emailType = getEmailType(type);

                                if(emailType != null){
                                    contact.addEmail(trim(cursor.getString(EMAIL_ADDRESS)), emailType);
                                }
                            }
                            else if (mimetype.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                    && (!contact.hasPhoto() || cursor.getInt(IS_PRIMARY) != 0)) {
                                // The first photo row is used, and a later one replaces it only
                                // when flagged primary; a null blob leaves the photo unchanged.
                                byte[] imageData = cursor.getBlob(PHOTO);

                                if (imageData != null) {
                                    final byte[] processedImageData = DataUtils.processThumbnail(imageData, THUMBNAIL_SIZE);

                                    contact.setPhoto(processedImageData);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Timber.w( "Refreshing contact data failed with reason, " + e.getMessage());
                    e.printStackTrace();
                    // Returning here skips publishing, so mContacts keeps its previous list; the
                    // finally block still closes the cursor.
                    return;
                }
            } finally {
                cursor.close();
            }
        }

        // Filtering runs after the cursor is closed, on the complete groups.
        ArrayList<ReachContact> reachContacts = new ArrayList<>();
        for(ReachContact reachContact: contacts){
            if(validContact(reachContact)){
                reachContacts.add(reachContact);
            }
        }

        // Sorting before the swap means readers only ever see an ordered list.
        Collections.sort(reachContacts, new ReachContactComparator());

        synchronized (mLock) {
            mContacts = reachContacts;
        }

        Timber.d( "refresh(): Done");
    }

    /**
     * Trims the supplied String or returns null if input is null.
     */
    private String trim(String s) {
        return s != null ? s.trim() : s;
    }

    /**
     * Maps a phone type code to its constant's name; any other code, for example TYPE_FAX_WORK,
     * returns null.
     */
    public static String getNumberType(int type){
        switch(type){
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                return "TYPE_CUSTOM";

            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return "TYPE_HOME";

            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                return "TYPE_MAIN";

            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return "TYPE_MOBILE";

            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                return "TYPE_OTHER";

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                return "TYPE_WORK";

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                return "TYPE_WORK_MOBILE";
        }

        return null;
    }

    /**
     * Does the same mapping for email types; unmapped codes return null, and refresh skips that
     * address.
     */
    public static String getEmailType(int type){
        switch(type){
            case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                return "TYPE_CUSTOM";

            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                return "TYPE_HOME";

            case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                return "TYPE_OTHER";

            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                return "TYPE_WORK";

            case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                return "TYPE_MOBILE";
        }

        return null;
    }

    @Override
    public void onDestroy() {
        mContext.getContentResolver().unregisterContentObserver(mRawContactsObserver);
        // Also drops a pending delayed refresh, so none runs after the observer is unregistered.
        mRawContactsObserver.mRefreshHandler.removeMessages(RawContactsObserver.MSG_DELAYED_REFRESH);
    }

    public class RawContactsObserver extends ReachContentObserver {

        private static final int MSG_DELAYED_REFRESH = 0;
        /**
         * The least time in milliseconds between two refreshes started by this observer.
         */
        private static final long MIN_INTERVAL = 5 * 1000;

        private final String TAG = RawContactsObserver.class.getSimpleName();

        private static final long MS_PER_HOUR = 60 * 60 * 1000;
        /**
         * Counts every run of handleChange, including runs from the delayed message, for the rate
         * in the log.
         */
        private int mChangeCount;
        private long mStartTime;
        /**
         * Time of the last refresh this observer started; it begins at construction time, so a
         * change in the first 5 s is deferred.
         */
        private long mLastChangeTime;
        private DecimalFormat mFormat;

        private Handler mRefreshHandler;

        public RawContactsObserver() {
            super(null);

            mFormat = new DecimalFormat("#.##");

            // Created without a Looper argument, so it uses the Looper of the thread that
            // constructs the observer.
            mRefreshHandler = new RefreshHandler();

            mStartTime = mLastChangeTime = SystemClock.uptimeMillis();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            handleChange();
        }

        /**
         * A change at least 5 s after the last started refresh refreshes at once; an earlier
         * change replaces any pending message with one due 5 s later, so a burst ends in a single
         * refresh. For example, changes at 1, 2 and 3 s after a refresh leave one retry at 8 s,
         * where the delta of 8 s passes and doRefresh runs.
         */
        private void handleChange() {
            notifyEntered();

            mChangeCount++;

            Timber.d( "CONTACTS_CHANGED (Rate: " + getChangesPerHour() + "/hour");

            long now = SystemClock.uptimeMillis();
            long delta = now - mLastChangeTime;
            if (delta >= MIN_INTERVAL) {
                Timber.d( "Contacts will be refreshed, " + (delta / 1000) + " seconds have passed since last time");
                mLastChangeTime = now;
                doRefresh();
            } else {
                mRefreshHandler.removeMessages(MSG_DELAYED_REFRESH);
                mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_REFRESH, MIN_INTERVAL);
            }

            notifyExiting();
        }

        private String getChangesPerHour() {
            long now = SystemClock.uptimeMillis();
            long timePassed = now - mStartTime;
            // Divides the change count by the hours since construction; for example, 10 changes in
            // 30 minutes give 10 / 0.5 = 20, formatted with at most two decimals.
            double avg = mChangeCount / (timePassed / (double) MS_PER_HOUR);

            return mFormat.format(avg);
        }

        private class RefreshHandler extends Handler {

            @Override
            public void handleMessage(Message msg) {
                // Reruns handleChange; the message fires 5 s after an early change, so the
                // interval check normally passes then and the refresh starts.
                switch (msg.what) {
                    case MSG_DELAYED_REFRESH:
                        handleChange();
                        break;
                }
            }
        }
    }

    /**
     * Orders contacts by name with null names first; String.compareTo is case-sensitive, so "Zoe"
     * sorts before "adam".
     */
    private class ReachContactComparator implements Comparator<ReachContact>{
        @Override
        public int compare(ReachContact lhs, ReachContact rhs) {
            String lhsName = lhs.getName();
            String rhsName = rhs.getName();

            if(lhsName == null && rhsName == null){
                return 0;
            }
            else if(lhsName == null){
                return -1;
            }
            else if(rhsName == null){
                return 1;
            }
            else{
                return lhsName.compareTo(rhsName);
            }
        }
    }

    /**
     * Checks whether a contact has a name and at least one phone number.
     */
    private boolean validContact(ReachContact contact) {
        boolean valid = false;

        // TextUtils.isEmpty rejects both null and empty names, and a null or empty number list is
        // rejected as well.
        if (contact != null && !TextUtils.isEmpty(contact.getName())) {
            List<ReachContactNumber> numbers = contact.getNumbers();
            if (numbers != null && numbers.size() != 0) {
                valid = true;
            }
        }

        return valid;
    }
}
