/*
 * Defines the app's single SQLite database: the version 1 schema in SCHEMA, small query and
 * ContentValues helpers, and the methods that read and write every table for screens, the message
 * service and transfers. Server messages arrive as Bundles keyed by XML tag names. Key-to-column
 * tables such as CHANNEL_KEYS and KAST_KEYS let fromBundle copy only the keys present, so updates
 * leave other columns alone. Channels, kasts, threads and messages link by local row ids, and
 * server ids sit alongside for lookups such as getLocalChannelId. Every helper opens the writable
 * database and binds all parameters as text. Methods that return a Cursor leave closing it to the
 * caller.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.lanlatro.ufaconnect.core.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's local database. MessageSender is its concrete type; every screen opens one with
 * new MessageSender(context). Tables carry the LK_ prefix, except ProfileTable. Channels and kasts
 * are keyed by a local _id and carry their server id in ChannelServerID / KastServerID.
 */
public abstract class AppDatabase extends SQLiteOpenHelper {
    /**
     * File name of the database in the app's private database folder.
     */
    public static final String databaseName = "LKDatabase.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which hands the step to
     * DatabaseHelper. onCreate always builds the version 1 tables.
     */
    public static final int dbVersion = 1;

    /**
     * Kept for onUpgrade, for the media paths under getFilesDir and for the local broadcasts.
     */
    protected final Context context;

