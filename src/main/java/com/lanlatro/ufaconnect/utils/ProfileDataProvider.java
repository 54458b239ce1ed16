/*
 * Reads the current profile from AppContext.instance.coreManager and its settingsCache and formats
 * it, either as one XML document or as a single field chosen by number. buildProfileXml picks a
 * filled or an empty document based on deviceRegistrationStatus. Both versions use the same tag
 * layout, so a reader always sees one shape: result, then result_summary holding a seven-field
 * header and a profile_form. getProfileField returns one value for each type code from 1 to 6, and
 * an empty string for any other code. Neither method stores anything.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class ProfileDataProvider {
    private Context context;



    public ProfileDataProvider(Context context) {
        this.context = context;
    }

    /**
     * Output is result 1 with session values when session.state is 1; otherwise result 0 with the
     * same tags left empty. Name and email are escaped; other values are not.
     */
    public String buildProfileXml()
    {
        StringBuilder sb=new StringBuilder();


        sb.append("<?xml version=\"1.0\"?><result_xml>");

        // The filled branch needs coreManager.deviceRegistrationStatus to equal 1; any other value
        // produces the empty document with result 0.
        if(AppContext.instance.coreManager.deviceRegistrationStatus==1) {
            sb.append("<result>1</result>");

            sb.append("<result_summary>");

            sb.append("<header>");
            sb.append("<country_code>");
            {
                // Appending + "" turns the value into text, and a null reference prints as the
                // word null.
                sb.append(AppContext.instance.coreManager.settingsCache.countryCode + "");
            }
            sb.append("</country_code>");
            sb.append("<phone>");
            {
                sb.append(AppContext.instance.coreManager.settingsCache.phone + "");
            }
            sb.append("</phone>");
            sb.append("<name>");
            {
                // The name is trimmed before escaping, so " A&B " is written as A&amp;B.
                sb.append(TextUtils.htmlEncode(AppContext.instance.coreManager.getDisplayName().trim()));
            }
            sb.append("</name>");
            sb.append("<email>");
            {
                sb.append(TextUtils.htmlEncode(AppContext.instance.coreManager.settingsCache.email + ""));
            }
            sb.append("</email>");
            sb.append("<location_lat>");
            {
                sb.append(AppContext.instance.coreManager.locationLat + "");
            }
            sb.append("</location_lat>");
            sb.append("<location_long>");
            {
                sb.append(AppContext.instance.coreManager.locationLong + "");
            }
            sb.append("</location_long>");
            sb.append("<image_url>");
            {
                sb.append(AppContext.instance.coreManager.profilePhotoUrl + "");
            }
            sb.append("</image_url>");
            sb.append("</header>");

            sb.append("<profile_form>");
            // formData goes in without escaping, so the document parses only if formData is
            // already well-formed XML.
            sb.append( AppContext.instance.coreManager.settingsCache.formData);
            sb.append("</profile_form>");

            sb.append("</result_summary>");

        }
        else
        {
            sb.append("<result>0</result>");

            sb.append("<result_summary>");

            sb.append("<header>");
            sb.append("<country_code>");
            {
                sb.append("");
            }
            sb.append("</country_code>");
            sb.append("<phone>");
            {
                sb.append("");
            }
            sb.append("</phone>");
            sb.append("<name>");
            {
                sb.append("");
            }
            sb.append("</name>");
            sb.append("<email>");
            {
                sb.append("");
            }
            sb.append("</email>");
            sb.append("<location_lat>");
            {
                sb.append("");
            }
            sb.append("</location_lat>");
            sb.append("<location_long>");
            {
                sb.append("");
            }
            sb.append("</location_long>");
            sb.append("<image_url>");
            {
                sb.append("");
            }
            sb.append("</image_url>");

            sb.append("</header>");

            sb.append("<profile_form>");
            sb.append("");
            sb.append("</profile_form>");

            sb.append("</result_summary>");
        }

        sb.append("</result_xml>");



        return sb.toString();
    }


    public  String  getProfileField(int type)
    {

        // Every case returns, so no case falls through into the next.
        switch (type)
        {
            case 1:
            {
                {
                    //phone
                    if( AppContext.instance.coreManager.settingsCache.phone==null || AppContext.instance.coreManager.settingsCache.phone.isEmpty())
                    {
                        return "";
                    }
                    else
                    {
                        // Country code and phone are joined with no separator: code 44 and phone
                        // 1234 give 441234. A null or empty phone returns an empty string even
                        // when a country code is set.
                        return  AppContext.instance.coreManager.settingsCache.countryCode +  AppContext.instance.coreManager.settingsCache.phone;
                    }
                }
            }
            // Codes 2, 3, 4 and 6 return the stored value without the null or empty check that
            // codes 1 and 5 apply.
            case 2:
            {
                //email
                return  AppContext.instance.coreManager.settingsCache.email;
            }
            // The display name is trimmed here as in buildProfileXml, but it is not escaped.
            case 3:
            {
                //name
                return  AppContext.instance.coreManager.getDisplayName().trim();
            }
            case 4:
            {
                //profile image url
                return  AppContext.instance.coreManager.profilePhotoUrl;
            }
            // Only latitude is checked. When it is present the result is latitude, a hyphen, then
            // longitude, so 12.5 and 77.1 give 12.5-77.1.
            case 5:
            {
                //location
                if( AppContext.instance.coreManager.locationLat==null || AppContext.instance.coreManager.locationLat.isEmpty())
                {
                    return  "";
                }
                else
                {
                    return  AppContext.instance.coreManager.locationLat +"-" + AppContext.instance.coreManager.locationLong;
                }
            }
            case 6:
            {
                //profile form
                return AppContext.instance.coreManager.settingsCache.formData;
            }
            // Unknown codes, including 0 and negative values, return an empty string.
            default:
            {
                return  "";
            }
        }





    }
}
