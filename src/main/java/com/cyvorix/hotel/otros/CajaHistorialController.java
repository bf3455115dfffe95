/*
 * Shows the history of one cash register: a list of all its operations and a report for the
 * selected one. Each selection rebuilds the whole report with this content: opening data, an
 * income table with each amount multiplied by its exchange rate, and an expense table. Next comes
 * a summary of opening plus income minus expenses. It ends with the closing data, or a note that
 * the operation is not closed. Report calls follow a strict start, begin, add, end, endReport
 * order. The print button prints the current report, passing the check box state as the
 * orientation.
 */
package com.cyvorix.hotel.otros;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.CajaOperacionListCell;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.db.Caja;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.reportes.ReportViewerController;

import java.math.BigDecimal;
import java.util.Arrays;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

public class CajaHistorialController extends AnchorPane {

    @FXML
    ListView<Caja.Operacion> operacionesList;
    @FXML
    ReportViewerController report;
    @FXML
    CheckBox orientationButton;

    /**
     * Fixed at construction and used only to load this register's operations.
     */
    private final int codCaja;

    public CajaHistorialController(int _codCaja) {
        codCaja = _codCaja;
        // initializeUI runs only when loadFXML reports success, because it uses the injected
        // fields.
        if (Util.loadFXML(this, "CajaHistorial.fxml"))
            initializeUI();
    }

    private void initializeUI() {
        operacionesList.setCellFactory(param -> new CajaOperacionListCell());
        // list view helper
        ListViewHelper<Caja.Operacion> lvwHelper = new ListViewHelper<>(operacionesList);
        // Every selection rebuilds the report from scratch for that operation.
        lvwHelper.setSelectionListener(_itemData -> loadHistorial(_itemData));
        loadCajaOperaciones();
    }

    private void loadCajaOperaciones() {
        ObservableList<Caja.Operacion> operaciones = FXCollections.observableArrayList();
        data.getCajaOperaciones(codCaja, operaciones);
        operacionesList.setItems(operaciones);
    }

