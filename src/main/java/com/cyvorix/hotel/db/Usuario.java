/*
 * User account record with login, password, level code and name, description, photo and audit
 * fields. Password helpers convert between text and Base64 with the PostgreSQL driver's Base64
 * utility, and toString shows the login.
 */
package com.cyvorix.hotel.db;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.util.Base64;

public class Usuario {
    public String                   userLogin;
    public String                   userPassword;
    public int                      codNivel;
    public String                   descripcion;
    public String                   foto;
    public String                   loginRegistro;
    public java.util.Date        fechaRegistro;
    public String                   loginEdicion;
    public java.util.Date        fechaEdicion;
    
    public String                   nombreNivel;
    
    /**
     * This method treats userPassword as plain text, while getDecryptedPassword and
     * doesPasswordMatch treat it as the Base64 form, so callers must know which form it holds.
     */
    public String getEncryptedPassword() {
        return Base64.encodeBytes(userPassword.getBytes());
    }
    
    public String getDecryptedPassword() {
        byte[] bPwd = Base64.decode(userPassword);
        String pwd = "";
        
        try {
            // UTF-8 is always supported in Java, so in practice the decoded text is returned
            // rather than the empty fallback.
            pwd = new String(bPwd, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(ConnectionString.class.getName())
                    .log(Level.SEVERE, null, ex);
        }
        
        return pwd;
    }
    
    public boolean doesPasswordMatch(String _password)  {
        return Base64.encodeBytes(_password.getBytes()).equals(userPassword);
    }

    @Override
    public String toString() {
        return userLogin;
    }
    
    
}
