/*
 * Drives a user-management screen: it loads its layout from FXML, fills a list of users and a
 * combo of levels from the database, and switches the right side between a read-only details panel
 * and an edit panel. Selecting a user fills the details panel, while the new and edit buttons fill
 * the edit panel. Save validates the edit panel, copies any chosen picture into the image folder
 * and calls a stored procedure. Save and delete each reload the list and hide both panels on
 * success, and report failures in the footer. The edit and delete handlers act on the current list
 * selection.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.controls.ListViewHelper;
import com.cyvorix.hotel.controls.UsuarioListCell;
import com.cyvorix.hotel.db.HotelException;
import com.cyvorix.hotel.db.ListItem;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.Usuario;
import com.cyvorix.hotel.db.data;

import java.io.File;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;

public class UsuariosController extends AnchorPane 
{
	@FXML
	Label rightPanelLabel, countLabel;
	
	@FXML
	ListView<Usuario> lista;
	
	@FXML
	ScrollPane detailsBox, editBox;
	
	@FXML
	Label nombreLabel, descripcionLabel, nivelLabel;
	@FXML
	ImageView previewUserImage;
	@FXML
	Label dateLabel;
	
	@FXML
	TextField nombreField, descripcionField;
	@FXML
	PasswordField passwordField, confirmarField;
	@FXML
	ComboBox<ListItem> nivelesList;
	@FXML
	ImageView userImage;
	
	public UsuariosController() 
	{		
		// Stops before wiring anything when the layout fails to load, since the @FXML fields would
		// then be unset.
		if(!Util.loadFXML(this, "Usuarios.fxml")) return;
		
		initializeUI();
	}
	
	private void initializeUI()
	{
		lista.setCellFactory((ListView<Usuario> listView)->new UsuarioListCell());
		
		ListViewHelper<Usuario> lvwHelper = new ListViewHelper<Usuario>(lista);
		// Selecting a user fills the details panel and hides the edit panel; a user without a
		// photo clears the preview rather than keeping the previous user's image.
		lvwHelper.setSelectionListener((Usuario usuario)->{
			rightPanelLabel.setText(Util.getLangString("btn_detalles").toUpperCase());
			nombreLabel.setText(usuario.userLogin);
			descripcionLabel.setText(usuario.descripcion);
			nivelLabel.setText(usuario.nombreNivel);
			if(usuario.foto != null && usuario.foto.length() > 0)
			{
				Util.loadImage(new File(data.getFilenameInImagePath(usuario.foto)), previewUserImage, 300);
			}else
			{
				previewUserImage.setImage(null);
			}
			Util.setLabelAuthData(dateLabel, usuario.fechaRegistro, usuario.loginRegistro, usuario.fechaEdicion, usuario.loginEdicion);
			
			detailsBox.setVisible(true);
			editBox.setVisible(false);
		});
		
		loadNiveles();
		loadUsuarios();
	}
	
	
	
	@FXML
	private void newButtonClicked()
	{
		rightPanelLabel.setText(Util.getLangString("btn_registrar_nuevo_usuario").toUpperCase());
		
		nombreField.clear();
		descripcionField.clear();
		passwordField.clear();
		confirmarField.clear();
		userImage.setImage(null);
		
		
		detailsBox.setVisible(false);
		editBox.setVisible(true);
		
		nombreField.requestFocus();
	}
	
	@FXML
	private void editButtonClicked()
	{
		// Assumes a user is selected; the stored password is decrypted into both fields so an
		// unchanged form passes the match check on save.
		Usuario u = lista.getSelectionModel().getSelectedItem();		
		rightPanelLabel.setText(Util.getLangString("lbl_modificando_usuario").toUpperCase());
		
		nombreField.setText(u.userLogin);
		descripcionField.setText(u.descripcion);
		Util.selectListItemInComboBox(nivelesList, u.codNivel);
		String pwd = u.getDecryptedPassword();
		passwordField.setText(pwd);
		confirmarField.setText(pwd);
		
		if(u.foto != null && u.foto.length() > 0)
		{
			Util.loadImage(new File(data.getFilenameInImagePath(u.foto)), userImage, 300);
		}else
		{
			userImage.setImage(null);
		}
		
		detailsBox.setVisible(false);
		editBox.setVisible(true);
		
		nombreField.requestFocus();
	}
	
	@FXML
	private void deleteButtonClicked()
	{
		Util.showConfirmBox(Util.getLangString("msg_esta_seguro"));
		// The delete runs only through this callback, after the user confirms the dialog.
		EslyHotel.wrapper.setConfirmOKClicked(()->{
			deleteSelectedItem();
		});
	}
	
	@FXML
	private void selectImageLinkClicked()
	{
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Images", "*.jpg", "*.png", "*.bmp");
		FileChooser openDialog = new FileChooser();
		openDialog.getExtensionFilters().add(extFilter);
		
		File selectedFile = openDialog.showOpenDialog(EslyHotel.mainAppStage);
		// Cancelling the dialog gives null and leaves the current image in place.
		if(selectedFile == null) return;
		
		Util.loadImage(selectedFile, userImage, 300);
	}
	
	/**
	 * Checks run in order and stop at the first failure, scrolling the edit panel to the top and
	 * shaking that field; an empty name together with mismatched passwords shakes only the name
	 * field.
	 */
	@FXML
	private void saveButtonClicked()
	{
		// do some validation
		if(nombreField.getText().length() == 0)
		{
			editBox.setVvalue(0);
			Util.shakeRequiredTextField(nombreField, true);
			return;
		}
		if(passwordField.getText().length() == 0)
		{
			editBox.setVvalue(0);
			Util.shakeRequiredTextField(passwordField, true);
			return;
		}
		if(!passwordField.getText().equals(confirmarField.getText()))
		{
			editBox.setVvalue(0);
			Util.shakeRequiredTextField(confirmarField, true);
			return;
		}
		ListItem nivel = nivelesList.getSelectionModel().getSelectedItem();
		if(nivel == null)
		{
			editBox.setVvalue(0);
			Util.shakeRequiredComboBox(nivelesList, true);
			return;
		}
		
		// An empty filename is sent when there is no image. The image's user data is read as the
		// File it came from, and a file already present in the image folder under the derived name
		// is reused rather than copied again.
		String filename = "";
		if(userImage.getImage() != null)
		{
			File f = (File)userImage.getUserData();
			if(f.exists())
			{
				filename = Util.getImageFilename(f);
				File fileInImagePath = new File(data.getFilenameInImagePath(filename));
				if(!fileInImagePath.exists())
				{
					HotelException eh = new HotelException();
					// A failed copy aborts the save and shows the error in the footer, so no
					// database call is made.
					if(!Util.copyFile(f, fileInImagePath, eh))
					{
						Util.showFooterMessage(eh.errorDescription, 3, false);
						return;
					}
				}
			}
		}
		
		
		// This Usuario exists only to encrypt the typed password for the call.
		Usuario u = new Usuario();
		u.userPassword = passwordField.getText();
		
		// The same procedure serves both new and edited users, keyed by the upper-cased login,
		// with the current user passed as _login.
		Transaction t = new Transaction("sp_updateusuario");
		t.addVarchar("_userlogin", nombreField.getText().toUpperCase());
		t.addInteger("_codnivel", nivel.codigo, false);
		t.addVarchar("_descripcion", descripcionField.getText());
		t.addVarchar("_userpassword", u.getEncryptedPassword());
		t.addVarchar("_foto", filename);
		t.addVarchar("_login", data.currentUser);
		
		if(!data.executeFunction(t)) 
		{
			Util.showFooterMessage(t.lastError, 3, false);
			return;
		}
		
		Util.showFooterMessage("msg_operacion_ok", 1, true);
		
		hidePanels();
		loadUsuarios();
	}
	
	private void loadUsuarios()
	{		
		// Builds a fresh list on each call and replaces the view's items, so the count label
		// always matches what was just loaded.
		ObservableList<Usuario> users = FXCollections.observableArrayList();
		data.getUsers(users);
		lista.setItems(users);
		
		Util.setCountLabel(countLabel, users.size());
	}
	
	private void hidePanels()
	{
		editBox.setVisible(false);
		detailsBox.setVisible(false);
		// Clearing the header leaves the right side blank until the next selection or button.
		rightPanelLabel.setText(null);
	}
	
	
	private void deleteSelectedItem()
	{
		// Deletes by the login of the current selection and refreshes only when the procedure
		// succeeds.
		Usuario u = lista.getSelectionModel().getSelectedItem();
		Transaction t = new Transaction("sp_deleteusuario");
		t.addVarchar("_userlogin", u.userLogin);
		
		if(data.executeFunction(t))
		{
			loadUsuarios();
			hidePanels();
		}else Util.showFooterMessage(t.lastError,3,false);
	}
	
	private void loadNiveles()
	{
		ObservableList<ListItem> niveles = FXCollections.observableArrayList();
		// Levels are ordered by name, and the first one is preselected when any exist, so the
		// combo starts with a default level.
		data.getIntStringFieldList("select codnivel, nombrenivel from niveles order by nombrenivel", niveles);
		nivelesList.setItems(niveles);
		if(niveles.size() > 0) nivelesList.getSelectionModel().selectFirst();
	}
}
