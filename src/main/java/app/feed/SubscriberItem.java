/*
 * A subscriber row whose constructor copies its values as given. summary builds a masked number
 * for display from countryCode and mobileNo, joined with no separator.
 */
package app.feed;

/**
 * A subscriber of a channel as listed to its admins. userId is the subscriber's device id.
 */
public class SubscriberItem
{
    public String userId;
    public String name;
    public String countryCode;
    public String mobileNo;
    public String avatarUrl;
    public int color;
    public int isAdmin;
    public String memberSince;
    public int onlineState;

    public SubscriberItem(String userId, String name, String countryCode, String mobileNo, String avatarUrl,
                          int color, int isAdmin, String memberSince, int onlineState)
    {
        this.userId = userId;
        this.name = name;
        this.countryCode = countryCode;
        this.mobileNo = mobileNo;
        this.avatarUrl = avatarUrl;
        this.color = color;
        this.isAdmin = isAdmin;
        this.memberSince = memberSince;
        this.onlineState = onlineState;
    }

    /**
     * The phone number with its middle hidden: the first four and last two characters stay, and
     * lowercase letters and digits between them become X. A number shorter than six characters
     * makes substring throw.
     */
    public String summary()
    {
        // For example, "+1" and "5550100" join to "+15550100", which has 9 characters.
        String number = countryCode + mobileNo;
        // The class [[a-z][0-9]] is a union, so uppercase letters and symbols such as + or - are
        // kept. For "+15550100" the middle "501" becomes "XXX", giving "+155XXX00". A
        // six-character number has an empty middle and comes back unchanged.
        String middle = number.substring(4, number.length() - 2).replaceAll("[[a-z][0-9]]", "X");
        return number.substring(0, 4) + middle + number.substring(number.length() - 2);
    }
}
