/*
 * Runnable that captures a form key at construction and passes it to the owner's sendFormData on
 * run, so sending happens on whichever thread executes the task.
 */
package app.kast.ui;

/**
 * Sends the form answer that the form page handed over, with the key the page gave it.
 */
class FormUpdateTask implements Runnable {
    final KastActionHandler owner;
    final String formKey;

    FormUpdateTask(KastActionHandler owner, String formKey) {
        this.owner = owner;
        this.formKey = formKey;
    }

    @Override
    public void run() {
        owner.owner.sendFormData(formKey);
    }
}
