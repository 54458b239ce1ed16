/*
 * Runnable that injects the holder fragment's formContent into its formView, passing true.
 */
package app.kast.ui;

class HolderRefreshRunnable implements Runnable {

	final KastServerCallback holder;

	HolderRefreshRunnable(KastServerCallback holder) {
		this.holder = holder;
	}

	@Override
	public void run() {

		WsKastFragment fragment = holder.fragment;

		fragment.formView.injectData(fragment.formContent, true);
	}
}
