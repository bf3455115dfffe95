/*
 * Runs each report end to end: a test inserts its own rows with SQL, logs in as ADMIN, and opens
 * the report from the menu. For the ranged reports it then picks a from and a to month of YEAR in
 * the two calendars. Results are read back from the WebView with JavaScript. rows() flattens the
 * table cells to "|"-joined text, html() returns the whole page source, and assertChartDrawn
 * counts canvas pixels of one exact colour. Every read goes through script(), which runs on the FX
 * thread and blocks for the result. assertReport and assertChartDrawn poll for up to twenty
 * seconds, so the page may still be filling when they are first called.
 */
package com.cyvorix.hotel.reportes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.cyvorix.hotel.DbTestBase;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.data;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.paint.Color;
import javafx.scene.web.WebView;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Reportes (501-506), opened through the menu, on rows each test puts in with SQL. The ranged
 * reports read a month of a year no other test uses (three years ahead; one month per test),
 * picked in the calendars as a user does: month and year lists behind the title button.
 * Runs first: with the many room types the other areas' tests add, Chart.js 1.0.2 has no room
 * left for the bars.
 */
@Order(1)
public class ReportesTest extends DbTestBase {

    /**
     * Computed once when the class loads. The SQL timestamps below embed it and pickMonth selects
     * it in each year list, so the inserted rows and the picked range always agree.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 3;
    /** The fill the sales, payment and expense charts are written with. */
    private static final int[] CHART_BLUE = {151, 187, 205};

    /**
     * Each new code is coalesce(max,0)+1, so an empty table starts at 1. The room is given status
     * 3, and this test expects that status to show as lbl_requiere_limpieza and to be charted in
     * colorRequiereLimpieza.
     */
    @Test
    public void situacionActualListsEveryRoomAndChartsEachTypeInTheRoomColours() throws Exception {
        String u = unique();
        // The type and location codes are kept in the variables t and l so the room insert can
        // refer to them. The room's own code is computed inside its insert ... select.
        execute(TEST_DB, "do $$ declare t int; l int; begin"
                + " t := (select coalesce(max(codtipo),0)+1 from tiposhabitacion); insert into tiposhabitacion (codtipo, nombretipo) values (t, 'Tipo " + u + "');"
                + " l := (select coalesce(max(codubicacion),0)+1 from ubicaciones); insert into ubicaciones (codubicacion, nombreubicacion) values (l, 'Ubic " + u + "');"
                + " insert into habitaciones (codhabitacion, nombrehabitacion, capacidad, codtipo, codubicacion, codstatus)"
                + " select coalesce(max(codhabitacion),0)+1, 'Hab " + u + "', 2, t, l, 3 from habitaciones; end $$");
        login("ADMIN", "admin");
        openMenu(false, "mnu_reportes", "mnu_situacion_actual");
        // One row of the table, with its cells in this order: room, type, location, state.
        assertReport("Hab " + u + "|Tipo " + u + "|Ubic " + u + "|" + text("lbl_requiere_limpieza"));
        // The type name must appear as a quoted string in the page source, which is how it is
        // written into the chart labels.
        assertTrue(html().contains("\"Tipo " + u + "\""));
        assertChartDrawn("graph", rgb(data.colorRequiereLimpieza));
    }

