package app.kast.ui;

import app.ui.adapter.CartAdapter;

/**
 * Relays cart changes to the pay button.
 */
class ShoppingBagCallback implements CartAdapter.OnCartChangedListener
{
    final ShoppingBagFragment owner;

    ShoppingBagCallback(ShoppingBagFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onItemsChanged(boolean hasItems)
    {
        owner.updatePayButton(hasItems);
    }
}
