/*
 * Named value holder; the constructor sets only the item name, and callers fill whichever typed
 * slot applies.
 */
package com.cyvorix.hotel.db;

import java.math.BigDecimal;
import java.sql.Time;

public class Valor {
    public String                item;
    public String                stringValue;
    public int                   integerValue;
    public Time                  timeValue;
    public BigDecimal            moneyValue;
    
    public Valor(String _item)
    {
        item = _item;    
    }
    
}