    /**
     * Points the IMAGEPATH and LOGO settings at a fresh temporary folder holding an 8×8 PNG, then
     * checks that the page loaded that exact image.
     */
    @Test
    public void theLogoOfValoresShowsInTheReportHeader() throws Exception {
        File folder = Files.createTempDirectory("imagenes").toFile();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "logo.png"));
        try {
            execute(TEST_DB, "update valores set stringvalue='" + folder + "' where item='IMAGEPATH'; update valores set stringvalue='logo.png' where item='LOGO'");
            login("ADMIN", "admin");
            openMenu(false, "mnu_reportes", "mnu_situacion_actual");
            // naturalWidth stays 0 until the image has loaded, so reading 8 shows the file from
            // the temporary folder was the one read.
            WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> ((Number) script("document.images.length ? document.images[0].naturalWidth : 0")).intValue() == 8);
        } finally {
            // Runs even when the wait times out, putting IMAGEPATH back to '.' and LOGO back to
            // empty for the tests that follow.
            execute(TEST_DB, "update valores set stringvalue='.' where item='IMAGEPATH'; update valores set stringvalue='' where item='LOGO'");
        }
    }

    @Test
    public void ventasShowsEachSaleWithItsTaxesAndChartsByProductType() throws Exception {
        String u = unique();
        // One sale on January 10 of YEAR: 3 units at 500 give a subtotal of 1500, 16% tax on that
        // is 240, and the total is 1740. The ventas_productos columns are filled by position in
        // that order.
        execute(TEST_DB, "do $$ declare p int; i int; v int; begin"
                + " insert into tipos_producto (codtipoproducto, nombretipoproducto) select coalesce(max(codtipoproducto),0)+1, 'Tipo " + u + "' from tipos_producto;"
                + " p := (select coalesce(max(codproducto),0)+1 from productos);"
                + " insert into productos (codproducto, codtipoproducto, nombreproducto) values (p, (select max(codtipoproducto) from tipos_producto), 'Prod " + u + "');"
                + " i := (select coalesce(max(codimpuesto),0)+1 from impuestos); insert into impuestos (codimpuesto, siglas, tasa) values (i, 'I" + u + "', 16);"
                + " insert into huespedes (documento, nombres, apellidos) values ('D" + u + "', 'Ana', 'Pérez');"
                + " v := (select coalesce(max(codventa),0)+1 from ventas);"
                + " insert into ventas (codventa, documento, loginregistro, fecharegistro) values (v, 'D" + u + "', 'TEST', '" + YEAR + "-01-10 10:00');"
                + " insert into ventas_productos values (v, p, 500, 3, 240, 1740);"
                + " insert into ventas_productos_impuestos values (v, p, i, 16, 240); end $$");
        login("ADMIN", "admin");
        openMenu(false, "mnu_reportes", "mnu_ventas");
        // From January to February of YEAR, which brackets the sale dated January 10.
        pickMonth("desdeField", 1);
        pickMonth("hastaField", 2);
        // Each argument is one substring of the flattened rows. The tax line reads as its code
        // with the rate in brackets, followed by the tax amount.
        assertReport("|Ana Pérez|TEST|", "|" + money("1500") + "|" + money("240") + "|" + money("1740"),
                text("lbl_subtotal") + "|" + money("1500"), "I" + u + " (" + money("16") + "%)|" + money("240"),
                text("lbl_total") + "|" + money("1740"));
        // The chart script must carry exactly one label, for this product type, and the sale total
        // 1740 as its single data value.
        assertTrue(html().contains("labels: [\"Tipo " + u + "\"], datasets: [{ label : \"\", fillColor: \"rgba(151,187,205,1)\", data: [1740]}]"));
        assertChartDrawn("graph", CHART_BLUE);
    }

    /** Also the slip: the by-type chart took the display format ("1,234.50", two numbers). */
    @Test
    public void pagosTotalsEachTypeAndChartsThemAsPlainNumbers() throws Exception {
        // Five payments, all dated February 10 of YEAR. Each code is the current max plus n, so
        // every run takes fresh codes.
        String d = "'" + YEAR + "-02-10 10:00'";
        execute(TEST_DB, "insert into clientes_pagos (codpagocliente, tipopago, tasacambio, monto, fecharegistro)"
                + " select (select coalesce(max(codpagocliente),0) from clientes_pagos) + n, t, r, m, " + d
                + " from (values (1, 1, 1, 1234.5), (2, 2, 1, 300), (3, 3, 2, 50), (4, 4, 1, 75.25), (5, 9, 1, 10)) as x(n, t, r, m)");
        login("ADMIN", "admin");
        openMenu(false, "mnu_reportes", "mnu_pagos");
        pickMonth("desdeField", 2);
        pickMonth("hastaField", 3);
        // The third payment has rate 2 and amount 50 and is expected as 100, so this report
        // multiplies the amount by tasacambio. The payment inserted with tipopago 9 is expected
        // under the name for type 5.
        assertReport(Util.getNombreTipoPago(1) + "|" + money("1234.5"), Util.getNombreTipoPago(2) + "|" + money("300"),
                Util.getNombreTipoPago(3) + "|" + money("100"), Util.getNombreTipoPago(4) + "|" + money("75.25"),
                Util.getNombreTipoPago(5) + "|" + money("10"));
        // The chart data must be plain numbers such as 1234.5, not the display-formatted money
        // strings.
        assertTrue(html().contains("data: [1234.5, 300, 100, 75.25, 10] }"));
        assertChartDrawn("tipoGraph", CHART_BLUE);
    }

    /** Also the slip: the same month of another year was cut at today's day. */
    @Test
    public void ocupacionMensualCountsEachDayAndShowsTheWholeMonthOfAnotherYear() throws Exception {
        // One year before today; mes becomes the "yyyy-MM-" prefix of that month and is used to
        // date both stays.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.YEAR, -1);
        String mes = String.format("%d-%02d-", last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1);
        // Room h holds a stay from the 3rd at 14:00 to the 5th at 12:00. Room h+1 holds a closed
        // stay running from five days before the 1st to two days after the next month's 1st, so it
        // covers every night of the month.
        execute(TEST_DB, "do $$ declare h int; e int; begin"
                + " insert into tiposhabitacion (codtipo) select coalesce(max(codtipo),0)+1 from tiposhabitacion;"
                + " insert into ubicaciones (codubicacion) select coalesce(max(codubicacion),0)+1 from ubicaciones;"
                + " h := (select coalesce(max(codhabitacion),0)+1 from habitaciones); insert into habitaciones (codhabitacion, nombrehabitacion, codtipo, codubicacion)"
                + " values (h, 'Hab " + unique() + "', (select max(codtipo) from tiposhabitacion), (select max(codubicacion) from ubicaciones));"
                + " e := (select coalesce(max(codestadia),0)+1 from estadias); insert into estadias (codestadia, codhabitacionactual) values (e, h);"
                + " insert into estadias_habitaciones (codestadiahabitacion, codestadia, codhabitacion, fechaentrada, fechasalida)"
                + " select coalesce(max(codestadiahabitacion),0)+1, e, h, '" + mes + "03 14:00', '" + mes + "05 12:00' from estadias_habitaciones;"
                // and, in a second room, a closed stay from the month before to the month after
                + " insert into habitaciones (codhabitacion, nombrehabitacion, codtipo, codubicacion) select h + 1, 'Hab " + unique() + "', codtipo, codubicacion"
                + " from habitaciones where codhabitacion=h; insert into estadias (codestadia, codhabitacionactual, cerrada) values (e + 1, h + 1, true);"
                + " insert into estadias_habitaciones (codestadiahabitacion, codestadia, codhabitacion, fechaentrada, fechasalida, cerrada)"
                + " select coalesce(max(codestadiahabitacion),0)+1, e + 1, h + 1, '" + mes + "01'::date - 5, '" + mes + "01'::date + interval '1 month 2 days', true"
                + " from estadias_habitaciones; end $$");
        login("ADMIN", "admin");
        openMenu(false, "mnu_reportes", "mnu_ocupacion_mensual");
        // The same month last year: twelve steps back, each one rebuilding the report.
        Node previous = from(lookup("#monthPicker")).lookup("◀").query();
        // Each click on the ◀ button rebuilds the report, and the 400 ms pause gives each rebuild
        // time before the next click.
        for (int i = 0; i < 12; i++) {
            clickOn(previous);
            sleep(400);
        }
        // The number of days in that month; the last header cell must read this value, so the
        // whole month is shown.
        int days = last.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The header row ends in the last day number, and the next row starts with the occupied
        // label.
        assertReport(new SimpleDateFormat("MMMM yyyy").format(last.getTime()), "|" + days + "\n" + text("lbl_ocupada") + "|");
        String row = Arrays.stream(rows().split("\n")).filter(r -> r.startsWith(text("lbl_ocupada") + "|")).findFirst().get();
        // Drops the label cell and parses one occupied-room count per day.
        List<Integer> ocupadas = Arrays.stream(row.split("\\|")).skip(1).map(Integer::valueOf).toList();
        // The stay takes the nights of the 3rd and the 4th; the stay across the month takes every night.
        int base = ocupadas.get(0);
        // Day 1's count includes the stay that spans the month plus whatever other tests added.
        // Every later day must be at least that count.
        assertTrue(base >= 1 && ocupadas.stream().allMatch(n -> n >= base), row);
        assertEquals(days, ocupadas.size(), row);
        // For example, with base 1 the first five days read 1, 1, 2, 2, 1: the stay starting on
        // the 3rd and leaving on the 5th adds one room on the 3rd and the 4th.
        assertEquals(List.of(base, base, base + 1, base + 1, base), ocupadas.subList(0, 5), row);
        // each day's occupied and available rooms add up to every room
        String rooms = queryString("select count(*) from habitaciones");
        // The Total row's first four day cells must each equal the room count, since occupied and
        // available rooms are summed per day.
        assertTrue(rows().contains(text("lbl_total") + "|" + rooms + "|" + rooms + "|" + rooms + "|" + rooms + "|"), rows());
        // One room stays free on most days, whatever other tests add (a single occupied one may be too thin to see).
        assertChartDrawn("graph", rgb(data.colorDisponible));
    }

    /** Also the slip: the by-type chart had one bar per expense. */
    @Test
    public void egresosTotalsTheRangeAndChartsByTypeAndByCaja() throws Exception {
        String u = unique();
        // Three expenses in one new caja: 100 and 50 of type t (Limpieza) and 200 of type t+1
        // (Luz), timed 11:00, 12:00 and 13:00 on March 10. That gives a total of 350, by-type data
        // of [150, 200] and by-caja data of [350].
        execute(TEST_DB, "do $$ declare c int; o int; t int; begin"
                + " c := (select coalesce(max(codcaja),0)+1 from cajas); insert into cajas (codcaja, nombrecaja) values (c, 'Caja " + u + "');"
                + " o := (select coalesce(max(codoperacion),0)+1 from cajas_operaciones); insert into cajas_operaciones (codoperacion, codcaja) values (o, c);"
                + " t := (select coalesce(max(codtipoegreso),0)+1 from tipos_egreso);"
                + " insert into tipos_egreso (codtipoegreso, nombretipoegreso) values (t, 'Limpieza " + u + "'), (t+1, 'Luz " + u + "');"
                + " insert into cajas_egresos (codegreso, codoperacion, codtipoegreso, monto, obs, referencia, loginregistro, fecharegistro)"
                + " select (select coalesce(max(codegreso),0) from cajas_egresos) + n, o, t + k, m, 'Obs ' || n, 'R-' || n, 'TEST',"
                + " '" + YEAR + "-03-10 10:00'::timestamptz + n * interval '1 hour' from (values (1, 0, 100), (2, 0, 50), (3, 1, 200)) as x(n, k, m); end $$");
        login("ADMIN", "admin");
        openMenu(false, "mnu_reportes", "mnu_egresos");
        pickMonth("desdeField", 3);
        pickMonth("hastaField", 4);
        // The total row has six empty cells before the amount 350.
        assertReport("Caja " + u + "|Limpieza " + u + "|Obs 1|R-1|TEST|", "Caja " + u + "|Luz " + u + "|Obs 3|R-3|TEST|",
                "||||||" + money("350"));
        String html = html();
        // There is one bar per expense type, with amounts summed per type, so the two Limpieza
        // expenses give 150.
        assertTrue(html.contains("labels: [\"Limpieza " + u + "\", \"Luz " + u + "\"]") && html.contains("data: [150, 200]"));
        assertTrue(html.contains("labels: [\"Caja " + u + "\"]") && html.contains("data: [350]"));
        assertChartDrawn("graphCajas", CHART_BLUE);
    }

    @Test
    public void libroHuespedesHasARowPerStayAndGuestAndPrints() throws Exception {
        String u = unique();
        // One stay with two guests. The second guest has no country and empty vehicle, plate and
        // email, so the report must cope with the missing join and the blank fields.
        execute(TEST_DB, "do $$ declare h int; e int; p int; begin"
                + " insert into tiposhabitacion (codtipo, nombretipo) select coalesce(max(codtipo),0)+1, 'Tipo " + u + "' from tiposhabitacion;"
                + " insert into ubicaciones (codubicacion, nombreubicacion) select coalesce(max(codubicacion),0)+1, 'Ubic " + u + "' from ubicaciones;"
                + " h := (select coalesce(max(codhabitacion),0)+1 from habitaciones);"
                + " insert into habitaciones (codhabitacion, nombrehabitacion, codtipo, codubicacion) values (h, 'Hab " + u + "',"
                + " (select max(codtipo) from tiposhabitacion), (select max(codubicacion) from ubicaciones));"
                + " p := (select coalesce(max(codpais),0)+1 from paises); insert into paises (codpais, nombrepais) values (p, 'Pais " + u + "');"
                + " insert into huespedes (tipodoc, documento, nombres, apellidos, codpais, ciudad, vehiculo, matricula, email) values"
                + " (1, 'A" + u + "', 'Ana', 'Pérez', p, 'Caracas', 'Ford', 'AB123', 'ana@x.com'), (2, 'B" + u + "', 'Luis', 'Gómez', null, 'Bogotá', '', '', '');"
                + " e := (select coalesce(max(codestadia),0)+1 from estadias); insert into estadias (codestadia, codhabitacionactual) values (e, h);"
                + " insert into estadias_habitaciones (codestadiahabitacion, codestadia, codhabitacion, fechaentrada, fechasalida)"
                + " select coalesce(max(codestadiahabitacion),0)+1, e, h, '" + YEAR + "-04-10 14:00', '" + YEAR + "-04-12 12:00' from estadias_habitaciones;"
                + " insert into estadias_huespedes (codestadia, documento) values (e, 'A" + u + "'), (e, 'B" + u + "'); end $$");
        login("ADMIN", "admin");
        openMenu(false, "mnu_reportes", "mnu_libro_huespedes");
        pickMonth("desdeField", 4);
        pickMonth("hastaField", 5);
        // The vehicle cell joins vehicle and plate with a space, as "Ford AB123". Luis's row keeps
        // empty cells where his data is missing.
        assertReport("|Hab " + u + "|" + Util.getNombreTipoDocumento(1) + "|A" + u + "|Ana|Pérez|Pais " + u + "|Caracas||Ford AB123|ana@x.com",
                "|Hab " + u + "|" + Util.getNombreTipoDocumento(2) + "|B" + u + "|Luis|Gómez||Bogotá|||");

        // Printing is expected to write a PDF into the PDF folder under the user's home.
        File pdfs = new File(System.getProperty("user.home"), "PDF");
        // Going back one second allows for file times that are coarser than the clock, so a file
        // written right away still counts as new.
        long start = System.currentTimeMillis() - 1000;
        clickOn(text("lbl_horizontal"));
        clickOn(text("btn_imprimir"));
        // listFiles returns null while the folder does not exist, so the wait keeps polling. It
        // succeeds on any non-empty PDF modified since start.
        WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, () -> {
            File[] files = pdfs.listFiles((dir, n) -> n.endsWith(".pdf"));
            return files != null && Arrays.stream(files).anyMatch(f -> f.lastModified() >= start && f.length() > 0);
        });
    }

    /** Title button, then the month and the year in its lists (each fires the listener), then closed. */
    private void pickMonth(String _calendar, int _month) {
        Node calendar = node("#" + _calendar);
        Node title = from(calendar).lookup("#titleButton").query();
        clickOn(title);
        // Month cells are matched by ListItem.codigo, so the month here is the code the list uses.
        // The year list is matched by YEAR in the same way.
        clickOn(listCell(from(calendar).lookup("#monthList").query(), _month));
        clickOn(listCell(from(calendar).lookup("#yearList").query(), YEAR));
        clickOn(title);
    }

    /**
     * Only cells the ListView has created are searched, so the wanted item must be in view.
     */
    private Node listCell(ListView<?> _list, int _codigo) {
        return from(_list).lookup(".list-cell").match((ListCell<?> c) -> c.getItem() instanceof ListItem && ((ListItem) c.getItem()).codigo == _codigo).query();
    }

    /** Waits until the report's rows (cells joined by "|", rows by newlines) hold every part. */
    private void assertReport(String... _parts) throws Exception {
        try {
            // rows()::contains evaluates rows() once per poll, so every part is checked against
            // the same snapshot of the table.
            WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> Arrays.stream(_parts).allMatch(rows()::contains));
        } catch (TimeoutException ex) {
            // The failure message shows the rows read when the wait gave up.
            fail("expected " + Arrays.toString(_parts) + " in:\n" + rows());
        }
    }

    /** The chart's canvas gets bars of the given colour (Chart.js ran). */
    private void assertChartDrawn(String _canvas, int[] _rgb) throws Exception {
        // Reads the whole canvas as RGBA bytes, four per pixel, and counts the pixels whose colour
        // matches exactly at full opacity.
        String script = String.format("(function(){var c=document.getElementById('%s');var d=c.getContext('2d').getImageData(0,0,c.width,c.height).data;"
                + "var n=0;for(var i=0;i<d.length;i+=4){if(d[i]==%d&&d[i+1]==%d&&d[i+2]==%d&&d[i+3]==255)n++;}return n;})()",
                _canvas, _rgb[0], _rgb[1], _rgb[2]);
        WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> ((Number) script(script)).intValue() > 0);
    }

    /** A room colour as Util.getColorRGBForHTML writes it into the chart. */
    private static int[] rgb(Color _color) {
        // Each channel is a double from 0 to 1, multiplied by 255 and truncated, so 0.5 becomes
        // 127.
        return new int[] {(int) (_color.getRed() * 255), (int) (_color.getGreen() * 255), (int) (_color.getBlue() * 255)};
    }

    private String rows() throws Exception {
        // Every tr is included, header rows too. Each cell's innerText is trimmed, cells are
        // joined by "|", and rows are joined by a newline; the Java "\\n" reaches the script as
        // \n.
        return (String) script("Array.from(document.querySelectorAll('tr')).map(r => Array.from(r.cells)"
                + ".map(c => c.innerText.trim()).join('|')).join('\\n')");
    }

    private String html() throws Exception {
        return (String) script("document.documentElement.outerHTML");
    }

    private Object script(String _script) throws Exception {
        WebView browser = node("#browser");
        // WebEngine has to be called on the FX application thread. asyncFx runs the script there,
        // and get() blocks the test thread until the result arrives.
        return WaitForAsyncUtils.asyncFx(() -> browser.getEngine().executeScript(_script)).get();
    }

    private static String money(String _value) {
        // Expected amounts go through the same formatter the reports use, so the strings match the
        // table's display format.
        return Util.getSTNumberFormat(new BigDecimal(_value));
    }


}
