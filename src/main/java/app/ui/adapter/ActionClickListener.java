/*
 * On tap, shares the holder's message, then sets its swipe stage to 1 before calling resetSwipe,
 * so the reset sees the new stage.
 */
package app.ui.adapter;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final ChatAdapter.SwipeTouchListener holder;
    
    ActionClickListener(ChatAdapter.SwipeTouchListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.shareMessage();
        holder.swipeStage = 1;
        holder.resetSwipe();
    }
}
