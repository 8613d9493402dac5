/*
 * Role a member holds in a group; its guid is assigned when it is added.
 */
package dalveza.font.user;

import java.io.Serializable;

public class Role implements Serializable {

  private static final long serialVersionUID = 1L;
  public String guid;
  public String name;

  public Role(String name) {
    this.name = name;
  }
}
