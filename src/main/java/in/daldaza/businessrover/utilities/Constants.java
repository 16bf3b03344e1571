package in.daldaza.businessrover.utilities;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Bus tags and date formats shared by the screens and adapters.
 */
public class Constants {

    // Otto message prefixes. Receivers split the message on "," and compare the first part
    // ignoring case, so each tag is distinct, has no comma and differs from "PRODUCTADAPTER".
    public static final String TAG_EVENTSADAPTER = "EVENTSADAPTER";
    public static final String TAG_CATEGORYADAPTER = "CATEGORYADAPTER";
    public static final String TAG_CUSTOMERADAPTER = "CUSTOMERADAPTER";
    public static final String TAG_PRODUCTCATEGORYADAPTER = "PRODUCTCATEGORYADAPTER";
    public static final String TAG_ATTRIBUTEADAPTER = "ATTRIBUTEADAPTER";
    public static final String TAG_SAVEPRODUCTADAPTER = "SAVEPRODUCTADAPTER";

    // Date and time on the device.
    public static final SimpleDateFormat sdfMobile = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    // Date and time as the server sends them, with and without milliseconds.
    public static final SimpleDateFormat sdfDateTimeServer = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
    public static final SimpleDateFormat sdfDefaultServerNoMs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    // Date and time as shown on screen.
    public static final SimpleDateFormat sdfDateTimeView = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
    public static final SimpleDateFormat sdfDateView = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    // Server date only, and server time only.
    public static final SimpleDateFormat sdfDateServer = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static final SimpleDateFormat sdfTimeDefaultServer = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    // Time as shown on screen.
    public static final SimpleDateFormat sdfTimeView = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
}
