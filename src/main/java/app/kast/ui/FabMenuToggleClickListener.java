/*
 * Opens or closes the inbox fragment's floating action submenu, with the fragment's fabMenuOpen
 * flag as shared state that decides the direction of each click. Opening hides the shopping bag
 * view, fades in the submenu and a gray backdrop, and rotates the main action button. Closing
 * hands the animation to closeFabMenu and then shows the shopping bag again only when payments are
 * ready and enabled.
 */
package app.kast.ui;

import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

class FabMenuToggleClickListener implements View.OnClickListener {
    final KastInboxFragment fragment;
    FabMenuToggleClickListener(KastInboxFragment kastInboxFragment) {
        this.fragment = kastInboxFragment;
    }
    public void onClick(View view) {
        if (!fragment.fabMenuOpen) {
            // The shopping bag view belongs to the activity layout, not the fragment's rootView,
            // so it is looked up through getActivity.
            if (fragment.getActivity().findViewById(R.id.fl_shopping_bag).getVisibility() == View.VISIBLE) {
                fragment.getActivity().findViewById(R.id.fl_shopping_bag).setVisibility(View.GONE);
            }

            // One fade-in animation instance is attached to both the submenu and the backdrop so
            // they animate together.
            AnimationSet loadAnimation = (AnimationSet) AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fabfadein);
            (fragment.rootView.findViewById(R.id.fki_submenu)).setVisibility(View.VISIBLE);
            (fragment.rootView.findViewById(R.id.fki_submenu)).setAnimation(loadAnimation);
            (fragment.rootView.findViewById(R.id.fki_fabbg)).setAnimation(loadAnimation);
            (fragment.rootView.findViewById(R.id.fki_fabbg)).setBackgroundResource(R.color.whitegray);
            (fragment.rootView.findViewById(R.id.fki_fabbg)).setVisibility(View.VISIBLE);
            AnimationSet loadAnimation2 = (AnimationSet) AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fabrotate);
            (fragment.rootView.findViewById(R.id.fki_bottomactionbtn)).setVisibility(View.GONE);
            (fragment.rootView.findViewById(R.id.fki_bottomactionbtn)).setVisibility(View.VISIBLE);
            (fragment.rootView.findViewById(R.id.fki_bottomactionbtn)).setAnimation(loadAnimation2);
            // Setting the flag and returning here keeps the close branch below from running in the
            // same click.
            fragment.fabMenuOpen = true;
            return;
        }
        // The flag is cleared after closeFabMenu, so the next click opens the menu again.
        fragment.closeFabMenu();
        fragment.fabMenuOpen = false;
        // Both conditions must hold: MessageSender reports payment ready and
        // AppSettings.paymentEnabled equals 1; with paymentEnabled 0 the bag stays hidden even
        // when payment is ready.
        if ( (new MessageSender ( fragment.getActivity()).isPaymentReady()) && AppSettings.paymentEnabled ==1){
            fragment.getActivity().findViewById(R.id.fl_shopping_bag).setVisibility(View.VISIBLE);
        }
        else {
            fragment.getActivity().findViewById(R.id.fl_shopping_bag).setVisibility(View.GONE);
        }
    }
}
