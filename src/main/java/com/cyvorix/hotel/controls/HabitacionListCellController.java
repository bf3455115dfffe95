/*
 * Holds the widgets of one room row, injected when HabitacionListCell loads its FXML. loadImage
 * hands a file name and the photo view to Util's image loader.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.Util;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/**
 * FXML Controller class
 *
 */
public class HabitacionListCellController extends HBox
{
    @FXML
    ImageView fotoImage;
    @FXML
    Label descripcionLabel;
    @FXML
    Label statusLabel;
    @FXML
    Region colorRegion;

    public void loadImage(String _filename)
    {
        Util.loadImageFromImagePath(_filename, fotoImage, 48, Util.IMAGE_HABITACION, 48, false);
    }
}
