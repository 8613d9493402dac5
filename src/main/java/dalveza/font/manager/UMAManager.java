/*
 * Keeps groups, roles and users in their SystemManager tables under guids made from random UUIDs,
 * and keeps membership in the members table as group guid to a map of user guid to role guid,
 * where the role may be null. An update looks up the stored object by guid and copies chosen
 * fields onto it instead of replacing it. Deleting a group also drops its members, its font list
 * and the sets directly under it, together with their subtrees, through SetManager. Deleting a
 * user drops it from every group, while a role can be deleted only once no member holds it.
 */
package dalveza.font.manager;

import dalveza.esp.core.manager.SystemManager;
import dalveza.esp.dto.Credentials;
import dalveza.esp.dto.Entity;
import dalveza.esp.exception.EspException;
import dalveza.font.user.Group;
import dalveza.font.user.Role;
import dalveza.font.user.User;
import dalveza.font.user.UserInGroupInfo;
import dalveza.font.user.UserInGroupInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Groups (a group is a workgroup), roles and users. Table members: group guid, user guid, role guid.
 */
public class UMAManager {

  /**
   * The maps are fetched once at construction, so an instance acts on the store as it was loaded
   * then.
   */
  private final SystemManager system = SystemManager.getInstance();
  private final HashMap<String, Group> groups = system.table("groups");
  private final HashMap<String, Role> roles = system.table("roles");
  private final HashMap<String, User> users = system.table("users");
  private final HashMap<String, HashMap<String, String>> members = system.table("members");

  /**
   * Returns the name so callers can check and assign it in one step; the message starts with what,
   * as in "group has no name".
   */
  static String named(String name, String what) throws EspException {
    if (name == null || name.isEmpty()) {
      throw new EspException(what + " has no name");
    }
    return name;
  }

  /**
   * A random (version 4) UUID as a string.
   */
  static String newGuid() {
    return UUID.randomUUID().toString();
  }

  /**
   * Any guid the caller set is overwritten with a new one.
   */
  public Group addGroup(Credentials creds, Group group) throws EspException {
    named(group.name, "group");
    group.guid = newGuid();
    groups.put(group.guid, group);
    return group;
  }

  public Role addRole(Credentials creds, Role role) throws EspException {
    named(role.name, "role");
    role.guid = newGuid();
    roles.put(role.guid, role);
    return role;
  }

  public User addUser(Credentials creds, User user) throws EspException {
    named(user.name, "user");
    user.guid = newGuid();
    users.put(user.guid, user);
    return user;
  }

  /**
   * Returns a new list, so callers can change it without touching the table, but its elements are
   * the stored objects themselves.
   */
  public List<Group> getGroups(Credentials creds) {
    return new ArrayList<>(groups.values());
  }

  public List<Role> getRoles(Credentials creds) {
    return new ArrayList<>(roles.values());
  }

  public List<User> getUsers(Credentials creds) {
    return new ArrayList<>(users.values());
  }

  public User getUserDetails(Credentials creds, String userGuid) throws EspException {
    return system.row("users", userGuid);
  }

  /**
   * The result keeps the order of userGuids, and the first unknown guid fails the whole call.
   */
  public User[] getDetailsForUsers(Credentials creds, String[] userGuids) throws EspException {
    User[] result = new User[userGuids.length];
    for (int i = 0; i < userGuids.length; i++) {
      result[i] = getUserDetails(creds, userGuids[i]);
    }
    return result;
  }

  public void updateGroup(Credentials creds, Group group, Set<UserInGroupInfo> usersToAdd, Set<String> usersToRemove) throws EspException {
    // The group is renamed first, then users are added, then removed, so a user found in both sets
    // ends up removed.
    Group stored = system.row("groups", group.guid);
    stored.name = named(group.name, "group");
    // The members entry is created even when nothing is added.
    HashMap<String, String> inGroup = members.computeIfAbsent(group.guid, k -> new HashMap<>());
    if (usersToAdd != null) {
      for (UserInGroupInfo info : usersToAdd) {
        // Each added user, and its role when one is given, must exist; a null role is stored as it
        // is.
        system.row("users", info.userGuid);
        if (info.roleGuid != null) {
          system.row("roles", info.roleGuid);
        }
        // Adding an existing member again replaces its role.
        inGroup.put(info.userGuid, info.roleGuid);
      }
    }
    if (usersToRemove != null) {
      // Guids that are not members are ignored.
      inGroup.keySet().removeAll(usersToRemove);
    }
  }

  public void updateRole(Credentials creds, Role role) throws EspException {
    Role stored = system.row("roles", role.guid);
    stored.name = named(role.name, "role");
  }

  /**
   * Copies only name and password; fullName and email are left to updateUserDetails.
   */
  public void updateUser(Credentials creds, User user) throws EspException {
    User stored = system.row("users", user.guid);
    stored.name = named(user.name, "user");
    stored.password = user.password;
  }

  /**
   * Copies fullName and email and leaves name and password as stored.
   */
  public void updateUserDetails(Credentials creds, User user) throws EspException {
    User stored = system.row("users", user.guid);
    stored.fullName = user.fullName;
    stored.email = user.email;
  }

  public Set<UserInGroupInfo> getUsersInGroup(Credentials creds, String groupGuid) throws EspException {
    system.row("groups", groupGuid);
    Set<UserInGroupInfo> result = new HashSet<>();
    // An unknown group is refused above, and a group with no members gives an empty set.
    members.getOrDefault(groupGuid, new HashMap<>()).forEach((user, role) -> result.add(new UserInGroupInfo(user, role)));
    return result;
  }

  public UserInGroupInfo2[] getGroupsForUser(Credentials creds, String userGuid) throws EspException {
    system.row("users", userGuid);
    // Scans the members of every group and takes each name from groups, which relies on every
    // members key being a live group; deleteGroup keeps this by removing the group from both.
    return members.entrySet().stream().filter(group -> group.getValue().containsKey(userGuid))
        .map(group -> new UserInGroupInfo2(group.getKey(), groups.get(group.getKey()).name, group.getValue().get(userGuid)))
        .toArray(UserInGroupInfo2[]::new);
  }

  public void deleteGroup(Credentials creds, Group group) throws EspException {
    system.row("groups", group.guid);
    groups.remove(group.guid);
    members.remove(group.guid);
    // Drops the font list of the group itself, seen as a container.
    system.table("fontsIn").remove(group.guid);
    // Only sets whose parent is this group are passed on, and deleteSets removes their subtrees.
    new SetManager().deleteSets(creds, system.<Entity>table("sets").values().stream()
        .filter(set -> group.guid.equals(set.parent)).toArray(Entity[]::new));
  }

  public void deleteRole(Credentials creds, Role role) throws EspException {
    system.row("roles", role.guid);
    // Refused while any group still maps a member to this role.
    for (HashMap<String, String> inGroup : members.values()) {
      if (inGroup.containsValue(role.guid)) {
        throw new EspException("role " + role.guid + " is held by a member of a group");
      }
    }
    roles.remove(role.guid);
  }

  public void deleteUser(Credentials creds, User user) throws EspException {
    system.row("users", user.guid);
    users.remove(user.guid);
    // Unlike deleteRole, a user who is in groups is removed from them instead of blocking the
    // delete.
    for (HashMap<String, String> inGroup : members.values()) {
      inGroup.remove(user.guid);
    }
  }

  public void deleteUsers(Credentials creds, User[] users) throws EspException {
    // Users before a missing one are already deleted when it throws.
    for (User user : users) {
      deleteUser(creds, user);
    }
  }
}
