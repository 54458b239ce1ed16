/*
 * A value holder whose fields are exposed both directly and through getters, so code using either
 * reads the same values. Nothing here validates or normalizes the codes.
 */
package app.feed;

/**
 * A country offered in a phone number form: ISO code (lower case, as in the country array), dial
 * code and name.
 */
public class CountryCode
{
    public String isoCode;
    public String phoneCode;
    public String name;

    public CountryCode(String isoCode, String phoneCode, String name)
    {
        this.isoCode = isoCode;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    public String getIsoCode()
    {
        return isoCode;
    }

    public String getPhoneCode()
    {
        return phoneCode;
    }

    public String getName()
    {
        return name;
    }
}
