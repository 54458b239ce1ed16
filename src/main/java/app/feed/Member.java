/*
 * Holds one serializable member record with id, contact details and an int role, copied from the
 * constructor arguments.
 */
package app.feed;

import java.io.Serializable;

public class Member implements Serializable
{
    public int memberId;
    public String name;
    public String email;
    public String phone;
    public int role;

    public Member(int memberId, String name, String email, String phone, int role)
    {
        this.memberId = memberId;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.role = role;
    }
}
