/*
 * Runnable that runs form validation again, passing the force-submit flag and whether the form is
 * editable, which is the inverse of readOnly.
 */
package app.kast.ui;

class FormRefreshTask implements Runnable
{
    final KastActionHandler owner;

    FormRefreshTask(KastActionHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.owner.formView.submitValidations(owner.owner.forceSubmit, !owner.owner.readOnly);
    }
}
