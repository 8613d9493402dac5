/*
 * Declares the font facade contract that FontFacade implements: adding fonts and relating them to
 * or removing them from a workgroup or set; creating, copying, moving, retyping, renaming and
 * deleting sets; cleanup of empty families; two font queries; and consuming and releasing license
 * seats. Every method takes the caller's Credentials first and may throw EspException or
 * RemoteException.
 */
package dalveza.font.ejb;

import dalveza.esp.dto.Attribute;
import dalveza.esp.dto.Credentials;
import dalveza.esp.dto.Entity;
import dalveza.esp.exception.EspException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Any method added here must also be implemented in FontFacade, which wraps each one in an
 * AbstractFacadeMethod.
 */
public interface FontFacadeIF
{
  public List<Entity> addFonts(Credentials creds, List<Entity> fontsAndData) throws EspException, RemoteException;

  public void relateFontsToWorkgroup(Credentials creds, Entity[] fonts, Entity workgroupOrSet) throws EspException, RemoteException;

  public List<Entity> removeFontsFromWorkgroup(Credentials creds, Entity[] fonts, Entity workgroupOrSet, Boolean deleteFromServer) throws EspException, RemoteException;

    public Entity addSet(Credentials creds, Entity set) throws EspException, RemoteException;

    /**
     * moveSets and copySets both take the sets plus a target parent entity and return an Entity
     * array.
     */
    public Entity[] moveSets(Credentials creds, Entity[] sets, Entity parent) throws EspException, RemoteException;

    public Entity[] copySets(Credentials creds, Entity[] sets,  Entity parent) throws EspException, RemoteException;

    public Entity[] changeSetType(Credentials creds, Entity set) throws EspException, RemoteException;

    public void renameSet(Credentials creds, Entity set) throws EspException, RemoteException;

    public void deleteSets(Credentials creds, Entity[] sets) throws EspException, RemoteException;

    /**
     * maxDeletions is a boxed Integer, so callers can pass null through to the implementation.
     */
    public void deleteEmptyFamiliesAndFamilyGroups(Credentials creds, Integer maxDeletions) throws EspException, RemoteException;


  public Set<Entity> queryForFontFaces(Credentials creds, String[] fontFaceUuids, String workgroupUuid) throws EspException, RemoteException;

  public Collection<Entity> queryForFontsByComplianceStatus(Credentials creds, Attribute[] options) throws EspException, RemoteException;

  public String[] consumeFontLicenseSeats(Credentials creds, String[] fontGuids) throws EspException, RemoteException;

  public void releaseFontLicenseSeats(Credentials creds, String[] fontGuids) throws EspException, RemoteException;
}
