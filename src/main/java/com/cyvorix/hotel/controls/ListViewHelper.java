/*
 * Wraps a ListView so that one listener hears both selection changes and clicks on the item that
 * is already selected. Both paths share ticks, the time of the last notification, to suppress a
 * second notice from the same user action.
 */
package com.cyvorix.hotel.controls;

import java.util.Date;

import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;

public class ListViewHelper<T> {

    public interface SelectionListener<T> {

        public void ListItemSelected(T _item);
    }

    private long ticks;

    private ListView<T> list;

    public ListViewHelper(ListView<T> _list) {
        list = _list;
        _list.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                return;
            }
            // ticks is stamped here, so the mouse click that caused this change is skipped if it
            // arrives within 500 ms.
            ticks = new Date().getTime();
            if (listener != null) {
                listener.ListItemSelected(newValue);
            }

        });
        _list.setOnMouseClicked((MouseEvent event) -> {
            // ignore clicks within 500 ms of the last selection notification
            long newTicks = new Date().getTime();
            // For example, a selection at 1000 ms followed by a click at 1300 ms is ignored, and a
            // later click at 1700 ms notifies the same item again.
            if ((newTicks - ticks) < 500) {
                return;
            }
            ticks = newTicks;

            T item = _list.getSelectionModel().getSelectedItem();
            if (item == null) {
                if (_list.getItems().size() > 0) {
                    // Selecting the first item fires the selection-change listener, and that
                    // listener sends the notification.
                    _list.getSelectionModel().selectFirst();
                }
                return;
            }
            if (listener != null) {
                listener.ListItemSelected(item);
            }
        });
    }

    public void selectItem(T _item) {
        // Clearing first makes the selection change even when _item is already selected, so the
        // listener still fires.
        list.getSelectionModel().clearSelection();
        list.getSelectionModel().select(_item);
    }

    private SelectionListener<T> listener;

    public void setSelectionListener(SelectionListener<T> _listener) {
        listener = _listener;
    }

}
