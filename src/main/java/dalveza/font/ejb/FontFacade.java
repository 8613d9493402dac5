/*
 * Session bean that exposes font, workgroup, set, cleanup and license-seat operations. Each public
 * method builds a one-off anonymous AbstractFacadeMethod from this bean and the caller's
 * credentials, puts the delegating call in its doTransaction, and returns what invoke() yields;
 * void operations discard that result. Font, query, cleanup and seat calls go through the shared
 * fontManager field, which is assigned only in setSessionContext, so those calls rely on the
 * container having called it first. Set operations instead construct a fresh SetManager inside
 * each doTransaction. The three font-changing calls also run fontManager.verifyCommit before
 * returning.
 */
package dalveza.font.ejb;

import dalveza.esp.core.common.EspSessionBean;
import dalveza.esp.core.manager.AclManager;
import dalveza.esp.dto.Attribute;
import dalveza.esp.dto.Credentials;
import dalveza.esp.dto.Entity;
import dalveza.esp.exception.EspException;
import dalveza.font.manager.FontManager;
import dalveza.font.manager.SetManager;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.SessionContext;

/**
 * Implements FontFacadeIF, and every public method follows the same build-then-invoke pattern, so
 * a new operation needs a matching declaration in FontFacadeIF and the same wrapper shape here.
 */
public class FontFacade extends EspSessionBean implements FontFacadeIF {

  private static final long serialVersionUID = 1L;

  /**
   * Shared by all font methods of this bean instance and reused across calls rather than rebuilt
   * per call like SetManager; it stays null until setSessionContext assigns it.
   */
  private FontManager fontManager;
  private AclManager aclManager;


  /**
   * Adds the fonts through fontManager and keeps the returned list. verifyCommit runs after the
   * add and before the return, so if it throws an EspException the list never leaves
   * doTransaction.
   */
  public List<Entity> addFonts(Credentials creds, final List<Entity> fontsAndData) throws EspException,RemoteException {
    AbstractFacadeMethod<List<Entity>> m = new AbstractFacadeMethod<List<Entity>>(this, creds) {
      @Override
      protected final List<Entity> doTransaction() throws EspException {
        List<Entity> result = fontManager.addFonts(creds, fontsAndData);
        fontManager.verifyCommit();
        return result;
      }
    };
    return m.invoke();
  }

  /**
   * Links the given font entities to one workgroup or set entity. doTransaction yields null and
   * the raw-typed invoke result is dropped; verifyCommit follows the relate call, as in addFonts.
   */
  public void relateFontsToWorkgroup(Credentials creds, final Entity[] fonts, final Entity workgroupOrSet) throws EspException,RemoteException {
    AbstractFacadeMethod m = new AbstractFacadeMethod(this, creds) {
      @Override
      protected final Object doTransaction() throws EspException {
        fontManager.relateFontsToWorkgroup(creds, fonts, workgroupOrSet);
        fontManager.verifyCommit();
        return null;
      }
    };
    m.invoke();
  }

  /**
   * Detaches fonts from the workgroup or set. deleteFromServer is forwarded as a boxed Boolean, so
   * a null reaches fontManager unchanged. The manager's list is returned only after verifyCommit
   * completes without throwing.
   */
  public List<Entity> removeFontsFromWorkgroup(Credentials creds, final Entity[] fonts, final Entity workgroupOrSet, final Boolean deleteFromServer) throws EspException,RemoteException {
    AbstractFacadeMethod<List<Entity>> m = new AbstractFacadeMethod<List<Entity>>(this, creds) {
      @Override
      protected final List<Entity> doTransaction() throws EspException {
        List<Entity> result = fontManager.removeFontsFromWorkgroup(creds, fonts, workgroupOrSet, deleteFromServer);
        fontManager.verifyCommit();
        return result;
      }
    };
    return m.invoke();
  }

    /**
     * Each set operation from here through deleteSets creates a new SetManager per call and,
     * unlike the font-changing calls above, makes no verifyCommit call in this class.
     */
    public Entity addSet(Credentials creds, final Entity set) throws EspException,RemoteException {
        AbstractFacadeMethod<Entity> m = new AbstractFacadeMethod<Entity>(this, creds) {
            @Override
                      protected final Entity doTransaction() throws EspException {
                return new SetManager().addSet(creds, set);
            }
        };
        return m.invoke();
    }

    /**
     * Copies the given sets under parent and returns the array SetManager builds; moveSets below
     * has the same arguments and shape but calls moveSets instead.
     */
    public Entity[] copySets(Credentials creds, final Entity[] sets, final Entity parent) throws EspException,RemoteException {
        AbstractFacadeMethod<Entity[]> m = new AbstractFacadeMethod<Entity[]>(this, creds) {
            @Override
                      protected final Entity[] doTransaction() throws EspException {
                return new SetManager().copySets(creds, sets, parent);
            }
        };
        return m.invoke();
    }

