/*
 * A plain data holder whose constructor copies its three values into public fields, which stay
 * mutable.
 */
package app.feed;

/**
 * An app role the user can choose, with the profile form that the role asks for (0 for none).
 */
public class AppRole
{
    public long id;
    public String name;
    public long formId;

    public AppRole(long id, String name, long formId)
    {
        this.id = id;
        this.name = name;
        this.formId = formId;
    }
}
