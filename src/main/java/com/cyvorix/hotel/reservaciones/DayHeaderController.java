/*
 * A VBox header that shows a weekday name and a day-of-month number in two labels loaded from
 * DayHeader.fxml.
 */
package com.cyvorix.hotel.reservaciones;

import com.cyvorix.hotel.Util;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class DayHeaderController extends VBox
{
    @FXML Label weekDayLabel;
    @FXML Label dayLabel;
    
    public DayHeaderController()
    {
        Util.loadFXML(this, "DayHeader.fxml");
    }
    
    public void loadDayDetails(String _weekday, int _day)
    {
        weekDayLabel.setText(_weekday);
        dayLabel.setText(String.valueOf(_day));
    }
}