    private void loadHistorial(Caja.Operacion _op) {
        // Starts a new report titled with the operation label and number; each table below is
        // closed with endTable before the next begins.
        report.startReport(String.format("%s %s",
                Util.getLangString("lbl_operacion"), _op.codOperacion), null);
        // apertura
        report.beginTable(false, true);
        report.addTableRowWithData(Arrays.asList(Util.getLangString("lbl_saldo_apertura"),
                Util.divRightBold(Util.getSTNumberFormat(_op.saldoApertura))));
        report.addTableRowWithData(Arrays.asList(Util.getLangString("lbl_abierta_por"),
                String.format("%s - %s", _op.loginApertura, Util.getSTDateTime(_op.fechaApertura))));
        report.addTableRowWithData(Arrays.asList(Util.getLangString("lbl_comentarios"), _op.obsApertura));
        report.endTable();
        report.addLineBreak();
        // ingresos
        report.addHTML(Util.divBold(Util.getLangString("lbl_ingresos")));
        report.addLineBreak();
        report.beginTableWithHeader(Arrays.asList(Util.getLangString("lbl_fecha_hora"), Util.getLangString("lbl_origen"),
                Util.getLangString("lbl_tipo"), Util.getLangString("lbl_moneda"), Util.getLangString("lbl_tasa_cambio"),
                Util.getLangString("lbl_monto")), true);
        // Totals start at zero on each call, so switching operations never adds to the previous
        // one's sums.
        BigDecimal totalIngresos=BigDecimal.ZERO;
        BigDecimal totalEgresos=BigDecimal.ZERO;
        ObservableList<Caja.Ingreso> ingresos = FXCollections.observableArrayList();
        data.getCajaIngresos(_op.codOperacion, ingresos);
        for (Caja.Ingreso ci : ingresos) {
            // The amount column shows monto times tasaCambio, e.g. 20.00 at rate 36.50 shows
            // 730.00 and adds 730.00 to totalIngresos.
            report.addTableRowWithData(Arrays.asList(Util.getSTDateTime(ci.fechaRegistro),
                    Util.getNombreOrigenPago(ci.origenPago),
                    Util.getNombreTipoPago(ci.pagoCliente.tipoPago),
                    ci.siglasMoneda, Util.divRight(Util.getSTNumberFormat(ci.tasaCambio)),
                    Util.divRight(Util.getSTNumberFormat(ci.monto.multiply(ci.tasaCambio)))));
            // sumar ingresos
            totalIngresos = totalIngresos.add(ci.monto.multiply(ci.tasaCambio));
        }
        // totales
        report.addTableRowWithData(Arrays.asList("","","","","",
                Util.divRightBold(Util.getSTNumberFormat(totalIngresos))));
        // The totals row above pads five empty cells so the income total sits under the sixth,
        // amount, column.
        report.endTable();
        report.addLineBreak();
        // egresos
        report.addHTML(Util.divBold(Util.getLangString("lbl_egresos")));
        report.addLineBreak();
        report.beginTableWithHeader(Arrays.asList(Util.getLangString("lbl_fecha_hora"),
                Util.getLangString("lbl_egreso"), Util.getLangString("lbl_comentarios"),
                Util.getLangString("lbl_referencia"), Util.getLangString("lbl_monto")), true);
        ObservableList<Caja.Egreso> egresos = FXCollections.observableArrayList();
        data.getCajaEgresos(_op.codOperacion, egresos);
        // Expense amounts are listed and summed as they are, with no exchange rate applied.
        for (Caja.Egreso ce : egresos) {
            report.addTableRowWithData(Arrays.asList(Util.getSTDateTime(ce.fechaRegistro),
                    ce.nombreTipoEgreso, ce.obs, ce.referencia,
                    Util.divRight(Util.getSTNumberFormat(ce.monto))));
            // sumar egresos
            totalEgresos = totalEgresos.add(ce.monto);
        }
        // totales
        report.addTableRowWithData(Arrays.asList("","","","",
                Util.divRightBold(Util.getSTNumberFormat(totalEgresos))));
        // The totals row above pads four empty cells so the expense total sits under the fifth,
        // amount, column.
        report.endTable();
        report.addLineBreak();
        // totales
        report.beginTableRight(false, true);
        report.addTableRowWithData(Arrays.asList(Util.getLangString("lbl_saldo_apertura"),
                Util.divRightBold(Util.getSTNumberFormat(_op.saldoApertura))));
        report.addTableRowWithData(Arrays.asList(String.format("(+) %s", Util.getLangString("lbl_ingresos")),
                Util.divRightBold(Util.getSTNumberFormat(totalIngresos))));
        report.addTableRowWithData(Arrays.asList(String.format("(-) %s", Util.getLangString("lbl_egresos")),
                Util.divRightBold(Util.getSTNumberFormat(totalEgresos))));
        // Computed from the listed rows, not the stored closing balance, e.g. 100.00 + 730.00 -
        // 40.00 = 790.00; the stored closing balance appears below for comparison.
        BigDecimal total = _op.saldoApertura.add(totalIngresos);
        total = total.subtract(totalEgresos);
        report.addTableRowWithData(Arrays.asList(Util.getLangString("lbl_total"),
                Util.divRightBold(Util.getSTNumberFormat(total))));
        report.endTable();
        report.addLineBreak();
        // cierre
        report.beginTable(false, true);
        // A closed operation shows its closing balance, who closed it, when and the comments; an
        // open one shows only a placeholder text.
        if (_op.cerrada) {
            report.addTableRowWithData(Arrays.asList(Util.getLangString("lbl_saldo_cierre"),
                    Util.getSTNumberFormat(_op.saldoCierre)));
            report.addTableRowWithData(Arrays.asList(Util.getLangString("lbl_cerrada_por"),
                    String.format("%s - %s", _op.loginCierre, Util.getSTDateTime(_op.fechaCierre))));
            report.addTableRowWithData(Arrays.asList(Util.getLangString("lbl_comentarios"), _op.obsCierre));
        }
        else {
            report.addTableRowWithData(Arrays.asList(Util.getLangString("lbl_saldo_cierre"),
                    Util.getLangString("lbl_caja_no_cerrada")));
        }
        report.endTable();

        // Closes the report after every table has been ended.
        report.endReport();
    }

    @FXML
    private void printButtonClicked() {
        // A selected check box passes true as the orientation flag to print.
        report.print(orientationButton.isSelected());
    }
}
