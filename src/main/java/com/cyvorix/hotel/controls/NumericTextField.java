package com.cyvorix.hotel.controls;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

import javafx.scene.control.TextField;

/**
 * A text field for decimal amounts, written with a grouped format and read back with the
 * region's separators.
 */
public class NumericTextField extends TextField {

  public NumericTextField() {
  }

  /**
   * Zero when the text is empty or can't be read as a number.
   */
  public BigDecimal getBigDecimal() {
    DecimalFormat format = new DecimalFormat("#,##0.#####");
    format.setParseBigDecimal(true);
    try {
      return (BigDecimal) format.parse(getText().trim());
    } catch (ParseException | NullPointerException ex) {
      return BigDecimal.ZERO;
    }
  }

  public void setBigDecimal(BigDecimal _value) {
    setBigDecimal(_value, new DecimalFormat("#,##0.00"));
  }

  public void setBigDecimal(BigDecimal _value, DecimalFormat _format) {
    setText(_value == null ? "" : _format.format(_value));
  }
}
