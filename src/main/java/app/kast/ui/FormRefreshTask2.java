/*
 * Runnable that injects the owner's stored form XML into its form view with the inverted readOnly
 * flag, and does nothing when no XML is stored.
 */
package app.kast.ui;

/**
 * Once the form page has loaded, fills it with the stored answer; an answered form stays read
 * only.
 */
class FormRefreshTask2 implements Runnable {
    final KastActionHandler owner;

    FormRefreshTask2(KastActionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.owner.formXmlData.isEmpty()) {
            owner.owner.formView.injectData(owner.owner.formXmlData, !owner.owner.readOnly);
        }
    }
}
