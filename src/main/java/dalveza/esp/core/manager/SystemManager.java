/*
 * Keeps a single shared instance whose tables map a name to a HashMap of rows by key, each table
 * created empty the first time table() asks for it. getInstance() deserializes the store file on
 * first use, or starts empty when the file does not exist, and save() serializes that same
 * instance back in one piece. The static methods synchronize on the class, so loading, saving and
 * reloading do not overlap.
 */
package dalveza.esp.core.manager;

import dalveza.esp.exception.EspException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The server's data: named tables of rows by key, saved whole to the file named by dalveza.store.
 */
public class SystemManager implements Serializable {

  private static final long serialVersionUID = 1L;
  private static SystemManager instance;
  /**
   * Raw HashMap values let each table hold its own row type, which the caller picks through the
   * type parameter of table().
   */
  private final HashMap<String, HashMap> tables = new HashMap<>();

  public static synchronized SystemManager getInstance() {
    if (instance == null) {
      instance = read();
    }
    return instance;
  }

  public <V> HashMap<String, V> table(String name) {
    return tables.computeIfAbsent(name, k -> new HashMap());
  }

  /**
   * Works like table(name).get(key), except that a missing key, or a key mapped to null, becomes
   * an EspException naming the table and the key.
   */
  public <V> V row(String table, String key) throws EspException {
    V row = this.<V>table(table).get(key);
    if (row == null) {
      throw new EspException("no " + table + " entry " + key);
    }
    return row;
  }

  public static synchronized void save() throws IOException {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
      out.writeObject(getInstance());
    }
  }

  /**
   * Drops what is in memory, so the next getInstance() reads the file back.
   */
  public static synchronized void reload() {
    instance = null;
  }

  private static File file() {
    // The system property is read on every call, so setting it before the first load or save
    // decides which file is used.
    return new File(System.getProperty("dalveza.store", "dalveza.store"));
  }

  private static SystemManager read() {
    if (!file().exists()) {
      return new SystemManager();
    }
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
      return (SystemManager) in.readObject();
    } catch (IOException | ClassNotFoundException e) {
      throw new IllegalStateException("cannot read " + file(), e);
    }
  }
}
