/*
 * Loads the messages of one channel from the MessageSender store. It uses the search query when a
 * lookup string is given and the plain channel query otherwise, then turns each cursor row into a
 * Message2. readMessages reads the columns in the exact order the Message2 constructor takes them
 * and closes the cursor when done, so callers must not use the cursor afterwards. parseDate reads
 * the CreatedDate text as UTC.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.Context;
import android.database.Cursor;

import app.feed.Message2;
import com.lanlatro.ufaconnect.core.MessageSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MessageLoader {
    Context context;

    public MessageLoader(Context context)
    {
        this.context=context;
    }

    /**
     * A null or empty lookupstring loads the whole channel; any other value goes to
     * searchMessages. The resulting cursor is handed to readMessages, which closes it.
     */
    public ArrayList<Message2> loadMessages(long channelid, String lookupstring)
    {
        ArrayList<Message2> messages = new ArrayList<>();
        Cursor cursor = null;

        if(lookupstring!=null && lookupstring.length()>0)
        {
            MessageSender dataStore = new MessageSender( context);
            cursor = dataStore.searchMessages(channelid,lookupstring);
        } else {
            MessageSender dataStore = new MessageSender( context);
            cursor = dataStore.getMessages(channelid);
        }
        return readMessages(cursor);
    }

    /**
     * Reads every row of a kast cursor into a Message2 and closes the cursor.
     */
    public ArrayList<Message2> readMessages(Cursor cursor)
    {
        ArrayList<Message2> messages = new ArrayList<>();

        // The do-while below reads a row before it checks isAfterLast, so an empty cursor has to
        // return here first.
        if(cursor.getCount()<1)
        {
            cursor.close();
            return messages;
        }

        cursor.moveToFirst();

        do {
            // Arguments are positional and must stay in the Message2 constructor's order. The
            // earlier columns use getColumnIndex, which gives -1 for a missing column, while the
            // later ones use getColumnIndexOrThrow, which throws IllegalArgumentException instead.
            // URLPath is read as an int, and CreatedDate goes through parseDate, so it may be
            // null.
            Message2 message = new Message2(cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getLong(cursor.getColumnIndex("ChannelID")),
                    cursor.getLong(cursor.getColumnIndex("KastServerID")),
                    cursor.getString(cursor.getColumnIndex("ReceivedOn")),
                    cursor.getString(cursor.getColumnIndex("CreatedOn")),
                    cursor.getInt(cursor.getColumnIndex("IsRead")),
                    cursor.getInt(cursor.getColumnIndex("IsBookMarked")),
                    cursor.getInt(cursor.getColumnIndex("KastCategeory")),
                    cursor.getInt(cursor.getColumnIndex("URLPath")),
                    cursor.getInt(cursor.getColumnIndex("URLType")),
                    cursor.getString(cursor.getColumnIndex("URL")),
                    cursor.getString(cursor.getColumnIndex("MediaPath")),
                    cursor.getString(cursor.getColumnIndex("MsgSummary")),
                    cursor.getInt(cursor.getColumnIndex("HasNewUpdate")),
                    cursor.getString(cursor.getColumnIndex("Title")),
                    cursor.getInt(cursor.getColumnIndex("ApprovalStatus")),
                    cursor.getInt(cursor.getColumnIndex("IsApprovalReceipt")),
                    cursor.getInt(cursor.getColumnIndex("KastChatType")),
                    cursor.getInt(cursor.getColumnIndex("ChatUnreadCount")),
                    cursor.getInt(cursor.getColumnIndex("KastChatUserStatus")),
                    cursor.getLong(cursor.getColumnIndex("LastChatThreadID")),
                    cursor.getInt(cursor.getColumnIndex("IsParticipated")),
                    cursor.getInt(cursor.getColumnIndex("IsPollClosed")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("MessageContentType")),
                    cursor.getString(cursor.getColumnIndexOrThrow("MessageContent")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("IsMyMsg")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("MessageDelveryStatus")),
                    cursor.getString(cursor.getColumnIndexOrThrow("MsgFromName")),
                    parseDate(cursor.getString(cursor.getColumnIndexOrThrow("CreatedDate"))),
                    cursor.getInt(cursor.getColumnIndexOrThrow("isChatRead")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("ServerFromId")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("CanDelete")),
                    cursor.getString(cursor.getColumnIndexOrThrow("OrginKastChannel")),
                    cursor.getString(cursor.getColumnIndexOrThrow("KastedBy")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("KastContentType")),
                    cursor.getString(cursor.getColumnIndexOrThrow("KastUpdatedOn")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("HasSummary")),
		
                    cursor.getInt(cursor.getColumnIndexOrThrow("PaymentType")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("SavedAsDraft")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("ShowContentDate")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("ShowContentTitle")),
		
					cursor.getInt(cursor.getColumnIndexOrThrow("ShowChatIndication")),
					cursor.getInt(cursor.getColumnIndexOrThrow("ShowContentIndication")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("ShowUnreadIndication")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("IsPinnedKast")));

            messages.add(message);
            cursor.moveToNext();
        } while (cursor.isAfterLast()==false);

        // Closing here ends the cursor's life; the caller gets only the list.
        cursor.close();

        return messages;
    }

    /**
     * Parse a Date from a String.
     *
     * @param date    The date represented as a String.
     *
     * @return A Date object corresponding to the input string, or null if date is null or failure.
     */
    Date parseDate(final String date) {

        if(date==null)
            return null;

        // A new formatter is built on each call, as SimpleDateFormat instances are not
        // thread-safe. The text must start with year-month-day hour:minute:second, and characters
        // after a match are ignored by parse.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // The string is read as a UTC time.
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

            // A ParseException is swallowed by the catch below and null is returned, so callers
            // cannot tell a malformed string from a missing one.
            Date d = fmt.parse(date);

            return d;

        } catch (Exception x) {

        }
        return null;
    }
}
