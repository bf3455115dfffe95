/*
 * Holds PostgreSQL connection settings, builds JDBC URLs from them, and reads or writes them
 * through Util.getReadableProperties and Util.writeConnectionString, with the password stored
 * Base64-encoded.
 */
package com.cyvorix.hotel.db;

import com.cyvorix.hotel.Util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.util.Base64;

public class ConnectionString {
  public String server;
  public int port;
  public boolean ssl;
  public String username;
  public String password;
  public String database;
  
  public ConnectionString() { }
  
  public ConnectionString(String _server, int _port, boolean _ssl, String _username, String _password, String _database) {
    server = _server;
    port = _port;
    ssl = _ssl;
    username = _username;
    password = _password;
    database = _database;
  }
  
  @Override
  public String toString() {
    StringBuilder str = new StringBuilder();
    str.append("jdbc:postgresql://");
    str.append(server);
    if(port != 0) {
      str.append(":");
      str.append(String.valueOf(port));
    }
    str.append("/");
    str.append(database);
    if(ssl) {
      str.append("?ssl=true");
    }
    return str.toString();
  }
  
  /**
   * Builds the same URL as toString but names _database instead of the database field, which stays
   * unchanged.
   */
  public String toStringWithCustomDatabase(String _database) {
    StringBuilder str = new StringBuilder();
    str.append("jdbc:postgresql://");
    str.append(server);
    if(port != 0) {
      str.append(":");
      str.append(String.valueOf(port));
    }
    str.append("/");
    str.append(_database);
    if(ssl) {
      str.append("?ssl=true");
    }
    return str.toString();
  }
  
  public boolean readConnectionStringProperty() {
    boolean returnValue = false;
    Properties props = Util.getReadableProperties();
    // Only a server key counts as saved settings. Once it is present, port must parse as an int
    // and ssl must exist, or the parse or equalsIgnoreCase call throws; ssl is on only for "1" in
    // any case.
    if(props.containsKey("server")) {
      server = props.getProperty("server");
      returnValue = true;
      port = Integer.parseInt(props.getProperty("port"));
      ssl = props.getProperty("ssl").equalsIgnoreCase("1");
      username = props.getProperty("username");
      // The stored password is Base64 text, decoded back into a UTF-8 string.
      byte[] bPwd = Base64.decode(props.getProperty("password"));
      try {
        password = new String(bPwd, "UTF-8");
      } catch(UnsupportedEncodingException ex) {
        Logger.getLogger(ConnectionString.class.getName()).log(Level.SEVERE, null, ex);
      }
      database = props.getProperty("database");
    }
    return returnValue;
  }
  
  public boolean writeConnectionStringProperty() {
    // The password field itself is replaced with its Base64 form before writing, so after this
    // call it no longer holds the plain text.
    password = Base64.encodeBytes(password.getBytes(StandardCharsets.UTF_8));
    return Util.writeConnectionString(this);
  }
  
}
