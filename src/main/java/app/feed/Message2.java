/*
 * Models one feed message as a large set of public fields, built either from positional arguments
 * or from a server JSON object. The two long constructors copy their arguments one to one and set
 * isOwn by comparing the author id with the session user id. The short constructor sets only a
 * subset. The JSON constructor maps response keys onto fields, picks title and summary according
 * to the "urlcontent" value, may shorten or replace the description, and turns the "msgtype"
 * string into an int messageType. fromJsonArray applies the JSON constructor to each array element
 * in order.
 */
package app.feed;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class Message2
{
    public long messageId;
    public long threadId;
    public long authorId;
    public String subject;
    public String createdOn;
    public int priority;
    public int category;
    public int messageType;
    public int state;
    public int visibility;
    public String title;
    public String summary;
    public String description;
    public int sortOrder;
    public String url;
    /**
     * These counters stay 0 unless a long constructor supplies them; the short and JSON
     * constructors never set them.
     */
    public int readCount = 0;
    public int likeCount = 0;
    public int replyCount = 0;
    public int shareCount = 0;
    public int viewCount = 0;
    public long lastActivity = 0;

    public long formId;

    public String updatedOn;
    public String sender;
    public Date sentAt;
    public int weight;
    public int pageIndex;
    public int pageSize;
    public String contentType;
    public int version;
    public int attachmentCount;
    public int rowCount;
    public int kcCount;
    public int flagCount = 0;

    /**
     * Only the second long constructor sets all eight. The first sets extraA and extraB, and the
     * short constructor stores its content type int in extraB.
     */
    public int extraA, extraB, extraC, extraD, extraE, extraF, extraG, extraH;
    public int sumFlag;

    public String senderName = "";
    public String senderRole = "";
    public String recipientName;

    public boolean isOwn;

    /**
     * Leaves extraC through extraH at 0 and recipientName null.
     */
    public Message2(
        long messageid,
        long threadid,
        long authorid,
        String subject,
        String createdon,
        int priority,
        int category,
        int messagetype,
        int state,
        int visibility,
        String title,
        String summary,
        String description,
        int sort,
        String url,
        int readcount,
        int likecount,
        int replycount,
        int sharecount,
        int viewcount,
        long lastactivity,
        int pageindex,
        int pagesize,
        int flaggedcount,
        String contenttype,
        int weight,
        int version,
        String sender,
        Date sentat,
        int attachmentcount,
        long formid,
        int rowcount,
        String createdby,
        String cancreatenow,
        int kcCount,
        String updatedon,
        int sumFlag,
        int extraA,
        int extraB)
    {
        this.messageId=messageid;
        this.threadId=threadid;
        this.authorId=authorid;
        this.subject=subject;
        this.createdOn=createdon;
        this.priority=priority;
        this.category=category;
        this.messageType=messagetype;
        this.state=state;
        this.visibility=visibility;
        this.title=title;
        this.summary=summary;
        this.description=description;
        this.sortOrder=sort;
        this.url=url;
        this.readCount=readcount;
        this.likeCount = likecount;
        this.replyCount = replycount;
        this.shareCount = sharecount;
        this.viewCount = viewcount;
        this.lastActivity = lastactivity;
        this.pageIndex = pageindex;
        this.pageSize = pagesize;
        this.flagCount = flaggedcount;
        this.contentType = contenttype;
        this.weight = weight;
        this.version = version;
        this.sender = sender;
        this.sentAt = sentat;
        this.attachmentCount = attachmentcount;
        this.formId = formid;
        this.rowCount = rowcount;
        // The createdby argument lands in senderName and cancreatenow in senderRole. The JSON
        // constructor fills the same two fields from "ocn" and "kastedby".
        this.senderName = createdby;
        this.senderRole = cancreatenow;
        this.kcCount = kcCount;
        this.updatedOn = updatedon;
        // isOwn compares authorid with the session user id.
        this.isOwn = (authorid == AppContext.instance.coreManager.userId);
        this.sumFlag = sumFlag;
        this.extraA = extraA;
        this.extraB = extraB;
    }

    /**
     * Identical to the first long constructor except that it also takes extraC through extraH.
     */
    public Message2(
        long messageid,
        long threadid,
        long authorid,
        String subject,
        String createdon,
        int priority,
        int category,
        int messagetype,
        int state,
        int visibility,
        String title,
        String summary,
        String description,
        int sort,
        String url,
        int readcount,
        int likecount,
        int replycount,
        int sharecount,
        int viewcount,
        long lastactivity,
        int pageindex,
        int pagesize,
        int flaggedcount,
        String contenttype,
        int weight,
        int version,
        String sender,
        Date sentat,
        int attachmentcount,
        long formid,
        int rowcount,
        String createdby,
        String cancreatenow,
        int kcCount,
        String updatedon,
        int sumFlag,
        int extraA,
        int extraB,
        int extraC,
        int extraD,
        int extraE,
        int extraF,
        int extraG,
        int extraH)
    {
        this.messageId=messageid;
        this.threadId=threadid;
        this.authorId=authorid;
        this.subject=subject;
        this.createdOn=createdon;
        this.priority=priority;
        this.category=category;
        this.messageType=messagetype;
        this.state=state;
        this.visibility=visibility;
        this.title=title;
        this.summary=summary;
        this.description=description;
        this.sortOrder=sort;
        this.url=url;
        this.readCount=readcount;
        this.likeCount = likecount;
        this.replyCount = replycount;
        this.shareCount = sharecount;
        this.viewCount = viewcount;
        this.lastActivity = lastactivity;
        this.pageIndex = pageindex;
        this.pageSize = pagesize;
        this.flagCount = flaggedcount;
        this.contentType = contenttype;
        this.weight = weight;
        this.version = version;
        this.sender = sender;
        this.sentAt = sentat;
        this.attachmentCount = attachmentcount;
        this.formId = formid;
        this.rowCount = rowcount;
        this.senderName = createdby;
        this.senderRole = cancreatenow;
        this.kcCount = kcCount;
        this.updatedOn = updatedon;
        // Needs AppContext.instance and its coreManager to exist. The short and JSON constructors
        // never set isOwn, so it stays false for them.
        this.isOwn = (authorid == AppContext.instance.coreManager.userId);
        this.sumFlag = sumFlag;
        this.extraA = extraA;
        this.extraB = extraB;
        this.extraC = extraC;
        this.extraD = extraD;
        this.extraE = extraE;
        this.extraF = extraF;
        this.extraG = extraG;
        this.extraH = extraH;
    }


    /**
     * Sets only the listed fields; everything else keeps its default, including isOwn (false), the
     * counters (0) and senderName (""). The int content type is stored in extraB, not in
     * contentType.
     */
    public Message2(
        long messageid,
        long threadid,
        long authorid,
        String subject,
        String createdon,
        String url,
        String recipientName,
        int state,
        int visibility,
        String title,
        String summary,
        long formid,
        int contenttype)
    {
        this.messageId = messageid;
        this.threadId = threadid;
        this.authorId = authorid;
        this.subject = subject;
        this.createdOn = createdon;
        this.url = url;
        this.recipientName = recipientName;
        this.state = state;
        this.visibility = visibility;
        this.title = title;
        this.summary = summary;
        this.formId = formid;
        this.extraB = contenttype;
    }

    /**
     * Reads keys with opt* defaults, so a missing key yields "" or 0 instead of an exception; only
     * "formid" is read strictly. The JSON "title" goes into url, "urlcontent" into state, and
     * "url" into title and summary.
     */
    public Message2(JSONObject jsonObject)
    {
        this.description = jsonObject.optString("description", "");
        this.url = jsonObject.optString("title", "");
        state = jsonObject.optInt("urlcontent", 0);
        // For state 1, 2, 3 or 4, title and summary both take "url". For any other value, for
        // example 0 when "urlcontent" is missing, only summary is set and title stays null.
        if (state == 2)
        {
            title = jsonObject.optString("url", "");
            summary = jsonObject.optString("url", "");
        }
        else if (state == 4 || state == 1 || state == 3)
        {
            title = jsonObject.optString("url", "");
            summary = jsonObject.optString("url", "");
        }
        else
        {
            summary = jsonObject.optString("url", "");
        }
        // The message id comes from "kastid" and is 0 when that key is absent.
        this.messageId = jsonObject.optLong("kastid");
        this.kcCount = jsonObject.optInt("kc");
        // A missing or non-numeric "formid" throws. The exception is printed and formId stays 0,
        // and the remaining keys are still read.
        try
        {
            this.formId = jsonObject.getLong("formid");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        this.createdOn = jsonObject.optString("createdon", "");
        this.senderName = jsonObject.optString("ocn", "");
        this.senderRole = jsonObject.optString("kastedby", "");
        this.updatedOn = jsonObject.optString("updtdon", "");
        // rowCount is filled from "candelete".
        this.rowCount = jsonObject.optInt("candelete");
        // The description step runs only when the "sum" key exists; without it the description
        // stays as read from "description", at full length. An empty "sum" caps a description
        // longer than 100 characters to its first 99: 150 characters become 99, while exactly 100
        // stay whole. A non-empty "sum" replaces the description and sets sumFlag to 1.
        if(jsonObject.has("sum")) {
            if (jsonObject.optString("sum", "").isEmpty()) {
                if (jsonObject.optString("description", "").length()> 100){
                    this.description = jsonObject.optString("description", "").substring(0,99);
                }else
                this.description = jsonObject.optString("description", "");
            } else {
                    this.description = jsonObject.optString("sum", "");
                this.sumFlag = 1;
            }
        }
      // The comparison is case-sensitive: "KAST" gives 1, "SURVEY" gives 3, and anything else,
      // including a missing key, gives 2.
      if(jsonObject.optString("msgtype", "").equals("KAST")){
          this.messageType = 1;
      }else if(jsonObject.optString("msgtype", "").equals("SURVEY")){
          this.messageType = 3;
      }else{
          this.messageType = 2;
      }
    }

    /**
     * Builds one Message2 per element through the JSON constructor and keeps the array order.
     */
    public static ArrayList<Message2> fromJsonArray(JSONArray jsonObjects)
    {
        ArrayList<Message2> users = new ArrayList<Message2>();
        for (int i = 0; i < jsonObjects.length(); i++)
        {
            users.add(new Message2(jsonObjects.optJSONObject(i)));
        }
        return users;
    }
}
