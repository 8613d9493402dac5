package dalveza.esp.dto;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A font, family, family group or set. parent is the uuid of what it lies in.
 */
public class Entity implements Serializable {

  private static final long serialVersionUID = 1L;
  public String uuid;
  public String type;
  public String name;
  public String parent;
  public HashMap<String, String> attributes = new HashMap<>();
}
