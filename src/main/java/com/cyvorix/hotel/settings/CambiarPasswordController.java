/*
 * Changes the logged-in user's password. It checks the three fields, verifies the current password
 * against the user loaded by login, and then sends the encrypted new password with the login to
 * sp_updateuserpassword.
 */
package com.cyvorix.hotel.settings;

import com.cyvorix.hotel.Util;
import com.cyvorix.hotel.db.Transaction;
import com.cyvorix.hotel.db.Usuario;
import com.cyvorix.hotel.db.data;

import javafx.fxml.FXML;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.BorderPane;

public class CambiarPasswordController extends BorderPane {
	
	@FXML
	PasswordField currentPasswordField;
	
	@FXML
	PasswordField newPasswordField;
	
	@FXML
	PasswordField confirmarPasswordField;
	
	public CambiarPasswordController() {
		Util.loadFXML(this, "CambiarPassword.fxml");
	}
	
	@FXML
	private void cambiarPasswordClicked()
	{
		// The checks run in order: current password, new password, then confirmation. Each failure
		// shakes only the offending field and stops, so an empty current password is reported
		// before a mismatch.
		if (currentPasswordField.getText().length() == 0) {
			Util.shakeRequiredTextField(currentPasswordField, true);
			return;
		}
		if (newPasswordField.getText().length() == 0) {
			Util.shakeRequiredTextField(newPasswordField, true);
			return;
		}
		if (!newPasswordField.getText().equals(confirmarPasswordField.getText())) {
			Util.shakeRequiredTextField(confirmarPasswordField, true);
			return;
		}
		Usuario u = new Usuario();
		// A user that isn't found can't prove the current password either.
		if (!data.getUserByLogin(data.currentUser, u) || !u.doesPasswordMatch(currentPasswordField.getText())) {
			Util.showFooterMessage("msg_pwd_incorrecto", 3, true);
			Util.shakeRequiredTextField(currentPasswordField, true);
			return;
		}
		// proceder con el cambiado de password
		u.userPassword = newPasswordField.getText();
		// The new text was set on u just above, before getEncryptedPassword is called for the
		// value that is sent.
		Transaction t = new Transaction("sp_updateuserpassword");
		t.addVarchar("_login", data.currentUser);
		t.addVarchar("_pwd", u.getEncryptedPassword());
		if (!data.executeFunction(t)) {
			Util.showFooterMessage(t.lastError, 3, false);
			return;
		}
		Util.showFooterMessage("msg_operacion_ok", 1, true);
		// The fields are cleared only on success. On any earlier return the typed values stay for
		// correction.
		currentPasswordField.clear();
		newPasswordField.clear();
		confirmarPasswordField.clear();
	}
}
