/*
 * A month calendar control that loads its own FXML and builds a weekday header plus one square
 * button per day, placed with AnchorPane offsets. The chosen date is kept in currentDate.
 * Previous/next buttons move a month at a time, and the title button toggles month and year lists
 * whose selection jumps to day 1 of the picked month. All date arithmetic shares Util.calendar, so
 * each method sets its time before reading it. currentDate stays null until setSelectedDate or a
 * list pick sets it, and navigation reads it.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.ListItem;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

public class CalendarioBoxController extends AnchorPane{
    
    /**
     * Set by the loadCalendario* methods; initializeUI starts with the reservation range.
     */
    private int yearStart, yearEnd;
    public int tag = 0;
    /**
     * After loadDays this holds day 1 of the shown month. After selectDay it holds the picked day,
     * with the time of day carried over.
     */
    private Date currentDate = null;
    /**
     * Produces the title text: the full month name and the year in the default locale.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy");
    private final String deselectedStyle = "-fx-background-color:transparent; -fx-text-fill:#333133;-fx-font-size:12px;-fx-border-color: transparent;";
    /**
     * selectDay gives this style to the one highlighted day button and deselectedStyle to all the
     * others.
     */
    private final String selectedStyle = "-fx-background-color:#333133; -fx-text-fill:white;-fx-font-size:12px;";
    
    @FXML
    Button titleButton;
    @FXML
    AnchorPane dayContainerPanel;
    @FXML
    ListView<ListItem> monthList;
    @FXML
    ListView<ListItem> yearList;
    @FXML
    AnchorPane dateListsContainerPanel;
    @FXML
    HBox weekdayBox;
    private EslyHotel.DateSelectionListener dateListener;
    
    /**
     * The UI is built only when loadFXML reports success, because initializeUI needs the injected
     * fields.
     */
    public CalendarioBoxController(){
            
        if(Util.loadFXML(this, "CalendarioBox.fxml")) {
            initializeUI();
        }       
    }

    /**
     * The weekday header and months are filled first, then the selection listeners are added. The
     * reservation year range is loaded last.
     */
    private void initializeUI() {
                
        loadWeekDays();
        
        loadMeses();

        // Null values come from clearSelection in titleButtonClicked and are ignored, so clearing
        // alone never changes the date.
        monthList.getSelectionModel().selectedItemProperty().addListener((observable,oldValue,newValue)->{
            if(newValue == null) return;            
            selectDateFromLists();
        });

        yearList.getSelectionModel().selectedItemProperty().addListener((observable,oldValue,newValue)->{
            if(newValue == null) return;       
            selectDateFromLists();
        });
        
        loadCalendarioReservaciones();
    }
    
    /**
     * Both lists need a selection. The date changes only while the lists panel is visible.
     * titleButtonClicked selects the current month and year before showing the panel, so those
     * selections do not reset the date; user picks made while the panel is shown do.
     */
    private void selectDateFromLists(){
        
        ListItem month = monthList.getSelectionModel().getSelectedItem();
        ListItem year = yearList.getSelectionModel().getSelectedItem();

        if(month == null || year == null) return;

        if(dateListsContainerPanel.isVisible()){
            Util.calendar.set(Calendar.YEAR, year.codigo);
            // ListItem month codes run 1 to 12, while Calendar months run 0 to 11.
            Util.calendar.set(Calendar.MONTH, month.codigo - 1);        
            // Day 1 is set before getTime, so a day such as 31 cannot roll into the next month
            // when switching to a shorter month.
            Util.calendar.set(Calendar.DAY_OF_MONTH, 1);
            currentDate = Util.calendar.getTime();
            
            loadDays();
            refreshTitle();
            // Day 1 is highlighted and reported to the listener as the new date.
            selectDay(1, true);
        }
      
    }
    
    private void loadMeses(){
        
        DateFormatSymbols dfs = new DateFormatSymbols();
        // DateFormatSymbols.getMonths returns 13 entries, the last one empty, so the loop takes
        // only the first 12.
        String[] months = dfs.getMonths();
        
        ObservableList<ListItem> meses = FXCollections.observableArrayList();
        
        for(int i=0;i<12;++i){
            meses.add(new ListItem(i+1, months[i]));
        }
        
        monthList.setItems(meses);
    }
    
    private void loadWeekDays(){
        
        // getShortWeekdays is indexed by Calendar.SUNDAY (1) through SATURDAY (7), and index 0 is
        // empty. The first loop runs from the locale's first weekday to Saturday. The second wraps
        // from Sunday up to the day before it, so a Monday-first locale shows Mon…Sat then Sun.
        int first = Util.calendar.getFirstDayOfWeek();
        
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] dayNames = symbols.getShortWeekdays();
        
        // Header cells are a seventh of the control's preferred width, the same width loadDays
        // gives each day button, so the columns line up.
        double dayWidth = getPrefWidth() / 7d;
        
        for(int i=first;i<dayNames.length;++i){
            HBox hbox = new HBox();
            hbox.setAlignment(Pos.CENTER);
            hbox.setPrefWidth(dayWidth);
            Label lbl = new Label();
            lbl.setStyle("-fx-font-size:10px; -fx-font-weight:bold;");
            lbl.setText(dayNames[i].toUpperCase());
            hbox.getChildren().add(lbl);
            weekdayBox.getChildren().add(hbox);
        }
        
        for(int i=1;i<first;++i){
            HBox hbox = new HBox();
            hbox.setAlignment(Pos.CENTER);
            hbox.setPrefWidth(dayWidth);
            Label lbl = new Label();
            lbl.setStyle("-fx-font-size:10px; -fx-font-weight:bold;");
            lbl.setText(dayNames[i].toUpperCase());
            hbox.getChildren().add(lbl);
            weekdayBox.getChildren().add(hbox);
        }
        
    }
    
    /**
     * The range runs from last year to four years ahead, so year Y gives Y-1 through Y+4 (six
     * entries).
     */
    public void loadCalendarioReservaciones(){
        Util.calendar.setTime(new Date());
        yearStart = Util.calendar.get(Calendar.YEAR) - 1;
        yearEnd = yearStart + 5;
        loadYears();
    }
    
    /**
     * The range runs from 100 years back to the current year, 101 entries.
     */
    public void loadCalendarioFechaNacimiento(){
        
        Util.calendar.setTime(new Date());
        yearEnd = Util.calendar.get(Calendar.YEAR);
        yearStart = yearEnd - 100;
        loadYears();
    }
    
    public void setSelectedDate(Date _date){
        setSelectedDate(_date, false);
    }
    
    /**
     * loadDays moves currentDate to day 1 of the date's month. selectDay then restores the day
     * from _date, so the original time of day survives. Reporting to the listener happens only
     * when _fireEvent is true.
     */
    public void setSelectedDate(Date _date, boolean _fireEvent){
        
        currentDate = _date;
        loadDays();
        refreshTitle();
        // Util.calendar is set again because loadDays left it on day 1.
        Util.calendar.setTime(_date);
        
        selectDay(Util.calendar.get(Calendar.DAY_OF_MONTH), _fireEvent);
    }
    
    public void refreshTitle(){
        titleButton.setText(formatter.format(currentDate));
    }
    
    public Date getCurrentDate(){
        return this.currentDate;
    }
    
    /**
     * Removes the old buttons, normalises currentDate to the month's first day, and finds that
     * day's column. It then adds one button per day left to right, starting a new row after seven
     * columns.
     */
    private void loadDays(){
        
        dayContainerPanel.getChildren().clear();
        
        Util.calendar.setTime(currentDate);
        Util.calendar.set(Calendar.DAY_OF_MONTH, 1);
        currentDate = Util.calendar.getTime();
        
        Util.calendar.setTime(currentDate);
        
        int days = Util.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int first = Util.calendar.get(Calendar.DAY_OF_WEEK);
        int wd = Util.calendar.getFirstDayOfWeek();
        
        double left = 0;
        double top = 0;
        double parentWidth = this.getPrefWidth();
        double width = parentWidth / 7d;
        boolean dayFound = false;
        
        // Horizontal offset of the first day of the month within its week row
        for(int i = wd;i <= 7;++i)
        {            
            if(i == first) {
                dayFound = true;
                break;
            }
                    
            left += width;
            
            if(left >= parentWidth)
                left = 0;
        }
        
        // Day 1 fell on a weekday numbered before the first weekday, so counting continues from
        // Sunday. With Monday first and a Sunday start, the first loop already added six widths
        // and this loop adds none, which gives column 6.
        if(!dayFound){
        
            for(int i=1;i < wd; ++i)
            {            
                if(i == first) break;
                left += width;
            }               
        }
        
        for(int i=1;i<=days;++i)
        {
            Button btn = new Button();
            btn.setStyle(deselectedStyle);
            btn.setPrefWidth(width);
            btn.setPrefHeight(width);
            btn.setText(String.valueOf(i));
            // The day number stored here is what selectDay reads back to find the button.
            btn.setUserData(Integer.valueOf(i));
            final int dayNumber = i;
            btn.setOnAction(event->selectDay(dayNumber, true));
            dayContainerPanel.getChildren().add(btn);
            AnchorPane.setTopAnchor(btn, top);
            AnchorPane.setLeftAnchor(btn, left);
            
            left += width;
            
            // The +1 absorbs floating-point shortfall from adding width seven times, so the
            // seventh column still wraps. Rows advance by width because the buttons are square.
            if((left + 1) >= parentWidth){
                left = 0;
                top += width;
            }
        }
    }
    
    /**
     * Assumes every child of dayContainerPanel is a day Button holding an Integer, which loadDays
     * guarantees. If no button matches _day, all buttons are deselected and currentDate and the
     * listener are left alone.
     */
    private void selectDay(int _day, boolean _fireEvent){
        
        for(int i=0;i<dayContainerPanel.getChildren().size();++i){
            
            Button btn = (Button)dayContainerPanel.getChildren().get(i);
            int d = (int)btn.getUserData();
            
            if(d == _day){
                
                btn.setStyle(selectedStyle);
                
                Util.calendar.setTime(currentDate);
                Util.calendar.set(Calendar.DAY_OF_MONTH, _day);
                
                currentDate = Util.calendar.getTime();
                if(_fireEvent && dateListener != null){
                    dateListener.dateSelected(currentDate);
                }
            }
            else{
                btn.setStyle(deselectedStyle);
            }
        }
    }
    
    @FXML
    private void previousMonthClicked(){
        // Calendar.add clamps the day to the new month's length, and loadDays then resets the date
        // to day 1. No day is highlighted and the listener is not notified.
        Util.calendar.setTime(currentDate);
        Util.calendar.add(Calendar.MONTH, -1);
        currentDate = Util.calendar.getTime();
        refreshTitle();
        loadDays();
    }
    
    @FXML
    private void nextMonthClicked(){
        // Moves forward like previousMonthClicked: loadDays lands on day 1, nothing is highlighted
        // and no event fires.
        Util.calendar.setTime(currentDate);
        Util.calendar.add(Calendar.MONTH, 1);
        currentDate = Util.calendar.getTime();
        refreshTitle();
        loadDays();
    }
    
    @FXML
    private void titleButtonClicked(){
        // Hiding the lists keeps whatever date they last selected.
        if(dateListsContainerPanel.isVisible())
        {
            dateListsContainerPanel.setVisible(false);
        }
        else
        {
            Util.calendar.setTime(currentDate);
            
            // Clearing first makes the following select calls register as changes even when the
            // same month and year were already selected.
            this.monthList.getSelectionModel().clearSelection();
            this.yearList.getSelectionModel().clearSelection();
            
            // select finds the list entry equal to this ListItem, so the match depends on
            // ListItem.equals. A year outside yearList's range leaves the year list unselected.
            monthList.getSelectionModel().select(new ListItem(Util.calendar.get(Calendar.MONTH) + 1, ""));
            yearList.getSelectionModel().select(new ListItem(Util.calendar.get(Calendar.YEAR), ""));
            
            dateListsContainerPanel.setVisible(true);
        }
    }

    public void setDateListener(EslyHotel.DateSelectionListener _listener){
        this.dateListener = _listener;
    }
    
    /**
     * Both bounds are inclusive.
     */
    private void loadYears(){
        
        ObservableList<ListItem> years = FXCollections.observableArrayList();
        
        for(int i = yearStart;i<= yearEnd;++i)
            years.add(new ListItem(i, String.valueOf(i)));
                
        yearList.setItems(years);
    }
}
