/*
 * Pairs a code and name with a decimal total and an integer total.
 */
package com.cyvorix.hotel.db;

import java.math.BigDecimal;

public class Total {
    public int                      codigo;
    public String                   nombre;   
    public BigDecimal               total;
    public int                      intTotal;
}
