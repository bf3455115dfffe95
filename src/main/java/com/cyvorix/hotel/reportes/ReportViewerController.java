/*
 * Builds an HTML report as a string and shows it in a WebView. A caller opens a report with one of
 * the start methods, which create a fresh buffer and write the page head. The startReport variants
 * also write a hotel header with logo, name, document and current time. The caller then adds
 * tables, rows, canvases and script through the builder methods, and calls endReport, which closes
 * the page, loads it into the browser and drops the buffer. print sends whatever the WebView shows
 * to the default printer. With the chart option, the bundled Chart.js is inlined and the body
 * calls a loaded() function that the caller must write in its own script.
 */
package com.cyvorix.hotel.reportes;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.data;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebView;

public class ReportViewerController extends AnchorPane {

    @FXML WebView browser;

    /**
     * Holds the page being built. It is null before the first start call and after each endReport,
     * so every builder method must run between a start method and endReport, or it throws
     * NullPointerException.
     */
    private StringBuilder html= null;

    public ReportViewerController() {

        if(Util.loadFXML(this,"ReportViewer.fxml"))
            initializeUI();

    }

    private void initializeUI() {



    }

    public void startReport(String _title,String _subtitle) {

        html= new StringBuilder();

        addReportHeader(_title,_subtitle,false);

    }

    /**
     * With _chartjs true, the head carries Chart.js and the body runs loaded() on load, so the
     * caller must define that function, as openJSFunction("loaded()") does.
     */
    public void startReport(String _title,String _subtitle,boolean _chartjs) {

        html= new StringBuilder();

        addReportHeader(_title,_subtitle,_chartjs);

    }

    public void startReportNoHeader() {

        html= new StringBuilder();

        html.append("<html>");
        html.append("<head>");
        html.append("<title></title>");
        html.append("<style type=\"text/css\">");
        html.append("BODY { font-family: sans-serif; } ");
        html.append("</style>");
        html.append("</head>");

        html.append("<body>");



    }

    /**
     * Uses 10px text for narrow ticket output, and sets the size on TABLE as well as BODY so table
     * cells get it too.
     */
    public void startTicketReport() {

        html= new StringBuilder();

        html.append("<html>");
        html.append("<head>");
        html.append("<title></title>");
        html.append("<style type=\"text/css\">");
        html.append("BODY { font-family: sans-serif; font-size:10px } ");
        html.append("TABLE { font-family: sans-serif; font-size:10px } ");
        html.append("</style>");
        html.append("</head>");

        html.append("<body>");



    }


    public void endReport() {

        html.append("</body>");
        html.append("</html>");

        browser.getEngine().loadContent(html.toString());

        html= null;

    }

    public void endReport(String _script) {

        // The script text goes just before the closing body tag, after everything the builder
        // methods appended.
        html.append(_script);

        html.append("</body>");
        html.append("</html>");

        browser.getEngine().loadContent(html.toString());

        html= null;

    }

    public void print(boolean _landscape) {


        Printer printer = Printer.getDefaultPrinter();
        // With no printer set up there is no default one, and no job to print with.
        if (printer == null) {
            Util.showFooterMessage("msg_sin_impresora", 3, true);
            return;
        }
        // Landscape when _landscape is true, portrait otherwise, on North American letter paper
        // with the printer's default margins.
        PageLayout pageLayout = printer.createPageLayout(Paper.NA_LETTER,
                (_landscape)?PageOrientation.LANDSCAPE:PageOrientation.PORTRAIT, Printer.MarginType.DEFAULT);
        javafx.print.PrinterJob job = javafx.print.PrinterJob.createPrinterJob();
        job.setPrinter(printer);
        job.getJobSettings().setPageLayout(pageLayout);

        // Prints the page currently loaded in the WebView, so this must come after endReport;
        // endJob then finishes the job.
        browser.getEngine().print(job);
        job.endJob();

    }

