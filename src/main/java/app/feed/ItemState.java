/*
 * Moves the profile between a database cursor (loadFromCursor), public fields, and the profile row
 * written back through MessageSender (save). parseProfile pulls formid, formversion and
 * submittedvalue out of profileXml with one lazy regex per tag and then saves. It therefore writes
 * to the database even when no tag matched. profileXml must be set before parseProfile runs.
 */
package app.feed;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The user's profile row (ProfileTable): contact details, the chosen app role, and the profile form
 * with the data last submitted for it. formRequired is true while the role's profile form still
 * has to be filled in.
 */
public class ItemState
{
    public String countryCode = "";
    public String phone = "";
    public String email = "";
    public String formData = "";
    public int formVersion;
    public long formId;
    public long roleId;
    public boolean formRequired;
    public boolean dirty;
    public String profileXml = "";

    /**
     * Reads the first row of a ProfileTable cursor; an empty cursor leaves the defaults.
     */
    public void loadFromCursor(Cursor cursor)
    {
        // moveToFirst also positions the cursor, so the reads below take the first row; any later
        // rows are ignored.
        if (!cursor.moveToFirst())
            return;
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // cursor must carry all eight columns read here.
        countryCode = cursor.getString(cursor.getColumnIndexOrThrow("CountryCode"));
        phone = cursor.getString(cursor.getColumnIndexOrThrow("MobileNum"));
        email = cursor.getString(cursor.getColumnIndexOrThrow("Email"));
        formData = cursor.getString(cursor.getColumnIndexOrThrow("FormData"));
        formVersion = cursor.getInt(cursor.getColumnIndexOrThrow("FormVersion"));
        formId = cursor.getLong(cursor.getColumnIndexOrThrow("FormID"));
        roleId = cursor.getLong(cursor.getColumnIndexOrThrow("AppRoleID"));
        // Only 1 maps to true; 0 or any other stored value reads as not required.
        formRequired = cursor.getInt(cursor.getColumnIndexOrThrow("FormRequired")) == 1;
    }

    /**
     * Writes the values back to the profile row.
     */
    public void save()
    {
        ContentValues values = new ContentValues();
        values.put("CountryCode", countryCode);
        values.put("MobileNum", phone);
        values.put("Email", email);
        values.put("FormData", formData);
        values.put("FormVersion", formVersion);
        values.put("FormID", formId);
        values.put("AppRoleID", roleId);
        // Written as 1 or 0 to match how loadFromCursor reads it back.
        values.put("FormRequired", formRequired ? 1 : 0);
        // This uses the shared application context rather than a passed one, so
        // AppContext.instance must be set before save runs.
        new MessageSender(AppContext.instance).updateProfile(values);
    }

    /**
     * Applies profile data sent by an admin, in the tags a profile submission uses: formid,
     * formversion and the URL-encoded submittedvalue. Tags that are missing leave their value.
     */
    public void parseProfile()
    {
        // A null profileXml returns before save, so nothing is written.
        if (profileXml == null)
            return;
        String id = tagText("formid");
        if (id != null)
            formId = Long.parseLong(id.trim());
        String version = tagText("formversion");
        if (version != null)
            formVersion = Integer.parseInt(version.trim());
        // For example, <submittedvalue>a%20b+c</submittedvalue> decodes to "a b c", since
        // URLDecoder turns both %20 and + into spaces.
        String value = tagText("submittedvalue");
        if (value != null)
        {
            try
            {
                formData = URLDecoder.decode(value, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // Java requires every platform to support UTF-8, so this branch only keeps the raw
                // text as a fallback.
                formData = value;
            }
            // Only a submitted value clears formRequired; formid or formversion on their own leave
            // it as it was.
            formRequired = false;
        }
        save();
    }

    private String tagText(String tag)
    {
        // DOTALL lets a value span several lines, and the lazy .*? stops at the first closing tag,
        // so <formid>5</formid> gives group 1 "5". The tag is not quoted, so it must hold no regex
        // metacharacters.
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(profileXml);
        return m.find() ? m.group(1) : null;
    }
}