    public Entity[] moveSets(Credentials creds, final Entity[] sets, final Entity parent) throws EspException,RemoteException {
        AbstractFacadeMethod<Entity[]> m = new AbstractFacadeMethod<Entity[]>(this, creds) {
            @Override
                      protected final Entity[] doTransaction() throws EspException {
                return new SetManager().moveSets(creds, sets, parent);
            }
        };
        return m.invoke();
    }

    /**
     * Takes a single set but returns an Entity array, because that is the type
     * SetManager.changeSetType hands back.
     */
    public Entity[] changeSetType(Credentials creds, final Entity set) throws EspException,RemoteException {
        AbstractFacadeMethod<Entity[]> m = new AbstractFacadeMethod<Entity[]>(this, creds) {
            @Override
                      protected final Entity[] doTransaction() throws EspException {
                return new SetManager().changeSetType(creds, set);
            }
        };
        return m.invoke();
    }


    /**
     * Void wrapper: the new name travels inside the set entity itself, and doTransaction returns
     * null.
     */
    public void renameSet(Credentials creds, final Entity set) throws EspException,RemoteException {
        AbstractFacadeMethod m = new AbstractFacadeMethod(this, creds) {
            @Override
            protected final Object doTransaction() throws EspException {
                new SetManager().renameSet(creds, set);
                return null;
            }
        };
        m.invoke();
    }

    public void deleteSets(Credentials creds, final Entity[] sets) throws EspException,RemoteException {
        AbstractFacadeMethod m = new AbstractFacadeMethod(this, creds) {
            @Override
            protected final Object doTransaction() throws EspException {
                new SetManager().deleteSets(creds, sets);
                return null;
            }
        };
        m.invoke();
    }

    /**
     * maxDeletions is forwarded as a boxed Integer, so a null value reaches fontManager unchanged;
     * this call uses the shared fontManager but does no verifyCommit here.
     */
    public void deleteEmptyFamiliesAndFamilyGroups(Credentials creds, final Integer maxDeletions) throws EspException,RemoteException {
        AbstractFacadeMethod m = new AbstractFacadeMethod(this, creds) {
            @Override
            protected final Object doTransaction() throws EspException {
                fontManager.deleteEmptyFamiliesAndFamilyGroups(creds, maxDeletions);
                return null;
            }
        };
        m.invoke();
    }

  /**
   * Read-only lookup of font faces by uuid within one workgroup; the Set comes straight from
   * fontManager with no further filtering in this class.
   */
  public Set<Entity> queryForFontFaces(Credentials creds, final String[] fontFaceUuids, final String workgroupUuid) throws EspException,RemoteException {
    AbstractFacadeMethod<Set<Entity>> m = new AbstractFacadeMethod<Set<Entity>>(this, creds) {
      @Override
      protected final Set<Entity> doTransaction() throws EspException {
        return fontManager.queryForFontFaces(creds, fontFaceUuids, workgroupUuid);
      }
    };
    return m.invoke();
  }

  /**
   * Filters fonts by compliance status, with the Attribute array passed through as options; the
   * Collection is returned exactly as fontManager produces it.
   */
  public Collection<Entity> queryForFontsByComplianceStatus(Credentials creds, final Attribute[] options) throws EspException, RemoteException {
    AbstractFacadeMethod<Collection<Entity>> m = new AbstractFacadeMethod<Collection<Entity>>(this, creds) {
      @Override
      protected final Collection<Entity> doTransaction() throws EspException {
        return fontManager.queryForFontsByComplianceStatus(creds, options);
      }
    };
    return m.invoke();
  }

  /**
   * Takes license seats for the given font guids and returns the String array fontManager
   * produces; releaseFontLicenseSeats below is the matching release call and returns nothing.
   */
  public String[] consumeFontLicenseSeats(Credentials creds, final String[] fontGuids) throws EspException, RemoteException {
    AbstractFacadeMethod<String[]> m = new AbstractFacadeMethod<String[]>(this, creds) {
      @Override
      protected final String[] doTransaction() throws EspException {
        return fontManager.consumeFontLicenseSeats(creds, fontGuids);
      }
    };
    return m.invoke();
  }

  public void releaseFontLicenseSeats(Credentials creds, final String[] fontGuids) throws EspException, RemoteException {
    AbstractFacadeMethod m = new AbstractFacadeMethod(this, creds) {
      @Override
      protected final Object doTransaction() throws EspException {
        fontManager.releaseFontLicenseSeats(creds, fontGuids);
        return null;
      }
    };
    m.invoke();
  }


  /**
   * The container calls this with the session context. It first lets EspSessionBean handle the
   * context, then creates the managers, so fontManager is usable only after this runs and is
   * replaced if the method is called again.
   */
  @Override
  public void setSessionContext(SessionContext sessionContext) {
    super.setSessionContext(sessionContext);
    fontManager = new FontManager();
    aclManager = new AclManager();
  }




}
