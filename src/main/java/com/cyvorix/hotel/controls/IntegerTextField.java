package com.cyvorix.hotel.controls;

import javafx.scene.control.TextField;

/**
 * A text field for whole numbers.
 */
public class IntegerTextField extends TextField {

  public IntegerTextField() {
  }

  /**
   * Zero when the text is empty or isn't a whole number.
   */
  public int getInteger() {
    try {
      return Integer.parseInt(getText().trim());
    } catch (NumberFormatException | NullPointerException ex) {
      return 0;
    }
  }

  public void setInteger(int _value) {
    setText(String.valueOf(_value));
  }
}
