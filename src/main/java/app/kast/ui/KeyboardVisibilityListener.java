/*
 * Layout listener that hides the form controls while the soft keyboard is open and shows them
 * again when it closes, but only while the notifier's form is active.
 */
package app.kast.ui;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChatNotifier owner;

    KeyboardVisibilityListener(ChatNotifier notifier) {
        owner = notifier;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        owner.rootView.getWindowVisibleDisplayFrame(rect);
        int rootHeight = owner.rootView.getRootView().getHeight();
        int viewHeight = owner.rootView.getHeight();
        // For example, on a screen with density 3, 200dp is 600 pixels, so a height gap of 700
        // hides the controls and a gap of 100 shows them.
        int heightDiff = rootHeight - viewHeight;
        // A difference above 200dp means the soft keyboard is showing
        if (heightDiff > ViewUtils.dpToPixels(AppContext.instance, 200.0F)) {
            if (owner.isFormActive) {
                // Visibility 0 is VISIBLE and 8 is GONE. The check skips setting a value the view
                // already has on every layout pass.
                if (owner.rootView.findViewById(R.id.formControls).getVisibility() == 0) {
                    owner.rootView.findViewById(R.id.formControls).setVisibility(8);
                }
            }
        } else if (owner.isFormActive) {
            if (owner.rootView.findViewById(R.id.formControls).getVisibility() == 8) {
                owner.rootView.findViewById(R.id.formControls).setVisibility(0);
            }

        }

    }
}
