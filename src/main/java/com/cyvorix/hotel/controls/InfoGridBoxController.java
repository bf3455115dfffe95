/*
 * A general property grid on the shared layout: callers call resetGrid and then one addProperty
 * per row, in display order.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;

import javafx.fxml.FXML;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class InfoGridBoxController extends GridPane {

    @FXML
    ColumnConstraints propertyColumn;
    @FXML
    ColumnConstraints valueColumn;

    public double paneWidth = 300;

    public InfoGridBoxController() {
        Util.loadFXML(this, "InfoGridBox.fxml");
    }

    /**
     * Call before adding rows and after changing paneWidth; with paneWidth 300 the value column
     * gets 178.
     */
    public void resetGrid() {
        this.getChildren().clear();
        this.getRowConstraints().clear();
        propertyColumn.setPrefWidth(120);
        valueColumn.setPrefWidth(paneWidth - 122);
    }

    public void addProperty(String _propertyText, String _valueText) {
        Util.addGridProperty(_propertyText, _valueText, this);
    }

}
