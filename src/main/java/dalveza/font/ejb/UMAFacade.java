/*
 * Session bean for user, group and role administration. Each public method wraps exactly one
 * UMAManager call in an anonymous AbstractFacadeMethod built from this bean and the caller's
 * credentials, then returns what invoke() yields or discards it for void operations. A new
 * UMAManager is created inside every doTransaction, so no manager state carries between calls on
 * this bean, and none of these methods depend on setSessionContext having assigned anything. The
 * systemManager field is fetched once per bean instance when it is constructed.
 */
package dalveza.font.ejb;

import dalveza.esp.core.common.EspSessionBean;
import dalveza.esp.core.manager.SystemManager;
import dalveza.esp.dto.Credentials;
import dalveza.esp.exception.EspException;
import dalveza.font.manager.UMAManager;
import dalveza.font.user.Group;
import dalveza.font.user.Role;
import dalveza.font.user.User;
import dalveza.font.user.UserInGroupInfo;
import dalveza.font.user.UserInGroupInfo2;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

/**
 * Implements UMAFacadeIF; its methods fall into add, delete, get and update groups, and each one
 * follows the same single-invoke pattern.
 */
public class UMAFacade extends EspSessionBean implements UMAFacadeIF {

  private static final long serialVersionUID = 6149328174922773378L;
  /**
   * Obtained from SystemManager.getInstance by the field initializer, so it is set when the bean
   * is constructed, before any container callback runs.
   */
  private SystemManager systemManager = SystemManager.getInstance();

  public UMAFacade() {

  }

  /**
   * Creates the group via UMAManager and returns the Group object UMAManager hands back rather
   * than the argument itself; addRole and addUser below follow the same shape.
   */
  public Group addGroup(Credentials creds, final Group group) throws EspException, RemoteException {
    AbstractFacadeMethod<Group> m = new AbstractFacadeMethod<Group>(this, creds) {
      @Override
      protected final Group doTransaction() throws EspException {
        return new UMAManager().addGroup(creds, group);
      }
    };
    return m.invoke();
  }


  public Role addRole(Credentials creds, final Role role) throws EspException, RemoteException {
    AbstractFacadeMethod<Role> m = new AbstractFacadeMethod<Role>(this, creds) {
      @Override
      protected final Role doTransaction() throws EspException {
        return new UMAManager().addRole(creds, role);
      }
    };
    return m.invoke();
  }


  public User addUser(Credentials creds, final User user) throws EspException, RemoteException {
    AbstractFacadeMethod<User> m = new AbstractFacadeMethod<User>(this, creds) {
      @Override
      protected final User doTransaction() throws EspException {
        return new UMAManager().addUser(creds,user);
      }
    };
    return m.invoke();
  }


  /**
   * The delete methods return nothing: doTransaction yields null and the raw-typed invoke result
   * is dropped.
   */
  public void deleteGroup(Credentials creds, final Group group) throws EspException, RemoteException {
    AbstractFacadeMethod m = new AbstractFacadeMethod(this, creds) {
      @Override
      protected final Object doTransaction() throws EspException {
        new UMAManager().deleteGroup(creds, group);
        return null;
      }
    };
    m.invoke();
  }


  public void deleteRole(Credentials creds, final Role role) throws EspException, RemoteException {
    AbstractFacadeMethod m = new AbstractFacadeMethod(this, creds) {
      @Override
      protected final Object doTransaction() throws EspException {
        new UMAManager().deleteRole(creds, role);
        return null;
      }
    };
    m.invoke();
  }


  public void deleteUser(Credentials creds, final User user) throws EspException, RemoteException {
    AbstractFacadeMethod m = new AbstractFacadeMethod(this, creds) {
      @Override
      protected final Object doTransaction() throws EspException {
        new UMAManager().deleteUser(creds, user);
        return null;
      }
    };
    m.invoke();
  }

  /**
   * Batch form of deleteUser that passes the whole array to a single UMAManager call, so all of
   * these deletions run inside one doTransaction.
   */
  public void deleteUsers(Credentials creds, final User[] users) throws EspException, RemoteException {
    AbstractFacadeMethod m = new AbstractFacadeMethod(this, creds) {
      @Override
      protected final Object doTransaction() throws EspException {
        new UMAManager().deleteUsers(creds, users);
        return null;
      }
    };
    m.invoke();
  }

  /**
   * Returns UMAManager's group list for these credentials, with no filtering or copying in this
   * class.
   */
  public List<Group> getGroups(Credentials creds) throws EspException, RemoteException {
    AbstractFacadeMethod<List<Group>> m = new AbstractFacadeMethod<List<Group>>(this, creds) {
      @Override
      protected final List<Group> doTransaction() throws EspException {
        return new UMAManager().getGroups(creds);
      }
    };
    return m.invoke();
  }

