/*
 * User name and password sent with each facade call and matched against stored users.
 */
package dalveza.esp.dto;

import java.io.Serializable;

public class Credentials implements Serializable {
  public String userName;
  public String password;

  public Credentials(String userName, String password) {
    this.userName = userName;
    this.password = password;
  }
}
