/*
 * Base for session beans: stores the container's SessionContext for subclasses and gives the
 * lifecycle callbacks empty bodies.
 */
package dalveza.esp.core.common;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public abstract class EspSessionBean implements SessionBean {

  protected SessionContext sessionContext;

  public void setSessionContext(SessionContext sessionContext) {
    this.sessionContext = sessionContext;
  }

  public void ejbActivate() {
  }

  public void ejbPassivate() {
  }

  public void ejbRemove() {
  }
}
