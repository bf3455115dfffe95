/*
 * Plain record for a note tied to a customer code, holding an amount, remarks, a reference and who
 * registered it and when.
 */
package com.cyvorix.hotel.db;

import java.math.BigDecimal;

public class Nota {
    public int                      codNota;
    public int                      codCliente;
    public BigDecimal               monto;
    public String                   obs;
    public String                   referencia;
    public String                   loginRegistro;
    public java.util.Date           fechaRegistro;
}
