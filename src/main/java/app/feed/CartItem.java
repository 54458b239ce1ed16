/*
 * A plain shopping bag row holder: the constructor copies each column into a public field with no
 * parsing or checks.
 */
package app.feed;

/**
 * One row of the shopping bag. amount holds the unit price as text, as stored.
 */
public class CartItem
{
    public long id;
    public long shoppingBagId;
    public String itemCode;
    public String itemDescription;
    public String addedDate;
    public int quantity;
    /**
     * Because this is text, any total has to parse it first; nothing here multiplies it by
     * quantity.
     */
    public String amount;
    public int status;
    /**
     * The currency travels beside amount, but the class never combines the two.
     */
    public String currency;

    public CartItem(long id, long shoppingBagId, String itemCode, String itemDescription, String addedDate,
                    int quantity, String amount, int status, String currency)
    {
        this.id = id;
        this.shoppingBagId = shoppingBagId;
        this.itemCode = itemCode;
        this.itemDescription = itemDescription;
        this.addedDate = addedDate;
        this.quantity = quantity;
        this.amount = amount;
        this.status = status;
        this.currency = currency;
    }
}
