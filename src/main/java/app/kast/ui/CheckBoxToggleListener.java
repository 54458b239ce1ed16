/*
 * Handles the notifications on/off switch by storing its state through owner.db for the
 * subscription as 1 or 0, and enabling the dependent check box.
 */
package app.kast.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class CheckBoxToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SubscribeFragment owner;
    final CheckBox checkBox;
    CheckBoxToggleListener(SubscribeFragment owner,CheckBox checkBox){
        this.owner = owner;
        this.checkBox = checkBox;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The dependent check box can be changed only while notifications are on.
        checkBox.setEnabled(isChecked);
        owner.db.setNotificationEnabled(owner.subscriptionId, isChecked?1:0);
    }
}