    public AppDatabase(Context context) {
        // No cursor factory is given, so the platform's default cursors are used.
        super(context, databaseName, null, dbVersion);
        this.context = context;
    }
    /** CREATE TABLE statements of schema version 1, one per table. */
    private static final String[] SCHEMA = {
            "CREATE TABLE LK_Settings (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, ServerDeviceID TEXT DEFAULT '', " +
                    "DeviceID TEXT DEFAULT '', DeviceKey TEXT DEFAULT '', MobileNo TEXT DEFAULT '', " +
                    "AppUserName TEXT DEFAULT '', LocationLat TEXT DEFAULT '', LocationLong TEXT DEFAULT '', " +
                    "LocationUpdatedOn TEXT DEFAULT '', XmppUserID TEXT DEFAULT '', XmppPWD TEXT DEFAULT '', " +
                    "XmppServer TEXT DEFAULT '', GCMKey TEXT DEFAULT '', URLSearch TEXT DEFAULT '', " +
                    "URLSubscribe TEXT DEFAULT '', URLUnSubscribe TEXT DEFAULT '', " +
                    "URLMobileVerification TEXT DEFAULT '', URLMobileSendToServer TEXT DEFAULT '', " +
                    "URLMobileSendCodeToServer TEXT DEFAULT '', URLLocationUpdate TEXT DEFAULT '', " +
                    "URLPollSubmit TEXT DEFAULT '', XmppServerDomain TEXT DEFAULT '', " +
                    "XmppXSLRequired TEXT DEFAULT '', XmppDeliveryAckUserID TEXT DEFAULT '', " +
                    "XmppReadAckUserID TEXT DEFAULT '', XmppCallBackAckUserID TEXT DEFAULT '', " +
                    "XmppSourceClickAckUserID TEXT DEFAULT '', XmppLocationClickAckUserID TEXT DEFAULT '', " +
                    "xmppSystemAckUser TEXT DEFAULT '', WebUserID TEXT DEFAULT '', WebPwd TEXT DEFAULT '', " +
                    "URLSpecialChannel TEXT DEFAULT '', URLChannelCategory TEXT DEFAULT '', " +
                    "URLNewKast TEXT DEFAULT '', URLNewPoll TEXT DEFAULT '', ProfilePhotoURLUpload TEXT DEFAULT '', " +
                    "ProfilePhotoURL TEXT DEFAULT '', ProfilePhotoMPath TEXT DEFAULT '', " +
                    "ChatMediaURL TEXT DEFAULT '', UrlEmailRegistration TEXT DEFAULT '', " +
                    "UrlEmailVerification TEXT DEFAULT '', UrlAppRoleUpdate TEXT DEFAULT '', " +
                    "GetChannelSubscribersUrl TEXT DEFAULT '', SendAuditUrl TEXT DEFAULT '', " +
                    "WebStoreUrl TEXT DEFAULT '', InsertKastCommentseUrl TEXT DEFAULT '', " +
                    "GetKastCommentsUrl TEXT DEFAULT '', AppAuthDetails TEXT DEFAULT '', " +
                    "AppAuthExpTime TEXT DEFAULT '', MinAppversionExperiryDate TEXT DEFAULT '', " +
                    "URLAppUpgrade TEXT DEFAULT '', AppUpdateInfo TEXT DEFAULT '', DeviceBlockInfo TEXT DEFAULT '', " +
                    "UserEmail TEXT DEFAULT '', DeviceRegStatusMsg TEXT DEFAULT '', JSClintUrl TEXT DEFAULT '', " +
                    "JsMobileClintVersion TEXT DEFAULT '', FirstName TEXT DEFAULT '', LastName TEXT DEFAULT '', " +
                    "ClintUpdateURL TEXT DEFAULT '', FeedbackEmail TEXT DEFAULT '', PrivacyURL TEXT DEFAULT '', " +
                    "AWSBucketName TEXT DEFAULT '', AWSSecretKey TEXT DEFAULT '', AWSAccessKey TEXT DEFAULT '', " +
                    "AWSRegion TEXT DEFAULT '', AppThemeColor TEXT DEFAULT '', NavBGColor TEXT DEFAULT '', " +
                    "NavTextColor TEXT DEFAULT '', NavIconColor TEXT DEFAULT '', DefaultBGColor TEXT DEFAULT '', " +
                    "ButtinTextColor TEXT DEFAULT '', PaymentURL TEXT DEFAULT '', PaymentSuccessURL TEXT DEFAULT '', " +
                    "PaymentFailureURL TEXT DEFAULT '', PaymentGateway TEXT DEFAULT '', " +
                    "AckMsgJson TEXT DEFAULT '{}', IsMobileNoVerified INTEGER DEFAULT 0, " +
                    "SystemChannelID INTEGER DEFAULT 0, XmppServerPort INTEGER DEFAULT 0, " +
                    "IsLocationVerified INTEGER DEFAULT 0, isEmailVerificationMandatory INTEGER DEFAULT 0, " +
                    "isLocationVerificationMandatory INTEGER DEFAULT 0, " +
                    "isMobileVerificationMandatory INTEGER DEFAULT 0, isEmailVerified INTEGER DEFAULT 0, " +
                    "DeviceRegistrationStatus INTEGER DEFAULT 0, UserAppRole INTEGER DEFAULT 0, " +
                    "HasAppRoles INTEGER DEFAULT 0, AppAuthMethod INTEGER DEFAULT 0, " +
                    "isScreenshotDisabled INTEGER DEFAULT 0, AWSBucketType INTEGER DEFAULT 0, " +
                    "MinAppversion INTEGER DEFAULT 0, AppUpdateType INTEGER DEFAULT 0, " +
                    "IsIntroEscaped INTEGER DEFAULT 0, JSAvailableOffline INTEGER DEFAULT 0, " +
                    "IsAppMuted INTEGER DEFAULT 0, NameFormat INTEGER DEFAULT 0, AppTheame INTEGER DEFAULT 0, " +
                    "GeoLocationFrequency INTEGER DEFAULT 0, GroupBy INTEGER DEFAULT 0, " +
                    "ShowBottomBar INTEGER DEFAULT 0, MergeBroadcast INTEGER DEFAULT 0, " +
                    "HideGallery INTEGER DEFAULT 0, ShowChannelDesc INTEGER DEFAULT 0, " +
                    "RequireLocUpdate INTEGER DEFAULT 0, LocUpdateFrequency INTEGER DEFAULT 0, " +
                    "EnableNewChatIcon INTEGER DEFAULT 0, IsPaymentEnabled INTEGER DEFAULT 0, " +
                    "isAuditRequired INTEGER DEFAULT 0, AuditMaxCount INTEGER DEFAULT 0, " +
                    "AuditMaxTime INTEGER DEFAULT 0, IsLocationDisabled INTEGER DEFAULT 0, " +
                    "IsDeviceBlocked INTEGER DEFAULT 0, SmsMethod INTEGER DEFAULT 1, " +
                    "ReceiveMessages INTEGER DEFAULT 1, SendMessages INTEGER DEFAULT 1, " +
                    "AccessWebservices INTEGER DEFAULT 1, IsNotificationEnabled INTEGER DEFAULT 1" +
                    ")",
            "CREATE TABLE ProfileTable (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, FullName TEXT DEFAULT '', FirstName TEXT DEFAULT '', " +
                    "LastName TEXT DEFAULT '', CountryCode TEXT DEFAULT '', MobileNum TEXT DEFAULT '', " +
                    "Email TEXT DEFAULT '', Latitude TEXT DEFAULT '', Longitude TEXT DEFAULT '', " +
                    "FormData TEXT DEFAULT '', ProfilePhoto TEXT DEFAULT '', FormVersion INTEGER DEFAULT 0, " +
                    "FormID INTEGER DEFAULT 0, AppRoleID INTEGER DEFAULT 0, FormRequired INTEGER DEFAULT 0" +
                    ")",
            "CREATE TABLE LK_KeyValue (" +
                    "KeyName TEXT PRIMARY KEY, KeyValue TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_BottomBar (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, TabText TEXT DEFAULT '', TabICN TEXT DEFAULT '', " +
                    "TabSelectedICN TEXT DEFAULT '', SortOrder INTEGER DEFAULT 0, ChannelType INTEGER DEFAULT 0" +
                    ")",
            "CREATE TABLE LK_Channel (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, ChannelServerID INTEGER DEFAULT 0, " +
                    "ChannelCategoryServerID INTEGER DEFAULT 0, CategoryWeight INTEGER DEFAULT 0, " +
                    "ChannelType INTEGER DEFAULT 0, ChannelDirectoryType INTEGER DEFAULT 0, " +
                    "AuthorType INTEGER DEFAULT 0, SubscriberAuthorType INTEGER DEFAULT 0, " +
                    "SubscApprovalStatus INTEGER DEFAULT 0, SubscApprovalType INTEGER DEFAULT 0, " +
                    "IsSubscribed INTEGER DEFAULT 0, IsInvited INTEGER DEFAULT 0, IsMVR INTEGER DEFAULT 0, " +
                    "HasPWD INTEGER DEFAULT 0, IsKastShareable INTEGER DEFAULT 0, isLocationReq INTEGER DEFAULT 0, " +
                    "IsEmailReq INTEGER DEFAULT 0, IsAgreedToShareLocation INTEGER DEFAULT 0, " +
                    "IsAgreedToShareMobileNo INTEGER DEFAULT 0, KastReceiveByUserSetting INTEGER DEFAULT 0, " +
                    "KastReceivingRadious INTEGER DEFAULT 0, MandatorySubType INTEGER DEFAULT 0, " +
                    "HasIntro INTEGER DEFAULT 0, ChannelIntroFromId INTEGER DEFAULT 0, " +
                    "DisableWelcomeMsg INTEGER DEFAULT 0, AdminCanOnlyChat INTEGER DEFAULT 0, " +
                    "ShareChatContent INTEGER DEFAULT 0, ShowLocation INTEGER DEFAULT 0, " +
                    "ShowSubCount INTEGER DEFAULT 0, ShowSubscriberType INTEGER DEFAULT 0, " +
                    "ReqRegularIntervalLoc INTEGER DEFAULT 0, HasSubscriptionFilter INTEGER DEFAULT 0, " +
                    "TotalSubscriberCount INTEGER DEFAULT 0, PreviewContent INTEGER DEFAULT 0, " +
                    "UnReadCount INTEGER DEFAULT 0, ChatUnreadCount INTEGER DEFAULT 0, " +
                    "HasNewUpdate INTEGER DEFAULT 0, IsNotificationMute INTEGER DEFAULT 0, " +
                    "iSLastChatRead INTEGER DEFAULT 0, IsLastMsgRead INTEGER DEFAULT 0, " +
                    "FirstServerKastID INTEGER DEFAULT 0, HasPreviousKasts INTEGER DEFAULT 1, " +
                    "LoadPreviousKast INTEGER DEFAULT 0, " +
                    "InboxViewType INTEGER DEFAULT 0, LayoutType INTEGER DEFAULT 0, TimeThreshold INTEGER DEFAULT 0, " +
                    "AutoDeleteIncludeUnRead INTEGER DEFAULT 0, HasAutoDeleteKast INTEGER DEFAULT 0, " +
                    "AutoJoinOnGroupDiss INTEGER DEFAULT 0, OptionState INTEGER DEFAULT 0, " +
                    "ToggleState INTEGER DEFAULT 0, ChannelFlag INTEGER DEFAULT 0, ChannelState INTEGER DEFAULT 0, " +
                    "SyncTime INTEGER DEFAULT 0, SyncStatus INTEGER DEFAULT 0, SyncRequestID INTEGER DEFAULT 0, " +
                    "IsFullTextSearch INTEGER DEFAULT 0, IsDeleted INTEGER DEFAULT 0, SortOrder INTEGER DEFAULT 0, " +
                    "IsPreview INTEGER DEFAULT 0, SubscriberCount INTEGER DEFAULT 0, SentCount INTEGER DEFAULT 0, " +
                    "DeliveredCount INTEGER DEFAULT 0, ReadCount INTEGER DEFAULT 0, CallBackCount INTEGER DEFAULT 0, " +
                    "URLViewCount INTEGER DEFAULT 0, LocationViewCount INTEGER DEFAULT 0, " +
                    "MediaPlayedCount INTEGER DEFAULT 0, IsSyncAvailable INTEGER DEFAULT 0, " +
                    "HasFolders INTEGER DEFAULT 0, IsEnabledNotification INTEGER DEFAULT 1, " +
                    "ChatNotify INTEGER DEFAULT 1, KastChatNotify INTEGER DEFAULT 1, " +
                    "AutoDeleteDays INTEGER DEFAULT 30, ChannelName TEXT DEFAULT '', ChannelHandle TEXT DEFAULT '', " +
                    "AccountHandle TEXT DEFAULT '', ChannelDesc TEXT DEFAULT '', ChannelLogo TEXT DEFAULT '', " +
                    "ChannelCategory TEXT DEFAULT '', ChannelCategoryIcon TEXT DEFAULT '', PWD TEXT DEFAULT '', " +
                    "IntroText TEXT DEFAULT '', SubscriptionFilterName TEXT DEFAULT '', PreviewUrl TEXT DEFAULT '', " +
                    "LastMsgReceivedOn TEXT DEFAULT '', CreatedOn TEXT DEFAULT '', SortableFields TEXT DEFAULT '', " +
                    "ChannelKey TEXT DEFAULT '', SubscriptionFilters TEXT DEFAULT '', LinkedForms TEXT DEFAULT '', " +
                    "UniqueMsgID TEXT DEFAULT '0'" +
                    ")",
            "CREATE TABLE LK_Kast (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, KastServerID INTEGER DEFAULT 0, " +
                    "ChannelID INTEGER DEFAULT 0, KastsChannelServerID INTEGER DEFAULT 0, " +
                    "MessageContentType INTEGER DEFAULT 0, KastContentType INTEGER DEFAULT 0, " +
                    "URLType INTEGER DEFAULT 0, URLContent INTEGER DEFAULT 0, MediaSize INTEGER DEFAULT 0, " +
                    "ServerFromId INTEGER DEFAULT 0, IsMyMsg INTEGER DEFAULT 0, IsRead INTEGER DEFAULT 0, " +
                    "IsMarkedRead INTEGER DEFAULT 0, IsBookMarked INTEGER DEFAULT 0, IsPinnedKast INTEGER DEFAULT 0, " +
                    "IsDeleted INTEGER DEFAULT 0, CanDelete INTEGER DEFAULT 0, IsKastShareable INTEGER DEFAULT 0, " +
                    "HasNewUpdate INTEGER DEFAULT 0, HasSummary INTEGER DEFAULT 0, KastCategeory INTEGER DEFAULT 0, " +
                    "KastChatType INTEGER DEFAULT 0, KastChatUserStatus INTEGER DEFAULT 0, " +
                    "ChatUnreadCount INTEGER DEFAULT 0, isChatRead INTEGER DEFAULT 0, " +
                    "LastChatThreadID INTEGER DEFAULT 0, ApprovalStatus INTEGER DEFAULT 0, " +
                    "IsApprovalReceipt INTEGER DEFAULT 0, DeviceRegistrationReqId INTEGER DEFAULT 0, " +
                    "SubscriptionReqServerID INTEGER DEFAULT 0, IsParticipated INTEGER DEFAULT 0, " +
                    "IsPollClosed INTEGER DEFAULT 0, PaymentType INTEGER DEFAULT 0, SavedAsDraft INTEGER DEFAULT 0, " +
                    "ShowChatIndication INTEGER DEFAULT 0, ShowContentDate INTEGER DEFAULT 1, " +
                    "ShowContentIndication INTEGER DEFAULT 0, ShowContentTitle INTEGER DEFAULT 1, " +
                    "ShowUnreadIndication INTEGER DEFAULT 0, MessageDelveryStatus INTEGER DEFAULT 0, " +
                    "FolderID INTEGER DEFAULT 0, FormID INTEGER DEFAULT 0, FormStatus INTEGER DEFAULT 0, " +
                    "SubmitStatus INTEGER DEFAULT 0, IsRated INTEGER DEFAULT 0, Likes INTEGER DEFAULT 0, " +
                    "Dislikes INTEGER DEFAULT 0, PeopleRated INTEGER DEFAULT 0, SocialType INTEGER DEFAULT 0, " +
                    "DescDownloadStatus INTEGER DEFAULT 0, KastDownloadStatus INTEGER DEFAULT 0, " +
                    "ClassificationID INTEGER DEFAULT 0, ClassificationStateID INTEGER DEFAULT 0, " +
                    "HasExpiry INTEGER DEFAULT 0, LinkType INTEGER DEFAULT 0, LinkID INTEGER DEFAULT 0, " +
                    "SentCount INTEGER DEFAULT 0, DeliveredCount INTEGER DEFAULT 0, ReadCount INTEGER DEFAULT 0, " +
                    "CallBackCount INTEGER DEFAULT 0, URLViewCount INTEGER DEFAULT 0, " +
                    "LocationViewCount INTEGER DEFAULT 0, MediaPlayedCount INTEGER DEFAULT 0, " +
                    "OptionCount INTEGER DEFAULT 0, ActionStatus INTEGER DEFAULT 0, " +
                    "DeliveryAckSent INTEGER DEFAULT 0, ReadAckSent INTEGER DEFAULT 0, " +
                    "CallbackAckSent INTEGER DEFAULT 0, SourceClickAckSent INTEGER DEFAULT 0, " +
                    "LocationClickAckSent INTEGER DEFAULT 0, CommentsCount INTEGER DEFAULT 0, " +
                    "IsFullTextSearch INTEGER DEFAULT 0, KastChatStatus INTEGER DEFAULT 1, MsgType TEXT DEFAULT '', " +
                    "Title TEXT DEFAULT '', MessageContent TEXT DEFAULT '', Description TEXT DEFAULT '', " +
                    "URL TEXT DEFAULT '', URLPath TEXT DEFAULT '', MediaPath TEXT DEFAULT '', " +
                    // MsgFromName: the sender of the kast's last chat, as the inbox rows read it, NULL while it has
                    // none; CreatedBy: who posted the kast, KastedBy: who last posted or updated it
                    "Source TEXT DEFAULT '', SourceUrl TEXT DEFAULT '', MsgFromName TEXT, CreatedBy TEXT DEFAULT '', " +
                    "KastedBy TEXT DEFAULT '', MsgSummary TEXT DEFAULT '', ApprovalActedBy TEXT DEFAULT '', " +
                    "RejectReason TEXT DEFAULT '', RequestedScheduleTime TEXT DEFAULT '', " +
                    "OrginKastChannel TEXT DEFAULT '', CreatedDate TEXT DEFAULT '', CreatedOn TEXT DEFAULT '', " +
                    "ReceivedOn TEXT DEFAULT '', KastUpdatedOn TEXT DEFAULT '', LocationLat TEXT DEFAULT '', " +
                    "LocationLong TEXT DEFAULT '', chatmobilenumber TEXT DEFAULT '', FormXml TEXT DEFAULT '', " +
                    "Placeholder TEXT DEFAULT '', ShareValue TEXT DEFAULT '', MyRating TEXT DEFAULT '', " +
                    "AverageRating TEXT DEFAULT '', ExpiryDate TEXT DEFAULT '', LinkChannelID TEXT DEFAULT '', " +
                    "Question TEXT DEFAULT '', Options TEXT DEFAULT '', EndsOn TEXT DEFAULT '', " +
                    "XmlData TEXT DEFAULT '', TransactionID TEXT DEFAULT '', GatewayID TEXT DEFAULT '', " +
                    "SortValue TEXT DEFAULT '', PaymentAmount TEXT DEFAULT '', PaymentCurrency TEXT DEFAULT '', " +
                    "PaymentDescription TEXT DEFAULT '', CallbackNumber TEXT DEFAULT '', FormKey TEXT DEFAULT '', " +
                    "BookmarkedOn TEXT DEFAULT '', UniqueMsgID TEXT DEFAULT '0', IsAnonymous INTEGER DEFAULT 0, " +
                    "PollNode TEXT DEFAULT '', PollNodeHost TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_ChatThread (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, ThreadID TEXT DEFAULT '', Title TEXT DEFAULT '', " +
                    "ThreadCreatorDID TEXT DEFAULT '', ThreadCreatorName TEXT DEFAULT '', " +
                    "ThreadCreatorNo TEXT DEFAULT '', ThreadPhotoURL TEXT DEFAULT '', " +
                    "ThreadCreatedDate TEXT DEFAULT '', LastMsgOn TEXT DEFAULT '', Members TEXT DEFAULT '', " +
                    "ThreadType INTEGER DEFAULT 0, KastID INTEGER DEFAULT 0, ChannelID INTEGER DEFAULT 0, " +
                    "ChatThreadOneToOneStatus INTEGER DEFAULT 0, UnReadCount INTEGER DEFAULT 0, " +
                    "IsLeft INTEGER DEFAULT 0, IsDefault INTEGER DEFAULT 0, IsDeleted INTEGER DEFAULT 0, " +
                    "NotifyEnabled INTEGER DEFAULT 1" +
                    ")",
            "CREATE TABLE LK_ChatMessage (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, PThreadID INTEGER DEFAULT 0, " +
                    "MessageContentType INTEGER DEFAULT 0, MessageTextType INTEGER DEFAULT 0, " +
                    "MessageDelveryStatus INTEGER DEFAULT 0, IsMyMsg INTEGER DEFAULT 0, IsRead INTEGER DEFAULT 0, " +
                    "MediaSize INTEGER DEFAULT 0, MediaDuration INTEGER DEFAULT 0, MediaDLStatus INTEGER DEFAULT 0, " +
                    "MediaUploadStatus INTEGER DEFAULT 0, MediaStreamingType INTEGER DEFAULT 0, " +
                    "IsPreviewMedia INTEGER DEFAULT 0, MessageReplyType INTEGER DEFAULT 0, " +
                    "ReplyMediaDownloadStatus INTEGER DEFAULT 0, FromUserType INTEGER DEFAULT 0, " +
                    "ChatDeleteType INTEGER DEFAULT 0, SysMsgType INTEGER DEFAULT 0, SyncStatus INTEGER DEFAULT 0, " +
                    "MessageState INTEGER DEFAULT 0, KeyID INTEGER DEFAULT 0, UploadedBytes INTEGER DEFAULT 0, " +
                    "DownloadedBytes INTEGER DEFAULT 0, PreviewStatus INTEGER DEFAULT 0, MessageUID TEXT DEFAULT '', " +
                    "MessageContent TEXT DEFAULT '', CreatedDate TEXT DEFAULT '', ReceivedDate TEXT DEFAULT '', " +
                    "MsgFromDID TEXT DEFAULT '', MsgFromName TEXT DEFAULT '', MsgFromNo TEXT DEFAULT '', " +
                    "MsgFromPhoto TEXT DEFAULT '', MediaPath TEXT DEFAULT '', MediaURL TEXT DEFAULT '', " +
                    "MessageReplyFrom TEXT DEFAULT '', MessageReplyId TEXT DEFAULT '', " +
                    "MessageReplyText TEXT DEFAULT '', ChatDeleteBy TEXT DEFAULT '', " +
                    "ShareLocationLatitude TEXT DEFAULT '', ShareLocationLongitude TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_AckQueue (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, UID TEXT DEFAULT '', Content TEXT DEFAULT '', " +
                    "ToJID TEXT DEFAULT '', ExtraInfo TEXT DEFAULT '', CreatedOn TEXT DEFAULT '', " +
                    "AckType INTEGER DEFAULT 0, Status INTEGER DEFAULT 0, IsSent INTEGER DEFAULT 0, " +
                    "IsUnique INTEGER DEFAULT 0" +
                    ")",
            "CREATE TABLE LK_Inbox (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, MessageXml TEXT DEFAULT '', ReceivedOn TEXT DEFAULT '', " +
                    "Status INTEGER DEFAULT 0" +
                    ")",
            "CREATE TABLE LK_PendingMessage (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, RefID INTEGER DEFAULT 0, MessageType INTEGER DEFAULT 0, " +
                    "MessageXml TEXT DEFAULT '', UID TEXT DEFAULT '', CreatedOn TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_AuditTrail (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, ActionCode TEXT DEFAULT '', ActionTime TEXT DEFAULT '', " +
                    "ActionTID INTEGER DEFAULT 0, ActionTType INTEGER DEFAULT 0, ChannelServerID INTEGER DEFAULT 0" +
                    ")",
            "CREATE TABLE LK_Log (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, Message TEXT DEFAULT '', CreatedOn TEXT DEFAULT '', " +
                    "Level INTEGER DEFAULT 0" +
                    ")",
            "CREATE TABLE LK_Form (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, FormServerID INTEGER DEFAULT 0, " +
                    "ChannelServerID INTEGER DEFAULT 0, Version INTEGER DEFAULT 0, " +
                    "BodyDownloadStatus INTEGER DEFAULT 0, ViewBodyDownloadStatus INTEGER DEFAULT 0, " +
                    "FieldDownloadStatus INTEGER DEFAULT 0, FormMode INTEGER DEFAULT 0, " +
                    "EditorType INTEGER DEFAULT 0, IsAvailable INTEGER DEFAULT 0, IsSubmitted INTEGER DEFAULT 0, " +
                    "FormName TEXT DEFAULT '', FormHandle TEXT DEFAULT '', FormThumbnail TEXT DEFAULT '', " +
                    "HtmlDataBody TEXT DEFAULT '', ViewHtmlDataBody TEXT DEFAULT '', XmlDataField TEXT DEFAULT '', " +
                    "SummaryFields TEXT DEFAULT '', SortableFields TEXT DEFAULT '', SortableAlias TEXT DEFAULT '', " +
                    "DefaultSortable TEXT DEFAULT '', Editor TEXT DEFAULT '', FormData TEXT DEFAULT '', " +
                    "UpdatedOn TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_Folder (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, serverId INTEGER DEFAULT 0, ParentId INTEGER DEFAULT 0, " +
                    "ChannelServerID INTEGER DEFAULT 0, ItemType INTEGER DEFAULT 0, HasChild INTEGER DEFAULT 0, " +
                    "HasFolderIcon INTEGER DEFAULT 0, IsRestricted INTEGER DEFAULT 0, " +
                    "defaultState INTEGER DEFAULT 0, AutoPlay INTEGER DEFAULT 0, SortBy INTEGER DEFAULT 0, " +
                    "KastID INTEGER DEFAULT 0, ContentSync INTEGER DEFAULT 0, SubFolderCount INTEGER DEFAULT 0, " +
                    "ItemName TEXT DEFAULT '', LastUpdatedOn TEXT DEFAULT '', FolderIconUrl TEXT DEFAULT '', " +
                    "FolderIconUrlLocal TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_Download (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, ItemID INTEGER DEFAULT 0, Type INTEGER DEFAULT 0, " +
                    "Status INTEGER DEFAULT 0, Slot INTEGER DEFAULT 0, Size INTEGER DEFAULT 0, " +
                    "Downloaded INTEGER DEFAULT 0, Total INTEGER DEFAULT 0, Network INTEGER DEFAULT 0, " +
                    "Forced INTEGER DEFAULT 0, Url TEXT DEFAULT '', Path TEXT DEFAULT '', Folder TEXT DEFAULT '', " +
                    "FileName TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_Media (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, RemoteID INTEGER DEFAULT 0, Kind INTEGER DEFAULT 0, " +
                    "OwnerID INTEGER DEFAULT 0, Status INTEGER DEFAULT 0, UploadStatus INTEGER DEFAULT 0, " +
                    "DownloadStatus INTEGER DEFAULT 0, SyncStatus INTEGER DEFAULT 0, Duration INTEGER DEFAULT 0, " +
                    "Size INTEGER DEFAULT 0, TransferredBytes INTEGER DEFAULT 0, PreviewStatus INTEGER DEFAULT 0, " +
                    "FileName TEXT DEFAULT '', Url TEXT DEFAULT '', Path TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_MediaAutoDownload (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, ConnectionType INTEGER DEFAULT 0, " +
                    "DownloadImage INTEGER DEFAULT 0, DownloadAudio INTEGER DEFAULT 0, " +
                    "DownloadVideo INTEGER DEFAULT 0, DownloadPDF INTEGER DEFAULT 0" +
                    ")",
            "CREATE TABLE LK_ShoppingBag (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, KastServerID INTEGER DEFAULT 0, " +
                    "ChannelServerID INTEGER DEFAULT 0, FormServerID INTEGER DEFAULT 0, Status INTEGER DEFAULT 0, " +
                    "PaymentType INTEGER DEFAULT 0, Amount TEXT DEFAULT '', Currency TEXT DEFAULT '', " +
                    "TransactionID TEXT DEFAULT '', GatewayID TEXT DEFAULT '', PayUrl TEXT DEFAULT '', " +
                    "AddedDate TEXT DEFAULT '', Details TEXT DEFAULT '', FormXMLData TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_ShoppingBagItem (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, ShoppingBagId INTEGER DEFAULT 0, " +
                    "Quantity INTEGER DEFAULT 0, Status INTEGER DEFAULT 0, ItemCode TEXT DEFAULT '', " +
                    "ItemName TEXT DEFAULT '', ItemDescription TEXT DEFAULT '', ItemType TEXT DEFAULT '', " +
                    "Amount TEXT DEFAULT '', Currency TEXT DEFAULT '', AddedDate TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_Payment (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, ShoppingBagId INTEGER DEFAULT 0, " +
                    "KastServerID INTEGER DEFAULT 0, ChannelServerID INTEGER DEFAULT 0, " +
                    "FormServerID INTEGER DEFAULT 0, State INTEGER DEFAULT 0, FormSubmitStatus INTEGER DEFAULT 0, " +
                    "PaymentType INTEGER DEFAULT 0, TransactionID TEXT DEFAULT '', GatewayTxnID TEXT DEFAULT '', " +
                    "Amount TEXT DEFAULT '', Currency TEXT DEFAULT '', Status TEXT DEFAULT '', " +
                    "Message TEXT DEFAULT '', PayUrl TEXT DEFAULT '', Details TEXT DEFAULT '', " +
                    "CreatedOn TEXT DEFAULT '', FormXMLData TEXT DEFAULT '', ItemJson TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_AppRole (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, RoleID INTEGER DEFAULT 0, FormID INTEGER DEFAULT 0, " +
                    "CategoryID INTEGER DEFAULT 0, RoleName TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_AppRoleCategory (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, CategoryID INTEGER DEFAULT 0, " +
                    "CategoryName TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_ProfileField (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, FieldID INTEGER DEFAULT 0, FieldType INTEGER DEFAULT 0, " +
                    "IsMandatory INTEGER DEFAULT 0, FieldName TEXT DEFAULT '', FieldValue TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_Classification (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, ClassificationID INTEGER DEFAULT 0, " +
                    "KastServerID INTEGER DEFAULT 0, ChannelServerID INTEGER DEFAULT 0, Label TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_ClassificationState (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, StateID INTEGER DEFAULT 0, " +
                    "ClassificationID INTEGER DEFAULT 0, StateName TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_EncryptionKey (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, KeyID INTEGER DEFAULT 0, IsActive INTEGER DEFAULT 0, " +
                    "EncKey TEXT DEFAULT '', Method TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_SubscriptionFilter (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, FilterID INTEGER DEFAULT 0, " +
                    "ChannelServerID INTEGER DEFAULT 0, IsSelected INTEGER DEFAULT 0, FilterName TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_SortField (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, ChannelServerID INTEGER DEFAULT 0, " +
                    "isDefault INTEGER DEFAULT 0, SortFieldName TEXT DEFAULT '', " +
                    "SortFieldDisplayText TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_KastInfo (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, ChannelServerID INTEGER DEFAULT 0, " +
                    "KastServerID INTEGER DEFAULT 0, LinkID INTEGER DEFAULT 0, Kind INTEGER DEFAULT 0, " +
                    "Url TEXT DEFAULT '', Title TEXT DEFAULT ''" +
                    ")",
            "CREATE TABLE LK_Location (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, Latitude TEXT DEFAULT '', Longitude TEXT DEFAULT '', " +
                    "RecordedOn TEXT DEFAULT '', IsSent INTEGER DEFAULT 0" +
                    ")"
    };

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All statements run inside the transaction SQLiteOpenHelper opens for onCreate, so a
        // failing one leaves no half-built schema. Nearly every column has a DEFAULT ('' for text,
        // 0 for numbers), so rows inserted with only a few values read back as empty or zero
        // rather than NULL.
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every schema change after version 1 lives in DatabaseHelper, which receives the open
        // database and both version numbers.
        new DatabaseHelper(context, db, oldVersion, newVersion).runUpgradeSteps();
    }

    // ---------------------------------------------------------------- query helpers

    /** The open database for callers that write with their own SQL or ContentValues. */
    public SQLiteDatabase getDatabase2() {
        // The same database object the helpers below use, so writes made through it are visible to
        // them at once.
        return getWritableDatabase();
    }

    protected static String[] args(Object... values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            // Every parameter is bound as text: true and false become "1" and "0", other values
            // their String.valueOf form. So 42L binds as "42", and a null becomes the text "null".
            // Comparisons with INTEGER columns still work, because SQLite converts the text to the
            // column's numeric affinity.
            out[i] = v instanceof Boolean ? (((Boolean) v) ? "1" : "0") : String.valueOf(v);
        }
        return out;
    }

    protected Cursor query(String sql, Object... values) {
        // rawQuery with the converted arguments. The caller owns the returned cursor and must
        // close it.
        return getWritableDatabase().rawQuery(sql, args(values));
    }

    protected long longValue(String sql, Object... values) {
        Cursor c = query(sql, values);
        try {
            // No row and a NULL value both give 0. For example, MIN() over an empty set returns 0
            // instead of failing.
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    protected int intValue(String sql, Object... values) {
        // Narrows the long result; a value outside the int range wraps.
        return (int) longValue(sql, values);
    }

    /** First column of the first row, or fallback when there is no row or the value is NULL. */
    protected String stringValue(String fallback, String sql, Object... values) {
        Cursor c = query(sql, values);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : fallback;
        } finally {
            c.close();
        }
    }

    protected boolean exists(String sql, Object... values) {
        Cursor c = query(sql, values);
        try {
            // True when the query yields at least one row. Callers use SELECT 1 so that no data is
            // read.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    protected int update(String table, ContentValues cv, String where, Object... values) {
        // A null where updates every row. The return value is the number of rows changed, which
        // several upserts below test against 0.
        return getWritableDatabase().update(table, cv, where, args(values));
    }

    protected int delete(String table, String where, Object... values) {
        // A null where empties the table.
        return getWritableDatabase().delete(table, where, args(values));
    }

    protected long insert(String table, ContentValues cv) {
        // Returns the new row id, or -1 when the insert fails. A ContentValues with no columns
        // cannot be inserted this way.
        return getWritableDatabase().insert(table, null, cv);
    }

    /** Builds ContentValues from alternating column names and values. */
    protected static ContentValues values(Object... pairs) {
        ContentValues cv = new ContentValues();
        // Pairs are read two at a time and a trailing odd item is ignored, so values("a", 1, "b")
        // writes only column a.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            put(cv, (String) pairs[i], pairs[i + 1]);
        }
        return cv;
    }

    protected static void put(ContentValues cv, String column, Object v) {
        // Boxed numbers and booleans keep a numeric type, true as 1. null becomes SQL NULL, and
        // any other object, such as a String, is stored as its text.
        if (v == null) cv.putNull(column);
        else if (v instanceof Integer) cv.put(column, (Integer) v);
        else if (v instanceof Long) cv.put(column, (Long) v);
        else if (v instanceof Boolean) cv.put(column, ((Boolean) v) ? 1 : 0);
        else if (v instanceof Double) cv.put(column, (Double) v);
        else if (v instanceof Float) cv.put(column, (Float) v);
        else cv.put(column, String.valueOf(v));
    }

    /**
     * Copies the bundle values present under the given keys into columns: pairs of bundle key and
     * column name.
     */
    protected static ContentValues fromBundle(Bundle b, String... keyColumnPairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i + 1 < keyColumnPairs.length; i += 2) {
            // Keys missing from the bundle add no column, so an update leaves those columns as
            // they are. When two keys name the same column and both are present, the later pair
            // wins.
            if (b.containsKey(keyColumnPairs[i])) {
                put(cv, keyColumnPairs[i + 1], b.get(keyColumnPairs[i]));
            }
        }
        return cv;
    }

    /** One "?" a value of a comma-separated list, for IN (...): the values go as parameters (see inList). */
    protected static String marks(String csv) {
        // Example: "3,5,7" gives "?,?,?". An empty list still gives one "?", which inList binds to
        // "", and that matches no numeric id.
        return android.text.TextUtils.join(",", java.util.Collections.nCopies(csv.split(",").length, "?"));
    }

    /** The parameters given first, then the values of a comma-separated list (for marks). */
    protected static Object[] inList(String csv, Object... first) {
        String[] parts = csv.split(",");
        // Example: inList("3, 7", 42) gives {42, "3", "7"}, with each list value trimmed. This
        // fits a query whose fixed parameters come before its IN list.
        Object[] out = java.util.Arrays.copyOf(first, first.length + parts.length);
        for (int i = 0; i < parts.length; i++) {
            out[first.length + i] = parts[i].trim();
        }
        return out;
    }

    protected static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // UTC and a fixed US locale keep the text the same on every device. This yyyy-MM-dd
        // HH:mm:ss form sorts as text in time order, which the date comparisons and ORDER BY
        // clauses rely on.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    // ---------------------------------------------------------------- settings (LK_Settings, one row)

    public Cursor getSettings() {
        // If more than one settings row exists, the newest wins. The caller closes the cursor.
        return query("SELECT * FROM LK_Settings ORDER BY _id DESC LIMIT 1");
    }

    public Cursor getSettingsCursor() {
        return getSettings();
    }

    /** Writes the given columns into the settings row; without a row nothing is written. */
    public void updateSettings(ContentValues values) {
        // A null where writes into every settings row.
        update("LK_Settings", values, null);
    }

    protected void setSetting(String column, Object value) {
        // Writes one column; each call is a separate UPDATE.
        updateSettings(values(column, value));
    }

    protected String getSetting(String column) {
        // The column name goes into the SQL text, so only fixed column names may be passed. A
        // missing row or a NULL value gives "".
        return stringValue("", "SELECT " + column + " FROM LK_Settings ORDER BY _id DESC LIMIT 1");
    }

    public boolean isRegistered() {
        // Registration counts as done once an XMPP user id is stored.
        return !getSetting("XmppUserID").isEmpty();
    }

    public boolean isLoggedIn() {
        // Both the XMPP login and the device id must be present.
        return isRegistered() && !getSetting("DeviceID").isEmpty();
    }

    public void setAckMsgJson(String json) {
        setSetting("AckMsgJson", json);
    }

    public void setAppAuthExpTime(String time) {
        setSetting("AppAuthExpTime", time);
    }

    public void setUserAppRole(long roleId) {
        // Choosing a role also records that the app has roles.
        updateSettings(values("UserAppRole", roleId, "HasAppRoles", 1));
    }

    public void setNotificationEnabled(boolean enabled) {
        setSetting("IsNotificationEnabled", enabled);
    }

    public void setAppMuted(boolean muted) {
        setSetting("IsAppMuted", muted);
    }

    public void setIntroStatus(int status) {
        setSetting("IsIntroEscaped", status);
    }

    public void saveLocation(String latitude, String longitude) {
        // The current position goes to settings and the profile first. A history row with IsSent 0
        // is then appended to LK_Location.
        updateLocation(latitude, longitude);
        insert("LK_Location", values("Latitude", latitude, "Longitude", longitude, "RecordedOn", now()));
    }

    public void updateLocation(String latitude, String longitude) {
        // LocationUpdatedOn in ms, as the subscribe page's 15-minute check reads it
        updateSettings(values("LocationLat", latitude, "LocationLong", longitude, "LocationUpdatedOn", String.valueOf(System.currentTimeMillis()),
                "IsLocationVerified", 1));
        // ProfileTable is updated without a WHERE, so nothing is written there when no profile row
        // exists.
        update("ProfileTable", values("Latitude", latitude, "Longitude", longitude), null);
    }

    public void savePrivacyPolicyUrl(String url) {
        setSetting("PrivacyURL", url);
    }

    public void saveMinVersion(Bundle args) {
        // Only keys present in the bundle are written. For example, a bundle holding just
        // "minversion" changes MinAppversion alone.
        updateSettings(fromBundle(args, "minversion", "MinAppversion", "verexpdate", "MinAppversionExperiryDate",
                "appupgradeurl", "URLAppUpgrade", "appupdatetype", "AppUpdateType", "info", "AppUpdateInfo"));
    }

    public void saveVersionUpgradeInfo(Bundle args) {
        saveMinVersion(args);
    }

    public void saveDeviceBlock(Bundle args) {
        ContentValues cv = fromBundle(args, "receive", "ReceiveMessages", "send", "SendMessages",
                "webservice", "AccessWebservices", "info", "DeviceBlockInfo");
        // The device counts as blocked only when both receiving and sending are off, and a missing
        // key counts as 1 (allowed). Example: receive 0 and send 1 give IsDeviceBlocked 0.
        cv.put("IsDeviceBlocked", args.getInt("receive", 1) == 0 && args.getInt("send", 1) == 0 ? 1 : 0);
        updateSettings(cv);
    }

    /**
     * Stores the device registration status from the server and returns what the caller shows:
     * "status", "statusmsg" and "regstatus".
     */
    public Bundle saveDeviceRegStatus(Bundle args) {
        // "regstatus" wins over "status", and 0 is used when neither is present. The returned
        // bundle carries the chosen value under both keys.
        int status = args.getInt("regstatus", args.getInt("status", 0));
        String msg = args.getString("statusmsg", "");
        updateSettings(values("DeviceRegistrationStatus", status, "DeviceRegStatusMsg", msg));
        Bundle out = new Bundle();
        out.putInt("regstatus", status);
        out.putInt("status", status);
        out.putString("statusmsg", msg);
        return out;
    }

    public void saveDeviceRegApprovalAck(Bundle args) {
        saveKastApprovalRow(args, "DEVICE_REG_APPROVAL");
    }

    public void savePaymentSettings(Bundle args) {
        updateSettings(fromBundle(args, "payurl", "PaymentURL", "paysurl", "PaymentSuccessURL",
                "payfurl", "PaymentFailureURL", "method", "PaymentGateway"));
        // The enabled flag changes only when the answer carries "status".
        if (args.containsKey("status")) setSetting("IsPaymentEnabled", args.getInt("status"));
    }

    /** "payurl", "paysurl", "payfurl" and "gateway" of the payment settings. */
    public Bundle getPaymentUrls() {
        // Without a settings row the bundle comes back empty.
        Bundle b = new Bundle();
        Cursor c = query("SELECT PaymentURL, PaymentSuccessURL, PaymentFailureURL, PaymentGateway FROM LK_Settings ORDER BY _id DESC LIMIT 1");
        if (c.moveToFirst()) {
            b.putString("payurl", c.getString(0));
            b.putString("paysurl", c.getString(1));
            b.putString("payfurl", c.getString(2));
            b.putString("gateway", c.getString(3));
        }
        c.close();
        return b;
    }

    public boolean isPaymentReady() {
        // Payments count as ready once a payment URL is stored.
        return !getSetting("PaymentURL").isEmpty();
    }

    public boolean isLocationDisabled() {
        return intValue("SELECT IsLocationDisabled FROM LK_Settings ORDER BY _id DESC LIMIT 1") == 1;
    }

    public boolean isLocationBlocked() {
        return isLocationDisabled();
    }

    /** Tracking runs while any approved channel asks for a location at regular intervals. */
    public boolean isLocationTrackingEnabled() {
        // Tracking needs location not to be disabled and at least one approved channel that asks
        // for regular updates.
        return !isLocationDisabled()
                && exists("SELECT 1 FROM LK_Channel WHERE ReqRegularIntervalLoc = 1 AND SubscApprovalStatus = 1");
    }

    public boolean isTrackingEnabled() {
        return isLocationTrackingEnabled();
    }

    public boolean isRegularLocationRequired() {
        return isLocationTrackingEnabled();
    }

    public boolean isOnline() {
        return isLocationTrackingEnabled();
    }

    /** The fixed values that the server sends for the device (system fields). */
    public void saveSystemFields(Bundle args) {
        saveSystemFieldChange(args);
    }

    public void saveSystemFieldChange(Bundle args) {
        // Missing keys read as "", which falls through to the default branch and is then ignored.
        String field = args.getString("fieldname", "");
        String value = args.getString("fieldvalue", "");
        // Lower-casing with a fixed locale makes "EMAIL" and "Email" match the same case on every
        // device. Known fields are written both to settings and to the profile row.
        switch (field.toLowerCase(Locale.US)) {
            case "email":
                updateSettings(values("UserEmail", value));
                update("ProfileTable", values("Email", value), null);
                break;
            case "mobile":
            case "mobileno":
                updateSettings(values("MobileNo", value));
                update("ProfileTable", values("MobileNum", value), null);
                break;
            case "firstname":
                updateSettings(values("FirstName", value));
                update("ProfileTable", values("FirstName", value), null);
                break;
            case "lastname":
                updateSettings(values("LastName", value));
                update("ProfileTable", values("LastName", value), null);
                break;
            case "name":
            case "fullname":
                updateSettings(values("AppUserName", value));
                update("ProfileTable", values("FullName", value), null);
                break;
            default:
                // Any other field is kept as a key-value under "SYS_" plus its name as sent, so
                // "Department" becomes "SYS_Department".
                if (!field.isEmpty()) setValue("SYS_" + field, value);
                break;
        }
    }

    /**
     * The device's registration and setup, which clearUserData keeps: the settings row (device id, XMPP
     * login, registration status), the setup flags (key-values), the profile and the app's setup from the
     * server (tabs, roles, profile fields). The start (BaseContextHelper.routeToNextScreen) reads them.
     */
    private static final List<String> DEVICE_TABLES = Arrays.asList("LK_Settings", "LK_KeyValue",
            "ProfileTable", "LK_BottomBar", "LK_AppRole", "LK_AppRoleCategory", "LK_ProfileField");

    /** Erases the user's content (channels, kasts, chats, media, payments, ...); the device's registration and setup stay. */
    public void clearUserData() {
        // Runs without a transaction; each table is emptied in SCHEMA order.
        SQLiteDatabase db = getWritableDatabase();
        for (String sql : SCHEMA) {
            // The table name is the text between "CREATE TABLE " and the next space, so every
            // SCHEMA entry must keep a space after its name. A table added to SCHEMA is erased
            // here unless it is listed in DEVICE_TABLES.
            String table = sql.substring("CREATE TABLE ".length(), sql.indexOf(' ', "CREATE TABLE ".length()));
            if (!DEVICE_TABLES.contains(table)) db.delete(table, null, null);
        }
    }

    // ---------------------------------------------------------------- key-values (LK_KeyValue)

    protected void setValue(String key, String value) {
        // KeyName is the primary key, so CONFLICT_REPLACE turns the insert into an upsert: the old
        // row is removed and the new one stored.
        getWritableDatabase().insertWithOnConflict("LK_KeyValue", null, values("KeyName", key, "KeyValue", value),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    protected String getValue(String key, String fallback) {
        // The fallback is returned when the key was never set or holds NULL.
        return stringValue(fallback, "SELECT KeyValue FROM LK_KeyValue WHERE KeyName = ?", key);
    }

    public String getScreenFlags() {
        return getValue("ScreenFlags", "");
    }

    public void setScreenFlags(String flags) {
        setValue("ScreenFlags", flags);
    }

    public String getLastScreenCode() {
        return getValue("LastScreenCode", "");
    }

    public void setLastScreenCode(String code) {
        setValue("LastScreenCode", code);
    }

    public boolean isSetupComplete() {
        // Only the exact text "1" counts as complete.
        return "1".equals(getValue("SetupComplete", "0"));
    }

    public void setSetupComplete(boolean complete) {
        setValue("SetupComplete", complete ? "1" : "0");
    }

    public String getFcmToken() {
        return getValue("FcmToken", "");
    }

    /** Stores the push token; sent is 1 once it has been queued for the server. */
    public void updateFcmToken(String token, int sent) {
        setValue("FcmToken", token);
        // The token is kept twice: as a key-value and in the settings row's GCMKey column.
        setValue("FcmTokenSent", String.valueOf(sent));
        setSetting("GCMKey", token);
    }

    public long getLastAuditSentOn() {
        // Stored as ms text; "0" is used when no audit was ever sent.
        return Long.parseLong(getValue("LastAuditSentOn", "0"));
    }

    public void updateLastAuditSentOn() {
        setValue("LastAuditSentOn", String.valueOf(System.currentTimeMillis()));
    }

    public void setActiveUpload(long id) {
        setValue("ActiveUpload", String.valueOf(id));
    }

    public void updateServiceStatus(int status) {
        setValue("ServiceStatus", String.valueOf(status));
    }

    /** Acks that were being sent when the service stopped are queued again. */
    public void initServiceState() {
        // Rows left at Status 1 (sending) while still unsent move to 2, the queue's failed state.
        update("LK_AckQueue", values("Status", 2), "IsSent = 0 AND Status = 1");
    }

    /** Inbox rows that were being processed when the service stopped are processed again. */
    public void restoreServiceState() {
        // Rows at Status 1 return to 0, so getInboxMessages picks them up again.
        update("LK_Inbox", values("Status", 0), "Status = 1");
    }

    public void syncServiceState() {
        setValue("ServiceStartedOn", String.valueOf(System.currentTimeMillis()));
    }

    /** A newer form script is needed when the stored version or url differs from the given one. */
    public boolean isScriptUpdateNeeded(String url, String version, int kind) {
        String key = "Script" + kind;
        // The stored value holds "url|version". A mismatch returns true and stores the new pair at
        // once. Example: with "u|3" stored, a call with u and 4 returns true, and a second
        // identical call returns false.
        boolean needed = !(url + "|" + version).equals(getValue(key, ""));
        if (needed) setValue(key, url + "|" + version);
        return needed;
    }

    public void onConnectionEstablished() {
        setValue("LastConnectedOn", String.valueOf(System.currentTimeMillis()));
        // Every unsent row of the queue is marked failed (2), whatever its state.
        update("LK_AckQueue", values("Status", 2), "IsSent = 0");
    }

    // ---------------------------------------------------------------- profile (ProfileTable, LK_ProfileField)

    public Cursor getProfileCursor() {
        // The newest profile row. The caller closes the cursor.
        return query("SELECT * FROM ProfileTable ORDER BY _id DESC LIMIT 1");
    }

    protected void ensureProfileRow() {
        // Updates without a WHERE need a row to exist. FullName is given because an insert with no
        // column at all is rejected.
        if (!exists("SELECT 1 FROM ProfileTable")) {
            insert("ProfileTable", values("FullName", ""));
        }
    }

    /** Saves the verified mobile profile: name, mobile number and country code (the settings keep the number with its dial code). */
    public void saveProfile(String fullName, String mobileNo, String countryCode, String firstName, String lastName) {
        ensureProfileRow();
        // Profile writes target every ProfileTable row; ensureProfileRow guarantees there is at
        // least one.
        update("ProfileTable", values("FullName", fullName, "MobileNum", mobileNo, "CountryCode", countryCode,
                "FirstName", firstName, "LastName", lastName), null);
        // Example: "+44" and "7700900" give "+44 7700900" in settings. The mobile number is also
        // marked verified here.
        updateSettings(values("AppUserName", fullName, "MobileNo", countryCode + " " + mobileNo, "IsMobileNoVerified", 1,
                "FirstName", firstName, "LastName", lastName));
    }

    public void saveUserProfile(String fullName, String mobileNo, String countryCode, String firstName, String lastName) {
        saveProfile(fullName, mobileNo, countryCode, firstName, lastName);
    }

    public void saveUserDetails(String fullName, String mobileNo, String countryCode, String firstName, String lastName) {
        saveProfile(fullName, mobileNo, countryCode, firstName, lastName);
    }

    /** Saves the profile of a user signed in by e-mail. */
    public void saveUserSettings(String fullName, String email, boolean emailVerified, String firstName, String lastName) {
        ensureProfileRow();
        // The profile row takes the e-mail as given. The verified flag goes only to settings,
        // written as 1 or 0.
        update("ProfileTable", values("FullName", fullName, "Email", email, "FirstName", firstName, "LastName", lastName), null);
        updateSettings(values("AppUserName", fullName, "UserEmail", email, "isEmailVerified", emailVerified,
                "FirstName", firstName, "LastName", lastName));
    }

    /**
     * Stores the profile photo: a URL is kept as the photo URL, other data is taken as the
     * base64 image and written to path. The local path is stored either way.
     */
    public void saveImage(String data, String path) {
        // Only an http or https prefix counts as a URL; anything else is taken as Base64.
        if (data.startsWith("http://") || data.startsWith("https://")) {
            updateSettings(values("ProfilePhotoURL", data, "ProfilePhotoMPath", path));
            return;
        }
        try {
            byte[] bytes = android.util.Base64.decode(data, android.util.Base64.DEFAULT);
            java.io.File file = new java.io.File(path);
            // Missing parent folders are created before the file is opened.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            java.io.FileOutputStream out = new java.io.FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            // The path is recorded only after the file was written and closed. Bad Base64 or a
            // write error leaves the settings as they were.
            updateSettings(values("ProfilePhotoMPath", path));
        } catch (IllegalArgumentException | java.io.IOException ignored) {
        }
    }

    /** Custom profile fields from the server: fieldid, fieldname, fieldtype, mandatory, value. */
    public void saveProfileCustomFields(JSONArray fields) {
        // A null list keeps the stored fields, while an empty one clears them.
        if (fields == null) return;
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts share one transaction, so a failure midway rolls back to the
        // old fields.
        db.beginTransaction();
        try {
            db.delete("LK_ProfileField", null, null);
            for (int i = 0; i < fields.length(); i++) {
                JSONObject f = fields.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (f == null) continue;
                db.insert("LK_ProfileField", null, values("FieldID", f.optLong("fieldid"), "FieldName", f.optString("fieldname"),
                        "FieldType", f.optInt("fieldtype"), "IsMandatory", f.optInt("mandatory"), "FieldValue", f.optString("value")));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<app.feed.ProfileExtraInfo> getProfileExtraInfo() {
        // Fields come back in the order they were stored (by row id).
        return readProfileFields(query("SELECT * FROM LK_ProfileField ORDER BY _id"));
    }

    public ArrayList<app.feed.ProfileExtraInfo> getProfileExtras(int fieldType) {
        return readProfileFields(query("SELECT * FROM LK_ProfileField WHERE FieldType = ? ORDER BY _id", fieldType));
    }

    protected ArrayList<app.feed.ProfileExtraInfo> readProfileFields(Cursor c) {
        // Closes the given cursor after reading it.
        ArrayList<app.feed.ProfileExtraInfo> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(new app.feed.ProfileExtraInfo(c.getLong(c.getColumnIndex("FieldID")),
                    c.getString(c.getColumnIndex("FieldName")), c.getString(c.getColumnIndex("FieldValue"))));
        }
        c.close();
        return list;
    }

    public void saveProfileExtraInfo(ArrayList<app.feed.ProfileExtraInfo> fields) {
        if (fields == null) return;
        for (app.feed.ProfileExtraInfo info : fields) {
            // Only rows whose FieldID already exists change; unknown ids are not added.
            update("LK_ProfileField", values("FieldValue", info.value), "FieldID = ?", info.fieldId);
        }
    }

    public boolean hasProfileFields() {
        return exists("SELECT 1 FROM LK_ProfileField");
    }

    /** A profile form is required when the selected role, or the profile row, names a form. */
    public boolean profileFormRequired() {
        // Example: role 7 maps to form 0 but the profile row names form 12, so a form is still
        // required. With no settings row the role reads as 0.
        long roleId = longValue("SELECT UserAppRole FROM LK_Settings ORDER BY _id DESC LIMIT 1");
        return longValue("SELECT FormID FROM LK_AppRole WHERE RoleID = ?", roleId) != 0
                || longValue("SELECT FormID FROM ProfileTable ORDER BY _id DESC LIMIT 1") != 0;
    }

    // ---------------------------------------------------------------- app roles (LK_AppRole, LK_AppRoleCategory)

    /** Role list of the app: roleid, rolename, formid, catid per entry. */
    public void saveAppRoleFormMapping(JSONArray roles) {
        // A null list leaves the stored roles, while an empty one removes them all.
        if (roles == null) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Replaced in one transaction: all old roles go, and the new list comes in in the
            // server's order.
            db.delete("LK_AppRole", null, null);
            for (int i = 0; i < roles.length(); i++) {
                JSONObject r = roles.optJSONObject(i);
                if (r == null) continue;
                db.insert("LK_AppRole", null, values("RoleID", r.optLong("roleid"), "RoleName", r.optString("rolename"),
                        "FormID", r.optLong("formid"), "CategoryID", r.optLong("catid")));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // HasAppRoles follows the length of the array as sent, which also counts the null entries
        // that were skipped.
        updateSettings(values("HasAppRoles", roles.length() > 0 ? 1 : 0));
    }

    /** Role categories: catid, catname per entry. */
    public void saveAppRoleCategories(JSONArray categories) {
        if (categories == null) return;
        // Unlike the roles, categories are replaced without a transaction.
        delete("LK_AppRoleCategory", null);
        for (int i = 0; i < categories.length(); i++) {
            JSONObject r = categories.optJSONObject(i);
            if (r == null) continue;
            insert("LK_AppRoleCategory", values("CategoryID", r.optLong("catid"), "CategoryName", r.optString("catname")));
        }
    }

    /** A changed form for one role: roleid and formid. */
    public void saveAppRoleForm(Bundle args) {
        // Only the role's form changes; a role that is not stored is not added.
        update("LK_AppRole", values("FormID", args.getLong("formid")), "RoleID = ?", args.getLong("roleid"));
    }

    /** The server moved the user to another role. */
    public void saveRoleChange(Bundle args) {
        long roleId = args.getLong("roleid");
        // This also sets HasAppRoles, through setUserAppRole.
        setUserAppRole(roleId);
        // The profile takes the role and that role's form, or 0 when the role is not in
        // LK_AppRole. Without a profile row nothing is written here.
        update("ProfileTable", values("AppRoleID", roleId, "FormID",
                longValue("SELECT FormID FROM LK_AppRole WHERE RoleID = ?", roleId)), null);
    }

    public void saveRoleSelection(long roleId) {
        // The profile row is created first so that the role lands in it.
        ensureProfileRow();
        saveRoleChange(bundleOf("roleid", roleId));
    }

    public ArrayList<app.feed.AppRole> getAppRoles() {
        ArrayList<app.feed.AppRole> list = new ArrayList<>();
        // Rows come in the order saveAppRoleFormMapping stored them.
        Cursor c = query("SELECT RoleID, RoleName, FormID FROM LK_AppRole ORDER BY _id");
        while (c.moveToNext()) {
            list.add(new app.feed.AppRole(c.getLong(0), c.getString(1), c.getLong(2)));
        }
        c.close();
        return list;
    }

    public ArrayList<app.feed.AppRole> getRoles() {
        return getAppRoles();
    }

    public String getRoleName(long roleId) {
        // Empty text when the role is not stored.
        return stringValue("", "SELECT RoleName FROM LK_AppRole WHERE RoleID = ?", roleId);
    }

    protected static Bundle bundleOf(String key, long value) {
        Bundle b = new Bundle();
        b.putLong(key, value);
        return b;
    }

    // ---------------------------------------------------------------- channels (LK_Channel)
    // Methods named ...ServerId / taking a server id look up ChannelServerID; the others use the
    // local _id.

    /** Bundle keys of a channel (registration, search result or channel screen) and their columns. */
    protected static final String[] CHANNEL_KEYS = {
            "serverChannelID", "ChannelServerID", "channelName", "ChannelName", "channelHandle", "ChannelHandle",
            "AccountHandle", "AccountHandle", "channelDescription", "ChannelDesc", "channelIconURL", "ChannelLogo",
            "isMobileVerifcationRequired", "IsMVR", "SubsApprRequired", "SubscApprovalType", "pwd", "PWD", "isPWD", "HasPWD",
            "catIcon", "ChannelCategoryIcon", "authorType", "AuthorType", "subscriberAuthType", "SubscriberAuthorType",
            "subscriberCount", "TotalSubscriberCount", "channelcategory", "ChannelCategory", "ChannelType", "ChannelType",
            "islocr", "isLocationReq", "isshareable", "IsKastShareable", "mandtype", "MandatorySubType", "isEmailReq", "IsEmailReq",
            "hasgroups", "HasSubscriptionFilter", "groupalias", "SubscriptionFilterName", "introFormID", "ChannelIntroFromId",
            "hasintro", "HasIntro", "introtext", "IntroText", "reqregintloc", "ReqRegularIntervalLoc", "showlocation", "ShowLocation",
            "purl", "PreviewUrl", "pctype", "PreviewContent", "disw", "DisableWelcomeMsg", "scc", "ShareChatContent",
            "oacc", "AdminCanOnlyChat", "showsubscriberlisttype", "ShowSubscriberType", "categoryweight", "CategoryWeight",
            "catid", "ChannelCategoryServerID", "dirtype", "ChannelDirectoryType", "isfulltextsearch", "IsFullTextSearch"};

    /** Bundle keys of the channel messages from the server (XML tag names) and their columns. */
    protected static final String[] CHANNEL_MESSAGE_KEYS = {
            "serverchannelid", "ChannelServerID", "channelname", "ChannelName", "cnm", "ChannelName", "ch", "ChannelHandle",
            "channelhandle", "ChannelHandle", "description", "ChannelDesc", "channeldescription", "ChannelDesc",
            "channellogo", "ChannelLogo", "iconurl", "ChannelLogo", "category", "ChannelCategory", "caticon", "ChannelCategoryIcon",
            "catid", "ChannelCategoryServerID", "categoryweight", "CategoryWeight", "channeltype", "ChannelType",
            "authtyp", "AuthorType", "authtype", "SubscriberAuthorType", "mvr", "IsMVR", "sar", "SubscApprovalType",
            "pwd", "PWD", "ipass", "HasPWD", "isshareable", "IsKastShareable", "islocr", "isLocationReq", "isemailreq", "IsEmailReq",
            "mandtype", "MandatorySubType", "intro", "HasIntro", "intro_details", "IntroText", "introformid", "ChannelIntroFromId",
            "disw", "DisableWelcomeMsg", "scc", "ShareChatContent", "oacc", "AdminCanOnlyChat", "showlocation", "ShowLocation",
            "showcount", "ShowSubCount", "showsubscriberlisttype", "ShowSubscriberType", "reqsubscriberlocation", "ReqRegularIntervalLoc",
            "hasgroups", "HasSubscriptionFilter", "groupalias", "SubscriptionFilterName", "subcount", "TotalSubscriberCount",
            "purl", "PreviewUrl", "pctype", "PreviewContent", "loadmorekast", "LoadPreviousKast", "isfulltextsearch", "IsFullTextSearch",
            "dirtype", "ChannelDirectoryType", "isinvited", "IsInvited", "sortablefields", "SortableFields", "formids", "LinkedForms",
            "civt", "InboxViewType"};

    /** Adds a channel and returns its local id; approved channels are subscribed at once. */
    public long insertChannel(Bundle channel, boolean approved) {
        // Bundle keys from CHANNEL_KEYS become columns, and the flags below then override whatever
        // the bundle held.
        ContentValues cv = fromBundle(channel, CHANNEL_KEYS);
        cv.put("IsSubscribed", 1);
        // IsPreview 0 marks a full subscription rather than a cached preview row.
        cv.put("IsPreview", 0);
        cv.put("SubscApprovalStatus", approved ? 1 : 0);
        cv.put("CreatedOn", now());
        // getAsLong gives null when the bundle held no server id, and that is treated as 0.
        long serverId = cv.getAsLong("ChannelServerID") == null ? 0 : cv.getAsLong("ChannelServerID");
        long local = getLocalChannelId(serverId);
        // A known server id updates the existing row in place. Server id 0 always inserts, so such
        // channels can repeat.
        if (serverId != 0 && local != 0) {
            update("LK_Channel", cv, "_id = ?", local);
            return local;
        }
        return insert("LK_Channel", cv);
    }

    public boolean channelExists(long serverChannelId) {
        // Preview rows do not count.
        return exists("SELECT 1 FROM LK_Channel WHERE ChannelServerID = ? AND IsPreview = 0", serverChannelId);
    }

    public boolean hasChannel(long serverChannelId) {
        return channelExists(serverChannelId);
    }

    /** Deletes the channel with the given server id and everything stored for it. */
    public void deleteChannel(long serverChannelId) {
        // The local id is read before anything is deleted. Kasts and folders go by server id even
        // when no channel row exists.
        long local = getLocalChannelId(serverChannelId);
        clearChannelData(serverChannelId);
        if (local == 0) return;
        // Messages are removed before their threads, because the subquery finds them through the
        // threads.
        delete("LK_ChatMessage", "PThreadID IN (SELECT _id FROM LK_ChatThread WHERE ChannelID = ?)", local);
        delete("LK_ChatThread", "ChannelID = ?", local);
        delete("LK_Channel", "_id = ?", local);
    }

    public void deleteChannels() {
        // Children go first. LK_Folder, forms and other channel tables are not touched.
        delete("LK_ChatMessage", null);
        delete("LK_ChatThread", null);
        delete("LK_Kast", null);
        delete("LK_Channel", null);
    }

    /** Drops the kasts and cabinet folders of a channel (before its content is synced again). */
    public void clearChannelData(long serverChannelId) {
        // Only kasts and folders go; the channel row, its threads and chats stay.
        delete("LK_Kast", "KastsChannelServerID = ?", serverChannelId);
        delete("LK_Folder", "ChannelServerID = ?", serverChannelId);
    }

    /** Marks the channel as seen: its new-update flag is cleared. */
    public void updateChannel(long channelId) {
        // Only HasNewUpdate changes; the kasts keep their own flags.
        update("LK_Channel", values("HasNewUpdate", 0), "_id = ?", channelId);
    }

    public Cursor getChannel(long channelId) {
        // The cursor is positioned on its row, or empty when there is none. IsEmailReq is repeated
        // under the name isEmailReq for readers that ask for that spelling.
        return first(query("SELECT *, IsEmailReq AS isEmailReq FROM LK_Channel WHERE _id = ?", channelId));
    }

    public Cursor getChannelById(long channelId) {
        return getChannel(channelId);
    }

    public Cursor getChannelByServerId2(long serverChannelId) {
        // Not positioned: the caller must move the cursor.
        return query("SELECT *, IsEmailReq AS isEmailReq FROM LK_Channel WHERE ChannelServerID = ?", serverChannelId);
    }

    public Cursor getChannelPreview(Long channelId) {
        return getChannel(channelId);
    }

    public Cursor getSubscribedChannel(Long channelId) {
        return getChannel(channelId);
    }

    public Cursor querySubscribedChannel(long channelId) {
        // Only a subscribed row matches. The cursor is not positioned.
        return query("SELECT *, IsEmailReq AS isEmailReq FROM LK_Channel WHERE _id = ? AND IsSubscribed = 1", channelId);
    }

    public Cursor getSubscription(long serverChannelId) {
        // Only a full subscription matches. The cursor is positioned on its row.
        return first(query("SELECT * FROM LK_Channel WHERE ChannelServerID = ? AND IsPreview = 0", serverChannelId));
    }

    public long getLocalChannelId(long serverChannelId) {
        // Sorting by IsPreview puts a full subscription (0) before a preview row (1), then the
        // oldest row first. 0 when nothing matches.
        return longValue("SELECT _id FROM LK_Channel WHERE ChannelServerID = ? ORDER BY IsPreview, _id", serverChannelId);
    }

    public long getChannelIdByServerId(long serverChannelId) {
        return getLocalChannelId(serverChannelId);
    }

    /** Local id of the channel given by its server id written as text, or by its handle. */
    public long getChannelLocalId(String channel) {
        // Digits are first tried as a server id. When no channel has that id, the same text is
        // tried as a handle. Example: "1042" finds server channel 1042, while "news" goes straight
        // to the handle lookup.
        if (channel != null && channel.matches("\\d+")) {
            long local = getLocalChannelId(Long.parseLong(channel));
            if (local != 0) return local;
        }
        return getChannelIdByHandle(channel);
    }

    public long getChannelIdByHandle(String handle) {
        // Matches either the channel handle or the account handle, preferring a full subscription.
        return longValue("SELECT _id FROM LK_Channel WHERE ChannelHandle = ? OR AccountHandle = ? ORDER BY IsPreview, _id",
                handle, handle);
    }

    public long getChannelKey(String handle) {
        return getChannelIdByHandle(handle);
    }

    public long findChannelId(String channel) {
        return getChannelLocalId(channel);
    }

    public long getChannelServerId(long channelId) {
        // 0 when the local id is unknown.
        return longValue("SELECT ChannelServerID FROM LK_Channel WHERE _id = ?", channelId);
    }

    public long getServerChannelId(long channelId) {
        return getChannelServerId(channelId);
    }

    public long getChannelId(long channelId) {
        return getChannelServerId(channelId);
    }

    public long resolveId(long channelId) {
        return getChannelServerId(channelId);
    }

    public String getChannelName(long serverChannelId) {
        // Preview rows sort after full ones, so a subscription's name wins. "" when the channel is
        // unknown.
        return stringValue("", "SELECT ChannelName FROM LK_Channel WHERE ChannelServerID = ? ORDER BY IsPreview", serverChannelId);
    }

    public String getChannelTitle(long serverChannelId) {
        return getChannelName(serverChannelId);
    }

    public int getChannelType(long serverChannelId) {
        // 0 when the channel is unknown; preview rows sort last.
        return intValue("SELECT ChannelType FROM LK_Channel WHERE ChannelServerID = ? ORDER BY IsPreview", serverChannelId);
    }

    public int getChannelStatus(long channelId) {
        // Reads ChannelType by local id.
        return intValue("SELECT ChannelType FROM LK_Channel WHERE _id = ?", channelId);
    }

    /** The channel's inbox view type (civt); the inbox's fragment asks for it under this name. */
    public int getChannelViewType(long serverChannelId) {
        return getInboxViewType(serverChannelId);
    }

    public int getInboxViewType(long serverChannelId) {
        return intValue("SELECT InboxViewType FROM LK_Channel WHERE ChannelServerID = ?", serverChannelId);
    }

    public int getChannelLayoutType(long serverChannelId) {
        return intValue("SELECT LayoutType FROM LK_Channel WHERE ChannelServerID = ?", serverChannelId);
    }

    public long getTimeThreshold(long channelId) {
        return longValue("SELECT TimeThreshold FROM LK_Channel WHERE _id = ?", channelId);
    }

    /** Paging state of a channel inbox: FirstServerKastID, HasPreviousKasts, LoadPreviousKast. */
    public Cursor getChannelPaging(long channelId) {
        return query("SELECT _id, FirstServerKastID, HasPreviousKasts, LoadPreviousKast FROM LK_Channel WHERE _id = ?", channelId);
    }

    public Cursor getPreviousKastInfo(long channelId) {
        return getChannelPaging(channelId);
    }

    /** The oldest kast of the channel held locally, from which earlier kasts are requested. */
    public long getFirstServerKastId(long channelId) {
        // Kasts with server id 0 exist only on the device and are left out. No matching kast gives
        // NULL, which reads as 0.
        return longValue("SELECT MIN(KastServerID) FROM LK_Kast WHERE ChannelID = ? AND KastServerID > 0", channelId);
    }

    public long getFirstKastServerId(long channelId) {
        return getFirstServerKastId(channelId);
    }

    /** The server's "previous kasts" answer for a channel: haskast and the first kast id. */
    public void savePreviousKastStatus(Bundle args) {
        // HasPreviousKasts is always written, as 0 when the key is absent. FirstServerKastID is
        // written only when the answer carries "serverkastid".
        ContentValues cv = values("HasPreviousKasts", args.getInt("haskast"));
        if (args.containsKey("serverkastid")) cv.put("FirstServerKastID", args.getLong("serverkastid"));
        update("LK_Channel", cv, "ChannelServerID = ?", args.getLong("serverchannelid"));
    }

    public String getChannelUniqueId(long serverChannelId) {
        // Falls back to "0", the column's own default, when the channel is unknown.
        return stringValue("0", "SELECT UniqueMsgID FROM LK_Channel WHERE ChannelServerID = ?", serverChannelId);
    }

    /** Channels with their latest kast and chat, for the channel list. */
    protected static final String CHANNEL_LIST_SELECT = "SELECT c.*, c.IsEmailReq AS isEmailReq, "
            + "k.MessageContent, k.MessageContentType, k.MessageDelveryStatus, k.MsgFromName, k.IsMyMsg, k.IsParticipated, "
            + "k.IsPollClosed, k.ApprovalStatus, k.IsApprovalReceipt, k.KastContentType AS LastMsgContType, k.Title AS LastMsgTitle, "
            + "k.ReceivedOn AS KastDate, (SELECT MAX(m.CreatedDate) FROM LK_ChatMessage m JOIN LK_ChatThread t ON t._id = m.PThreadID "
            + "WHERE t.ChannelID = c._id) AS ChatDate "
            + "FROM LK_Channel c LEFT JOIN LK_Kast k ON k._id = "
            + "(SELECT MAX(_id) FROM LK_Kast WHERE ChannelID = c._id AND IsDeleted = 0) ";

    public Cursor getChannels() {
        // The last kast is the non-deleted one with the highest row id, that is, the one stored
        // last. Channels without kasts still show, with NULL kast columns. LastMsgReceivedOn is
        // now() text, so DESC puts the newest first within a category weight.
        return query(CHANNEL_LIST_SELECT + "WHERE c.IsPreview = 0 ORDER BY c.CategoryWeight, c.LastMsgReceivedOn DESC");
    }

    public Cursor getChannels(int channelType) {
        // Both parameters bind as text. "? = '0'" is true for type 0, which lists every type;
        // otherwise the type is compared with the INTEGER column after conversion.
        return query(CHANNEL_LIST_SELECT + "WHERE c.IsPreview = 0 AND (? = '0' OR c.ChannelType = ?) "
                + "ORDER BY c.SortOrder, c.LastMsgReceivedOn DESC", channelType, channelType);
    }

    public Cursor searchChannels(int channelType, String text) {
        // The text is wrapped in % so that it matches anywhere in the name or handle. SQLite's
        // LIKE ignores ASCII case.
        return query(CHANNEL_LIST_SELECT + "WHERE c.IsPreview = 0 AND (? = '0' OR c.ChannelType = ?) AND "
                + "(c.ChannelName LIKE ? OR c.ChannelHandle LIKE ?) ORDER BY c.LastMsgReceivedOn DESC",
                channelType, channelType, "%" + text + "%", "%" + text + "%");
    }

    public Cursor searchChannels(String text) {
        // Sorted by name rather than by latest message.
        return query(CHANNEL_LIST_SELECT + "WHERE c.IsPreview = 0 AND (c.ChannelName LIKE ? OR c.ChannelHandle LIKE ?) "
                + "ORDER BY c.ChannelName", "%" + text + "%", "%" + text + "%");
    }

    /** A page (20 rows) of the locally known channels matching text, in a category (0 = all). */
    public Cursor searchChannels(int page, String text, int category) {
        // Preview rows are included here. Example: page 2 skips 40 rows, and a negative page
        // counts as 0.
        return query("SELECT *, IsEmailReq AS isEmailReq FROM LK_Channel WHERE (ChannelName LIKE ? OR ChannelHandle LIKE ? "
                + "OR ChannelDesc LIKE ?) AND (? = '0' OR ChannelCategoryServerID = ?) ORDER BY ChannelName LIMIT 20 OFFSET ?",
                "%" + text + "%", "%" + text + "%", "%" + text + "%", category, category, Math.max(0, page) * 20);
    }

    /** A page (from 0; 15 rows, as the channel grid asks for more) of the local channels in a category (0 = all). */
    public Cursor getLocalChannelsPage(int page, int category) {
        // CAST is needed because the parameter binds as text and has no affinity, so '0' would not
        // equal 0 without it. Example: page 3 starts at row 45.
        return query("SELECT *, IsEmailReq AS isEmailReq FROM LK_Channel WHERE (CAST(? AS INTEGER) = 0 OR ChannelCategoryServerID = ?) "
                + "ORDER BY CategoryWeight, ChannelName LIMIT 15 OFFSET ?", category, category, Math.max(0, page) * 15);
    }

    public Cursor getUnsubscribedChannels() {
        // Also lists subscribed channels whose approval status is not 1, such as ones still
        // waiting or rejected.
        return query("SELECT *, IsEmailReq AS isEmailReq FROM LK_Channel WHERE IsSubscribed = 0 OR SubscApprovalStatus <> 1 "
                + "ORDER BY ChannelName");
    }

    public boolean hasCachedData() {
        // Cached data means preview rows of channels the user has not joined.
        return exists("SELECT 1 FROM LK_Channel WHERE IsPreview = 1");
    }

    public boolean isChannelSubscribed(long serverChannelId) {
        // Only a full (non-preview) subscribed row counts; approval is not checked here.
        return exists("SELECT 1 FROM LK_Channel WHERE ChannelServerID = ? AND IsSubscribed = 1 AND IsPreview = 0",
                serverChannelId);
    }

    public boolean isChannelApproved(long serverChannelId) {
        return exists("SELECT 1 FROM LK_Channel WHERE ChannelServerID = ? AND SubscApprovalStatus = 1 AND IsPreview = 0",
                serverChannelId);
    }

    public boolean isChannelSubscriptionActive(long serverChannelId) {
        // Preview rows are not excluded here, unlike in isChannelApproved.
        return exists("SELECT 1 FROM LK_Channel WHERE ChannelServerID = ? AND SubscApprovalStatus = 1 AND IsDeleted = 0",
                serverChannelId);
    }

    public boolean isChannelInvited(long serverChannelId) {
        return exists("SELECT 1 FROM LK_Channel WHERE ChannelServerID = ? AND IsInvited = 1", serverChannelId);
    }

    /** True while the channel is present locally and not deleted on the server. */
    public boolean isChannelMissing(long serverChannelId) {
        return exists("SELECT 1 FROM LK_Channel WHERE ChannelServerID = ? AND IsDeleted = 0", serverChannelId);
    }

    /** An unsubscribed channel may be opened when it needs no password and is not deleted. */
    public boolean isChannelAllowedToOpen(long serverChannelId) {
        return exists("SELECT 1 FROM LK_Channel WHERE ChannelServerID = ? AND IsDeleted = 0 AND HasPWD = 0", serverChannelId);
    }

    public boolean hasApprovedSubscription() {
        // Channels of type 1 do not count toward having a subscription.
        return exists("SELECT 1 FROM LK_Channel WHERE SubscApprovalStatus = 1 AND IsPreview = 0 AND ChannelType <> 1");
    }

    public boolean hasSubscribedChannels() {
        return hasApprovedSubscription();
    }

    public int getSubscriptionApprovalStatus(long channelId) {
        // Read by local id; 0 when the channel is unknown.
        return intValue("SELECT SubscApprovalStatus FROM LK_Channel WHERE _id = ?", channelId);
    }

    public boolean isLocationShown(long channelId) {
        return intValue("SELECT ShowLocation FROM LK_Channel WHERE _id = ?", channelId) == 1;
    }

    public boolean isFullTextSearchEnabled(long serverChannelId) {
        return intValue("SELECT IsFullTextSearch FROM LK_Channel WHERE ChannelServerID = ?", serverChannelId) == 1;
    }

    /**
     * How chat content of the channel is shared: "1" system chooser, "2" in-app share screen (also
     * for a one-to-one chat, channel 0).
     */
    public String getShareChatContent(Long serverChannelId) {
        // Example: with no channel row, server id 0 gives "2" and any other id gives "0". A stored
        // channel gives its ShareChatContent as text.
        return stringValue(serverChannelId == 0 ? "2" : "0", "SELECT ShareChatContent FROM LK_Channel WHERE ChannelServerID = ?", serverChannelId);
    }

    /** Opening a channel: its kasts are no longer new. */
    public void prepareChannel(long channelId) {
        // Clears only the kasts' flag; updateChannel clears the channel's own HasNewUpdate.
        update("LK_Kast", values("HasNewUpdate", 0), "ChannelID = ?", channelId);
    }

    public void markChannelRead(long channelId) {
        // Order matters: the kasts are marked read before the count is recomputed, so it comes out
        // 0.
        markKastsAsRead(channelId, 1);
        updateUnreadCount(channelId);
        markChannelLastMsgRead(channelId);
    }

    public void markChannelLastMsgRead(long channelId) {
        update("LK_Channel", values("IsLastMsgRead", 1, "HasNewUpdate", 0), "_id = ?", channelId);
    }

    /** Recounts the unread kasts of a channel into UnReadCount. */
    public void updateUnreadCount(long channelId) {
        // Counts the non-deleted kasts with IsRead 0. Both parameters are the same local id.
        getWritableDatabase().execSQL("UPDATE LK_Channel SET UnReadCount = (SELECT COUNT(*) FROM LK_Kast WHERE ChannelID = ? "
                + "AND IsRead = 0 AND IsDeleted = 0) WHERE _id = ?", new Object[]{channelId, channelId});
    }

    public int getUnreadCount() {
        // Unread kasts of full subscriptions plus the unread chat counters of all threads; IFNULL
        // gives 0 when there are no threads. Example: 3 kasts and threads at 2 and 0 give 5.
        return intValue("SELECT COUNT(*) FROM LK_Kast k JOIN LK_Channel c ON c._id = k.ChannelID WHERE k.IsRead = 0 "
                + "AND k.IsDeleted = 0 AND c.IsPreview = 0")
                + intValue("SELECT IFNULL(SUM(UnReadCount), 0) FROM LK_ChatThread");
    }

    public Cursor getUnreadCounts() {
        // Counted live from LK_Kast rather than read from the stored UnReadCount column, although
        // it carries that name.
        return query("SELECT c._id, c.ChannelServerID, c.ChannelName, c.ChannelType, "
                + "(SELECT COUNT(*) FROM LK_Kast WHERE ChannelID = c._id AND IsRead = 0 AND IsDeleted = 0) AS UnReadCount "
                + "FROM LK_Channel c WHERE c.IsPreview = 0");
    }

    // channel settings made on the subscription screen (by local id)

    public void setAutoDeleteDays(long channelId, int days) {
        // Each of these setters writes one channel column by local id; an unknown id changes
        // nothing.
        update("LK_Channel", values("AutoDeleteDays", days), "_id = ?", channelId);
    }

    public void setAutoDeleteIncludeUnRead(long channelId, int flag) {
        update("LK_Channel", values("AutoDeleteIncludeUnRead", flag), "_id = ?", channelId);
    }

    public void setHasAutoDeleteKast(long channelId, int flag) {
        update("LK_Channel", values("HasAutoDeleteKast", flag), "_id = ?", channelId);
    }

    public void setAutoJoinOnGroupDissolve(long channelId, int flag) {
        update("LK_Channel", values("AutoJoinOnGroupDiss", flag), "_id = ?", channelId);
    }

    public void setKastReceivingRadius(long channelId, int radius) {
        update("LK_Channel", values("KastReceivingRadious", radius), "_id = ?", channelId);
    }

    public void setNotificationEnabled(long channelId, int flag) {
        update("LK_Channel", values("IsEnabledNotification", flag), "_id = ?", channelId);
    }

    public void setNotificationMute(long channelId, int flag) {
        update("LK_Channel", values("IsNotificationMute", flag), "_id = ?", channelId);
    }

    public void updateChannelFlag(long serverChannelId, int flag) {
        update("LK_Channel", values("ChannelFlag", flag), "ChannelServerID = ?", serverChannelId);
    }

    public void updateChannelState(long serverChannelId, int state) {
        // The same value goes to ChannelState and IsSubscribed, so state 0 also unsubscribes and
        // state 1 subscribes.
        update("LK_Channel", values("ChannelState", state, "IsSubscribed", state), "ChannelServerID = ?", serverChannelId);
    }

    /** Channels that delete their kasts after some days: _id, AutoDeleteDays, AutoDeleteIncludeUnRead. */
    public Cursor getAutoDeleteChannels() {
        // Only channels with the feature on and a positive day count.
        return query("SELECT _id, ChannelServerID, AutoDeleteDays, AutoDeleteIncludeUnRead FROM LK_Channel "
                + "WHERE HasAutoDeleteKast = 1 AND AutoDeleteDays > 0");
    }

    public int getChannelNotifySetting(long serverChannelId) {
        return intValue("SELECT IsEnabledNotification FROM LK_Channel WHERE ChannelServerID = ?", serverChannelId);
    }

    public int getChannelChatNotifySetting(long serverChannelId) {
        return intValue("SELECT ChatNotify FROM LK_Channel WHERE ChannelServerID = ?", serverChannelId);
    }

    public int getChannelMuteState(long serverChannelId) {
        return intValue("SELECT IsNotificationMute FROM LK_Channel WHERE ChannelServerID = ?", serverChannelId);
    }

    public void setChannelSyncTime(long serverChannelId, long time) {
        update("LK_Channel", values("SyncTime", time), "ChannelServerID = ?", serverChannelId);
    }

    /** Sync state of a channel's zip download: 0 requested, 1 downloading, 2 ready, 3 done. */
    public void setChannelSyncStatus(long serverChannelId, long requestId, int status) {
        // The request id is stored with the state, so getZipRequestState can tell which request
        // the state belongs to.
        update("LK_Channel", values("SyncStatus", status, "SyncRequestID", requestId), "ChannelServerID = ?", serverChannelId);
    }

    /** Channel syncs in progress move to the given state (downloads were reset). */
    public void updateChannelSyncStatus(int status) {
        // Only channels at 1 (downloading) move; the others keep their state.
        update("LK_Channel", values("SyncStatus", status), "SyncStatus = 1");
    }

    public int getZipRequestState(long serverChannelId, long requestId) {
        // Returns 0 both when the state is 0 and when no row has this server id and request id
        // together.
        return intValue("SELECT SyncStatus FROM LK_Channel WHERE ChannelServerID = ? AND SyncRequestID = ?",
                serverChannelId, requestId);
    }

    /**
     * Records the zip request of a cabinet (channel content) download and asks the server for it
     * (mtype 79); the server answers with BULK_CABINET_DIR_SYNC for the request, then CABINET_ACCESS.
     * A sync that the server announced (SYNC_AVAILABLE) is taken up by it.
     */
    public void requestCabinetAccess(long serverChannelId, long requestId) {
        // The channel's sync state and request id are set, and the server's announced sync is
        // marked as taken, before the request is queued.
        setChannelSyncStatus(serverChannelId, requestId, 2);
        update("LK_Channel", values("IsSyncAvailable", 0), "ChannelServerID = ?", serverChannelId);
        // Example for channel 15 and request 301: the message carries mtype 79, the device id,
        // <channelid>15</channelid> and <requestid>301</requestid>, all inside one lkkast element.
        String xml = "<lkkast><mtype>79</mtype><deviceid>" + getSetting("DeviceID") + "</deviceid><channelid>" + serverChannelId
                + "</channelid><requestid>" + requestId + "</requestid></lkkast>";
        // In that example the UID "CABINET_SYNC15_301" ties the queued message to this channel and
        // request.
        AppContext.instance.coreManager.queueOutgoingMessage(xml, 79, "CABINET_SYNC" + serverChannelId + "_" + requestId, true, "");
    }

    public void saveSyncAvailable(Bundle args) {
        // Remembers which request the announced sync belongs to.
        update("LK_Channel", values("IsSyncAvailable", 1, "SyncRequestID", args.getLong("requestid")),
                "ChannelServerID = ?", args.getLong("serverchannelid"));
    }

    /** The server has announced a newer cabinet (SYNC_AVAILABLE) that is not synced yet. */
    public boolean isSyncAvailable(long serverChannelId) {
        return intValue("SELECT IsSyncAvailable FROM LK_Channel WHERE ChannelServerID = ?", serverChannelId) == 1;
    }

    public void updateChannelProperties(Bundle args) {
        ContentValues cv = fromBundle(args, CHANNEL_MESSAGE_KEYS);
        // The server id is removed so that a property message cannot move the row to another
        // channel. Nothing is written when no other key was present.
        cv.remove("ChannelServerID");
        if (cv.size() > 0) update("LK_Channel", cv, "ChannelServerID = ?", args.getLong("serverchannelid"));
    }

    public void updateChannelAuthor(Bundle args) {
        // authtyp and authtype feed two different columns.
        ContentValues cv = fromBundle(args, "authtyp", "AuthorType", "authtype", "SubscriberAuthorType");
        if (cv.size() > 0) update("LK_Channel", cv, "ChannelServerID = ?", args.getLong("serverchannelid"));
    }

    public void updateChannelCategory(Bundle args) {
        ContentValues cv = fromBundle(args, "category", "ChannelCategory", "catid", "ChannelCategoryServerID",
                "caticon", "ChannelCategoryIcon", "categoryweight", "CategoryWeight");
        if (cv.size() > 0) update("LK_Channel", cv, "ChannelServerID = ?", args.getLong("serverchannelid"));
    }

    /** The app's own (white label) channel: stored subscribed and approved. */
    public void saveWhitelabelChannel(Bundle args) {
        // ChannelServerID comes from the bundle's "serverchannelid" key through
        // CHANNEL_MESSAGE_KEYS.
        ContentValues cv = fromBundle(args, CHANNEL_MESSAGE_KEYS);
        cv.put("IsSubscribed", 1);
        cv.put("IsPreview", 0);
        cv.put("SubscApprovalStatus", 1);
        // Upsert by server id: an existing row is updated, otherwise a new one is inserted.
        long local = getLocalChannelId(args.getLong("serverchannelid"));
        if (local != 0) update("LK_Channel", cv, "_id = ?", local);
        else insert("LK_Channel", cv);
    }

    public void saveCategorySearchSetting(Bundle args) {
        updateChannelCategory(args);
    }

    /** Channel order from the server: "channelsortorder" holds server ids in display order. */
    public void saveChannelSortOrder(Bundle args) {
        // Example: "15, 9,x,22" gives channel 15 position 1, channel 9 position 2 and channel 22
        // position 3; "x" takes no position. Channels not listed keep their old order.
        String order = args.getString("channelsortorder", "");
        int position = 0;
        for (String id : order.split(",")) {
            if (id.trim().matches("\\d+")) {
                update("LK_Channel", values("SortOrder", ++position), "ChannelServerID = ?", Long.parseLong(id.trim()));
            }
        }
    }

    public void saveDirectoryProperties(Bundle args) {
        ContentValues cv = fromBundle(args, "dirtype", "ChannelDirectoryType", "isavailable", "HasFolders",
                "sortablefields", "SortableFields");
        // The "isavailable" key fills HasFolders; nothing is written when none of the keys is
        // present.
        if (cv.size() > 0) update("LK_Channel", cv, "ChannelServerID = ?", args.getLong("serverchannelid"));
    }

    public void updateSubscriberCount(Bundle args) {
        // A missing "subcount" writes 0.
        update("LK_Channel", values("TotalSubscriberCount", args.getLong("subcount")), "ChannelServerID = ?",
                args.getLong("serverchannelid"));
    }

    /** Message counts of a channel: sent, deliverd, read, callback, urlack, location, mediaplayed. */
    public void saveChannelStatistics(Bundle args) {
        ContentValues cv = fromBundle(args, STATISTICS_KEYS);
        // SubscriberCount is always written, as 0 when "subcount" is absent. The other counts are
        // written only when present.
        cv.put("SubscriberCount", args.getLong("subcount"));
        update("LK_Channel", cv, "ChannelServerID = ?", args.getLong("serverchannelid"));
    }

    /**
     * Keys as the server spells them, "deliverd" included, each followed by its column. Channel
     * and kast statistics share this table.
     */
    protected static final String[] STATISTICS_KEYS = {"sent", "SentCount", "deliverd", "DeliveredCount", "read", "ReadCount",
            "callback", "CallBackCount", "urlack", "URLViewCount", "location", "LocationViewCount", "mediaplayed", "MediaPlayedCount"};

    public Cursor getChannelStatistics(long serverChannelId) {
        // Looked up by server id. The cursor is not positioned.
        return query("SELECT _id, SubscriberCount, SentCount, DeliveredCount, ReadCount, CallBackCount, URLViewCount, "
                + "LocationViewCount, MediaPlayedCount FROM LK_Channel WHERE ChannelServerID = ?", serverChannelId);
    }

    /** The server answered a subscription request: status 1 approves, 2 rejects, 3 ends it. */
    public void saveSubRequestAck(Bundle args) {
        update("LK_Channel", values("SubscApprovalStatus", args.getInt("status")), "ChannelServerID = ?",
                args.getLong("serverchannelid"));
    }

    /** Subscribes to every mandatory channel (MandatorySubType 1) that is not subscribed yet. */
    public void subscribeMandatoryChannels() {
        // Preview rows count as not subscribed. The cursor stays open while each row is updated
        // and queued.
        Cursor c = query("SELECT ChannelServerID FROM LK_Channel WHERE MandatorySubType = 1 AND (IsSubscribed = 0 OR IsPreview = 1)");
        while (c.moveToNext()) {
            long id = c.getLong(0);
            // Each request carries the device id, the channel id and an empty intro.
            String xml = "<lkkast><mtype>14</mtype><deviceid>" + getSetting("DeviceID") + "</deviceid><channelid>" + id
                    + "</channelid><intro></intro></lkkast>";
            // The channel is marked subscribed, full and waiting for approval (0) before the
            // message is queued.
            update("LK_Channel", values("IsSubscribed", 1, "IsPreview", 0, "SubscApprovalStatus", 0), "ChannelServerID = ?", id);
            // The UID is "SUB" plus the server id, for example "SUB15".
            AppContext.instance.coreManager.queueOutgoingMessage(xml, 14, "SUB" + id, true, "");
        }
        c.close();
    }

    // subscription filters (LK_SubscriptionFilter)

    public ArrayList<app.feed.Subscription> getSubscriptions(long serverChannelId) {
        ArrayList<app.feed.Subscription> list = new ArrayList<>();
        // Rows come back in stored order, and IsSelected 1 becomes an enabled filter.
        Cursor c = query("SELECT FilterID, FilterName, IsSelected FROM LK_SubscriptionFilter WHERE ChannelServerID = ? "
                + "ORDER BY _id", serverChannelId);
        while (c.moveToNext()) {
            list.add(new app.feed.Subscription(c.getLong(0), c.getString(1), c.getInt(2) == 1));
        }
        c.close();
        return list;
    }

    public ArrayList<app.feed.Subscription> getSubscriptionFilters(long serverChannelId) {
        return getSubscriptions(serverChannelId);
    }

    public void saveSubscriptionFilter(app.feed.Subscription filter) {
        // Matched by FilterID alone, across all channels.
        update("LK_SubscriptionFilter", values("IsSelected", filter.enabled ? 1 : 0), "FilterID = ?", filter.groupId);
    }

    /** All filters of a channel: "filters" is a JSON array of {filterid, filtername, selectionstatus}. */
    public void saveSubFilterMaster(Bundle args) {
        long channel = args.getLong("serverchannelid");
        // The old filters go first. If the JSON fails to parse, the channel keeps only the rows
        // stored before the failure.
        delete("LK_SubscriptionFilter", "ChannelServerID = ?", channel);
        try {
            JSONArray filters = new JSONArray(args.getString("filters", "[]"));
            for (int i = 0; i < filters.length(); i++) {
                JSONObject f = filters.getJSONObject(i);
                insert("LK_SubscriptionFilter", values("FilterID", f.optLong("filterid"), "FilterName", f.optString("filtername"),
                        "IsSelected", f.optInt("selectionstatus"), "ChannelServerID", channel));
            }
        } catch (JSONException ignored) {
        }
        // The channel's filter flag and alias change only when their keys are present.
        update("LK_Channel", fromBundle(args, "hasgroups", "HasSubscriptionFilter", "groupalias", "SubscriptionFilterName"),
                "ChannelServerID = ?", channel);
    }

    public void updateSubFilter(Bundle args) {
        long channel = args.getLong("serverchannelid");
        long filterId = args.getLong("filterid");
        ContentValues cv = fromBundle(args, "filtername", "FilterName", "selectionstatus", "IsSelected");
        // Upsert: when no row of this filter and channel changed, the row is inserted with both
        // ids.
        if (update("LK_SubscriptionFilter", cv, "FilterID = ? AND ChannelServerID = ?", filterId, channel) == 0) {
            cv.put("FilterID", filterId);
            cv.put("ChannelServerID", channel);
            insert("LK_SubscriptionFilter", cv);
        }
    }

    public void saveSubFilterSelectionStatus(Bundle args) {
        // A missing "selectionstatus" writes 0.
        update("LK_SubscriptionFilter", values("IsSelected", args.getInt("selectionstatus")),
                "FilterID = ? AND ChannelServerID = ?", args.getLong("filterid"), args.getLong("serverchannelid"));
    }

    /** Sortable fields of a channel's forms: "sortablefields" and "sortablealias" as matching lists. */
    public Cursor getSortableFields(long serverChannelId) {
        return query("SELECT * FROM LK_SortField WHERE ChannelServerID = ? ORDER BY _id", serverChannelId);
    }

    // ---------------------------------------------------------------- kasts (LK_Kast)
    // A kast is a post in a channel. ChannelID is the local channel id, KastsChannelServerID the
    // server one.

    /** Bundle keys of kast messages from the server (XML tag names) and their columns. */
    protected static final String[] KAST_KEYS = {
            "msgtype", "MsgType", "serverkastid", "KastServerID", "serverchannelid", "KastsChannelServerID",
            "title", "Title", "description", "MessageContent", "urlcontent", "URLContent", "urltype", "URLType", "url", "URL",
            "createdon", "CreatedOn", "source", "Source", "sourceurl", "SourceUrl", "mediasize", "MediaSize",
            "kastedby", "KastedBy", "kc", "KastContentType", "isshareable", "IsKastShareable", "candelete", "CanDelete",
            "kastchattype", "KastChatType", "uid", "UniqueMsgID", "kastsummary", "MsgSummary", "updtdon", "KastUpdatedOn",
            "linktype", "LinkType", "linkid", "LinkID", "linkchannelid", "LinkChannelID", "expdate", "ExpiryDate",
            "hasexpiry", "HasExpiry", "commentscount", "CommentsCount", "chatmobilenumber", "chatmobilenumber",
            "lat", "LocationLat", "long", "LocationLong", "isparticipated", "IsParticipated", "actionby", "ApprovalActedBy",
            "reason", "RejectReason", "scheduledtime", "RequestedScheduleTime", "formid", "FormID", "ptype", "PaymentType",
            "clsid", "ClassificationID", "stateid", "ClassificationStateID", "isfulltextsearch", "IsFullTextSearch",
            "question", "Question", "endson", "EndsOn", "ocn", "OrginKastChannel", "xmldata", "XmlData",
            "pa", "PaymentAmount", "pc", "PaymentCurrency", "pd", "PaymentDescription", "callbacknumber", "CallbackNumber",
            "isanonymous", "IsAnonymous", "pollnode", "PollNode", "pollnodehost", "PollNodeHost", "folderid", "FolderID",
            "showcontenttitle", "ShowContentTitle", "showcontentdate", "ShowContentDate"};

    /**
     * Stores a kast from the server; a channel state message only updates its channel. The channel
     * is created from the message when it is not known yet. Returns false when nothing was stored.
     */
    public boolean saveKast(Bundle args, String accountId) {
        // 0 when the bundle carries no server channel id.
        long serverChannelId = args.getLong("serverchannelid");
        // A message without msgtype is taken as an ordinary kast.
        String msgType = args.getString("msgtype", "KAST");
        long channelId = getLocalChannelId(serverChannelId);
        // An unknown channel is created from the same message so that the kast has a parent row.
        // It is stored subscribed, with approval status left at its default of 0.
        if (channelId == 0) {
            ContentValues channel = fromBundle(args, CHANNEL_MESSAGE_KEYS);
            channel.put("ChannelServerID", serverChannelId);
            channel.put("IsSubscribed", 1);
            channel.put("CreatedOn", now());
            channelId = insert("LK_Channel", channel);
            // A failed insert (-1) stops the whole save.
            if (channelId <= 0) return false;
        }
        // State messages change only the channel and return before any kast columns are built.
        // true means a row changed.
        switch (msgType) {
            case "CHANNEL_SUBAPPROVAL":
                return update("LK_Channel", values("SubscApprovalStatus", 1, "IsSubscribed", 1, "IsPreview", 0), "_id = ?", channelId) > 0;
            case "CHANNEL_SUBREJECT":
                return update("LK_Channel", values("SubscApprovalStatus", 2), "_id = ?", channelId) > 0;
            case "CHANNEL_SUBAPPROVAL_WAITING":
                return update("LK_Channel", values("SubscApprovalStatus", 0), "_id = ?", channelId) > 0;
            case "USER_UNSUBSCRIBE":
            case "OWNER_UNSUBSCRIBE":
                // Approval status 3 ends the subscription.
                return update("LK_Channel", values("SubscApprovalStatus", 3, "IsSubscribed", 0), "_id = ?", channelId) > 0;
            case "CHANNEL_NOOPERATION":
                // Nothing to store, yet the message is reported as handled.
                return true;
            default:
                break;
        }
        // From here on the message is a kast; bundle keys found in KAST_KEYS become columns.
        ContentValues cv = fromBundle(args, KAST_KEYS);
        cv.put("ChannelID", channelId);
        cv.put("KastsChannelServerID", serverChannelId);
        cv.put("ReceivedOn", now());
        // CreatedDate falls back to the time of receipt when the message has no createdon.
        cv.put("CreatedDate", args.getString("createdon", now()));
        cv.put("Description", args.getString("description", ""));
        cv.put("CreatedBy", args.getString("kastedby", ""));
        // HasSummary is 1 only for a non-empty kastsummary.
        cv.put("HasSummary", args.getString("kastsummary", "").isEmpty() ? 0 : 1);
        cv.put("IsApprovalReceipt", "KAST_APPROVAL_RECEIPT".equals(msgType) ? 1 : 0);
        // Example: formid 88 gives 3 and no formid gives 1; savePoll later sets 2.
        cv.put("KastCategeory", args.getLong("formid") != 0 ? 3 : 1); // as KastAdapter shows it: 1 kast, 2 poll, 3 form
        // startsWith also matches KAST_APPROVAL_RECEIPT. These kinds record the approval status,
        // and the two request kinds also keep the request id that saveKastApprovalRow matches
        // later.
        if (msgType.startsWith("KAST_APPROVAL") || msgType.equals("CHANNEL_SUB_REQUEST") || msgType.equals("DEVICE_REG_APPROVAL")) {
            cv.put("ApprovalStatus", args.getInt("status", 0));
            if (msgType.equals("CHANNEL_SUB_REQUEST")) cv.put("SubscriptionReqServerID", args.getLong("requestid"));
            if (msgType.equals("DEVICE_REG_APPROVAL")) cv.put("DeviceRegistrationReqId", args.getLong("requestid"));
        }
        // The kast is this user's when accountId equals kastedby as text. An empty or null
        // accountId never matches.
        cv.put("IsMyMsg", accountId != null && !accountId.isEmpty() && accountId.equals(args.getString("kastedby")) ? 1 : 0);
        long serverKastId = args.getLong("serverkastid");
        // Server id 0 always inserts. A known server id updates the row it finds, in whatever
        // channel.
        long existing = serverKastId == 0 ? 0 : getLocalKastId(serverKastId);
        boolean stored;
        if (existing != 0) {
            // Both branches flag the kast as new.
            cv.put("HasNewUpdate", 1);
            stored = update("LK_Kast", cv, "_id = ?", existing) > 0;
        } else {
            cv.put("HasNewUpdate", 1);
            stored = insert("LK_Kast", cv) > 0;
        }
        if (stored) {
            // A stored kast moves its channel up the list and marks the channel's last message as
            // unread.
            ContentValues ch = values("LastMsgReceivedOn", now(), "HasNewUpdate", 1, "IsLastMsgRead", 0);
            String uid = args.getString("uid", "");
            // UniqueMsgID changes only when the message carries a uid.
            if (!uid.isEmpty()) ch.put("UniqueMsgID", uid);
            update("LK_Channel", ch, "_id = ?", channelId);
            // The count is recomputed from the table, so a kast that was replaced is not counted
            // twice.
            updateUnreadCount(channelId);
        }
        return stored;
    }

    public boolean saveKast(Bundle args, long accountId) {
        // The numeric account id is compared as its decimal text.
        return saveKast(args, String.valueOf(accountId));
    }

    public boolean savePoll(Bundle args, long accountId) {
        return savePoll(args, String.valueOf(accountId));
    }

    /** A kast from a channel content (zip) sync. */
    public void insertKast(Bundle args) {
        // With no account id, a synced kast is never marked as this user's.
        saveKast(args, "");
    }

    /** A poll is a kast whose options are kept as a JSON array in Options. */
    public boolean savePoll(Bundle args, String accountId) {
        // The kast row must be stored first; the options are then written onto it.
        if (!saveKast(args, accountId)) return false;
        JSONArray options = new JSONArray();
        // At most five options are read, and missing "optionN" entries are skipped. Example:
        // optionnos 3 with option1 to option3 gives three entries and OptionCount 3.
        int count = args.getInt("optionnos", 5);
        for (int i = 1; i <= Math.min(count, 5); i++) {
            if (!args.containsKey("option" + i)) continue;
            try {
                // Each option becomes {"id", "text", "count"}, the layout that savePollResult and
                // getKastDetailsWithPoll read.
                options.put(new JSONObject().put("id", args.getLong("optionserverid" + i)).put("text", args.getString("option" + i))
                        .put("count", args.getLong("optioncount" + i)));
            } catch (JSONException ignored) {
            }
        }
        // Matched by the kast's server id. KastCategeory 2 marks the kast as a poll.
        update("LK_Kast", values("Options", options.toString(), "OptionCount", options.length(), "KastCategeory", 2), "KastServerID = ?",
                args.getLong("serverkastid"));
        // true once the kast was stored, even if an option could not be serialised.
        return true;
    }

    /** Poll counts, or the closing of a poll (msgtype POLL_CLOSE). */
    public boolean savePollResult(Bundle args) {
        // A result for an unknown kast does not create it.
        long local = getLocalKastId(args.getLong("serverkastid"));
        if (local == 0) return false;
        String json = stringValue("[]", "SELECT Options FROM LK_Kast WHERE _id = ?", local);
        try {
            JSONArray options = new JSONArray(json.isEmpty() ? "[]" : json);
            for (int i = 0; i < options.length(); i++) {
                JSONObject o = options.getJSONObject(i);
                for (int n = 1; n <= 5; n++) {
                    // Counts are matched by option server id, not by position: optionserverid2 =
                    // 77 updates whichever stored option has id 77.
                    if (args.containsKey("optionserverid" + n) && args.getLong("optionserverid" + n) == o.optLong("id")) {
                        o.put("count", args.getLong("optioncount" + n));
                    }
                }
            }
            json = options.toString();
        } catch (JSONException ignored) {
        }
        // If the stored options could not be parsed, json still holds the old text, which is
        // written back unchanged. The kast is flagged as new either way.
        ContentValues cv = values("Options", json, "HasNewUpdate", 1);
        // Only POLL_CLOSE closes the poll; other messages leave IsPollClosed as stored.
        if ("POLL_CLOSE".equals(args.getString("msgtype"))) cv.put("IsPollClosed", 1);
        if (args.containsKey("isparticipated")) cv.put("IsParticipated", args.getInt("isparticipated"));
        return update("LK_Kast", cv, "_id = ?", local) > 0;
    }

    /** Changed content of a kast already stored. */
    public void updateKastMessage(Bundle args) {
        ContentValues cv = fromBundle(args, KAST_KEYS);
        // The identity columns are removed, so an update cannot move the kast to another id,
        // channel or type.
        cv.remove("KastServerID");
        cv.remove("KastsChannelServerID");
        cv.remove("MsgType");
        // Description follows the description key here, as MessageContent does through KAST_KEYS.
        if (args.containsKey("description")) cv.put("Description", args.getString("description"));
        cv.put("HasNewUpdate", 1);
        update("LK_Kast", cv, "KastServerID = ?", args.getLong("serverkastid"));
    }

    /** The kast is shown again as new, with its update time. */
    public void refreshKastMessage(Bundle args) {
        // IsRead 0 brings the kast back as unread. The update time falls back to now.
        update("LK_Kast", values("IsRead", 0, "KastUpdatedOn", args.getString("updtdon", now())), "KastServerID = ?",
                args.getLong("serverkastid"));
        // The channel's unread count is recomputed through its local id.
        updateUnreadCount(getLocalChannelId(args.getLong("serverchannelid")));
    }

    /** Pins (status 1) or unpins (0) a kast; true when the kast is stored. */
    public boolean updateKastState(Bundle args) {
        return update("LK_Kast", values("IsPinnedKast", args.getInt("status")), "KastServerID = ?",
                args.getLong("serverkastid")) > 0;
    }

    /**
     * A delete request: type 2 deletes the channel given by "id", any other type the kast given by
     * "id" (kastdeltype 1 also drops its chats).
     */
    public void applyDeleteRequest(Bundle args) {
        long id = args.getLong("id");
        // Type 2 marks the channel and all its kasts as deleted, but the rows stay in the tables;
        // approval status 3 ends the subscription.
        if (args.getInt("type") == 2) {
            update("LK_Channel", values("IsDeleted", 1, "SubscApprovalStatus", 3), "ChannelServerID = ?", id);
            update("LK_Kast", values("IsDeleted", 1), "KastsChannelServerID = ?", id);
        } else {
            // An unknown kast gives 0, which matches no kast row in the update below.
            long local = getLocalKastId(id);
            update("LK_Kast", values("IsDeleted", 1, "KastChatStatus", 0), "_id = ?", local);
            if (args.getInt("kastdeltype") == 1) {
                // Only the messages go; the kast's threads stay.
                delete("LK_ChatMessage", "PThreadID IN (SELECT _id FROM LK_ChatThread WHERE KastID = ?)", local);
            }
        }
    }

    /** The server's answer to an approval decision made on this device. */
    public void saveApprovalAck(Bundle args) {
        saveKastApprovalRow(args, "KAST_APPROVAL");
    }

    protected void saveKastApprovalRow(Bundle args, String kind) {
        // Both "actedby" and "actionby" fill ApprovalActedBy; when both are present, the later
        // key, actionby, wins.
        ContentValues cv = fromBundle(args, "status", "ApprovalStatus", "actedby", "ApprovalActedBy", "actionby", "ApprovalActedBy",
                "reason", "RejectReason");
        cv.put("IsApprovalReceipt", 1);
        // A server kast id picks one kast. Otherwise the request id is matched against both
        // request columns, limited to rows of the given message type. With neither key nothing is
        // written.
        if (args.containsKey("serverkastid")) {
            update("LK_Kast", cv, "KastServerID = ?", args.getLong("serverkastid"));
        } else if (args.containsKey("requestid")) {
            update("LK_Kast", cv, "(DeviceRegistrationReqId = ? OR SubscriptionReqServerID = ?) AND MsgType = ?",
                    args.getLong("requestid"), args.getLong("requestid"), kind);
        }
    }

    public Cursor getKastApproval(long kastId) {
        // The LEFT JOIN keeps the kast when its channel is gone. The cursor is not positioned.
        return query("SELECT k.*, c.ChannelName, c.ChannelHandle, c.ChannelServerID FROM LK_Kast k "
                + "LEFT JOIN LK_Channel c ON c._id = k.ChannelID WHERE k._id = ?", kastId);
    }

    /** Records this user's decision on an approval kast. */
    public void updateApprovalStatus(long kastId, int status, String reason, String actedBy) {
        // Written by local id.
        update("LK_Kast", values("ApprovalStatus", status, "RejectReason", reason, "ApprovalActedBy", actedBy), "_id = ?", kastId);
    }

    public void saveKastStatistics(Bundle args) {
        update("LK_Kast", fromBundle(args, STATISTICS_KEYS), "KastServerID = ?", args.getLong("serverkastid"));
    }

    public Cursor getKastStats(long serverKastId) {
        return query("SELECT _id, SentCount, DeliveredCount, ReadCount, CallBackCount, URLViewCount, LocationViewCount, "
                + "MediaPlayedCount FROM LK_Kast WHERE KastServerID = ?", serverKastId);
    }

    // social (ratings, likes) of a kast

    /** Social counts from the server (kind 2) or this user's rating (kind 1). */
    public void saveSocialInfo(int kind, Bundle args) {
        // Only the counts present in the bundle are written.
        ContentValues cv = fromBundle(args, "peoplerated", "PeopleRated", "average", "AverageRating", "like", "Likes",
                "dislike", "Dislikes", "socialtype", "SocialType");
        if (kind == 1) {
            // The user's own rating also marks the kast as rated.
            if (args.containsKey("rating")) cv.put("MyRating", args.getString("rating"));
            cv.put("IsRated", 1);
        }
        update("LK_Kast", cv, "KastServerID = ?", args.getLong("serverkastid"));
    }

    public void updateSocialRating(int kind, Bundle args) {
        saveSocialInfo(kind, args);
    }

    /** "peoplerated", "average", "like", "dislike", "rating", "israted" and "socialtype" of a kast. */
    public Bundle getSocialKastProperties(long serverKastId) {
        Bundle b = new Bundle();
        // Besides the keys listed above, "sharevalue" is added. A kast that is not stored gives an
        // empty bundle.
        Cursor c = query("SELECT PeopleRated, AverageRating, Likes, Dislikes, MyRating, IsRated, SocialType, ShareValue "
                + "FROM LK_Kast WHERE KastServerID = ?", serverKastId);
        if (c.moveToFirst()) {
            b.putInt("peoplerated", c.getInt(0));
            b.putString("average", c.getString(1));
            b.putInt("like", c.getInt(2));
            b.putInt("dislike", c.getInt(3));
            b.putString("rating", c.getString(4));
            b.putInt("israted", c.getInt(5));
            b.putInt("socialtype", c.getInt(6));
            b.putString("sharevalue", c.getString(7));
        }
        c.close();
        return b;
    }

    public void addSocialKastProperty(long serverKastId, int socialType) {
        update("LK_Kast", values("SocialType", socialType), "KastServerID = ?", serverKastId);
    }

    public boolean isKastRated(long serverKastId) {
        return intValue("SELECT IsRated FROM LK_Kast WHERE KastServerID = ?", serverKastId) == 1;
    }

    public void saveShareValue(String value, long serverKastId) {
        // A share value also counts as the user's rating.
        update("LK_Kast", values("ShareValue", value, "MyRating", value, "IsRated", 1), "KastServerID = ?", serverKastId);
    }

    // ids

    public String getUniqueMsgId(long serverKastId, long serverChannelId) {
        // "0" when this pair of ids is unknown.
        return stringValue("0", "SELECT UniqueMsgID FROM LK_Kast WHERE KastServerID = ? AND KastsChannelServerID = ?",
                serverKastId, serverChannelId);
    }

    public long getLocalKastId(long serverKastId) {
        // Looked up across all channels; 0 when unknown.
        return longValue("SELECT _id FROM LK_Kast WHERE KastServerID = ?", serverKastId);
    }

    public long getKastIdByServerId(long serverKastId) {
        return getLocalKastId(serverKastId);
    }

    public long findKastId(long serverKastId) {
        return getLocalKastId(serverKastId);
    }

    public long getPostLocalId(long serverKastId) {
        return getLocalKastId(serverKastId);
    }

    public long getServerKastId(long kastId) {
        return longValue("SELECT KastServerID FROM LK_Kast WHERE _id = ?", kastId);
    }

    public String getKastTitle(long kastId, long threadId) {
        String title = stringValue("", "SELECT Title FROM LK_Kast WHERE _id = ?", kastId);
        // An empty or missing kast title falls back to the thread's title.
        return title.isEmpty() ? stringValue("", "SELECT Title FROM LK_ChatThread WHERE _id = ?", threadId) : title;
    }

    /** This user's server id (the device id given at registration), the same in every channel. */
    public long getUserId(long channelId) {
        String id = getSetting("ServerDeviceID");
        return id.matches("\\d+") ? Long.parseLong(id) : 0;
    }

    /** The channel chat thread of a kast (its default thread). */
    public long getKastThreadId(long kastId) {
        // The oldest thread of the kast; 0 when it has none.
        return longValue("SELECT _id FROM LK_ChatThread WHERE KastID = ? ORDER BY _id LIMIT 1", kastId);
    }

    // lists (kast columns plus the channel's name, handle, type and author type)

    protected static final String KAST_LIST_SELECT = "SELECT k.*, c.ChannelName, c.ChannelHandle, c.ChannelType, "
            + "c.AuthorType, c.ChannelLogo, c.ChannelDirectoryType, c.SubscriberAuthorType FROM LK_Kast k "
            + "LEFT JOIN LK_Channel c ON c._id = k.ChannelID ";

    public Cursor getChannelKasts(long channelId) {
        // Pinned kasts come first, then the newest stored. KAST_LIST_SELECT uses a LEFT JOIN, so
        // kasts whose channel row is missing still appear, with NULL channel columns.
        return query(KAST_LIST_SELECT + "WHERE k.ChannelID = ? AND k.IsDeleted = 0 ORDER BY k.IsPinnedKast DESC, k._id DESC",
                channelId);
    }

    public Cursor getChannelKastsFiltered(long channelId, String text) {
        // The text must appear in the title or in the content.
        return query(KAST_LIST_SELECT + "WHERE k.ChannelID = ? AND k.IsDeleted = 0 AND (k.Title LIKE ? OR k.MessageContent LIKE ?) "
                + "ORDER BY k.IsPinnedKast DESC, k._id DESC", channelId, "%" + text + "%", "%" + text + "%");
    }

    public Cursor getMessages(long channelId) {
        return getChannelKasts(channelId);
    }

    public Cursor searchMessages(long channelId, String text) {
        return getChannelKastsFiltered(channelId, text);
    }

    /** Kasts carrying a submitted form, optionally filtered by text. */
    public Cursor getSubmittedForms(String text) {
        // A null text becomes "", and "%%" then matches every row.
        String t = text == null ? "" : text;
        return query(KAST_LIST_SELECT + "WHERE k.FormID <> 0 AND k.IsMyMsg = 1 AND k.IsDeleted = 0 AND (k.Title LIKE ? "
                + "OR k.MessageContent LIKE ?) ORDER BY k._id DESC", "%" + t + "%", "%" + t + "%");
    }

    /** The kast with the given id, shown alone after an automatic form submission. */
    public Cursor getAutoSubmitFormKasts(long kastId) {
        // The one number is tried both as a local id and as a server id.
        return query(KAST_LIST_SELECT + "WHERE k._id = ? OR k.KastServerID = ?", kastId, kastId);
    }

    public Cursor getChatKasts(long kastId) {
        return query(KAST_LIST_SELECT + "WHERE k._id = ?", kastId);
    }

    public Cursor getBookmarkedKasts() {
        // Newest first by row id, not by BookmarkedOn.
        return query(KAST_LIST_SELECT + "WHERE k.IsBookMarked = 1 AND k.IsDeleted = 0 ORDER BY k._id DESC");
    }

    public Cursor getUnreadKasts(String text) {
        String t = text == null ? "" : text;
        // Unread kasts across all channels, optionally filtered by text in title or content.
        return query(KAST_LIST_SELECT + "WHERE k.IsRead = 0 AND k.IsDeleted = 0 AND (k.Title LIKE ? OR k.MessageContent LIKE ?) "
                + "ORDER BY k._id DESC", "%" + t + "%", "%" + t + "%");
    }

    public Cursor getUnreadKasts() {
        return getUnreadKasts("");
    }

    /** "N new kasts" line of the notification. */
    public String getUnreadKastSummary() {
        int kasts = intValue("SELECT COUNT(*) FROM LK_Kast WHERE IsRead = 0 AND IsDeleted = 0");
        int channels = intValue("SELECT COUNT(DISTINCT ChannelID) FROM LK_Kast WHERE IsRead = 0 AND IsDeleted = 0");
        // Example: 1 kast in 1 channel gives "1 new kast from 1 channel"; 4 kasts in 2 channels
        // give "4 new kasts from 2 channels".
        return kasts + " new kast" + (kasts == 1 ? "" : "s") + " from " + channels + " channel" + (channels == 1 ? "" : "s");
    }

    /** Kasts filed in a cabinet folder of a channel. */
    public Cursor getCabinetKasts(long channelId, String folderId) {
        // No folder (null or empty) becomes "0", the FolderID of kasts not filed anywhere.
        return query(KAST_LIST_SELECT + "WHERE k.ChannelID = ? AND k.FolderID = ? AND k.IsDeleted = 0 ORDER BY k._id DESC",
                channelId, folderId == null || folderId.isEmpty() ? "0" : folderId);
    }

    /** Kasts of channels and chat threads whose text matches, for the chat search. */
    public Cursor searchKasts(String text) {
        // Lists chat threads despite the name: each with its latest message (highest row id), its
        // kast's link columns and its channel name. CreatedDate falls back to the thread's
        // creation when the thread has no message.
        return query("SELECT t.*, t._id AS _id, t.KastID AS kastID, c.ChannelName, c.ChannelHandle, "
                + "k.URL, k.URLType, k.URLPath, k.KastServerID AS KCU, m.MessageContent, m.MessageContentType, m.MessageDelveryStatus, "
                + "m.MsgFromName, m.IsMyMsg, m.FromUserType, m.ChatDeleteType, m.MediaPath, "
                + "IFNULL(m.CreatedDate, t.ThreadCreatedDate) AS CreatedDate FROM LK_ChatThread t "
                + "LEFT JOIN LK_Kast k ON k._id = t.KastID LEFT JOIN LK_Channel c ON c._id = t.ChannelID "
                + "LEFT JOIN LK_ChatMessage m ON m._id = (SELECT MAX(_id) FROM LK_ChatMessage WHERE PThreadID = t._id) "
                + "WHERE t.Title LIKE ? OR k.Title LIKE ? OR c.ChannelName LIKE ? ORDER BY t._id DESC",
                "%" + text + "%", "%" + text + "%", "%" + text + "%");
    }

    public void markKastsAsRead(long channelId, int read) {
        // Covers all kasts of the channel, deleted ones included. Unread counts must be recomputed
        // afterwards.
        update("LK_Kast", values("IsRead", read, "HasNewUpdate", 0), "ChannelID = ?", channelId);
    }

    /** One kast was opened: it is read, and its channel's unread count follows. */
    public void markKastRead(long kastId, long channelId) {
        update("LK_Kast", values("IsRead", 1, "HasNewUpdate", 0), "_id = ?", kastId);
        // The count is recomputed from the table, not decremented.
        updateUnreadCount(channelId);
    }

    /** After kasts of a channel were deleted the channel's counts are recomputed. */
    public void onKastsDeleted(long channelId) {
        updateUnreadCount(channelId);
    }

    /** Deletes one kast of a channel; true when a row was deleted. */
    public boolean deleteKast(int kastId, long channelId, boolean removeChats) {
        if (removeChats) {
            // Chats go first, messages before threads, because the message delete finds them
            // through the threads.
            delete("LK_ChatMessage", "PThreadID IN (SELECT _id FROM LK_ChatThread WHERE KastID = ?)", kastId);
            delete("LK_ChatThread", "KastID = ?", kastId);
        }
        // The kast must belong to the given channel. The count is recomputed either way.
        boolean done = delete("LK_Kast", "_id = ? AND ChannelID = ?", kastId, channelId) > 0;
        updateUnreadCount(channelId);
        return done;
    }

    public boolean deleteMessage(int kastId, long channelId, boolean removeChats) {
        return deleteKast(kastId, channelId, removeChats);
    }

    /** Kasts of a channel older than the given days; unread ones only when includeUnread is 1. */
    public Cursor getExpiredKasts(long channelId, int days, int includeUnread) {
        // days is multiplied as a long: 30 days are 2,592,000,000 ms, which would overflow an int.
        long cutoff = System.currentTimeMillis() - days * 86400000L;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // ReceivedOn is now() text, so the text comparison with < is a time comparison.
        // includeUnread binds as text, and CAST turns "1" into a number for the test.
        return query("SELECT _id, KastServerID FROM LK_Kast WHERE ChannelID = ? AND IsDeleted = 0 AND ReceivedOn < ? "
                + "AND (IsRead = 1 OR CAST(? AS INTEGER) = 1)", channelId, f.format(new Date(cutoff)), includeUnread);
    }

    /** The user removed a kast from the inbox (or it expired): it is marked deleted. */
    public void sendActionMessage(long kastId, long channelId, boolean expired) {
        // The row is only flagged as deleted; the unread count is then recomputed.
        update("LK_Kast", values("IsDeleted", 1), "_id = ?", kastId);
        updateUnreadCount(channelId);
    }

    /** Poll state of a kast: answered, closed, active. Null when the kast is not stored. */
    public app.feed.KastActionStatus getActionStatus(long kastId, long userId) {
        // The id may be local or server. ORDER BY (_id = ?) DESC prefers the row whose local id
        // matches when both kinds of match exist.
        Cursor c = query("SELECT IsParticipated, IsPollClosed, IsDeleted, HasExpiry, ExpiryDate FROM LK_Kast "
                + "WHERE _id = ? OR KastServerID = ? ORDER BY (_id = ?) DESC LIMIT 1", kastId, kastId, kastId);
        app.feed.KastActionStatus status = null;
        if (c.moveToFirst()) {
            // Active means not deleted and either without expiry or expiring after now, compared
            // as text in now()'s format. The constructor takes active, closed and answered, in
            // that order.
            boolean active = c.getInt(2) == 0 && (c.getInt(3) == 0 || c.getString(4).compareTo(now()) > 0);
            status = new app.feed.KastActionStatus(active, c.getInt(1) == 1, c.getInt(0) == 1);
        }
        c.close();
        return status;
    }

    // acks of received kasts: each is needed once, the first call marks it as sent

    protected boolean takeAck(String column, long serverKastId, long serverChannelId) {
        // A single UPDATE both checks that the flag is still 0 and sets it, so only the first
        // caller sees a changed row and gets true. The column name goes into the SQL, and the five
        // methods below pass fixed names.
        return update("LK_Kast", values(column, 1), "KastServerID = ? AND KastsChannelServerID = ? AND " + column + " = 0",
                serverKastId, serverChannelId) > 0;
    }

    public boolean needsDeliveryAck(long serverKastId, long serverChannelId) {
        return takeAck("DeliveryAckSent", serverKastId, serverChannelId);
    }

    public boolean needsReadAck(long serverKastId, long serverChannelId) {
        return takeAck("ReadAckSent", serverKastId, serverChannelId);
    }

    public boolean needsCallbackAck(long serverKastId, long serverChannelId) {
        return takeAck("CallbackAckSent", serverKastId, serverChannelId);
    }

    public boolean needsSourceClickAck(long serverKastId, long serverChannelId) {
        return takeAck("SourceClickAckSent", serverKastId, serverChannelId);
    }

    public boolean needsLocationClickAck(long serverKastId, long serverChannelId) {
        return takeAck("LocationClickAckSent", serverKastId, serverChannelId);
    }

    /** A tap on a kast's link (4) or map (5): the matching receipt is sent once. */
    public void logEvent(int type, long serverKastId, long serverChannelId) {
        // Only hands the tap to the session; nothing is written here.
        AppContext.instance.coreManager.sendReceiptForType(type, serverKastId, serverChannelId);
    }

    // messages that arrived before their channel or kast (LK_PendingMessage)

    public void savePendingMessage(long refId, int type, String xml, String uid) {
        // Kept with the id it waits for and its type, so processPendingMessages can release it
        // later.
        insert("LK_PendingMessage", values("RefID", refId, "MessageType", type, "MessageXml", xml, "UID", uid, "CreatedOn", now()));
    }

    /** The waiting messages for refId of the given types go back to the inbox to be processed. */
    public void processPendingMessages(long refId, String types) {
        // Example: refId 42 and types "3,7" give MessageType IN (?,?), with parameters 42, "3" and
        // "7".
        Cursor c = query("SELECT _id, MessageXml FROM LK_PendingMessage WHERE RefID = ? AND MessageType IN ("
                + marks(types) + ") ORDER BY _id", inList(types, refId));
        while (c.moveToNext()) {
            // Each message goes back as a new inbox row with Status 0, and its pending row is
            // deleted right after.
            insertXmlInbox(c.getString(1));
            delete("LK_PendingMessage", "_id = ?", c.getLong(0));
        }
        c.close();
    }

    // kast descriptions and downloads

    public void setDescDownloadStatus(long serverKastId, int status) {
        update("LK_Kast", values("DescDownloadStatus", status), "KastServerID = ?", serverKastId);
    }

    public boolean updateKastDescription(String content, long serverKastId, long serverChannelId) {
        // The text fills both Description and MessageContent, and the description state becomes 3.
        // true when the kast was found.
        return update("LK_Kast", values("Description", content, "MessageContent", content, "DescDownloadStatus", 3),
                "KastServerID = ? AND KastsChannelServerID = ?", serverKastId, serverChannelId) > 0;
    }

    public int getKastDownloadStatus(long kastId) {
        return intValue("SELECT KastDownloadStatus FROM LK_Kast WHERE _id = ?", kastId);
    }

    // chat state of a kast

    public void setKastChatStatus(long kastId, int status) {
        update("LK_Kast", values("KastChatStatus", status), "_id = ?", kastId);
    }

    public void setKastChatUserStatus(long kastId, int status) {
        update("LK_Kast", values("KastChatUserStatus", status), "_id = ?", kastId);
    }

    public Cursor getKastChatCursor(long kastId) {
        return query("SELECT k.*, c.AuthorType, c.ShowSubscriberType FROM LK_Kast k LEFT JOIN LK_Channel c ON c._id = k.ChannelID "
                + "WHERE k._id = ?", kastId);
    }

    public int getKastChatNotifySetting(long serverKastId) {
        // Reads the notify setting of the kast's channel; 0 when the kast is unknown.
        return intValue("SELECT c.KastChatNotify FROM LK_Kast k JOIN LK_Channel c ON c._id = k.ChannelID WHERE k.KastServerID = ?",
                serverKastId);
    }

    // ---------------------------------------------------------------- chat threads and messages
    // LK_ChatThread: ThreadID is the thread's id on the server (the other device id for a one-to-one
    // thread), KastID / ChannelID the local kast / channel it belongs to. ThreadType 4 is a channel
    // group, 5 a one-to-one request thread. LK_ChatMessage rows belong to a thread by PThreadID.

    protected static final String THREAD_LIST_SELECT = "SELECT t.*, c.ChannelName, c.ChannelHandle, "
            + "m.MessageContent, m.MessageContentType, m.MessageDelveryStatus, m.MsgFromName, m.IsMyMsg, m.FromUserType, "
            + "m.ChatDeleteType, m.MediaPath, IFNULL(m.CreatedDate, t.ThreadCreatedDate) AS CreatedDate FROM LK_ChatThread t "
            + "LEFT JOIN LK_Channel c ON c._id = t.ChannelID "
            + "LEFT JOIN LK_ChatMessage m ON m._id = (SELECT MAX(_id) FROM LK_ChatMessage WHERE PThreadID = t._id) ";

    /**
     * Messages with their thread's type. The LEFT JOIN keeps messages whose thread is gone.
     */
    protected static final String MESSAGE_SELECT = "SELECT m.*, t.ThreadType FROM LK_ChatMessage m "
            + "LEFT JOIN LK_ChatThread t ON t._id = m.PThreadID ";

    protected static Cursor first(Cursor c) {
        // The result of moveToFirst is ignored, so an empty cursor comes back with no row.
        c.moveToFirst();
        return c;
    }

    protected String deviceId() {
        // This device's own id, read from the settings row.
        return getSetting("DeviceID");
    }

    /** One-to-one threads (type 5): home lists them beside its channels, each as a one-to-one row. */
    public Cursor getChatThreads() {
        return getChatThreadsOfType(5);
    }

    /** Threads of a type (0: every thread, as the share screen offers them), the latest message first. */
    public Cursor getChatThreadsOfType(int threadType) {
        // CAST makes the text parameter numeric, and 0 matches every type. Threads without
        // messages sort last because IFNULL gives them 0.
        return query(THREAD_LIST_SELECT + "WHERE t.IsDeleted = 0 AND CAST(? AS INTEGER) IN (0, t.ThreadType) ORDER BY IFNULL(m._id, 0) DESC, t._id DESC", threadType);
    }

    public Cursor searchChatThreads(String text) {
        // Only one-to-one threads (type 5) are searched.
        return query(THREAD_LIST_SELECT + "WHERE t.IsDeleted = 0 AND t.ThreadType = 5 AND (t.Title LIKE ? OR t.ThreadCreatorName LIKE ? "
                + "OR c.ChannelName LIKE ?) ORDER BY t._id DESC", "%" + text + "%", "%" + text + "%", "%" + text + "%");
    }

    /** Group (topic) threads of a channel. */
    public Cursor getChannelThreads(long channelId) {
        // KastID 0 keeps the channel's own threads apart from the threads of its kasts.
        return query(THREAD_LIST_SELECT + "WHERE t.ChannelID = ? AND t.KastID = 0 AND t.IsDeleted = 0 ORDER BY t._id", channelId);
    }

    public Cursor getGroupThreads(long channelId) {
        return getChannelThreads(channelId);
    }

    public Cursor queryDefaultChatThread(long channelId) {
        return getChannelThreads(channelId);
    }

    public Cursor getKastThreads(long kastId) {
        return query(THREAD_LIST_SELECT + "WHERE t.KastID = ? AND t.IsDeleted = 0 ORDER BY t._id", kastId);
    }

    public long getChannelThreadId(long channelId) {
        // The oldest such thread; 0 when there is none.
        return longValue("SELECT _id FROM LK_ChatThread WHERE ChannelID = ? AND KastID = 0 ORDER BY _id LIMIT 1", channelId);
    }

    public long getThreadIdByChannel(long channelId) {
        return getChannelThreadId(channelId);
    }

    /** The channel itself as the main chat of a channel (no server thread id). */
    public Cursor getChannelThreadCursor(long channelId) {
        // Returns the channel row itself, with an empty ThreadID column added so thread readers
        // can use it.
        return query("SELECT *, '' AS ThreadID FROM LK_Channel WHERE _id = ?", channelId);
    }

    public Cursor getChatThreadCursor(long threadId) {
        return query("SELECT t.*, c.ChannelServerID, c.SubscApprovalStatus, c.ShowSubscriberType, c.AuthorType, c.AdminCanOnlyChat "
                + "FROM LK_ChatThread t LEFT JOIN LK_Channel c ON c._id = t.ChannelID WHERE t._id = ?", threadId);
    }

    public Cursor getChatStatusCursor(long threadId) {
        return query("SELECT t.ThreadID, k.KastChatUserStatus, k.KastServerID, k.KastChatStatus, k.IsDeleted, "
                + "k.KastsChannelServerID, c.AuthorType, c.ShowSubscriberType FROM LK_ChatThread t "
                + "LEFT JOIN LK_Kast k ON k._id = t.KastID LEFT JOIN LK_Channel c ON c._id = k.ChannelID WHERE t._id = ?", threadId);
    }

    public Cursor getChatThreadById(long threadId) {
        return query("SELECT t.*, c.ChannelName, c.ChannelHandle FROM LK_ChatThread t LEFT JOIN LK_Channel c ON c._id = t.ChannelID "
                + "WHERE t._id = ?", threadId);
    }

    public Cursor getChatThread(long threadId) {
        return getChatThreadById(threadId);
    }

    public Cursor getOneToOneThreadCursor(long threadId) {
        return getChatThreadById(threadId);
    }

    /** The thread with the given server thread id, positioned on its row. */
    public Cursor getChatThread(String threadId) {
        return first(query("SELECT t.*, c.ChannelName, c.ChannelHandle FROM LK_ChatThread t "
                + "LEFT JOIN LK_Channel c ON c._id = t.ChannelID WHERE t.ThreadID = ?", threadId));
    }

    public Cursor getOneToOneThreadByDid(String did) {
        // A one-to-one thread belongs to no kast and no channel (both 0). The cursor is not
        // positioned.
        return query("SELECT * FROM LK_ChatThread WHERE ThreadID = ? AND KastID = 0 AND ChannelID = 0", did);
    }

    public long getChatThreadId(int threadType, String threadId) {
        return longValue("SELECT _id FROM LK_ChatThread WHERE ThreadType = ? AND ThreadID = ?", threadType, threadId);
    }

    /**
     * Adds a thread for a kast or channel. A thread with a destination device is a one-to-one
     * thread and uses that device id as its server thread id; other threads get a new one.
     */
    public long insertChatThread(long kastId, long channelId, String destDid, int threadType) {
        // A null or empty destination makes a group thread.
        boolean oneToOne = destDid != null && !destDid.isEmpty();
        // Group threads get "<current ms>_<own device id>" as their server thread id.
        String threadId = oneToOne ? destDid : System.currentTimeMillis() + "_" + deviceId();
        ContentValues cv = values("ThreadID", threadId, "ThreadType", threadType, "KastID", kastId, "ChannelID", channelId,
                "ThreadCreatedDate", now(), "ThreadCreatorDID", oneToOne ? destDid : deviceId());
        // The title comes from the kast, else from the channel; with neither, it keeps the default
        // ''.
        if (kastId != 0) cv.put("Title", stringValue("", "SELECT Title FROM LK_Kast WHERE _id = ?", kastId));
        else if (channelId != 0) cv.put("Title", stringValue("", "SELECT ChannelName FROM LK_Channel WHERE _id = ?", channelId));
        if (oneToOne) {
            // Name, number and photo are copied from any earlier thread with this device that has
            // a name, so a new thread shows the person at once.
            Cursor user = query("SELECT ThreadCreatorName, ThreadCreatorNo, ThreadPhotoURL FROM LK_ChatThread WHERE ThreadID = ? "
                    + "AND ThreadCreatorName <> '' LIMIT 1", destDid);
            if (user.moveToFirst()) {
                cv.put("ThreadCreatorName", user.getString(0));
                cv.put("ThreadCreatorNo", user.getString(1));
                cv.put("ThreadPhotoURL", user.getString(2));
            }
            user.close();
        }
        // Returns the new local id, or -1 on failure.
        return insert("LK_ChatThread", cv);
    }

    public long createThread(long kastId, long channelId, String destDid, int threadType) {
        return insertChatThread(kastId, channelId, destDid, threadType);
    }

    public long createChatThread(long kastId, int channelId, String destDid, int threadType) {
        return insertChatThread(kastId, channelId, destDid, threadType);
    }

    /** The existing thread of the kast (or with the device) and type, else a new one. */
    public long getOrCreateChatThread(long kastId, int channelId, String destDid, int threadType) {
        long id;
        if (destDid != null && !destDid.isEmpty()) {
            // With a device, the thread is found by device, type and kast; otherwise by kast,
            // channel and type.
            id = longValue("SELECT _id FROM LK_ChatThread WHERE ThreadID = ? AND ThreadType = ? AND KastID = ?",
                    destDid, threadType, kastId);
        } else {
            id = longValue("SELECT _id FROM LK_ChatThread WHERE KastID = ? AND ChannelID = ? AND ThreadType = ?",
                    kastId, channelId, threadType);
        }
        // A new thread is made only when no match exists.
        return id != 0 ? id : insertChatThread(kastId, channelId, destDid, threadType);
    }

    /** Leaving a chat screen: its messages are read. */
    public void markThreadLeft(long threadId, long kastId, long channelId) {
        // All unread messages become read, and the counters of the thread, its kast and its
        // channel drop to 0. A 0 id skips its update.
        update("LK_ChatMessage", values("IsRead", 1), "PThreadID = ? AND IsRead = 0", threadId);
        update("LK_ChatThread", values("UnReadCount", 0), "_id = ?", threadId);
        if (kastId != 0) update("LK_Kast", values("ChatUnreadCount", 0, "isChatRead", 1), "_id = ?", kastId);
        if (channelId != 0) update("LK_Channel", values("ChatUnreadCount", 0, "iSLastChatRead", 1), "_id = ?", channelId);
    }

    public void setThreadOneToOneStatus(long threadId, int status) {
        update("LK_ChatThread", values("ChatThreadOneToOneStatus", status), "_id = ?", threadId);
    }

    /**
     * Name, number and photo of the other side of one-to-one threads with the given device. The
     * request's status is kept as setThreadOneToOneStatus stored it (the chat screen passes 0 here).
     */
    public void updateOneToOneUser(String did, String name, String number, String photo, int status) {
        saveOneToOneUser(did, name, number, photo);
    }

    public void saveOneToOneUser(String did, String name, String number, String photo) {
        // Every thread with this device id takes the new details.
        update("LK_ChatThread", values("ThreadCreatorName", name, "ThreadCreatorNo", number, "ThreadPhotoURL", photo),
                "ThreadID = ?", did);
    }

    // messages

    /** A thread's messages in the order they were written: by their time, within a second by their uid (its ms time). */
    public Cursor getThreadMessages(long threadId) {
        return query(MESSAGE_SELECT + "WHERE m.PThreadID = ? ORDER BY m.CreatedDate, m.MessageUID", threadId);
    }

    public Cursor getMessageCursor(long messageId) {
        // Positioned on its row; empty when no message has the id.
        return first(query(MESSAGE_SELECT + "WHERE m._id = ?", messageId));
    }

    public Cursor getMessageCursorByUid(String uid) {
        return first(query(MESSAGE_SELECT + "WHERE m.MessageUID = ?", uid));
    }

    public Cursor getChatMessageByUid(String uid) {
        return getMessageCursorByUid(uid);
    }

    /** Own messages of a thread that the server has not confirmed (delivery status 0 or 2). */
    public Cursor getUndeliveredMessages(long threadId) {
        return query("SELECT _id, MessageUID, MsgFromDID, MessageContent, MessageContentType FROM LK_ChatMessage "
                + "WHERE PThreadID = ? AND IsMyMsg = 1 AND MessageDelveryStatus IN (0, 2) ORDER BY _id", threadId);
    }

    public boolean hasMyMessages(long threadId) {
        return exists("SELECT 1 FROM LK_ChatMessage WHERE PThreadID = ? AND IsMyMsg = 1", threadId);
    }

    /** Adds an own chat message (sent from this device) and returns its id. */
    public long insertChatMessage(long threadId, String content, int contentType, int deliveryStatus, int isRead, String uid,
                                  int fromUserType, String mediaUrl, String mediaPath, String replyFrom, String replyText,
                                  String replyId, int replyType, String latitude, String longitude) {
        // The sender fields come from the session: display name, mobile number and photo URL.
        ViewUtils session = AppContext.instance.coreManager;
        // IsMyMsg is always 1, and both dates are the time of writing.
        ContentValues cv = values("PThreadID", threadId, "MessageContent", content, "MessageContentType", contentType,
                "MessageDelveryStatus", deliveryStatus, "IsRead", isRead, "MessageUID", uid, "FromUserType", fromUserType,
                "MediaURL", mediaUrl, "MediaPath", mediaPath, "MessageReplyFrom", replyFrom, "MessageReplyText", replyText,
                "MessageReplyId", replyId, "MessageReplyType", replyType, "ShareLocationLatitude", latitude,
                "ShareLocationLongitude", longitude, "IsMyMsg", 1, "CreatedDate", now(), "ReceivedDate", now(),
                "MsgFromDID", deviceId(), "MsgFromName", session.getDisplayName(), "MsgFromNo", session.mobileNo,
                "MsgFromPhoto", session.profilePhotoUrl);
        // The new row id, or -1 on failure.
        return insert("LK_ChatMessage", cv);
    }

    public long insertMessage(long threadId, String content, Integer contentType, int deliveryStatus, int isRead, String uid,
                              int fromUserType, String mediaUrl, String mediaPath, String replyFrom, String replyText,
                              String replyId, int replyType, String latitude, String longitude) {
        // contentType is unboxed here, so a null Integer throws.
        return insertChatMessage(threadId, content, contentType, deliveryStatus, isRead, uid, fromUserType, mediaUrl, mediaPath,
                replyFrom, replyText, replyId, replyType, latitude, longitude);
    }

    /** The media file of an own message was stored under fileName. */
    public void updateMediaFile(String fileName, long size, long messageId) {
        // Download status 3 is written along with the file and its size.
        update("LK_ChatMessage", values("MediaPath", fileName, "MediaSize", size, "MediaDLStatus", 3), "_id = ?", messageId);
    }

    public void updateMessageMedia(String fileName, long size, long messageId) {
        updateMediaFile(fileName, size, messageId);
    }

    public void setMessageDeliveryStatus(String uid, int status) {
        // Works by uid; the long overload works by row id.
        update("LK_ChatMessage", values("MessageDelveryStatus", status), "MessageUID = ?", uid);
    }

    public void setMessageDeliveryStatus(long messageId, int status) {
        update("LK_ChatMessage", values("MessageDelveryStatus", status), "_id = ?", messageId);
    }

    public void updateChatMessageStatus(String uid, int status) {
        setMessageDeliveryStatus(uid, status);
    }

    /** Encryption state of a message: state and the key it was sealed with. */
    public void setMessageState(long messageId, int state, long keyId) {
        update("LK_ChatMessage", values("MessageState", state, "KeyID", keyId), "_id = ?", messageId);
    }

    public void setChatSyncStatus(long messageId, int status) {
        // One value goes to both SyncStatus and MediaUploadStatus.
        update("LK_ChatMessage", values("SyncStatus", status, "MediaUploadStatus", status), "_id = ?", messageId);
    }

    public void deleteChatMessages(long threadId) {
        delete("LK_ChatMessage", "PThreadID = ?", threadId);
        // The thread stays, with its unread counter reset.
        update("LK_ChatThread", values("UnReadCount", 0), "_id = ?", threadId);
    }

    public void deleteMessage(long messageId) {
        delete("LK_ChatMessage", "_id = ?", messageId);
    }

    /**
     * A deleted message stays as a placeholder of its delete type (cdt: 2 by its sender, 3 by an
     * admin or in a one-to-one chat), deleted by cdb or else by its sender's number.
     */
    public void deleteChatMessage(Bundle args, String uid) {
        // cdb is used when present; otherwise the sender's number of the message being deleted.
        String by = args.getString("cdb", stringValue("", "SELECT MsgFromNo FROM LK_ChatMessage WHERE MessageUID = ?", uid));
        // The row stays as a placeholder: content and media are cleared and the delete type is
        // recorded (1 when cdt is missing).
        update("LK_ChatMessage", values("ChatDeleteType", args.getInt("cdt", 1), "ChatDeleteBy", by, "MessageContent", "",
                "MediaPath", "", "MediaURL", ""), "MessageUID = ?", uid);
    }

    /** Removes the queued ack that belongs to a message. */
    public void deleteAckQueue(String uid) {
        delete("LK_AckQueue", "UID = ?", uid);
    }

    /** Keeps a thread's own messages in sync: own undelivered messages are sent again. */
    public void refreshChats() {
        // Every own message at status 2 goes back to 0, across all threads.
        update("LK_ChatMessage", values("MessageDelveryStatus", 0), "IsMyMsg = 1 AND MessageDelveryStatus = 2");
    }

    /** A short summary of unread chats for the notification. */
    public String getChatSummary() {
        // Only other people's unread messages count. Example: 5 messages in 2 threads give "5 new
        // messages in 2 chats".
        int messages = intValue("SELECT COUNT(*) FROM LK_ChatMessage WHERE IsRead = 0 AND IsMyMsg = 0");
        int threads = intValue("SELECT COUNT(DISTINCT PThreadID) FROM LK_ChatMessage WHERE IsRead = 0 AND IsMyMsg = 0");
        return messages + " new message" + (messages == 1 ? "" : "s") + " in " + threads + " chat" + (threads == 1 ? "" : "s");
    }

    // chat messages from the server

    /** Local thread for an incoming chat message; created when its kast, channel or sender is known. */
    protected long threadFor(Bundle args) {
        // ctt is the thread type. A one-to-one thread (5) is found by the sender's device id,
        // other types by the server thread id ctid.
        int threadType = args.getInt("ctt");
        String threadId = threadType == 5 ? args.getString("cmdid", "") : args.getString("ctid", "");
        // An existing thread is reused whatever its type.
        long id = longValue("SELECT _id FROM LK_ChatThread WHERE ThreadID = ?", threadId);
        if (id != 0) return id;
        long kastId = 0;
        long channelId = 0;
        // A kast's message needs that kast stored, and a channel message needs its channel.
        // Returning 0 lets the caller keep the message for later.
        if (args.getLong("serverkastid") != 0) {
            kastId = getLocalKastId(args.getLong("serverkastid"));
            if (kastId == 0) return 0;
            // The kast's channel becomes the thread's channel.
            channelId = longValue("SELECT ChannelID FROM LK_Kast WHERE _id = ?", kastId);
        } else if (args.getLong("serverchannelid") != 0) {
            channelId = getLocalChannelId(args.getLong("serverchannelid"));
            if (channelId == 0) return 0;
        }
        // With neither server id the thread gets kast 0 and channel 0, like a one-to-one thread.
        ContentValues cv = values("ThreadID", threadId, "ThreadType", threadType, "KastID", kastId, "ChannelID", channelId,
                "ThreadCreatedDate", now(), "ThreadCreatorDID", args.getString("cmdid", ""),
                "ThreadCreatorName", args.getString("cmfn", ""), "ThreadCreatorNo", args.getString("cmfp", ""),
                "ThreadPhotoURL", args.getString("cmfu", ""));
        if (kastId != 0) cv.put("Title", stringValue("", "SELECT Title FROM LK_Kast WHERE _id = ?", kastId));
        // Only kast threads get a title here.
        return insert("LK_ChatThread", cv);
    }

    /**
     * Stores a chat message from the server. Returns what it is for the screens ("isdelrecp"): 1
     * for the server's copy of this device's own message (its delivery receipt: the message is
     * delivered, status 2), 2 for a message of another device; 0 when its kast is not known yet.
     */
    public int saveChatMessage(Bundle args) {
        long thread = threadFor(args);
        // Covers both an unknown kast or channel (0) and a failed thread insert (-1).
        if (thread <= 0) return 0;
        String uid = args.getString("cmuid", "");
        // An own copy is recognised by the sender's device id equalling this device's id.
        boolean mine = deviceId().equals(args.getString("cmdid", ""));
        // A uid already stored is not inserted again. An own message only has its status set to 2,
        // and the result code still tells the caller which case it was.
        if (!uid.isEmpty() && exists("SELECT 1 FROM LK_ChatMessage WHERE MessageUID = ?", uid)) {
            if (mine) setMessageDeliveryStatus(uid, 2);
            return mine ? 1 : 2;
        }
        ContentValues cv = fromBundle(args, "cmct", "MessageContentType", "cmc", "MessageContent", "cmrf", "MessageReplyFrom",
                "cmrt", "MessageReplyText", "cmrid", "MessageReplyId", "cmfn", "MsgFromName", "cmfu", "MsgFromPhoto",
                "cmfp", "MsgFromNo", "cmdt", "CreatedDate", "cutp", "FromUserType", "cmst", "MessageTextType", "cms", "MediaSize",
                "cmdid", "MsgFromDID", "cmurl", "MediaURL", "cmlat", "ShareLocationLatitude", "cmlog", "ShareLocationLongitude");
        // The reply type is stored as the text sent.
        if (args.containsKey("cmrtt")) cv.put("MessageReplyType", args.getString("cmrtt"));
        cv.put("PThreadID", thread);
        cv.put("MessageUID", uid);
        cv.put("ReceivedDate", now());
        cv.put("IsMyMsg", mine ? 1 : 0);
        // Own messages arrive read; other people's start unread.
        cv.put("IsRead", mine ? 1 : 0);
        cv.put("MessageDelveryStatus", 1);
        insert("LK_ChatMessage", cv);
        // Only other people's messages raise the unread counters, by 1 each for thread, kast and
        // channel.
        if (!mine) {
            getWritableDatabase().execSQL("UPDATE LK_ChatThread SET UnReadCount = UnReadCount + 1, LastMsgOn = ? WHERE _id = ?",
                    new Object[]{now(), thread});
            // For a thread with KastID 0 the subquery yields 0, which matches no kast row. The
            // same holds for ChannelID 0 in the next statement.
            getWritableDatabase().execSQL("UPDATE LK_Kast SET ChatUnreadCount = ChatUnreadCount + 1, isChatRead = 0 "
                    + "WHERE _id = (SELECT KastID FROM LK_ChatThread WHERE _id = ?)", new Object[]{thread});
            getWritableDatabase().execSQL("UPDATE LK_Channel SET ChatUnreadCount = ChatUnreadCount + 1, iSLastChatRead = 0 "
                    + "WHERE _id = (SELECT ChannelID FROM LK_ChatThread WHERE _id = ?)", new Object[]{thread});
        }
        return mine ? 1 : 2;
    }

    /** The message is handled: it is marked as acknowledged (SyncStatus 1). */
    public void acknowledgeChatMessage(Bundle args) {
        update("LK_ChatMessage", values("SyncStatus", 1), "MessageUID = ?", args.getString("cmuid", ""));
    }

    /** Answer to a one-to-one chat request: cmrtp 2 accepts, 3 refuses. True when the thread is known. */
    public boolean saveChatRequestStatus(Bundle args) {
        String did = args.getString("ctid", "");
        // A missing cmrtp gives status 0.
        int status = args.getInt("cmrtp");
        ContentValues cv = fromBundle(args, "cmfn", "ThreadCreatorName", "cmfp", "ThreadCreatorNo", "cmfu", "ThreadPhotoURL");
        cv.put("ChatThreadOneToOneStatus", status);
        // Any thread with this ThreadID takes the answer. Only when none exists is a one-to-one
        // thread (type 5) inserted for it.
        if (update("LK_ChatThread", cv, "ThreadID = ?", did) > 0) return true;
        cv.put("ThreadID", did);
        cv.put("ThreadType", 5);
        cv.put("ThreadCreatorDID", did);
        cv.put("ThreadCreatedDate", now());
        return insert("LK_ChatThread", cv) > 0;
    }

    /** Delivery receipt of a one-to-one message; returns the thread id it belongs to, or "". */
    public String saveOneToOneReceipt(Bundle args) {
        String uid = args.getString("cmuid", "");
        // Status 3 is written by uid; the lookup then joins the message to its thread to find the
        // server thread id.
        setMessageDeliveryStatus(uid, 3);
        return stringValue("", "SELECT t.ThreadID FROM LK_ChatMessage m JOIN LK_ChatThread t ON t._id = m.PThreadID "
                + "WHERE m.MessageUID = ?", uid);
    }

    /** A member joined or left a kast chat; stored as a system message of the thread. */
    public int saveChatMemberUpdate(Bundle args) {
        // The member change goes into the kast's thread; 0 when its kast or channel is unknown.
        long thread = threadFor(args);
        if (thread <= 0) return 0;
        // SysMsgType 1 marks a system line. It starts unread but does not raise the counters.
        insert("LK_ChatMessage", values("PThreadID", thread, "MessageUID", args.getString("cmuid", ""), "MessageContent",
                args.getString("cmc", ""), "MsgFromName", args.getString("cmfn", ""), "MsgFromDID", args.getString("cmdid", ""),
                "SysMsgType", 1, "CreatedDate", args.getString("cmdt", now()), "ReceivedDate", now(), "IsRead", 0));
        // 1: the server's copy of this device's own join/exit, 2: another member's
        return deviceId().equals(args.getString("cmdid", "")) ? 1 : 2;
    }

    /** The member list of a thread when the user first joins it. */
    public void saveChatMemberInitialUpdate(Bundle args) {
        long thread = threadFor(args);
        // cmc holds the member list as sent. Nothing happens when the thread can be neither found
        // nor made.
        if (thread > 0) update("LK_ChatThread", values("Members", args.getString("cmc", "")), "_id = ?", thread);
    }

    /** The server received an own chat message. */
    public void saveChatAck(Bundle args) {
        setMessageDeliveryStatus(args.getString("cmuid", ""), 1);
    }

    /** Chat of a kast opened (status 1) or closed (0). */
    public void updateChatStatus(Bundle args) {
        update("LK_Kast", values("KastChatStatus", args.getInt("status")), "KastServerID = ?", args.getLong("serverkastid"));
    }

    /** Name, number and photo of a chat member device. */
    public void saveChatDeviceDetails(Bundle args) {
        // The number is taken from chatmobilenumber when present, else from cmfp.
        updateOneToOneUser(args.getString("cmdid", ""), args.getString("cmfn", ""), args.getString("chatmobilenumber",
                args.getString("cmfp", "")), args.getString("cmfu", ""), args.getInt("cmrtp", 0));
    }

    // ---------------------------------------------------------------- forms (LK_Form)
    // FormAsset fields: formId = FormServerID, version, createdAt = ChannelServerID, title = thumbnail,
    // description = form HTML, category = fields XML, author = view HTML, tagline = name,
    // locale = channel name, width / height / depth = fields / body / view download status.

    protected static final String FORM_SELECT = "SELECT f.*, c.ChannelName FROM LK_Form f "
            + "LEFT JOIN LK_Channel c ON c.ChannelServerID = f.ChannelServerID AND c.IsPreview = 0 ";

    /**
     * The cursor must carry ChannelName, as FORM_SELECT adds it: getColumnIndex returns -1 for a
     * missing column, and isNull(-1) throws. A NULL name, for a form without a stored channel,
     * becomes "".
     */
    protected static app.feed.FormAsset formAsset(Cursor c) {
        // as its readers take it: the row's id, then the server's form id (FormListFragment.showForm, isFormAvailable)
        return new app.feed.FormAsset(c.getLong(c.getColumnIndex("_id")), c.getLong(c.getColumnIndex("FormServerID")),
                c.getLong(c.getColumnIndex("ChannelServerID")), c.getString(c.getColumnIndex("FormThumbnail")),
                c.getString(c.getColumnIndex("HtmlDataBody")), c.getString(c.getColumnIndex("XmlDataField")),
                c.getString(c.getColumnIndex("ViewHtmlDataBody")), c.getString(c.getColumnIndex("FormName")),
                c.isNull(c.getColumnIndex("ChannelName")) ? "" : c.getString(c.getColumnIndex("ChannelName")),
                c.getInt(c.getColumnIndex("FieldDownloadStatus")), c.getInt(c.getColumnIndex("BodyDownloadStatus")),
                c.getInt(c.getColumnIndex("ViewBodyDownloadStatus")));
    }

    protected app.feed.FormAsset oneForm(Cursor c) {
        // null when there is no row; the cursor is closed either way.
        app.feed.FormAsset form = c.moveToFirst() ? formAsset(c) : null;
        c.close();
        return form;
    }

    /** A form definition from the server (FORM_MASTER); true when stored. */
    public boolean saveFormMaster(Bundle args) {
        long formId = args.getLong("formid");
        // Form id 0 is rejected.
        if (formId == 0) return false;
        ContentValues cv = fromBundle(args, "formname", "FormName", "formhtml", "HtmlDataBody", "viewhtml", "ViewHtmlDataBody",
                "formfieldsxml", "XmlDataField", "formthumbnail", "FormThumbnail", "editor", "Editor", "editortype", "EditorType",
                "formmode", "FormMode", "summaryfields", "SummaryFields", "sortablefields", "SortableFields",
                "sortablealias", "SortableAlias", "defaultsortable", "DefaultSortable", "isavailable", "IsAvailable",
                "updatedon", "UpdatedOn", "ch", "FormHandle");
        if (args.containsKey("version")) {
            String v = args.getString("version", "0");
            // A version that is not all digits is stored as 0.
            cv.put("Version", v.matches("\\d+") ? Long.parseLong(v) : 0);
        }
        // A part present in the message is marked as held (1), and an absent part is marked 0,
        // even on an update of a form that had it.
        cv.put("BodyDownloadStatus", args.containsKey("formhtml") ? 1 : 0);
        cv.put("ViewBodyDownloadStatus", args.containsKey("viewhtml") ? 1 : 0);
        cv.put("FieldDownloadStatus", args.containsKey("formfieldsxml") ? 1 : 0);
        long channel = args.getLong("serverchannelid");
        // The channel is always overwritten, with 0 when the message has no serverchannelid.
        cv.put("ChannelServerID", channel);
        boolean stored;
        // Upsert by server form id.
        if (exists("SELECT 1 FROM LK_Form WHERE FormServerID = ?", formId)) {
            stored = update("LK_Form", cv, "FormServerID = ?", formId) > 0;
        } else {
            cv.put("FormServerID", formId);
            stored = insert("LK_Form", cv) > 0;
        }
        // The sort fields are saved for the channel as well. An empty sortablefields leaves the
        // stored ones alone.
        saveSortableFields(channel, args.getString("sortablefields", ""), args.getString("sortablealias", ""),
                args.getString("defaultsortable", ""));
        return stored;
    }

    /**
     * Replaces a channel's sort fields from parallel comma lists. Example: "name,date" with
     * aliases "Name" and default "date" gives (name, "Name", 0) and (date, "date", 1); a missing
     * alias falls back to the field name.
     */
    protected void saveSortableFields(long serverChannelId, String fields, String aliases, String defaultField) {
        if (fields.isEmpty()) return;
        delete("LK_SortField", "ChannelServerID = ?", serverChannelId);
        String[] names = fields.split(",");
        String[] labels = aliases.split(",");
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            insert("LK_SortField", values("ChannelServerID", serverChannelId, "SortFieldName", name, "SortFieldDisplayText",
                    i < labels.length ? labels[i].trim() : name, "isDefault", name.equals(defaultField) ? 1 : 0));
        }
    }

    public app.feed.FormAsset getForm(long formId, long serverChannelId) {
        // A form of the given channel or a global one (channel 0); null when there is none.
        return oneForm(query(FORM_SELECT + "WHERE f.FormServerID = ? AND (f.ChannelServerID = ? OR f.ChannelServerID = 0)",
                formId, serverChannelId));
    }

    public app.feed.FormAsset getFormAsset(long formId, long serverChannelId) {
        return getForm(formId, serverChannelId);
    }

    public Cursor getForm(long formId) {
        return query("SELECT * FROM LK_Form WHERE FormServerID = ?", formId);
    }

    public Cursor getFormCursor(long formId) {
        return getForm(formId);
    }

    public Cursor getFormByServerId(long formId) {
        return getForm(formId);
    }

    public Cursor getFormById(long formId) {
        // Positioned on the first row.
        return first(getForm(formId));
    }

    /** The channel's forms; null when it has none. */
    public ArrayList<app.feed.FormAsset> getFormsByChannel(long serverChannelId) {
        ArrayList<app.feed.FormAsset> list = new ArrayList<>();
        // Forms with IsAvailable 2 are left out, and the list is sorted by name.
        Cursor c = query(FORM_SELECT + "WHERE f.ChannelServerID = ? AND f.IsAvailable <> 2 ORDER BY f.FormName", serverChannelId);
        while (c.moveToNext()) list.add(formAsset(c));
        c.close();
        // null instead of an empty list when nothing matches.
        return list.isEmpty() ? null : list;
    }

    public ArrayList<app.feed.FormAsset> getFormsForChannel(long serverChannelId) {
        return getFormsByChannel(serverChannelId);
    }

    public long getFormIdByName(String name) {
        return longValue("SELECT FormServerID FROM LK_Form WHERE FormName = ?", name);
    }

    public long getFormServerIdByHandle(String handle) {
        // Matched by handle or name; 0 when neither matches.
        return longValue("SELECT FormServerID FROM LK_Form WHERE FormHandle = ? OR FormName = ?", handle, handle);
    }

    /** The form given by its server id written as text, or by its handle or name. */
    public long getFormId(String form) {
        // Digits are taken as the server id directly, without a check that such a form is stored.
        // Other text is looked up by handle or name.
        if (form != null && form.matches("\\d+")) return Long.parseLong(form);
        return getFormServerIdByHandle(form);
    }

    public long getFormLocalId(String form) {
        return getFormId(form);
    }

    public long getFormServerId(String form) {
        return getFormId(form);
    }

    public long findFormId(String form) {
        return getFormId(form);
    }

    public long getFormKey(String form) {
        return getFormId(form);
    }

    /** Forms may be submitted in a channel the user is approved in that lists forms. */
    public boolean canSubmitForm(long serverChannelId) {
        // Needs an approved full subscription and at least one stored form of that channel.
        return isChannelApproved(serverChannelId) && exists("SELECT 1 FROM LK_Form WHERE ChannelServerID = ?", serverChannelId);
    }

    public boolean canSubmitForms(long serverChannelId) {
        return canSubmitForm(serverChannelId);
    }

    public boolean canCreateFormMessage(long serverChannelId) {
        return canSubmitForm(serverChannelId);
    }

    /** True when the stored form is older than version (an update is available). */
    public boolean isFormAvailable(long formId, long version) {
        // An unknown form reads as version 0, so any positive version reports an update. Example:
        // stored 3 and given 4 gives true.
        return longValue("SELECT Version FROM LK_Form WHERE FormServerID = ?", formId) < version;
    }

    /** Marks the form for download again (its parts are fetched anew). */
    public void refreshForm(long formId) {
        update("LK_Form", values("BodyDownloadStatus", 0, "ViewBodyDownloadStatus", 0, "FieldDownloadStatus", 0),
                "FormServerID = ?", formId);
    }

    /** Keeps the data entered in a form; submitted marks it as sent. */
    public void saveFormData(long formId, String data, boolean submitted) {
        // submitted is stored as 1 or 0.
        update("LK_Form", values("FormData", data, "IsSubmitted", submitted), "FormServerID = ?", formId);
    }

    public boolean isFormSubmitted(String formName, long formId, String userId) {
        // Matches the form by server id or by name.
        return intValue("SELECT IsSubmitted FROM LK_Form WHERE FormServerID = ? OR FormName = ?", formId, formName) == 1;
    }

    /** Form status of a kast after submission (IsParticipated, which getActionStatus reads as answered), with its payment transaction. */
    public void updateFormStatus(long kastId, int status, String transactionId, String gatewayId) {
        update("LK_Kast", values("IsParticipated", status, "TransactionID", transactionId, "GatewayID", gatewayId), "_id = ?", kastId);
    }

    /** Submit state of a kast held under a placeholder key (handle or local id). */
    public void updateSubmitStatus(String placeholder, int status) {
        // The key may be the placeholder text or the local id as text, so "57" matches the kast
        // with _id 57.
        update("LK_Kast", values("SubmitStatus", status), "Placeholder = ? OR CAST(_id AS TEXT) = ?", placeholder, placeholder);
    }

    /** Label of the form status of a kast: "" when none, else the status name. */
    public String getFormStatusLabel(long kastId) {
        switch (intValue("SELECT SubmitStatus FROM LK_Kast WHERE _id = ?", kastId)) {
            case 1:
                return "Draft";
            case 2:
                return "Pending";
            case 3:
                return "Failed";
            case 4:
                return "Submitted";
            default:
                return "";
        }
    }

    /** Fields a channel's form list can be filtered by; null when the channel stores none. */
    public ArrayList<app.feed.DirectoryFilter> getChannelFormFilters(long serverChannelId, long formId) {
        ArrayList<app.feed.DirectoryFilter> list = new ArrayList<>();
        // The default field comes first. Each filter takes the field name as its first two values
        // and the display text as its last two, with the form id as text between them.
        Cursor c = query("SELECT SortFieldName, SortFieldDisplayText, isDefault FROM LK_SortField WHERE ChannelServerID = ? "
                + "ORDER BY isDefault DESC, _id", serverChannelId);
        while (c.moveToNext()) {
            app.feed.DirectoryFilter filter = new app.feed.DirectoryFilter(c.getString(0), c.getString(0),
                    String.valueOf(formId), c.getString(1), c.getString(1));
            filter.selected = c.getInt(2) == 1;
            list.add(filter);
        }
        c.close();
        return list.isEmpty() ? null : list;
    }

    public int getRecordCount(long channelId) {
        // Counts the non-deleted kasts of a channel (local id) that carry a form.
        return intValue("SELECT COUNT(*) FROM LK_Kast WHERE ChannelID = ? AND FormID <> 0 AND IsDeleted = 0", channelId);
    }

    // ---------------------------------------------------------------- outgoing ack queue (LK_AckQueue)
    // Status 0 new, 1 sending, 2 send failed; IsSent 1 once the server confirmed the stanza.

    /** Queues an outgoing message; with isUnique an older row of the same UID is replaced. */
    public long insertPendingAck(ContentValues values, boolean isUnique) {
        // With isUnique, older rows of the same UID are removed first, so only the newest copy
        // stays queued.
        if (isUnique && values.getAsString("UID") != null) {
            delete("LK_AckQueue", "UID = ?", values.getAsString("UID"));
        }
        // The caller's ContentValues are copied, so the columns added here do not leak back into
        // it.
        ContentValues cv = new ContentValues(values);
        cv.put("IsUnique", isUnique ? 1 : 0);
        // New rows start at Status 1 (sending).
        cv.put("Status", 1);
        cv.put("CreatedOn", now());
        return insert("LK_AckQueue", cv);
    }

    public void updateAckStatus(long id, int status, int sent) {
        update("LK_AckQueue", values("Status", status, "IsSent", sent), "_id = ?", id);
    }

    public Cursor getPendingAcks() {
        // All unsent rows, whatever their Status, oldest first.
        return query("SELECT * FROM LK_AckQueue WHERE IsSent = 0 ORDER BY _id");
    }

    public void deletePendingAck(long id) {
        delete("LK_AckQueue", "_id = ?", id);
    }

    public void purgeSentAcks() {
        delete("LK_AckQueue", "IsSent = 1");
    }

    /** Sends every queued message that is not confirmed yet; sent rows are removed. */
    public void sendPending() {
        // Rows are removed or marked while the cursor still iterates over them.
        Cursor c = getPendingAcks();
        while (c.moveToNext()) {
            long id = c.getLong(c.getColumnIndex("_id"));
            // A send that reports success deletes the row. A failed one stays unsent with Status
            // 2.
            if (XmppMessageService.sendChatMessage(c.getString(c.getColumnIndex("ToJID")), c.getString(c.getColumnIndex("Content")),
                    id, c.getInt(c.getColumnIndex("AckType")), c.getString(c.getColumnIndex("UID")),
                    c.getString(c.getColumnIndex("ExtraInfo")), null)) {
                deletePendingAck(id);
            } else {
                updateAckStatus(id, 2, 0);
            }
        }
        c.close();
    }

    // ---------------------------------------------------------------- received messages (LK_Inbox)

    /** Keeps a received stanza until it is processed; returns its row id. */
    public long insertXmlInbox(String xml) {
        // Status starts at 0 (waiting) through the column default.
        return insert("LK_Inbox", values("MessageXml", xml, "ReceivedOn", now()));
    }

    public long saveIncomingMessage(String xml) {
        return insertXmlInbox(xml);
    }

    public void deleteReceivedMessage(long id) {
        delete("LK_Inbox", "_id = ?", id);
    }

    /** The received stanzas waiting to be processed (Status 0), oldest first: _id, MessageXml. */
    public Cursor getInboxMessages() {
        return query("SELECT _id, MessageXml FROM LK_Inbox WHERE Status = 0 ORDER BY _id");
    }

    /** Status 1 marks a row taken for processing; restoreServiceState puts such rows back to 0. */
    public void setInboxStatus(long id, int status) {
        update("LK_Inbox", values("Status", status), "_id = ?", id);
    }

    // ---------------------------------------------------------------- audit trail and log

    /** One user action: actioncode, actiontid (the item), actionttype (1 channel, 2 kast). */
    public void insertAuditTrail(Bundle args) {
        // Missing keys store "" and 0. The time is the moment of recording.
        insert("LK_AuditTrail", values("ActionCode", args.getString("actioncode", ""), "ActionTID", args.getLong("actiontid"),
                "ActionTType", args.getInt("actionttype"), "ActionTime", now()));
    }

    public void logAction(Bundle args) {
        insertAuditTrail(args);
    }

    public void insertAction(Bundle args) {
        insertAuditTrail(args);
    }

    public void sendAction(Bundle args) {
        insertAuditTrail(args);
    }

    public void sendActionCode(Bundle args) {
        insertAuditTrail(args);
    }

    /**
     * The stored audit rows for upload: "count", "jsonString" (array of {code, tid, ttype, time})
     * and "idsToDelete" (their row ids, comma-separated).
     */
    public Bundle getAuditTrailJson() {
        JSONArray rows = new JSONArray();
        StringBuilder ids = new StringBuilder();
        // Rows are read in insertion order.
        Cursor c = query("SELECT _id, ActionCode, ActionTID, ActionTType, ActionTime FROM LK_AuditTrail ORDER BY _id");
        while (c.moveToNext()) {
            try {
                rows.put(new JSONObject().put("code", c.getString(1)).put("tid", c.getLong(2)).put("ttype", c.getInt(3))
                        .put("time", c.getString(4)));
                // An id is recorded only for a row that made it into the JSON, so
                // deleteAuditTrails removes exactly what was uploaded and keeps rows added later.
                if (ids.length() > 0) ids.append(',');
                ids.append(c.getLong(0));
            } catch (JSONException ignored) {
            }
        }
        c.close();
        Bundle b = new Bundle();
        b.putInt("count", rows.length());
        // An empty string, not "[]", signals that nothing is waiting.
        b.putString("jsonString", rows.length() == 0 ? "" : rows.toString());
        b.putString("idsToDelete", ids.toString());
        return b;
    }

    public void deleteAuditTrails(String ids) {
        // Example: "4,5,9" deletes those three rows, while "" binds one empty value and deletes
        // nothing.
        delete("LK_AuditTrail", "_id IN (" + marks(ids) + ")", inList(ids));
    }

    public void logMessage(String message, int level) {
        insert("LK_Log", values("Message", message, "Level", level, "CreatedOn", now()));
    }

    public void logEvent(String message, int level) {
        logMessage(message, level);
    }

    public void addLog(String message, int level) {
        logMessage(message, level);
    }

    // ---------------------------------------------------------------- media files and transfers (LK_Media)
    // One row per remote id (kast media, file or chat attachment). Status values: 0 queued,
    // 1 in progress, 2 done, 3 failed.

    protected void setMedia(long remoteId, ContentValues cv) {
        // Upsert by RemoteID: when an update changes no row, an insert with the id added follows.
        if (update("LK_Media", cv, "RemoteID = ?", remoteId) == 0) {
            cv.put("RemoteID", remoteId);
            insert("LK_Media", cv);
        }
    }

    protected int mediaInt(String column, long remoteId) {
        // The column name goes into the SQL text; 0 when no row exists.
        return intValue("SELECT " + column + " FROM LK_Media WHERE RemoteID = ?", remoteId);
    }

    public void saveDownload(String fileName, long remoteId, int status) {
        setMedia(remoteId, values("FileName", fileName, "DownloadStatus", status));
    }

    public void saveChatDownload(String fileName, long messageId, int status) {
        saveDownload(fileName, messageId, status);
        // The same result is kept in LK_Media under the message id and on the message itself.
        update("LK_ChatMessage", values("MediaPath", fileName, "MediaDLStatus", status), "_id = ?", messageId);
    }

    public void setSyncStatus(long remoteId, int status) {
        // Sync and download share one status value.
        setMedia(remoteId, values("SyncStatus", status, "DownloadStatus", status));
    }

    public int getDownloadStatus(long remoteId) {
        return mediaInt("DownloadStatus", remoteId);
    }

    public int getFileDownloadStatus(long remoteId) {
        return getDownloadStatus(remoteId);
    }

    public int getMediaDownloadingStatus(long remoteId) {
        return getDownloadStatus(remoteId);
    }

    public int getFileStatus(long remoteId) {
        return getDownloadStatus(remoteId);
    }

    public int getDownloadState(long remoteId) {
        return getDownloadStatus(remoteId);
    }

    public int getDownloadState(String fileName) {
        // Looked up by file name instead of id; 0 when unknown.
        return intValue("SELECT DownloadStatus FROM LK_Media WHERE FileName = ?", fileName);
    }

    public int getUploadStatus(long remoteId) {
        return mediaInt("UploadStatus", remoteId);
    }

    public int getPreviewStatus(long remoteId) {
        return mediaInt("PreviewStatus", remoteId);
    }

    public long getDownloadedBytes(long remoteId) {
        // Uploads and downloads both read TransferredBytes.
        return longValue("SELECT TransferredBytes FROM LK_Media WHERE RemoteID = ?", remoteId);
    }

    public long getUploadedBytes(long remoteId) {
        return getDownloadedBytes(remoteId);
    }

    public void setDuration(long remoteId, int duration) {
        setMedia(remoteId, values("Duration", duration));
    }

    public void setMediaDuration(long remoteId, int duration) {
        setDuration(remoteId, duration);
    }

    // transfer results (app.media.TransferTask)

    /** A channel icon or file arrived. */
    public void sendFile(String fileName, long remoteId) {
        // Status 2 is the done state.
        setMedia(remoteId, values("FileName", fileName, "DownloadStatus", 2));
    }

    /** Kast media (preview 0) or its preview image (1) arrived. */
    public void sendMedia(String fileName, long kastId, int preview) {
        // A preview only marks its status. The full media also records its file on the kast.
        if (preview == 1) {
            setMedia(kastId, values("PreviewStatus", 2));
        } else {
            setMedia(kastId, values("FileName", fileName, "DownloadStatus", 2));
            update("LK_Kast", values("MediaPath", fileName), "_id = ?", kastId);
        }
    }

    public void setMediaStatus(long kastId, int status) {
        // The kast's own download status follows the media row.
        setMedia(kastId, values("DownloadStatus", status));
        update("LK_Kast", values("KastDownloadStatus", status), "_id = ?", kastId);
    }

    /** A chat attachment transfer ended with the given status. */
    public void sendAttachment(String fileName, long messageId, int status) {
        // The message and its LK_Media row get the same file and status.
        update("LK_ChatMessage", values("MediaPath", fileName, "MediaDLStatus", status), "_id = ?", messageId);
        setMedia(messageId, values("FileName", fileName, "DownloadStatus", status));
    }

    public void setAttachmentStatus(long messageId, int status) {
        update("LK_ChatMessage", values("MediaDLStatus", status), "_id = ?", messageId);
        setMedia(messageId, values("DownloadStatus", status));
    }

    /** An uploaded chat image: its file, size and the uploaded state. */
    public void sendImage(long messageId, long size, String fileName) {
        // UploadStatus 2 (done) goes on both the message and its media row.
        update("LK_ChatMessage", values("MediaPath", fileName, "MediaSize", size, "MediaUploadStatus", 2), "_id = ?", messageId);
        setMedia(messageId, values("FileName", fileName, "UploadStatus", 2, "Size", size));
    }

    public void confirmItem(long remoteId, int status) {
        // Status is the caller's value, while the upload always counts as done.
        setMedia(remoteId, values("Status", status, "UploadStatus", 2));
    }

    public void setItemStatus(long remoteId, int status) {
        setMedia(remoteId, values("Status", status));
    }

    // media lists

    public Cursor getKastMedia(long channelId) {
        // Only kasts that hold a local media path.
        return query("SELECT _id, MediaPath FROM LK_Kast WHERE ChannelID = ? AND MediaPath <> ''", channelId);
    }

    public Cursor getChatMedia(long channelId) {
        // Media of the chats under the channel's kasts, not of the channel's own threads.
        return query("SELECT m._id, m.MediaPath, m.PThreadID FROM LK_ChatMessage m JOIN LK_ChatThread t ON t._id = m.PThreadID "
                + "WHERE t.KastID IN (SELECT _id FROM LK_Kast WHERE ChannelID = ?) AND m.MediaPath <> ''", channelId);
    }

    public Cursor getGroupChatMedia(long channelId) {
        // Media of the channel's own threads (KastID 0).
        return query("SELECT m._id, m.MediaPath, m.PThreadID FROM LK_ChatMessage m JOIN LK_ChatThread t ON t._id = m.PThreadID "
                + "WHERE t.ChannelID = ? AND t.KastID = 0 AND m.MediaPath <> ''", channelId);
    }

    /**
     * Reads a fixed column layout: 0 id, 1 file name, 2 caption, 3 size, 4 duration, 5 download
     * state, 6 content type, 7 folder under LK, 8 shareable flag. Example: a kast file "a.jpg" of
     * channel 12 maps to getFilesDir()/LK/12/a.jpg, and a chat file of thread 8 maps to
     * getFilesDir()/LK/Chat/8/a.jpg.
     */
    protected ArrayList<app.feed.MediaItem2> mediaItems(Cursor c, app.feed.MediaItem2.MediaType type) {
        ArrayList<app.feed.MediaItem2> list = new ArrayList<>();
        while (c.moveToNext()) {
            app.feed.MediaItem2 item = new app.feed.MediaItem2();
            item.id = c.getInt(0);
            item.url = c.getString(1);
            item.caption = c.getString(2);
            item.fileSize = c.getLong(3);
            item.duration = c.getLong(4);
            item.downloadState = c.getInt(5);
            item.mediaType = c.getInt(6);
            item.fileName = item.url;
            item.filePath = context.getFilesDir() + "/LK/" + c.getString(7) + "/" + item.url;
            item.deletable = true;
            item.shareable = c.getInt(8) == 1;
            item.type = type;
            list.add(item);
        }
        // Closes the cursor it was given.
        c.close();
        return list;
    }

    /** Chat media of a thread (or of all threads of a channel when threadId is 0) of the given content types. */
    public ArrayList<app.feed.MediaItem2> getChatMediaItems(long channelId, long threadId, String types) {
        // A non-zero threadId picks that thread. 0, cast to a number because it binds as text,
        // takes every thread of the channel. inList puts threadId, threadId and channelId before
        // the content types, matching the placeholders.
        return mediaItems(query("SELECT m._id, m.MediaPath, m.MessageContent, m.MediaSize, m.MediaDuration, m.MediaDLStatus, "
                + "m.MessageContentType, 'Chat/' || m.PThreadID, 1 FROM LK_ChatMessage m JOIN LK_ChatThread t ON t._id = m.PThreadID WHERE (t._id = ? OR (CAST(? AS INTEGER) = 0 AND t.ChannelID = ?)) "
                + "AND m.MediaPath <> '' AND m.MessageContentType IN (" + marks(types) + ") ORDER BY m._id DESC",
                inList(types, threadId, threadId, channelId)), app.feed.MediaItem2.MediaType.CHAT_MEDIA);
    }

    public ArrayList<app.feed.MediaItem2> getThreadMediaItems(long channelId, long threadId, String types) {
        return getChatMediaItems(channelId, threadId, types);
    }

    /** Media of the kasts of a channel of the given content types. */
    public ArrayList<app.feed.MediaItem2> getKastList(long channelId, String types) {
        // Column 7 is the local channel id, so the files sit under LK/<channel id>. Duration is
        // always 0 here.
        return mediaItems(query("SELECT _id, MediaPath, Title, MediaSize, 0, KastDownloadStatus, KastContentType, ChannelID, IsKastShareable FROM LK_Kast WHERE ChannelID = ? "
                + "AND MediaPath <> '' AND KastContentType IN (" + marks(types) + ") AND IsDeleted = 0 ORDER BY _id DESC",
                inList(types, channelId)), app.feed.MediaItem2.MediaType.KAST_MEDIA);
    }

    public ArrayList<app.feed.MediaItem2> getChannelMediaItems(long channelId, String types) {
        // Kast media first, then the media of chats under the channel's kasts.
        ArrayList<app.feed.MediaItem2> list = getKastList(channelId, types);
        list.addAll(getChatMediaItems(channelId, 0, types));
        return list;
    }

    public ArrayList<app.feed.MediaItem2> getChannelMediaItems(long channelId, String types, boolean includeChat) {
        return includeChat ? getChannelMediaItems(channelId, types) : getKastList(channelId, types);
    }

    public ArrayList<app.feed.MediaItem2> getThreadMedia(long threadId) {
        // Content type "1" only.
        return getChatMediaItems(0, threadId, "1");
    }

    /** Deletes the local files of media items from storage and clears their paths. */
    public void deleteMedia(app.feed.MediaItem2[] items) {
        for (app.feed.MediaItem2 item : items) {
            // The result of File.delete is not checked; the rows are reset whether or not a file
            // existed.
            new java.io.File(item.filePath).delete();
            if (item.type == app.feed.MediaItem2.MediaType.KAST_MEDIA) {
                update("LK_Kast", values("MediaPath", "", "KastDownloadStatus", 0), "_id = ?", item.id);
            } else {
                update("LK_ChatMessage", values("MediaPath", "", "MediaDLStatus", 0), "_id = ?", item.id);
            }
            // The LK_Media row goes as well, so a later download starts from scratch.
            delete("LK_Media", "RemoteID = ?", item.id);
        }
    }

    /** The selected media are queued for download. */
    public void processMediaDownloads(app.feed.MediaItem2[] items) {
        for (app.feed.MediaItem2 item : items) {
            // Only items not yet done (state below 2) are queued again, with status 0 and their
            // URL.
            if (item.downloadState < 2) setMedia(item.id, values("DownloadStatus", 0, "Url", item.url));
        }
    }

    // automatic media download per connection type (1 wifi, 2 mobile, 3 roaming)

    public void insertMediaAutoDownload(int connectionType) {
        // One row per connection type; a new row starts with every media type off.
        if (!exists("SELECT 1 FROM LK_MediaAutoDownload WHERE ConnectionType = ?", connectionType)) {
            insert("LK_MediaAutoDownload", values("ConnectionType", connectionType));
        }
    }

    /** Column of a media type: 2 video, 3 audio, 4 PDF, any other an image. */
    protected static String autoDownloadColumn(int mediaType) {
        // Example: 2 gives DownloadVideo, 3 DownloadAudio, 4 DownloadPDF, and 1 or any other
        // number DownloadImage.
        return mediaType == 2 ? "DownloadVideo" : mediaType == 3 ? "DownloadAudio" : mediaType == 4 ? "DownloadPDF"
                : "DownloadImage";
    }

    /** The settings grid (SettingMediaDLActivity) numbers its columns 1 image, 2 audio, 3 video, 4 PDF. */
    public void saveMediaAutoDownload(int enabled, int connectionType, int mediaType) {
        // Example: grid column 3 writes DownloadVideo, the column canAutoDownload reads for media
        // type 2.
        String column = mediaType == 2 ? "DownloadAudio" : mediaType == 3 ? "DownloadVideo" : autoDownloadColumn(mediaType);
        // The row is created first so that the update has something to change.
        insertMediaAutoDownload(connectionType);
        update("LK_MediaAutoDownload", values(column, enabled), "ConnectionType = ?", connectionType);
    }

    public Cursor queryMediaAutoDownloadSettings() {
        return query("SELECT * FROM LK_MediaAutoDownload ORDER BY ConnectionType");
    }

    // ---------------------------------------------------------------- download queue (LK_Download)
    // DownloadItem.slot is the row id; status 0 pending, 1 complete, 3 active.

    protected app.download.DownloadItem downloadItem(Cursor c) {
        app.download.DownloadItem item = new app.download.DownloadItem();
        // The slot is the row id, which saveDownloadItem and removeDownload use.
        item.slot = c.getInt(c.getColumnIndex("_id"));
        item.id = c.getLong(c.getColumnIndex("ItemID"));
        item.type = c.getInt(c.getColumnIndex("Type"));
        item.status = c.getInt(c.getColumnIndex("Status"));
        item.url = c.getString(c.getColumnIndex("Url"));
        item.path = c.getString(c.getColumnIndex("Path"));
        item.folder = c.getString(c.getColumnIndex("Folder"));
        item.fileName = c.getString(c.getColumnIndex("FileName"));
        item.size = c.getLong(c.getColumnIndex("Size"));
        item.downloaded = c.getLong(c.getColumnIndex("Downloaded"));
        item.total = c.getLong(c.getColumnIndex("Total"));
        item.network = c.getInt(c.getColumnIndex("Network"));
        item.forced = c.getInt(c.getColumnIndex("Forced")) == 1;
        return item;
    }

    public app.download.DownloadItem getDownloadItem(long id, int type, String url) {
        // The newest row for this item id and type; null when there is none.
        Cursor c = query("SELECT * FROM LK_Download WHERE ItemID = ? AND Type = ? ORDER BY _id DESC LIMIT 1", id, type);
        app.download.DownloadItem item = c.moveToFirst() ? downloadItem(c) : null;
        c.close();
        return item;
    }

    public int findDownloadId(app.download.DownloadItem item) {
        Cursor c = query("SELECT _id FROM LK_Download WHERE ItemID = ? AND Type = ?", item.id, item.type);
        // -1 when the item has no row.
        int id = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return id;
    }

    /** Stores the item under its slot (row) when it has one, else under its id and type. */
    public void saveDownloadItem(app.download.DownloadItem item) {
        ContentValues cv = values("ItemID", item.id, "Type", item.type, "Status", item.status, "Url", item.url, "Path", item.path,
                "Folder", item.folder, "FileName", item.fileName, "Size", item.size, "Downloaded", item.downloaded,
                "Total", item.total, "Network", item.network, "Forced", item.forced);
        // The row is found by ItemID and Type. The row id is written back to the item's slot,
        // including the id of a newly inserted row.
        int id = findDownloadId(item);
        if (id != -1) {
            update("LK_Download", cv, "_id = ?", id);
            item.slot = id;
        } else {
            item.slot = (int) insert("LK_Download", cv);
        }
    }

    public void removeDownload(int slot) {
        delete("LK_Download", "_id = ?", slot);
    }

    public app.download.DownloadItem[] getPendingDownloads(int count) {
        // Forced items come first, then the oldest. The array is sized to the rows returned, at
        // most count.
        Cursor c = query("SELECT * FROM LK_Download WHERE Status = 0 ORDER BY Forced DESC, _id LIMIT ?", count);
        app.download.DownloadItem[] items = new app.download.DownloadItem[c.getCount()];
        int i = 0;
        while (c.moveToNext()) items[i++] = downloadItem(c);
        c.close();
        return items;
    }

    /** Downloads that were running when the app stopped are pending again. */
    public void resetDownloadQueue() {
        // Items at 3 (active) return to 0 (pending).
        update("LK_Download", values("Status", 0), "Status = 3");
    }

    // ---------------------------------------------------------------- cabinet folders (LK_Folder)
    // serverId is the folder's server id, ParentId its parent's; ItemType 0 folder.

    public void saveFolder(long folderId, long parentId, int itemType, long serverChannelId, String name, String updatedOn,
                           int hasChild, String iconUrl, int defaultState) {
        ContentValues cv = values("serverId", folderId, "ParentId", parentId, "ItemType", itemType, "ChannelServerID",
                serverChannelId, "ItemName", name, "LastUpdatedOn", updatedOn, "HasChild", hasChild, "FolderIconUrl", iconUrl,
                "HasFolderIcon", iconUrl != null && !iconUrl.isEmpty() ? 1 : 0, "defaultState", defaultState);
        // Upsert by folder server id and channel.
        if (update("LK_Folder", cv, "serverId = ? AND ChannelServerID = ?", folderId, serverChannelId) == 0) {
            insert("LK_Folder", cv);
        }
    }

    public void deleteFolder(long serverChannelId, long folderId) {
        // Removes the folder and its direct children in that channel.
        delete("LK_Folder", "(serverId = ? OR ParentId = ?) AND ChannelServerID = ?", folderId, folderId, serverChannelId);
    }

    public int getAutoPlay(Long folderId) {
        // By folder server id, in any channel; 0 when unknown.
        return intValue("SELECT AutoPlay FROM LK_Folder WHERE serverId = ?", folderId);
    }

    public int getSortBy(Long folderId) {
        return intValue("SELECT SortBy FROM LK_Folder WHERE serverId = ?", folderId);
    }

    protected static String folderOrder(int sortBy) {
        // Example: 1 sorts by name, 2 by newest update first, and any other value keeps stored
        // order.
        return sortBy == 1 ? "ItemName" : sortBy == 2 ? "LastUpdatedOn DESC" : "_id";
    }

    /** Items inside a folder, sorted by name (1), date (2) or as received. */
    public Cursor getItems(Long folderId, Long itemId, int sortBy) {
        // Folders (ItemType 0) sort before other items. Only fixed strings from folderOrder go
        // into the SQL.
        return query("SELECT * FROM LK_Folder WHERE ParentId = ? ORDER BY ItemType, " + folderOrder(sortBy), folderId);
    }

    /** Items of an autoplay folder, starting with the given item. */
    public Cursor getAutoPlayItems(Long folderId, Long itemId, int sortBy) {
        // The given item sorts first, and the rest follow in the folder's order.
        return query("SELECT * FROM LK_Folder WHERE ParentId = ? ORDER BY (serverId = ?) DESC, " + folderOrder(sortBy),
                folderId, itemId);
    }

    // ---------------------------------------------------------------- shopping bag and payments

    protected static final String[] BAG_KEYS = {"kastServerId", "KastServerID", "channelServerId", "ChannelServerID",
            "formServerId", "FormServerID", "formXMLData", "FormXMLData", "amount", "Amount", "currency", "Currency"};

    /** Items join the open bag, in its currency only (0: another currency); with no open bag a new one is made. */
    public long addShoppingBag(Bundle args) {
        // Only the newest open bag (Status 0) is considered.
        Cursor open = query("SELECT _id, Currency, Amount FROM LK_ShoppingBag WHERE Status = 0 ORDER BY _id DESC LIMIT 1");
        try {
            if (open.moveToFirst()) {
                // A different currency is refused with 0, and nothing is written.
                if (!open.getString(1).equals(args.getString("currency"))) {
                    return 0;
                }
                ContentValues total = new ContentValues();
                // The "0" prefix lets an empty stored amount parse as 0. Example: a stored "12.5"
                // plus "7.5" gives "20.0". Only the amount changes; the new item's kast and form
                // are not stored on the bag.
                total.put("Amount", String.valueOf(Double.parseDouble("0" + open.getString(2)) + Double.parseDouble(args.getString("amount", "0"))));
                update("LK_ShoppingBag", total, "_id = ?", open.getLong(0));
                return open.getLong(0);
            }
        } finally {
            open.close();
        }
        // With no open bag, a new one is made from the message; it is open through the Status
        // default of 0.
        ContentValues cv = fromBundle(args, BAG_KEYS);
        cv.put("AddedDate", now());
        return insert("LK_ShoppingBag", cv);
    }

    public long createShoppingBag(Bundle args) {
        return addShoppingBag(args);
    }

    public long insertShoppingBag(Bundle args) {
        return addShoppingBag(args);
    }

    public long savePaymentTransaction(Bundle args) {
        return addShoppingBag(args);
    }

    public long addShoppingBagItem(Bundle args) {
        // The bag id links the item to its bag; missing keys keep the column defaults.
        ContentValues cv = fromBundle(args, "shoppingbagid", "ShoppingBagId", "itemcode", "ItemCode", "itemdesc", "ItemDescription",
                "quantity", "Quantity", "amount", "Amount", "currency", "Currency");
        cv.put("AddedDate", now());
        return insert("LK_ShoppingBagItem", cv);
    }

    public long insertShoppingBagItem(Bundle args) {
        return addShoppingBagItem(args);
    }

    public long saveShoppingBagItem(Bundle args) {
        return addShoppingBagItem(args);
    }

    /** Items of the bags not paid yet. */
    public Cursor getShoppingBag() {
        // Items of every open bag, in insertion order.
        return query("SELECT i.* FROM LK_ShoppingBagItem i JOIN LK_ShoppingBag b ON b._id = i.ShoppingBagId WHERE b.Status = 0 "
                + "ORDER BY i._id");
    }

    /** Amount of a bag: the sum of its items (quantity times price) or the bag's own amount. */
    public String getPaymentAmount(long bagId, boolean fromItems) {
        if (fromItems) {
            Cursor c = query("SELECT IFNULL(SUM(Quantity * CAST(Amount AS REAL)), 0) FROM LK_ShoppingBagItem WHERE ShoppingBagId = ?",
                    bagId);
            // Each item's text amount is cast to a number and multiplied by its quantity. Example:
            // 2 × "4.5" plus 1 × "3" gives 12, returned as "12.00 EUR". String.format uses the
            // device's default locale.
            double total = c.moveToFirst() ? c.getDouble(0) : 0;
            c.close();
            // "<value> <currency>", as the pay button splits it
            return String.format("%.2f", total) + " " + stringValue("", "SELECT Currency FROM LK_ShoppingBag WHERE _id = ?", bagId);
        }
        // Without items, the bag's stored amount is returned as it is; "0" for an unknown bag.
        return stringValue("0", "SELECT Amount FROM LK_ShoppingBag WHERE _id = ?", bagId);
    }

    public long getPaymentKastServerId(long bagId) {
        return longValue("SELECT KastServerID FROM LK_ShoppingBag WHERE _id = ?", bagId);
    }

    public void setPaymentTransId(long bagId, String transactionId) {
        update("LK_ShoppingBag", values("TransactionID", transactionId), "_id = ?", bagId);
    }

    /**
     * Bundle keys of a payment, each followed by its column; "paymentStatus" fills State, which
     * hasPendingPayment reads.
     */
    protected static final String[] PAYMENT_KEYS = {"kastServerId", "KastServerID", "channelServerId", "ChannelServerID",
            "formServerId", "FormServerID", "formXMLData", "FormXMLData", "lkTransId", "TransactionID", "gwTransId", "GatewayTxnID",
            "paymentStatus", "State", "formSubmitStatus", "FormSubmitStatus", "amount", "Amount", "currency", "Currency",
            "paymentType", "PaymentType", "itemJsonArray", "ItemJson", "shoppingbagid", "ShoppingBagId"};

    /** A payment about to be made at the gateway. */
    public long insertPayment(Bundle args) {
        ContentValues cv = fromBundle(args, PAYMENT_KEYS);
        cv.put("CreatedOn", now());
        return insert("LK_Payment", cv);
    }

    public long addPayment(Bundle args) {
        return insertPayment(args);
    }

    public long savePaymentBundle(Bundle args) {
        return insertPayment(args);
    }

    public long savePaymentTransaction2(Bundle args) {
        return insertPayment(args);
    }

    public void updateTransactionState(String transactionId, int state) {
        // By transaction id; every matching row changes.
        update("LK_Payment", values("State", state), "TransactionID = ?", transactionId);
    }

    /** Gateway result of a payment: txnid, gtxnid, status, txmessage. */
    public void savePaymentStatus(Bundle args) {
        // The gateway result fields go to the payment with that transaction id; only the keys
        // present are written.
        update("LK_Payment", fromBundle(args, "gtxnid", "GatewayTxnID", "status", "Status", "txmessage", "Message"),
                "TransactionID = ?", args.getString("txnid", ""));
        // the bag given that id takes the answer's status: unpaid (0) leaves it open, paid (1) closes it
        update("LK_ShoppingBag", fromBundle(args, "status", "Status"), "TransactionID = ?", args.getString("txnid", ""));
    }

    /** A stored payment: its columns under their names. */
    public Bundle getTransaction(String transactionId) {
        Bundle b = new Bundle();
        Cursor c = query("SELECT * FROM LK_Payment WHERE TransactionID = ?", transactionId);
        if (c.moveToFirst()) {
            // Every column, numbers included, is put as text under its column name. A missing
            // payment gives an empty bundle.
            for (int i = 0; i < c.getColumnCount(); i++) b.putString(c.getColumnName(i), c.getString(i));
        }
        c.close();
        return b;
    }

    // ---------------------------------------------------------------- classifications (kast states)

    /** A classification with its states: clsid, classification, and "state" as stateid:name pairs. */
    public void saveClassificationMaster(Bundle args) {
        long id = args.getLong("clsid");
        // The classification's states are replaced: the old ones are deleted before the new list
        // is parsed.
        delete("LK_ClassificationState", "ClassificationID = ?", id);
        ContentValues cv = values("ClassificationID", id, "Label", args.getString("classification", ""),
                "KastServerID", args.getLong("serverkastid"), "ChannelServerID", args.getLong("serverchannelid"));
        // Upsert by classification id.
        if (update("LK_Classification", cv, "ClassificationID = ?", id) == 0) insert("LK_Classification", cv);
        for (String pair : args.getString("state", "").split(",")) {
            // Example: "3:Open,4:In review" gives states 3 and 4. The split limit of 2 keeps
            // colons inside a name, and an id that is not all digits is skipped.
            String[] p = pair.split(":", 2);
            if (p.length == 2 && p[0].trim().matches("\\d+")) {
                insert("LK_ClassificationState", values("StateID", Long.parseLong(p[0].trim()), "ClassificationID", id,
                        "StateName", p[1]));
            }
        }
    }

    public void updateClassificationMaster(Bundle args) {
        saveClassificationMaster(args);
    }

    /** The state of a kast's classification changed (clsid, stateid). */
    public void updateClassificationState(Bundle args) {
        // The kast's classification and state change together.
        update("LK_Kast", values("ClassificationID", args.getLong("clsid"), "ClassificationStateID", args.getLong("stateid")),
                "KastServerID = ?", args.getLong("serverkastid"));
        // A state name, when sent, renames that state of the classification.
        if (args.containsKey("statename")) {
            update("LK_ClassificationState", values("StateName", args.getString("statename")), "StateID = ? AND ClassificationID = ?",
                    args.getLong("stateid"), args.getLong("clsid"));
        }
    }

    public app.feed.ClassificationState[] getClassificationStates(long classificationId) {
        Cursor c = query("SELECT StateID, StateName FROM LK_ClassificationState WHERE ClassificationID = ? ORDER BY _id",
                classificationId);
        // The array is sized to the number of stored states.
        app.feed.ClassificationState[] states = new app.feed.ClassificationState[c.getCount()];
        int i = 0;
        while (c.moveToNext()) states[i++] = new app.feed.ClassificationState(c.getLong(0), c.getString(1));
        c.close();
        return states;
    }

    public String getClassificationText(long classificationId) {
        return stringValue("", "SELECT Label FROM LK_Classification WHERE ClassificationID = ?", classificationId);
    }

    /** "classification: state" of a kast. */
    public String getClassificationText(long classificationId, long stateId) {
        // Example: "Status" with state "Open" gives "Status: Open". Missing parts leave empty text
        // around the colon.
        return getClassificationText(classificationId) + ": " + stringValue("",
                "SELECT StateName FROM LK_ClassificationState WHERE ClassificationID = ? AND StateID = ?", classificationId, stateId);
    }

    /** Classifications that a kast of the channel of the given kast may use. */
    public app.feed.ChoiceItem[] getClassifications(long kastId) {
        // The number may be a local or a server kast id. An unknown kast gives channel 0, so only
        // global classifications are offered.
        long channel = longValue("SELECT KastsChannelServerID FROM LK_Kast WHERE _id = ? OR KastServerID = ? LIMIT 1", kastId, kastId);
        Cursor c = query("SELECT ClassificationID, Label FROM LK_Classification WHERE ChannelServerID = ? OR ChannelServerID = 0 "
                + "ORDER BY _id", channel);
        app.feed.ChoiceItem[] items = new app.feed.ChoiceItem[c.getCount()];
        int i = 0;
        while (c.moveToNext()) {
            // Each item carries its states, read with one query per classification.
            items[i++] = new app.feed.ChoiceItem(c.getLong(0), c.getString(1), getClassificationStates(c.getLong(0)));
        }
        c.close();
        return items;
    }

    // ---------------------------------------------------------------- encryption keys (LK_EncryptionKey)

    /** A key from the server: keyid, enckey, method. */
    public boolean saveEncryptionSettings(Bundle args) {
        long keyId = args.getLong("keyid");
        ContentValues cv = values("KeyID", keyId, "EncKey", args.getString("enckey", ""), "Method", args.getString("method", ""));
        // Upsert by key id; a new key starts inactive.
        if (update("LK_EncryptionKey", cv, "KeyID = ?", keyId) > 0) return true;
        return insert("LK_EncryptionKey", cv) > 0;
    }

    public void activateEncryptionKey(long keyId) {
        // All keys are switched off before the chosen one is switched on, so an unknown id leaves
        // no key active.
        update("LK_EncryptionKey", values("IsActive", 0), null);
        update("LK_EncryptionKey", values("IsActive", 1), "KeyID = ?", keyId);
    }

    protected Bundle keyBundle(Cursor c) {
        Bundle b = null;
        if (c.moveToFirst()) {
            b = new Bundle();
            b.putLong("keyid", c.getLong(0));
            b.putString("enckey", c.getString(1));
            // The method goes under "encmethod", not under the column's name.
            b.putString("encmethod", c.getString(2));
        }
        c.close();
        return b;
    }

    /** The active key: keyid, enckey, encmethod (an empty bundle when there is none). */
    public Bundle getDeviceEncryptionKey() {
        Bundle b = keyBundle(query("SELECT KeyID, EncKey, Method FROM LK_EncryptionKey WHERE IsActive = 1 LIMIT 1"));
        // An empty bundle instead of null when no key is active.
        return b == null ? new Bundle() : b;
    }

    /** The key with the given id, or null. */
    public Bundle getEncryptionKey(long keyId) {
        return keyBundle(query("SELECT KeyID, EncKey, Method FROM LK_EncryptionKey WHERE KeyID = ?", keyId));
    }

    // ---------------------------------------------------------------- kast info links (LK_KastInfo)

    public boolean hasCachedInfo(long serverChannelId, long serverKastId) {
        // Both server ids must match.
        return exists("SELECT 1 FROM LK_KastInfo WHERE ChannelServerID = ? AND KastServerID = ?", serverChannelId, serverKastId);
    }

    public ArrayList<app.feed.Link> getKastInfoLinks(long serverChannelId, long serverKastId) {
        ArrayList<app.feed.Link> links = new ArrayList<>();
        Cursor c = query("SELECT LinkID, KastServerID, Url, Title, Kind FROM LK_KastInfo WHERE ChannelServerID = ? "
                + "AND KastServerID = ? ORDER BY _id", serverChannelId, serverKastId);
        while (c.moveToNext()) links.add(new app.feed.Link(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3), c.getInt(4)));
        c.close();
        return links;
    }

    /**
     * Builds the information rows of a kast (channelid, serverKastID) from who posted it and when, as the
     * server sent them with the kast ("Name(detail)", as KastInfoAdapter reads them): created (kind 1) and,
     * once the kast was updated, updated (kind 2).
     */
    public void requestKastInfo(Bundle args) {
        long channel = args.getLong("channelid");
        long kast = args.getLong("serverKastID");
        // The creator and creation date, and the last poster with the update time, come from the
        // stored kast.
        Cursor c = query("SELECT CreatedBy, CreatedDate, KastedBy, KastUpdatedOn FROM LK_Kast WHERE KastServerID = ?", kast);
        if (c.moveToFirst()) {
            // Old rows of the kast are replaced only when the kast exists. Url holds the name and
            // Title the time.
            delete("LK_KastInfo", "ChannelServerID = ? AND KastServerID = ?", channel, kast);
            insert("LK_KastInfo", values("ChannelServerID", channel, "KastServerID", kast, "Kind", 1, "Url", c.getString(0),
                    "Title", c.getString(1)));
            // The update row is added only when an update time is stored.
            if (!c.getString(3).isEmpty()) {
                insert("LK_KastInfo", values("ChannelServerID", channel, "KastServerID", kast, "Kind", 2, "Url", c.getString(2),
                        "Title", c.getString(3)));
            }
        }
        c.close();
    }

    // ---------------------------------------------------------------- background sync

    /** After verification the background sync of the session starts. */
    public void sync() {
        // Only starts the session's sync; nothing is read or written here.
        AppContext.instance.coreManager.startBackgroundSync();
    }

    public void startSync() {
        sync();
    }

    public void syncAccount() {
        sync();
    }

    public void syncWithServer() {
        sync();
    }

    /** Drops cached data that is fetched again on demand: previews of unsubscribed channels and kast info links. */
    public void refreshCache() {
        // Drops preview channel rows and all cached info links.
        delete("LK_Channel", "IsPreview = 1");
        delete("LK_KastInfo", null);
    }

    // ---------------------------------------------------------------- more lookups used by screens

    public void clearBottomBar() {
        delete("LK_BottomBar", null);
    }

    public void insertBottomBar(ContentValues tab) {
        insert("LK_BottomBar", tab);
    }

    public Cursor getBottomBarTabs() {
        // Tabs in their sort order.
        return query("SELECT * FROM LK_BottomBar ORDER BY SortOrder");
    }

    /** Writes the given profile columns (ProfileTable holds one row). */
    public void updateProfile(ContentValues values) {
        ensureProfileRow();
        update("ProfileTable", values, null);
    }

    public void setEmailVerified(String email) {
        // Marks the e-mail verified in settings and copies it to the profile row, which is created
        // if needed.
        updateSettings(values("UserEmail", email, "isEmailVerified", 1));
        ensureProfileRow();
        update("ProfileTable", values("Email", email), null);
    }

    /** Chat content of a thread may be shared when its channel allows it or its kast is shareable. */
    public boolean isShareable(int threadType, long serverChannelId, long serverKastId) {
        if (threadType == 5) {
            return true; // a one-to-one chat belongs to no channel
        }
        if (serverKastId != 0) {
            // A kast thread follows the kast's own flag; an unknown kast reads as 0, meaning not
            // shareable.
            return intValue("SELECT IsKastShareable FROM LK_Kast WHERE KastServerID = ?", serverKastId) == 1;
        }
        // Otherwise the channel's ShareChatContent must be exactly 1.
        return intValue("SELECT ShareChatContent FROM LK_Channel WHERE ChannelServerID = ?", serverChannelId) == 1;
    }

    public boolean isChannelAvailable(long serverChannelId) {
        return isChannelApproved(serverChannelId);
    }

    /** Whether media of a type may download by itself on a connection type (1 wifi, 2 mobile, 3 roaming). */
    public boolean canAutoDownload(int connectionType, int mediaType, long size) {
        // autoDownloadColumn chooses the column. A missing row for the connection type reads as 0,
        // so nothing downloads by itself.
        return intValue("SELECT " + autoDownloadColumn(mediaType) + " FROM LK_MediaAutoDownload WHERE ConnectionType = ?",
                connectionType) == 1;
    }

    public void setBookmark(long kastId, int state, String time) {
        update("LK_Kast", values("IsBookMarked", state, "BookmarkedOn", time), "_id = ?", kastId);
    }

    /** Kast columns (as MessageLoader reads them) of the kast with the given server id. */
    public Cursor getKastByServerId(long serverKastId) {
        // Not positioned.
        return query(KAST_LIST_SELECT + "WHERE k.KastServerID = ?", serverKastId);
    }

    /** Server ids of the kast and channel a chat thread belongs to: ServerKastID, ChannelServerID. */
    public Cursor getKastInfo(long threadId) {
        // The channel is the kast's channel when the thread has a kast, else the thread's own
        // channel. Missing rows give 0.
        return query("SELECT t._id, IFNULL(k.KastServerID, 0) AS ServerKastID, IFNULL(c.ChannelServerID, 0) AS ChannelServerID "
                + "FROM LK_ChatThread t LEFT JOIN LK_Kast k ON k._id = t.KastID "
                + "LEFT JOIN LK_Channel c ON c._id = IFNULL(k.ChannelID, t.ChannelID) WHERE t._id = ?", threadId);
    }

    /** A kast with its poll and form data for the form screen; null when it is not stored. */
    public Bundle getKastDetailsWithPoll(long kastId) {
        // LK_Media is joined by the kast's local id, and the form only when the kast names one.
        // The LEFT JOINs keep the kast when those rows are missing.
        Cursor c = query("SELECT k.*, c.ChannelHandle, c.ChannelName, c.AuthorType AS ChannelAuthorType, "
                + "m.FileName AS MediaName, m.DownloadStatus AS MediaDLStatus, m.Duration AS MediaDuration, m.Size AS MediaFileSize, "
                + "m.PreviewStatus AS MediaPreview, f.EditorType AS FormEditorType, f.Editor AS FormEditor, f.FormThumbnail AS FormThumb "
                + "FROM LK_Kast k LEFT JOIN LK_Channel c ON c._id = k.ChannelID LEFT JOIN LK_Media m ON m.RemoteID = k._id "
                + "LEFT JOIN LK_Form f ON f.FormServerID = k.FormID AND k.FormID <> 0 "
                + "WHERE k._id = ?", kastId);
        Bundle b = null;
        if (c.moveToFirst()) {
            b = new Bundle();
            // "kastid" and "channelid" carry server ids; the local channel id goes under
            // "localchannelid".
            b.putLong("kastid", c.getLong(c.getColumnIndex("KastServerID")));
            b.putLong("channelid", c.getLong(c.getColumnIndex("KastsChannelServerID")));
            b.putLong("localchannelid", c.getLong(c.getColumnIndex("ChannelID")));
            // str turns NULLs from the outer joins into "".
            b.putString("channelhandle", str(c, "ChannelHandle"));
            b.putString("channelname", str(c, "ChannelName"));
            b.putString("title", str(c, "Title"));
            b.putInt("urlcontent", c.getInt(c.getColumnIndex("URLContent")));
            b.putString("url", str(c, "URL"));
            b.putInt("mediasize", c.getInt(c.getColumnIndex("MediaSize")));
            b.putString("mediapath", str(c, "MediaPath"));
            b.putString("medianame", str(c, "MediaName"));
            b.putInt("mediadlstatus", c.getInt(c.getColumnIndex("MediaDLStatus")));
            // Progress always starts at 0 here.
            b.putInt("mediaprogress", 0);
            b.putLong("mediaduration", c.getLong(c.getColumnIndex("MediaDuration")));
            b.putLong("mediafilesize", c.getLong(c.getColumnIndex("MediaFileSize")));
            b.putInt("isshareable", c.getInt(c.getColumnIndex("IsKastShareable")));
            b.putString("sourceurl", str(c, "SourceUrl"));
            b.putLong("formid", c.getLong(c.getColumnIndex("FormID")));
            b.putString("formkey", str(c, "FormKey"));
            b.putString("formxml", str(c, "FormXml"));
            b.putString("pa", str(c, "PaymentAmount"));
            b.putString("pc", str(c, "PaymentCurrency"));
            b.putString("description", str(c, "Description"));
            b.putString("createdon", str(c, "CreatedOn"));
            b.putString("kastedby", str(c, "KastedBy"));
            b.putInt("authortype", c.getInt(c.getColumnIndex("ChannelAuthorType")));
            b.putString("ocn", str(c, "OrginKastChannel"));
            b.putString("callbacknumber", str(c, "CallbackNumber"));
            b.putString("lat", str(c, "LocationLat"));
            b.putString("long", str(c, "LocationLong"));
            b.putString("options", str(c, "Options"));
            b.putInt("ispollclosed", c.getInt(c.getColumnIndex("IsPollClosed")));
            b.putInt("isparticipated", c.getInt(c.getColumnIndex("IsParticipated")));
            b.putString("question", str(c, "Question"));
            b.putString("endson", str(c, "EndsOn"));
            b.putInt("isanonymous", c.getInt(c.getColumnIndex("IsAnonymous")));
            b.putString("pollnode", str(c, "PollNode"));
            b.putString("pollnodehost", str(c, "PollNodeHost"));
            // Options holds the poll's answers in order, as savePoll and savePollResult keep them.
            try {
                String options = str(c, "Options");
                JSONArray list = new JSONArray(options.isEmpty() ? "[]" : options);
                // The option keys match those savePoll reads from a server message, at most five.
                // Unparseable Options text leaves them out.
                for (int i = 0; i < list.length() && i < 5; i++) {
                    b.putString("option" + (i + 1), list.getJSONObject(i).optString("text", ""));
                    b.putLong("optioncount" + (i + 1), list.getJSONObject(i).optLong("count"));
                    b.putLong("optionserverid" + (i + 1), list.getJSONObject(i).optLong("id"));
                }
            } catch (JSONException ignored) {
            }
            b.putInt("link_type", c.getInt(c.getColumnIndex("LinkType")));
            // The link id is handed on as text.
            b.putString("link_id", String.valueOf(c.getLong(c.getColumnIndex("LinkID"))));
            String linkChannel = str(c, "LinkChannelID");
            // A link channel that is not all digits becomes 0.
            b.putLong("link_channel", linkChannel.matches("\\d+") ? Long.parseLong(linkChannel) : 0);
            b.putInt("ispreviewmedia", c.getInt(c.getColumnIndex("MediaPreview")));
            b.putString("thumbnail", str(c, "FormThumb"));
            b.putInt("editortype", c.getInt(c.getColumnIndex("FormEditorType")));
            b.putString("editorvalue", str(c, "FormEditor"));
        }
        c.close();
        // null when the kast is not stored.
        return b;
    }

    protected static String str(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // A missing column (-1) and a NULL value both give "".
        return i < 0 || c.isNull(i) ? "" : c.getString(i);
    }

    /** Threads of a kast (their local ids). */
    public Cursor getChatThreadIdsForKast(long kastId) {
        return query("SELECT _id, ThreadID, ThreadType FROM LK_ChatThread WHERE KastID = ? AND IsDeleted = 0 ORDER BY _id", kastId);
    }

    public Cursor getKastThreadsCursor(long kastId) {
        return getKastThreads(kastId);
    }

    public Cursor getChannelThreadsCursor(long channelId) {
        return getChannelThreads(channelId);
    }

    /** The one-to-one thread with the given device (its _id and ChatThreadOneToOneStatus). */
    public Cursor queryOneToOneThread(String did) {
        // The oldest such thread. The cursor is not positioned.
        return query("SELECT * FROM LK_ChatThread WHERE ThreadID = ? AND KastID = 0 AND ChannelID = 0 ORDER BY _id LIMIT 1", did);
    }

    /** Remembers name, number and photo of a device to chat with one-to-one. */
    public void saveThread(String did, String name, String number, String photo) {
        saveOneToOneUser(did, name, number, photo);
    }

    public int getMessageState(long messageId) {
        return intValue("SELECT MessageState FROM LK_ChatMessage WHERE _id = ?", messageId);
    }

    /** Local media file name of the message a reply refers to (by its uid). */
    public String getReplyMediaCacheName(String uid) {
        // "" when no message has the uid.
        return stringValue("", "SELECT MediaPath FROM LK_ChatMessage WHERE MessageUID = ?", uid);
    }

    /** True when a payment for the form of the kast (or channel) is started but not settled. */
    public boolean hasPendingPayment(long channelId, long formServerId, long kastId) {
        // States below 2 count as not settled. The local channel id is turned into its server id
        // for the comparison.
        return exists("SELECT 1 FROM LK_Payment WHERE FormServerID = ? AND (KastServerID = ? OR ChannelServerID = ?) AND State < 2",
                formServerId, kastId, getChannelServerId(channelId));
    }

    /** Whether the form of a kast may be submitted: not yet submitted, or kept as a draft. */
    public boolean loadFormState(long kastId, long channelId, boolean isDraft) {
        // Looked up by local or server id. Example: SubmitStatus 4 (Submitted) blocks another
        // submission unless it is a draft; every other status allows it.
        int status = intValue("SELECT SubmitStatus FROM LK_Kast WHERE _id = ? OR KastServerID = ? LIMIT 1", kastId, kastId);
        return isDraft || status != 4;
    }

    /** Removes an item from a bag and lowers the bag's amount; the bag goes when it was the last item. */
    public boolean removeFromCart(long itemId, String itemCode, long bagId, String amount, int itemCount) {
        // Both the row id and the item code must match.
        boolean removed = delete("LK_ShoppingBagItem", "_id = ? AND ItemCode = ?", itemId, itemCode) > 0;
        if (removed) {
            // The item count is the caller's, taken before the removal; 1 or less removes the
            // whole bag.
            if (itemCount <= 1) {
                delete("LK_ShoppingBag", "_id = ?", bagId);
            } else {
                // Example: a bag at "30" less "12.5" becomes 17.5, because the text amount is cast
                // to a number first.
                getWritableDatabase().execSQL("UPDATE LK_ShoppingBag SET Amount = CAST(Amount AS REAL) - ? WHERE _id = ?",
                        new Object[]{amount, bagId});
            }
        }
        return removed;
    }

    /** A kast kept on this device only (it has no server id) goes once it was sent. */
    public void removeLocalKast(long kastId) {
        // The channel is read first, because the row is gone after the delete. Only kasts with
        // server id 0 match.
        long channelId = longValue("SELECT ChannelID FROM LK_Kast WHERE _id = ? AND KastServerID = 0", kastId);
        if (delete("LK_Kast", "_id = ? AND KastServerID = 0", kastId) > 0) {
            updateUnreadCount(channelId);
        }
    }

    /** The open directory screens of a channel read their entries again (after a category was chosen at row). */
    public void loadDirectory(long channelId, long row) {
        // A local broadcast to the app's directory screens, carrying the channel's server id.
        android.content.Intent intent = new android.content.Intent("DIR_ADV_PROP");
        intent.putExtra("serverchannelid", getChannelServerId(channelId));
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** A fix for the nearby order came: the open directory screens sort their entries again (no channel named). */
    public void searchNearby(double latitude, double longitude) {
        // The same action as loadDirectory, but with coordinates instead of a channel.
        android.content.Intent intent = new android.content.Intent("DIR_ADV_PROP");
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** A downloaded form: formid with the local paths of its parts and its name and thumbnail. */
    public void saveForm(Bundle form) {
        ContentValues cv = fromBundle(form, "formhtml", "HtmlDataBody", "viewhtml", "ViewHtmlDataBody",
                "formfieldsxml", "XmlDataField", "formname", "FormName", "formthumbnail", "FormThumbnail");
        long formId = form.getLong("formid");
        // Upsert by server form id; parts missing from the bundle keep their stored values.
        if (update("LK_Form", cv, "FormServerID = ?", formId) == 0) {
            cv.put("FormServerID", formId);
            insert("LK_Form", cv);
        }
    }

    /** Download state of one part of a form: 1 fields XML, 2 form HTML, 3 view HTML. */
    public void setFormPartStatus(long formId, int part, int status) {
        // Example: part 1 writes FieldDownloadStatus, 2 BodyDownloadStatus, and 3 or any other
        // number ViewBodyDownloadStatus.
        String column = part == 1 ? "FieldDownloadStatus" : part == 2 ? "BodyDownloadStatus" : "ViewBodyDownloadStatus";
        update("LK_Form", values(column, status), "FormServerID = ?", formId);
    }

    /** The form helper library downloaded from path (its URL) in the version name; status 1: available offline. */
    public void saveFormLibrary(String path, String name, int status) {
        // All three values go into the settings row.
        updateSettings(values("JSClintUrl", path, "JsMobileClintVersion", name, "JSAvailableOffline", status));
    }

    /** Threads of a channel, all types. */
    public Cursor getChatThreads(long channelId) {
        // All types, oldest first, unlike getChatThreadsOfType, which orders by latest message.
        return query(THREAD_LIST_SELECT + "WHERE t.ChannelID = ? AND t.IsDeleted = 0 ORDER BY t._id", channelId);
    }

    /** Form kasts of a channel given by its server id (the forms submitted there), newest first. */
    public ArrayList<app.feed.Message2> getKastList(long serverChannelId) {
        // Takes a server channel id, unlike getKastList(long, String). The cursor is handed to
        // MessageLoader, which turns it into messages.
        return new com.lanlatro.ufaconnect.utils.MessageLoader(context).readMessages(query(KAST_LIST_SELECT
                + "WHERE k.KastsChannelServerID = ? AND k.FormID <> 0 AND k.IsDeleted = 0 ORDER BY k._id DESC", serverChannelId));
    }

    /** The local media of the chat message with the given uid is forgotten. */
    public void deleteMedia(String uid) {
        // The message row is reset first and stays, so the subquery below still finds its id.
        update("LK_ChatMessage", values("MediaPath", "", "MediaDLStatus", 0), "MessageUID = ?", uid);
        delete("LK_Media", "RemoteID = (SELECT _id FROM LK_ChatMessage WHERE MessageUID = ?)", uid);
    }
}
