/*
 * Workgroup with a name; its guid is assigned when it is added.
 */
package dalveza.font.user;

import java.io.Serializable;

public class Group implements Serializable {

  private static final long serialVersionUID = 1L;
  public String guid;
  public String name;

  public Group(String name) {
    this.name = name;
  }
}
