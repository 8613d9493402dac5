package dalveza.font.ejb;

import dalveza.esp.core.common.EspSessionBean;
import dalveza.esp.core.manager.SystemManager;
import dalveza.esp.dto.Credentials;
import dalveza.esp.exception.EspException;
import dalveza.font.user.User;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Objects;

/**
 * One facade call at a time: checks the credentials (any while there is no user), runs
 * doTransaction() and saves the store; a call that fails reads the store back.
 */
public abstract class AbstractFacadeMethod<T> {

  private final Credentials creds;

  public AbstractFacadeMethod(EspSessionBean bean, Credentials creds) {
    this.creds = creds;
  }

  protected abstract T doTransaction() throws EspException;

  public T invoke() throws EspException, RemoteException {
    synchronized (SystemManager.class) {
      try {
        Collection<User> users = SystemManager.getInstance().<User>table("users").values();
        if (!users.isEmpty() && (creds == null || users.stream().noneMatch(
            u -> u.name.equals(creds.userName) && Objects.equals(u.password, creds.password)))) {
          throw new EspException("wrong user name or password");
        }
        T result = doTransaction();
        SystemManager.save();
        return result;
      } catch (EspException | RuntimeException e) {
        SystemManager.reload();
        throw e;
      } catch (IOException e) {
        SystemManager.reload();
        throw new RemoteException("the store could not be saved", e);
      }
    }
  }
}
