/*
 * A month navigator that shows the current month in a label and notifies a date listener each time
 * the month changes. The previous and next handlers step the month through the static
 * Util.calendar, and they reset it from currentMonth before every step.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class MonthPickerController extends AnchorPane {

    @FXML
    Label monthLabel;

    public MonthPickerController() {
        // If the FXML does not load, initializeUI is skipped, so currentMonth and sdf stay null.
        if (Util.loadFXML(this, "MonthPicker.fxml")) {
            initializeUI();
        }
    }

    private Date currentMonth;
    private SimpleDateFormat sdf;

    private void initializeUI() {
        // The label stays unset until loadToday or a navigation handler calls showCurrentMonth.
        currentMonth = new Date();
        sdf = new SimpleDateFormat("MMMM yyyy");
    }

    public void loadToday() {
        currentMonth = new Date();
        showCurrentMonth();
    }

    @FXML
    private void previousMonth() {
        // Util.calendar is static, so it is set from currentMonth before each step rather than
        // relied on to still hold that month.
        Util.calendar.setTime(currentMonth);
        // Calendar month arithmetic carries across years, so stepping back from January lands on
        // December of the previous year.
        Util.calendar.add(Calendar.MONTH, -1);

        currentMonth = Util.calendar.getTime();
        showCurrentMonth();
    }

    @FXML
    private void nextMonth() {
        Util.calendar.setTime(currentMonth);
        Util.calendar.add(Calendar.MONTH, 1);

        currentMonth = Util.calendar.getTime();
        showCurrentMonth();
    }

    private void showCurrentMonth() {
        // The "MMMM yyyy" pattern gives the full month name and a four-digit year in the default
        // locale, and the result is upper-cased for display.
        monthLabel.setText(sdf.format(currentMonth).toUpperCase());
        if (listener != null) {
            listener.dateSelected(currentMonth);
        }
    }

    public Date getCurrentMonth() {
        return currentMonth;
    }

    private EslyHotel.DateSelectionListener listener = null;

    public void setDateSelectionListener(EslyHotel.DateSelectionListener _listener) {
        listener = _listener;
    }

}
