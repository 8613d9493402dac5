/*
 * Lists the operations on groups, roles and users that a client can call, each taking the caller's
 * Credentials first. Groups, roles and users are identified by guid strings, and an add method
 * returns the object with its new guid filled in. Refused input comes back as EspException and
 * transport trouble as RemoteException.
 */
package dalveza.font.ejb;

import dalveza.esp.dto.Credentials;
import dalveza.esp.exception.EspException;
import dalveza.font.user.Group;
import dalveza.font.user.Role;
import dalveza.font.user.User;
import dalveza.font.user.UserInGroupInfo;
import dalveza.font.user.UserInGroupInfo2;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

/**
 * Contract implemented by UMAFacade: groups, roles and users.
 */
public interface UMAFacadeIF
{
  public Group addGroup(Credentials creds, Group group) throws EspException, RemoteException;

  public Role addRole(Credentials creds, Role role) throws EspException, RemoteException;

  public User addUser(Credentials creds, User user) throws EspException, RemoteException;

  public void deleteGroup(Credentials creds, Group group) throws EspException, RemoteException;

  public void deleteRole(Credentials creds, Role role) throws EspException, RemoteException;

  public void deleteUser(Credentials creds, User user) throws EspException, RemoteException;

  public void deleteUsers(Credentials creds, User[] users) throws EspException, RemoteException;

  public List<Group> getGroups(Credentials creds) throws EspException, RemoteException;

  /**
   * Gives one entry for each group the user belongs to, carrying that group's name and the user's
   * role in it.
   */
  public UserInGroupInfo2[] getGroupsForUser(Credentials creds, String userGuid) throws EspException, RemoteException;

  public List<Role> getRoles(Credentials creds) throws EspException, RemoteException;

  public User getUserDetails(Credentials creds, String userGuid) throws EspException, RemoteException;

  public User[] getDetailsForUsers(Credentials creds, String[] userGuids) throws EspException, RemoteException;

  public List<User> getUsers(Credentials creds) throws EspException, RemoteException;

  public Set<UserInGroupInfo> getUsersInGroup(Credentials creds, String groupGuid) throws EspException, RemoteException;

  /**
   * usersToAdd pairs a user guid with a role guid, and usersToRemove holds plain user guids.
   */
  public void updateGroup(Credentials creds, Group group, Set<UserInGroupInfo> usersToAdd, Set<String> usersToRemove) throws EspException, RemoteException;

  public void updateRole(Credentials creds, Role role) throws EspException, RemoteException;

  public void updateUser(Credentials creds, User user) throws EspException, RemoteException;

  /**
   * Kept apart from updateUser, because the tests expect this call to leave the stored password as
   * it is.
   */
  public void updateUserDetails(Credentials creds, User user) throws EspException, RemoteException;
}
