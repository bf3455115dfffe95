/*
 * Form for creating or editing a hotel reservation: dates, room, client, rate, season, service,
 * price, notes and guests, saved in one database transaction. The constructor loads the FXML and
 * then wires everything in initializeUI. For an existing code, loadReservacion fills the form from
 * the database. Side panels (date picker, room alternatives, guest search or entry, guest details)
 * share the right-hand area, and hideAllPanels runs before each one opens. Changes to dates, price
 * or guest count recompute the total through refreshPrecioFinal. saveButtonClicked validates the
 * form, then updates the reservation and replaces its guest rows.
 */
package com.cyvorix.hotel.reservaciones;

import com.cyvorix.hotel.ControlUserData;
import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.DateTimePickerController;
import com.cyvorix.hotel.controls.EstadiaHuespedItemController;
import com.cyvorix.hotel.controls.InfoHuespedBoxController;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.NumericTextField;
import com.cyvorix.hotel.db.Estadia;
import com.cyvorix.hotel.db.Habitacion;
import com.cyvorix.hotel.db.Huesped;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Reservacion;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.data;
import com.cyvorix.hotel.operaciones.InfoEstadiaController;
import com.cyvorix.hotel.otros.UpdateHuespedController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class UpdateReservacionController extends AnchorPane {
	
	@FXML
	DateTimePickerController calendario;
	
	/**
	 * Scratch calendar used only to read the hour and minute out of the configured check-in and
	 * check-out times.
	 */
	private final Calendar timeCal=Calendar.getInstance();
	private Date fechaEntrada;
	private Date fechaSalida;
	/**
	 * Zero means no room chosen yet, and saveButtonClicked refuses to save in that state; codTipo
	 * is the chosen room's type and feeds the price lookup.
	 */
	private int codHabitacion=0;
	private int codTipo=0;
	
	@FXML
	Label fechaEntradaLabel;
	@FXML
	Label fechaSalidaLabel;
	@FXML
	Label rightPanelLabel;
	@FXML
	AnchorPane rightPanelContainer;
	@FXML
	Label habitacionInfoLabel;
	@FXML
	Hyperlink habitacionLink;
	@FXML
	ImageView habitacionImage;
	@FXML
	ComboBox<ListItem> clientesList;
	@FXML
	ComboBox<ListItem> tarifasList;
	@FXML
	ComboBox<ListItem> temporadasList;
	@FXML
	ComboBox<ListItem> serviciosList;
	@FXML
	ComboBox<BigDecimal> preciosList;
	@FXML
	NumericTextField precioFinalField;
	@FXML
	ListView<Huesped> huespedesList;
	/**
	 * Backing list of the guests on the reservation; its size also drives the per-guest total and
	 * the list height.
	 */
	private final ObservableList<Huesped> huespedesArray=FXCollections.observableArrayList();
	@FXML
	Label totalLabel;
	@FXML
	Label huespedesCountLabel;
	@FXML
	TextField obsField;
	@FXML
	Hyperlink fechaEntradaLink;
	@FXML
    ScrollPane scrollContainer;
    @FXML
    ScrollPane huespedDetailsBox;
    @FXML
    InfoHuespedBoxController infoHuespedBox;
    @FXML
    Label timeLabel;
	@FXML
	VBox lastEstadiasBox;
	
	private AlternativasController alternativasPanel=null;
	private UpdateHuespedController updateHuespedPanel=null;
	private BuscarHuespedesController buscarHuespedPanel=null;
	
	/**
	 * Zero means a new reservation; any other value is the reservation being edited.
	 */
	private final int codReservacion;
	private int lastCodReservacion;
	private int lastCodCliente;
	
	private EslyHotel.UpdateCompleteListener listener=null;
	
	public UpdateReservacionController(int _codReservacion)
	{
		codReservacion=_codReservacion;
		
		// initializeUI runs only when the FXML loaded, since it dereferences the injected
		// controls.
		if(Util.loadFXML(this, "UpdateReservacion.fxml"))
			initializeUI();
	}
	
	private void initializeUI()
	{
		//infoHuespedBox with perfect width...
		infoHuespedBox.paneWidth=390;
		
		//setup calendario
		Util.setCalendarToToday();
		calendario.loadCalendarioReservaciones();
		
		//defaultDates using time:
		Util.calendar.setTime(new Date());
		// Default stay is today at the configured check-in time until tomorrow at the configured
		// check-out time, seconds zeroed; the shared Util.calendar is overwritten here.
		timeCal.setTime(data.horaEntrada);
		Util.calendar.set(Calendar.HOUR_OF_DAY,timeCal.get(Calendar.HOUR_OF_DAY));
		Util.calendar.set(Calendar.MINUTE,timeCal.get(Calendar.MINUTE));
		Util.calendar.set(Calendar.SECOND,0);
		fechaEntrada=Util.calendar.getTime();
		Util.calendar.add(Calendar.DATE, 1);
		timeCal.setTime(data.horaSalida);
		Util.calendar.set(Calendar.HOUR_OF_DAY,timeCal.get(Calendar.HOUR_OF_DAY));
		Util.calendar.set(Calendar.MINUTE,timeCal.get(Calendar.MINUTE));
		Util.calendar.set(Calendar.SECOND,0);
		fechaSalida=Util.calendar.getTime();
		
		//listener
		calendario.setDateListener((_date) -> {
			// The picker's tag says which date it is editing: 1 for check-in, 2 for check-out; any
			// other tag updates neither date but still refreshes the total and duration.
			if(calendario.tag==1)
			{
				fechaEntrada=_date;
				updateFechaEntradaLabel();
			}
			else if(calendario.tag==2)
			{
				fechaSalida=_date;
				updateFechaSalidaLabel();
			}
			
			refreshPrecioFinal();
			refreshTimeLabel();
		});
		
		//clientes
		loadClientes();
		//tarifas
		loadTarifas();
		//temporadas
		loadTemporadas();
		//servicios
		loadServicios();
		
		// Changing any of rate, season or service reloads the price options; a null new value from
		// clearing a selection is ignored.
		tarifasList.getSelectionModel().selectedItemProperty().addListener((observable,oldValue,newValue) -> { if(newValue!=null) loadPrecios(); });
		temporadasList.getSelectionModel().selectedItemProperty().addListener((observable,oldValue,newValue) -> { if(newValue!=null) loadPrecios(); });
		serviciosList.getSelectionModel().selectedItemProperty().addListener((observable,oldValue,newValue) -> { if(newValue!=null) loadPrecios(); });
		// Choosing a listed price copies it into the editable final price field, which remains the
		// value actually saved.
		preciosList.getSelectionModel().selectedItemProperty().addListener((observable,oldValue,newValue) -> {
			if(newValue!=null)
			{
				precioFinalField.setBigDecimal(newValue);
				
				refreshPrecioFinal();
			}
		});
		precioFinalField.textProperty().addListener((observable,oldValue,newValue) -> refreshPrecioFinal());
		
		//huespedes
		ListViewHelper<Huesped> lvwHuespedes=new ListViewHelper<>(huespedesList);
		lvwHuespedes.setSelectionListener((_itemData) -> showInfoHuesped(_itemData));
		
		// Loaded before the labels are written and the list is bound, so the stored dates and
		// guests are what appear on screen.
		if(codReservacion!=0)
			loadReservacion();
		
		updateFechaEntradaLabel();
		updateFechaSalidaLabel();
		//link arrays
		huespedesList.setItems(huespedesArray);
		refreshPrecioFinal();
		refreshTimeLabel();
		updateHuespedesListDetails();
	}
	
	@FXML
	private void selectCheckInDate()
	{
		hideAllPanels();
		
		rightPanelLabel.setText(Util.getLangString("lbl_entrada").toUpperCase());
		// With tag 0, any date callback fired while presetting the picker changes neither date;
		// the tag is set to 1 only afterwards, so later picks go to check-in.
		calendario.tag=0;
		calendario.setSelectedDate(fechaEntrada);
		calendario.setVisible(true);
		calendario.tag=1;
		calendario.requestFocus();
	}
	
	@FXML
	private void selectCheckOutDate()
	{
		hideAllPanels();
		
		rightPanelLabel.setText(Util.getLangString("lbl_salida").toUpperCase());
		// Same tag sequence as for check-in, ending on 2 so picks go to check-out.
		calendario.tag=0;
		calendario.setSelectedDate(fechaSalida);
		calendario.setVisible(true);
		calendario.tag=2;
		calendario.requestFocus();
	}
	
	private void hideAllPanels()
	{
		rightPanelLabel.setText(null);
		calendario.setVisible(false);
		rightPanelContainer.setVisible(false);
		// Clearing the children detaches whichever side panel was showing; the panels stay cached
		// in their fields and are reattached when reopened.
		rightPanelContainer.getChildren().clear();
		
		huespedDetailsBox.setVisible(false);
	}
	
	private void updateFechaEntradaLabel()
	{
		fechaEntradaLabel.setText(Util.getSTDateTime(fechaEntrada));
	}
	
	private void updateFechaSalidaLabel()
	{
		fechaSalidaLabel.setText(Util.getSTDateTime(fechaSalida));
	}
	
	@FXML
	private void habitacionLinkClicked()
	{
		hideAllPanels();
		
		rightPanelLabel.setText(Util.getLangString("mnu_habitaciones").toUpperCase());
		// Created once and reused; its selection listener loads the chosen room into this form.
		if(alternativasPanel==null)
		{
			alternativasPanel=new AlternativasController();
			alternativasPanel.setHabitacionSelectedListener((_codHabitacion) -> loadInfoHabitacion(_codHabitacion));
		}
		
		// Dates are pushed on every opening so the alternatives reflect the current stay.
		alternativasPanel.from=fechaEntrada;
		alternativasPanel.to=fechaSalida;
		
		loadNodeIntoRightPanelContainer(alternativasPanel);
		rightPanelContainer.setVisible(true);
		alternativasPanel.selectFirstIfNeeded();
	}
	
	/**
	 * Only when the room is found are codHabitacion and codTipo replaced; then the link text, the
	 * feature list, the photo and the price options are refreshed.
	 */
	public void loadInfoHabitacion(int _codHabitacion)
	{
		Habitacion h=new Habitacion();
		if(data.getHabitacion(_codHabitacion, h))
		{
			codHabitacion=_codHabitacion;
			codTipo=h.codTipo;
			
			habitacionLink.setText(h.nombreHabitacion);
			List<String> caracteristicas=new ArrayList<>();
			data.getStringFieldList(String.format("select b.nombrecaracteristica from habitaciones_caracteristicas as a inner join caracteristicas as b on a.codcaracteristica=b.codcaracteristica where a.codhabitacion=%d",h.codHabitacion), caracteristicas);
			habitacionInfoLabel.setText(String.format("%s | %s   %s",h.nombreTipo,h.nombreUbicacion,caracteristicas.toString()));
			Util.loadImageFromImagePath(h.foto, habitacionImage, 64, Util.IMAGE_HABITACION,64);
			
			//load precio
			loadPrecios();
		}
	}
	
	/**
	 * Public entry to set both dates from outside, refreshing the labels, the total and the
	 * duration.
	 */
	public void loadReservacionDates(Date _desde,Date _hasta)
	{
		fechaEntrada=_desde;
		fechaSalida=_hasta;
		
		updateFechaEntradaLabel();
		updateFechaSalidaLabel();
		refreshPrecioFinal();
		refreshTimeLabel();
	}
	
	private void loadResourceImage()
	{
		habitacionImage.setImage(new Image(Util.IMAGE_HABITACION, 64, 0, true, false));
	}
	
	private void loadNodeIntoRightPanelContainer(Node _node)
	{
		rightPanelContainer.getChildren().clear();
		rightPanelContainer.getChildren().add(_node);
		AnchorPane.setBottomAnchor(_node,0.0);
		AnchorPane.setTopAnchor(_node,0.0);
		AnchorPane.setLeftAnchor(_node,0.0);
		AnchorPane.setRightAnchor(_node,0.0);
	}
	
	private void loadClientes()
	{
		ObservableList<ListItem> clientes=FXCollections.observableArrayList();
		data.getIntStringFieldList("select codcliente, nombrecliente from clientes order by nombrecliente", clientes);
		clientesList.setItems(clientes);
	}

	private void loadTarifas() //tarifas
	{
		ObservableList<ListItem> tarifas=FXCollections.observableArrayList();
		data.getIntStringFieldList("select codtarifa, nombretarifa from tarifas order by nombretarifa", tarifas);
		tarifasList.setItems(tarifas);
	}
	
	private void loadTemporadas() //temporadas
	{
		ObservableList<ListItem> temporadas=FXCollections.observableArrayList();
		data.getIntStringFieldList("select codtemporada, nombretemporada from temporadas order by nombretemporada", temporadas);
		temporadasList.setItems(temporadas);
	}

	
	private void loadServicios() //servicios
	{
		ObservableList<ListItem> servicios=FXCollections.observableArrayList();
		data.getIntStringFieldList("select codservicio, nombreservicio from servicios order by nombreservicio", servicios);
		serviciosList.setItems(servicios);
	}
	
	/**
	 * The old selection is cleared first so a stale price is not kept for a new combination;
	 * prices are fetched only once rate, season and service are all selected, filtered also by the
	 * room type in codTipo.
	 */
	private void loadPrecios()
	{
		preciosList.getSelectionModel().clearSelection();
		//precios
		ListItem tarifa=tarifasList.getSelectionModel().getSelectedItem();
		ListItem temporada=temporadasList.getSelectionModel().getSelectedItem();
		ListItem servicio=serviciosList.getSelectionModel().getSelectedItem();
		
		if(tarifa==null || temporada==null || servicio==null)
			return;
		
		ObservableList<BigDecimal> precios=FXCollections.observableArrayList();
		
		data.getPrecios(tarifa.codigo, temporada.codigo, servicio.codigo, codTipo, precios);
		
		preciosList.setItems(precios);
	}
	
	private void refreshPrecioFinal()
	{
		BigDecimal total=calculateTotal();
		totalLabel.setText(Util.getSTNumberFormat(total));
	}
	
	/**
	 * Nights times final price, times guest count unless tipoTarifa is 1. Example: price 50 for 3
	 * nights with 2 guests gives 150 when tipoTarifa is 1 and 300 otherwise.
	 */
	private BigDecimal calculateTotal()
	{
		BigDecimal precio=precioFinalField.getBigDecimal();
		BigDecimal dias=new BigDecimal(Util.getNochesFromInterval(fechaEntrada, fechaSalida)); //difference
		BigDecimal total;

		if(data.tipoTarifa==1) //global
			total=precio.multiply(dias);
		else //per person
			total=precio.multiply(dias).multiply(new BigDecimal(huespedesArray.size()));
		
		return total;
	}
	
	/**
	 * Shows whole days and the leftover hours, then the billable days: a leftover of 12 hours or
	 * more adds a day, and stays under a day count as 1.
	 */
	private void refreshTimeLabel()
	{
		long horas=Util.getHorasFromInterval(fechaEntrada,fechaSalida);
		// Example: 60 hours gives 2 days with 12 hours left, so finalDias becomes 3 and the label
		// reads "2d, 12h  -> 3d"; 5 hours reads "5h  -> 1d".
		int dias=(int)Math.floor(horas/24);
		
		int finalDias=0; StringBuilder time=new StringBuilder();
		
		if(dias>0)
		{
			finalDias=dias;
			
			horas-=dias*24; //residuo horas...
			if(horas>=12) //>= 12 horas a mas...
				finalDias++; //add another day
			
			time.append(String.format("%dd, ",dias));
		}
		else
			finalDias=1;
		
		time.append(String.format("%dh  -> %dd",horas,finalDias));
		
		timeLabel.setText(time.toString());
	}
	
	@FXML
	private void addHuespedButtonClicked()
	{
		hideAllPanels();
		
		rightPanelLabel.setText(Util.getLangString("btn_agregar_huesped").toUpperCase());
		
		// Created once; each guest it reports is added to the list and the count, height and total
		// are refreshed.
		if(updateHuespedPanel==null)
		{
			updateHuespedPanel=new UpdateHuespedController();
			updateHuespedPanel.setHuespedUpdatedListener((_documento) -> {
				addHuesped(_documento);
				updateHuespedesListDetails();
			});
		}
		
		// Fields are emptied on every opening so a previous entry is not resubmitted.
		updateHuespedPanel.clearFields();
		loadNodeIntoRightPanelContainer(updateHuespedPanel);
		rightPanelContainer.setVisible(true);
	}
	
	@FXML
	private void searchButtonClicked()
	{
		hideAllPanels();
	
		rightPanelLabel.setText(Util.getLangString("lbl_buscar"));
		// Created once; a guest picked from search follows the same add path as a newly entered
		// one.
		if(buscarHuespedPanel==null)
		{
			buscarHuespedPanel=new BuscarHuespedesController();
			buscarHuespedPanel.setHuespedSelectedListener((_documento) -> {
				addHuesped(_documento);
				updateHuespedesListDetails();
			});
		}
		loadNodeIntoRightPanelContainer(buscarHuespedPanel);
		rightPanelContainer.setVisible(true);
		buscarHuespedPanel.clearAndFocus();
	}
	
	/**
	 * Looks up the guest by document and adds it only if found and not already present, so repeat
	 * picks do not duplicate; the selection is cleared afterwards either way.
	 */
	private void addHuesped(String _documento)
	{
		Huesped h=new Huesped();
		if(data.getHuesped(_documento, h) && !huespedesArray.contains(h))
		{
			huespedesArray.add(h);
		}
		
		huespedesList.getSelectionModel().clearSelection();
	}
	
	/**
	 * Fills the details box with the guest and up to 5 past stays, each item opening its stay
	 * detail in a sub-controller.
	 */
	private void showInfoHuesped(Huesped _h)
	{
		hideAllPanels();
		
		rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
		infoHuespedBox.loadHuesped(_h);
		lastEstadiasBox.getChildren().clear();
		
		ObservableList<Estadia> estadias=FXCollections.observableArrayList();
		data.getHuespedEstadias(_h.documento, estadias, 5);
		
		for(Estadia e:estadias)
		{
			EstadiaHuespedItemController item=new EstadiaHuespedItemController();
			item.setInfoListener((_id) -> EslyHotel.wrapper.loadSubController(new InfoEstadiaController(_id),new ControlUserData(300,Util.getLangString("lbl_estadia") , 301, String.valueOf(_id), 1)));
			
			item.loadEstadia(e);
			
			lastEstadiasBox.getChildren().add(item);
		}
		
		huespedDetailsBox.setVisible(true);
	}
	
	@FXML
	private void saveButtonClicked()
	{
		// Checks run in this order: dates, room chosen, room availability for this reservation's
		// interval, then client, rate, season and service; each failure scrolls to the top, flags
		// the field and stops.
		if(!fechaSalida.after(fechaEntrada))
		{
			scrollContainer.setVvalue(0);
		
			Util.showFooterMessage("msg_fecha_final_mayor_fecha_inicial",2,true);
			fechaEntradaLink.requestFocus();
			
			return;
		}
		
		if(codHabitacion==0)
		{
			scrollContainer.setVvalue(0);
			
			habitacionLink.requestFocus();
			return;
		}
		
		// codReservacion is passed so the availability check can take the reservation being edited
		// into account.
		if(!data.isAlternativaDisponible(codHabitacion, codReservacion, fechaEntrada, fechaSalida))
		{
			scrollContainer.setVvalue(0);
			Util.showFooterMessage("msg_habitacion_no_disponible",2,true);
			habitacionLink.requestFocus();
			return;
		}
		
		ListItem cliente=clientesList.getSelectionModel().getSelectedItem();
		ListItem tarifa=tarifasList.getSelectionModel().getSelectedItem();
		ListItem temporada=temporadasList.getSelectionModel().getSelectedItem();
		ListItem servicio=serviciosList.getSelectionModel().getSelectedItem();
		
		if(cliente==null)
		{
			scrollContainer.setVvalue(0);
			
			Util.shakeRequiredComboBox(clientesList, true);
			return;
		}
		
		if(tarifa==null)
		{
			scrollContainer.setVvalue(0);
			
			Util.shakeRequiredComboBox(tarifasList, true);
			return;
		}
		
		if(temporada==null)
		{
			scrollContainer.setVvalue(0);
			
			Util.shakeRequiredComboBox(temporadasList, true);
			return;
		}
		
		if(servicio==null)
		{
			scrollContainer.setVvalue(0);
			
			Util.shakeRequiredComboBox(serviciosList, true);
			return;
		}
		
		// All calls below share one database transaction; any failure rolls back everything, shows
		// the error and leaves the form as it was.
		Transaction t=new Transaction("sp_updatereservacion");
		data.beginTransaction();
		
		t.addInteger("_codreservacion",codReservacion,true);
		t.addTimestamp("_fechaentrada", fechaEntrada);
		t.addTimestamp("_fechasalida", fechaSalida);
		t.addInteger("_codtipo", codTipo,false);
		t.addInteger("_codhabitacion", codHabitacion,false);
		t.addInteger("_codcliente", cliente.codigo,false);
		t.addInteger("_codtarifa", tarifa.codigo,false);
		t.addInteger("_codtemporada", temporada.codigo,false);
		t.addInteger("_codservicio", servicio.codigo,false);
		t.addVarchar("_obs", obsField.getText());
		t.addNumeric("_precio", precioFinalField.getBigDecimal());
		t.addInteger("_tipotarifa", data.tipoTarifa,false); //tipotarifa
		t.addNumeric("_total", calculateTotal());
		t.addVarchar("_login", data.currentUser);
		
		if(!data.executeFunction(t)) //fail?
		{
			data.rollbackTransaction();
			Util.showFooterMessage(t.lastError,3,false);
			return;
		}
		
		// The procedure returns the reservation code; for a new reservation this is the newly
		// created one, which the guest rows must reference.
		int newCode=t.returnedValue;
		lastCodReservacion=newCode;
		lastCodCliente=cliente.codigo;
		
		//prepare
		t.prepareFunction("sp_deletereservacion_huespedes");
		//param
		t.addInteger("_codreservacion",codReservacion,false);
		if(!data.executeFunction(t)) //fail?
		{
			data.rollbackTransaction();
			Util.showFooterMessage(t.lastError,3,false);
			return;
		}
		
		//then add the rest...
		t.prepareFunction("sp_insertreservacion_huesped");
		t.addInteger("_codreservacion", newCode,false);
		t.addVarchar("_documento", "");
		
		for(int i=0;i<huespedesArray.size();i++)
		{
			Huesped h=huespedesArray.get(i);
			// Swaps in this guest's document in place of the empty placeholder parameter added
			// above.
			t.replaceVarchar(1, h.documento);
			if(!data.executeFunction(t)) //fail?
			{
				data.rollbackTransaction();
				Util.showFooterMessage(t.lastError,3,false);
				return;
			}
		}
		
		//Success!
		data.commitTransaction();
		Util.showFooterMessage(String.format(Util.getLangString("msg_reservacion_x_registrada"),newCode),1,false);
			
		// A new reservation leaves the form open for the next one with the room and guests
		// cleared; an edit returns to the previous screen.
		if(codReservacion==0)
		{
			resetFields();
			fechaEntradaLink.requestFocus();
		}
		else
			Util.historyGoBack();
		
		//listener
		if(listener!=null)
			listener.updateComplete(codReservacion==0 ? newCode:codReservacion);
	}
	
	/**
	 * Dates, client, rate, season and service are kept so similar reservations can be entered
	 * quickly.
	 */
	private void resetFields()
	{
		codHabitacion=0;
		huespedesArray.clear();
		updateHuespedesListDetails();
		habitacionLink.setText(Util.getLangString("lbl_habitacion"));
		habitacionInfoLabel.setText("");
		loadResourceImage();

		precioFinalField.clear();
		obsField.clear();
	}
	
	/**
	 * Height is 40 pixels per guest with a floor of 40 for an empty list, e.g. 3 guests give 120;
	 * the total is refreshed because per-guest pricing depends on the count.
	 */
	private void updateHuespedesListDetails()
	{
		Util.setCountLabel(huespedesCountLabel, huespedesArray.size());
		
		double height=huespedesArray.size()*40; //40 per row
		if(height<=0)
			height=40;
		
		huespedesList.setPrefHeight(height);
		refreshPrecioFinal();
	}
	
	/**
	 * Selecting rate, season and service fires their listeners, and prices load once all three are
	 * set, using the codTipo set by loadInfoHabitacion; the stored price is written after these
	 * selections.
	 */
	private void loadReservacion()
	{
		Reservacion r=new Reservacion();
		if(data.getReservacion(codReservacion, r))
		{
			//fechas
			fechaEntrada=r.fechaEntrada;
			fechaSalida=r.fechaSalida;
			loadInfoHabitacion(r.codHabitacion);
			//clientes
			clientesList.getSelectionModel().select(new ListItem(r.codCliente,""));
			tarifasList.getSelectionModel().select(new ListItem(r.codTarifa,""));
			temporadasList.getSelectionModel().select(new ListItem(r.codTemporada,""));
			serviciosList.getSelectionModel().select(new ListItem(r.codServicio,""));
			precioFinalField.setBigDecimal(r.precio);
			obsField.setText(r.obs);
			//huespedes
			data.getHuespedes(codReservacion, 0,huespedesArray);
		}
	}
	
	/**
	 * Removes from the list the entry equal to a Huesped holding only the document shown in the
	 * details box, then refreshes the count and total and closes the panel.
	 */
	@FXML
	private void deleteButtonClicked()
	{
		Huesped h=new Huesped();
		h.documento=infoHuespedBox.getDocumento();
		huespedesArray.remove(h);
		updateHuespedesListDetails();
		hideAllPanels();
	}
	
	public void setUpdateListener(EslyHotel.UpdateCompleteListener _listener)
	{
		listener=_listener;
	}
}
