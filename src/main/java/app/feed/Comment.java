/*
 * Builds comment records from the JSON objects of a server response. The constructor reads six
 * required keys into public fields, and fromJsonArray runs each array element through that
 * constructor, keeping the array's order.
 */
package app.feed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment
{
    public int commentId;
    public long kastId;
    public int commentType;
    public String content;

    public String commentedOn;
    public String commentedBy;

    public Comment(JSONObject jsonObject)
    {
        // getInt, getLong and getString throw on a missing or mistyped key. The exception is only
        // printed, so fields read before the failing key keep their values and the rest stay 0 or
        // null.
        try
        {
            this.commentId = jsonObject.getInt("commentid");
            this.kastId = jsonObject.getLong("kastid");
            this.commentType = jsonObject.getInt("commenttype");
            this.content = jsonObject.getString("commentcontent");
            this.commentedOn = jsonObject.getString("commentedon");
            this.commentedBy = jsonObject.getString("commentedby");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static ArrayList<Comment> fromJsonArray(JSONArray jsonObjects)
    {
        ArrayList<Comment> users = new ArrayList<Comment>();
        for (int i = 0; i < jsonObjects.length(); i++)
        {
            users.add(new Comment(jsonObjects.optJSONObject(i)));
        }
        return users;
    }
}