  /**
   * Looks up the group memberships of one user guid as UserInGroupInfo2 records; getUsersInGroup
   * below gives the reverse view, as a Set of UserInGroupInfo for one group guid.
   */
  public UserInGroupInfo2[] getGroupsForUser(Credentials creds, final String userGuid) throws EspException, RemoteException {
    AbstractFacadeMethod<UserInGroupInfo2[]> m = new AbstractFacadeMethod<UserInGroupInfo2[]>(this, creds) {
      @Override
      protected final UserInGroupInfo2[] doTransaction() throws EspException {
        return new UMAManager().getGroupsForUser(creds, userGuid);
      }
    };
    return m.invoke();
  }

  public List<Role> getRoles(Credentials creds) throws EspException, RemoteException {
    AbstractFacadeMethod<List<Role>> m = new AbstractFacadeMethod<List<Role>>(this, creds) {
      @Override
      protected final List<Role> doTransaction() throws EspException {
        return new UMAManager().getRoles(creds);
      }
    };
    return m.invoke();
  }

  public User getUserDetails(Credentials creds, final String userGuid) throws EspException, RemoteException {
    AbstractFacadeMethod<User> m = new AbstractFacadeMethod<User>(this, creds) {
      @Override
      protected final User doTransaction() throws EspException {
        return new UMAManager().getUserDetails(creds, userGuid);
      }
    };
    return m.invoke();
  }

  /**
   * @param userGuids - An array of user guids.
   */
  public User[] getDetailsForUsers(Credentials creds, final String[] userGuids) throws EspException, RemoteException {
    // Passes the whole guid array to one UMAManager call, so details for many users come back
    // together as a single User array.
    AbstractFacadeMethod<User[]> m = new AbstractFacadeMethod<User[]>(this, creds) {
      @Override
      protected final User[] doTransaction() throws EspException {
        return new UMAManager().getDetailsForUsers(creds,userGuids);
      }
    };
    return m.invoke();
  }

  /**
   * Returns UMAManager's list of users as is, with no filtering in this class.
   */
  public List<User> getUsers(Credentials creds) throws EspException, RemoteException {
    AbstractFacadeMethod<List<User>> m = new AbstractFacadeMethod<List<User>>(this, creds) {
      @Override
      protected final List<User> doTransaction() throws EspException {
        return new UMAManager().getUsers(creds);
      }
    };
    return m.invoke();
  }

  public Set<UserInGroupInfo> getUsersInGroup(Credentials creds, final String groupGuid) throws EspException, RemoteException {
    AbstractFacadeMethod<Set<UserInGroupInfo>> m = new AbstractFacadeMethod<Set<UserInGroupInfo>>(this, creds) {
      @Override
      protected final Set<UserInGroupInfo> doTransaction() throws EspException {
        return new UMAManager().getUsersInGroup(creds, groupGuid);
      }
    };
    return m.invoke();
  }

  /**
   * Applies all group changes in one doTransaction. usersToAdd carries full UserInGroupInfo
   * entries while usersToRemove holds plain strings, and both sets go with the group to a single
   * UMAManager.updateGroup call.
   */
  public void updateGroup(Credentials creds, final Group group, final Set<UserInGroupInfo> usersToAdd, final Set<String> usersToRemove) throws EspException, RemoteException {
    AbstractFacadeMethod m = new AbstractFacadeMethod(this, creds) {
      @Override
      protected final Object doTransaction() throws EspException {
        new UMAManager().updateGroup(creds, group, usersToAdd, usersToRemove);
        return null;
      }
    };
    m.invoke();
  }

  /**
   * Void update; the role's changed values travel inside the Role object passed in.
   */
  public void updateRole(Credentials creds, final Role role) throws EspException, RemoteException {
    AbstractFacadeMethod m = new AbstractFacadeMethod(this, creds) {
      @Override
      protected final Object doTransaction() throws EspException {
        new UMAManager().updateRole(creds, role);
        return null;
      }
    };
    m.invoke();
  }

  /**
   * updateUser and updateUserDetails below take the same User argument but call different
   * UMAManager methods, so callers must pick the one that matches the manager operation they need.
   */
  public void updateUser(Credentials creds, final User user) throws EspException, RemoteException {
    AbstractFacadeMethod m = new AbstractFacadeMethod(this, creds) {
      @Override
      protected final Object doTransaction() throws EspException {
        new UMAManager().updateUser(creds, user);
        return null;
      }
    };
    m.invoke();
  }

  public void updateUserDetails(Credentials creds, final User user) throws EspException, RemoteException {
    AbstractFacadeMethod m = new AbstractFacadeMethod(this, creds) {
      @Override
      protected final Object doTransaction() throws EspException {
        new UMAManager().updateUserDetails(creds, user);
        return null;
      }
    };
    m.invoke();
  }

}
