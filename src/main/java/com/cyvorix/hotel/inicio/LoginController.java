/*
 * Runs the login form: it fills the user field from the stored last login, checks the stored
 * connection settings and the database, then the user and password. On success it hands control on
 * through a listener. Both listeners are set from outside and are optional; while one is null, its
 * event does nothing.
 */
package com.cyvorix.hotel.inicio;

import com.cyvorix.hotel.EslyHotel;
import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.ConnectionString;
import com.cyvorix.hotel.db.HotelException;
import com.cyvorix.hotel.db.Usuario;
import com.cyvorix.hotel.db.data;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class LoginController extends GridPane {

	@FXML
	Label versionLabel;
	@FXML
	TextField loginField;
	@FXML
	PasswordField passwordField;

	private EslyHotel.ClickListener settingsButtonListener;
	private EslyHotel.ClickListener loginCompleteListener;

	public LoginController() {
		if (Util.loadFXML(this, "Login.fxml"))
			initializeUI();
	}

	private void initializeUI() {
		versionLabel.setText(Util.getVersion());

		String lastUser = Util.readProperty("lastuser");
		if (lastUser != null)
			loginField.setText(lastUser);
	}

	public void setSettingsListener(EslyHotel.ClickListener _listener) {
		settingsButtonListener = _listener;
	}

	public void setLoginCompleteListener(EslyHotel.ClickListener _listener) {
		loginCompleteListener = _listener;
	}

	@FXML
	private void settingsButtonClicked() {
		if (settingsButtonListener != null)
			settingsButtonListener.Clicked();
	}

	@FXML
	private void loginButtonClicked() {
		if (loginField.getText().length() == 0) {
			Util.shakeRequiredTextField(loginField, true);
		} else {
			ConnectionString cs = new ConnectionString();
			// Without stored connection settings, the settings listener is invoked as if its
			// button had been pressed.
			if(!cs.readConnectionStringProperty()) {
				settingsButtonClicked();
			} else {
				HotelException err = new HotelException();
				// checkConnection fills err when the check fails. NOT_CONNECTED and WRONG_FORMAT
				// show that description, while the other failures show a fixed message key.
				data.checkResult result = data.checkConnection(cs, err);
				if (result != data.checkResult.OK) {
					switch (result) {
					case NOT_CONNECTED:
						Util.showFooterMessage(err.errorDescription, 3, false);
						break;
					case WRONG_FORMAT:
						Util.showFooterMessage(err.errorDescription, 3, false);
						break;
					case DB_NOT_FOUND:
						Util.showFooterMessage("msg_db_not_found", 3, true);
						break;
					case DB_NEEDS_UPGRADE:
						Util.showFooterMessage("msg_db_needs_upgrade", 3, true);
						break;
					case SYSTEM_NEEDS_UPGRADE:
						Util.showFooterMessage("msg_app_needs_upgrade", 3, true);
						break;
					default:
						break;
					}
				} else {
					// The connection string is installed for the app only after the check returns
					// OK; the connection to an earlier database is closed first.
					data.closeDatabase();
					data.initAppConnectionString(cs);
					Usuario u = new Usuario();
					if (data.getUserByLogin(loginField.getText(), u)) {
						if (!u.doesPasswordMatch(passwordField.getText())) {
							Util.showFooterMessage("msg_pwd_incorrecto", 3, true);
							Util.shakeRequiredTextField(passwordField, true);
						} else {
							// On success the login becomes the current user and is saved for the
							// next start, the permissions for its level are loaded, and the form
							// is disabled so it cannot be submitted again.
							data.currentUser = u.userLogin;
							Util.writeProperty("lastuser", u.userLogin);
							data.loadUserPermisos(u.codNivel);
							// disable
							setDisable(true);
							if (loginCompleteListener != null)
								loginCompleteListener.Clicked();
						}
					} else {
						// Reached for an unknown login; the app connection has already been
						// switched to cs by this point.
						Util.showFooterMessage("msg_usuario_no_encontrado", 2, true);
						Util.shakeRequiredTextField(loginField, true);
					}
				}
			}
		}
	}
}
