/*
 * Checked error whose message tells the caller which check failed.
 */
package dalveza.esp.exception;

public class EspException extends Exception {

  public EspException(String message) {
    super(message);
  }
}
