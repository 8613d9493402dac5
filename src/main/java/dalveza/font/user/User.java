/*
 * Account matched by name and password against each call's Credentials; the guid is assigned when
 * added.
 */
package dalveza.font.user;

import java.io.Serializable;

public class User implements Serializable {

  private static final long serialVersionUID = 1L;
  public String guid;
  public String name;
  public String password;
  public String fullName;
  public String email;

  public User(String name, String password) {
    this.name = name;
    this.password = password;
  }
}
