/*
 * Runnable that holds three strings captured at construction and, when run, passes them to the
 * form view's sendUserProfileData, so the call can be deferred or posted elsewhere.
 */
package app.kast.ui;

class KastRetryTask implements Runnable
{
    final KastActionHandler owner;
    final String       primary;
    final String       secondary;
    final String       tertiary;

    KastRetryTask(KastActionHandler owner, String primary, String secondary, String tertiary)
    {
        this.owner     = owner;
        this.primary   = primary;
        this.secondary = secondary;
        this.tertiary  = tertiary;
    }

    @Override
    public void run()
    {
        owner.owner.formView.sendUserProfileData(primary, secondary, tertiary);
    }
}
