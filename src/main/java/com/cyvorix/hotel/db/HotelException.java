/*
 * Carries an error code and description as plain values; it does not extend Exception, so it
 * cannot be thrown.
 */
package com.cyvorix.hotel.db;

public class HotelException {
  
  public int errorCode;
  public String errorDescription;
  
  public HotelException() { }
  
  public HotelException(int _code, String _description) {
   errorCode = _code;
   errorDescription = _description;
  }
  
}