    private void addReportHeader(String _title,String _subtitle,boolean _includeChartJS)  {

        html.append("<html>");
        html.append("<head>");
        html.append(String.format("<title>%s</title>",_title));
        html.append("<style type=\"text/css\">");
        html.append("BODY { font-family: sans-serif; } ");
        html.append("</style>");

        if(_includeChartJS) {

            html.append("<script type=\"text/javascript\">");

            try {
                // Reads the bundled Chart.js in 4096-char chunks until read returns -1, then
                // inlines it. The text is appended only after a full read, so on an IOException
                // the script element stays empty and the error is logged.
                InputStreamReader reader= new InputStreamReader(
                        getClass().getResourceAsStream("/com/cyvorix/hotel/resources/Chart.js"));
                StringBuilder content= new StringBuilder();
                char[] buffer= new char[4096];
                int count;

                while((count= reader.read(buffer)) >=0) {
                    content.append(buffer,0,count);
                }

                html.append(content.toString());

                reader.close();
                content= null;
            }
            catch (FileNotFoundException ex) {
                Logger.getLogger(ReportViewerController.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch (IOException ex) {
                Logger.getLogger(ReportViewerController.class.getName()).log(Level.SEVERE, null, ex);
            }



            html.append("</script>");
        }

        html.append("</head>");

        if(_includeChartJS) {

            html.append("<body onLoad=\"loaded();\">");

        } else {

            html.append("<body>");
        }

        html.append("<table width=\"100%\">");
        html.append("<tr>");
        // The logo cell is added only when a logo name is set; without it the name cell starts the
        // row.
        if(data.logoHotel.length() > 0) {

            html.append("<td width=\"60\">");

            // The page is loaded with loadContent, where WebView shows no file: image, so the logo
            // goes into the page itself.
            try {
                // Reads the logo file from the image path and writes it as a base64 PNG data URI
                // at 50x50 inside the 60px cell. If the read fails, the cell stays empty and the
                // error is logged.
                html.append(String.format("<img src=\"data:image/png;base64,%s\" width=\"50\" height=\"50\">",
                    Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(data.getFilenameInImagePath(data.logoHotel))))));
            }
            catch (IOException ex) {
                Logger.getLogger(ReportViewerController.class.getName()).log(Level.SEVERE, null, ex);
            }

            html.append("</td>");

        }
        html.append("<td>");
        html.append(String.format("<strong>%s</strong><br>",data.nombreHotel));
        html.append(String.format("%s %s",data.tipoDocumento,data.documento));
        html.append("</td>");
        html.append("<td width=\"80\" align=\"right\"><div style=\"font-size:10px;\">");
        html.append(Util.getSTDateTime(new Date()));
        html.append("</div></td>");
        html.append("</tr>");
        html.append("</table>");
        html.append("<br>");

        // The centred title block is skipped when _title is null, and the subtitle is written only
        // inside it, so a subtitle without a title never appears.
        if(_title!=null) {

            html.append("<table width=\"100%\">");
            html.append("<tr>");
            html.append(String.format("<td align=\"center\"><div style=\"font-size: 24px\">%s</div>",_title));
            if(_subtitle!=null)
                html.append(String.format("<br>%s",_subtitle));
            html.append("</td></tr>");
            html.append("</table>");

        }


        html.append("<br>");

    }

    public void openScript() {

        html.append("<script type=\"text/javascript\">\r\n");

    }

    public void closeScript() {

        html.append("</script>\r\n");

    }

    public void openJSFunction(String _name) {

        // The name is written verbatim before the brace, so it must carry its own parameter list:
        // "loaded()" gives function loaded() {.
        html.append(String.format("function %s {\r\n",_name));

    }

    public void closeJSFunction( ) {

        html.append("}\r\n");

    }

    public void addCanvas(String _id,int _width,int _height) {

        html.append(String.format("<canvas id=\"%s\" width=\"%d\" height=\"%d\">",_id,_width,_height));

    }

    /**
     * Column titles are appended as raw HTML, unescaped.
     */
    public void beginTableWithHeader(List<String> _array,boolean _showGrid) {

        html.append("<table width=\"100%\" cellpadding=\"5\" cellspacing=\"0\"");

        if(_showGrid)
            html.append(" border=\"1px\"");

        html.append(">");

        html.append("<tr style=\"color: #ffffff; background: #000000;\">");

        for (String col:_array) {

            html.append("<th>");
            html.append(col);
            html.append("</th>");

        }

        html.append("</tr>");

    }

    public void beginTable(boolean _fitToWidth,boolean _showGrid) {

        beginTable(_fitToWidth, "", 5,_showGrid);

    }

    public void beginTableRight(boolean _fitToWidth,boolean _showGrid) {

        beginTable(_fitToWidth, "right", 5,_showGrid);

    }

    /**
     * An empty _alignment adds no align attribute; beginTable and beginTableRight pass "" or
     * "right" with 5px padding.
     */
    public void beginTable(boolean _fitToWidth, String _alignment, int _padding,boolean _showGrid) {

        html.append("<table ");

        if(_alignment.length() > 0)
            html.append(String.format(" align=\"%s\" ",_alignment));

        html.append(String.format("cellpadding=\"%d\" cellspacing=\"0\"", _padding));

        if(_fitToWidth)
            html.append(" width=\"100%\"");

        if(_showGrid)
            html.append(" border=\"1px\"");

        html.append(">");

    }

    /**
     * Cells are raw HTML, which lets callers pass already wrapped values such as Util.divRight
     * output.
     */
    public void addTableRowWithData(List<String> _array) {

        html.append("<tr>");

        for (String cell:_array) {

            html.append("<td>");
            html.append(cell);
            html.append("</td>");

        }

        html.append("</tr>");

    }

    public void endTable() {

        html.append("</table>");

    }

    public void addLineBreak() {

        html.append("<br>");

    }

    public void addHTML(String _html) {

        html.append(_html);

    }

}
