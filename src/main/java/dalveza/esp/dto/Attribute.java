/*
 * Name and value pair; a query matches it against a font attribute.
 */
package dalveza.esp.dto;

import java.io.Serializable;

public class Attribute implements Serializable {
  public String name;
  public String value;

  public Attribute(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
