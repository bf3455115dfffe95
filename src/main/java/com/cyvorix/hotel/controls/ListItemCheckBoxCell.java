/*
 * A list cell that shows each ListItem as a check box, and writes the box's state back to the
 * item's isSelected field when the user toggles it.
 */
package com.cyvorix.hotel.controls;

import com.cyvorix.hotel.db.ListItem;

import javafx.event.ActionEvent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListCell;

public class ListItemCheckBoxCell extends ListCell<ListItem> {

    private ListItem currentItem;
    private final CheckBox chk = new CheckBox();

    public ListItemCheckBoxCell() {
        super();
        // The handler reads currentItem when the click happens, so the single check box follows
        // whichever item the reused cell holds at that moment.
        chk.setOnAction((ActionEvent event) -> {
            if (currentItem != null) {
                currentItem.isSelected = chk.isSelected();
            }
        });
    }

    @Override
    public void updateItem(ListItem _item, boolean _isEmpty) {
        super.updateItem(_item, _isEmpty);
        if (_isEmpty) {
            setGraphic(null);
            return;
        }
        this.currentItem = _item;
        // The cell's own text is cleared, so only the check box label shows the name.
        setText(null);
        chk.setText(_item.nombre);
        chk.setSelected(_item.isSelected);
        setGraphic(chk);
    }
}
