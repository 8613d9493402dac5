/*
 * Starts an embedded EJB container once for the class, points the store at a fresh file under
 * target, and drives the font and user facades through their interfaces. Setup adds an admin user,
 * after which every call has to carry ADMIN's credentials, and one shared workgroup that many
 * tests relate fonts and sets to. All tests share one store and JUnit guarantees them no order, so
 * each uses its own font names, since the server refuses a font name that is already taken.
 * Helpers build entities, add fonts and sets and list names, and refused() asserts an
 * EspException.
 */
package dalveza.font.ejb;

import static org.junit.Assert.*;

import dalveza.esp.core.manager.SystemManager;
import dalveza.esp.dto.*;
import dalveza.esp.exception.EspException;
import dalveza.font.user.*;

import java.io.File;
import java.util.*;
import java.util.stream.Collectors;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class FacadeTest {

  static final Credentials ADMIN = new Credentials("admin", "pw");
  static FontFacadeIF fonts;
  static UMAFacadeIF uma;
  static Entity workgroup = new Entity();

  @BeforeClass
  public static void start() throws Exception {
    // Set before the first facade call so that the store uses this path; deleting the file makes
    // the store start empty.
    System.setProperty("dalveza.store", "target/test.store");
    new File("target/test.store").delete();
    Context context = EJBContainer.createEJBContainer().getContext();
    fonts = (FontFacadeIF) context.lookup("java:global/dalveza/FontFacade");
    uma = (UMAFacadeIF) context.lookup("java:global/dalveza/UMAFacade");
    // The first user is added while the users table is empty, when any credentials pass; after
    // that, ADMIN has to match.
    uma.addUser(ADMIN, new User("admin", "pw"));
    // Only the uuid is set, because that is the only field the font and set calls read from a
    // container argument.
    workgroup.uuid = uma.addGroup(ADMIN, new Group("workgroup")).guid;
  }

  static void refused(ThrowingRunnable call) {
    assertThrows(EspException.class, call);
  }

  /**
   * Attributes come as alternating name and value pairs, and an odd count throws
   * ArrayIndexOutOfBoundsException. Example: entity("A", "family", "Add") gives the attribute
   * family=Add.
   */
  static Entity entity(String name, String... attributes) {
    Entity entity = new Entity();
    entity.name = name;
    for (int i = 0; i < attributes.length; i += 2) {
      entity.attributes.put(attributes[i], attributes[i + 1]);
    }
    return entity;
  }

  /**
   * Returns the facade's result, whose fonts carry their uuid and family parent.
   */
  static Entity[] add(Entity... added) throws Exception {
    return fonts.addFonts(ADMIN, Arrays.asList(added)).toArray(new Entity[0]);
  }

  static Entity addSet(String name, Entity parent) throws Exception {
    Entity set = entity(name);
    set.parent = parent.uuid;
    return fonts.addSet(ADMIN, set);
  }

  static List<String> names(Collection<Entity> entities) {
    return entities.stream().map(e -> e.name).collect(Collectors.toList());
  }

  static List<String> fontsWith(Attribute... options) throws Exception {
    return names(fonts.queryForFontsByComplianceStatus(ADMIN, options));
  }

  /**
   * Builds a one-member set to pass as updateGroup's usersToAdd.
   */
  static Set<UserInGroupInfo> member(String userGuid, String roleGuid) {
    return Collections.singleton(new UserInGroupInfo(userGuid, roleGuid));
  }

  @Test
  public void addFontsMakesFamiliesAndRefusesATakenName() throws Exception {
    // A and B share the family Add, while C becomes its own family, so their parents differ.
    Entity[] added = add(entity("Add A", "family", "Add"), entity("Add B", "family", "Add"), entity("Add C"));
    assertEquals(added[0].parent, added[1].parent);
    assertNotEquals(added[0].parent, added[2].parent);
    // D is new but A is taken, so the whole call is refused; because a failed call rereads the
    // store, D is gone as well.
    refused(() -> add(entity("Add D"), entity("Add A")));
    assertFalse(fontsWith().contains("Add D"));
  }

  @Test
  public void relateFontsToWorkgroup() throws Exception {
    Entity[] added = add(entity("Relate"));
    fonts.relateFontsToWorkgroup(ADMIN, added, workgroup);
    assertEquals(1, fonts.queryForFontFaces(ADMIN, new String[] {added[0].uuid}, workgroup.uuid).size());
    // A blank Entity has a null uuid, which has no fonts row.
    refused(() -> fonts.relateFontsToWorkgroup(ADMIN, new Entity[] {new Entity()}, workgroup));
  }

  @Test
  public void removeFontsFromWorkgroupDeletesFromServerOnlyWhenAsked() throws Exception {
    Entity[] added = add(entity("Remove A"), entity("Remove B"));
    fonts.relateFontsToWorkgroup(ADMIN, added, workgroup);
    // true deletes A from the server, while null only takes B out of the workgroup.
    fonts.removeFontsFromWorkgroup(ADMIN, new Entity[] {added[0]}, workgroup, true);
    fonts.removeFontsFromWorkgroup(ADMIN, new Entity[] {added[1]}, workgroup, null);
    assertEquals(Arrays.asList(false, true), Arrays.asList(fontsWith().contains("Remove A"), fontsWith().contains("Remove B")));
    assertTrue(fonts.queryForFontFaces(ADMIN, new String[] {added[1].uuid}, workgroup.uuid).isEmpty());
    // A blank Entity is neither a workgroup nor a set.
    refused(() -> fonts.removeFontsFromWorkgroup(ADMIN, added, new Entity(), null));
  }

  @Test
  public void deleteEmptyFamiliesUpToTheLimit() throws Exception {
    Entity[] first = add(entity("Empty A", "family", "Empty"));
    // Empty A is deleted from the server, which leaves the family Empty with no fonts.
    fonts.removeFontsFromWorkgroup(ADMIN, first, workgroup, true);
    // A limit of 0 keeps the empty family, so Empty B rejoins it.
    fonts.deleteEmptyFamiliesAndFamilyGroups(ADMIN, 0);
    Entity[] second = add(entity("Empty B", "family", "Empty"));
    assertEquals(first[0].parent, second[0].parent);
    fonts.removeFontsFromWorkgroup(ADMIN, second, workgroup, true);
    // Without a limit the empty family is deleted, so Empty C gets a new family uuid.
    fonts.deleteEmptyFamiliesAndFamilyGroups(ADMIN, null);
    assertNotEquals(first[0].parent, add(entity("Empty C", "family", "Empty"))[0].parent);
  }

  @Test
  public void queryForFontFacesFindsOnlyFontsInTheWorkgroup() throws Exception {
    Entity[] added = add(entity("Query A"), entity("Query B"));
    fonts.relateFontsToWorkgroup(ADMIN, new Entity[] {added[0]}, workgroup);
    String[] uuids = {added[0].uuid, added[1].uuid};
    assertEquals(Arrays.asList("Query A"), names(fonts.queryForFontFaces(ADMIN, uuids, workgroup.uuid)));
    // A set has a fontsIn entry but is not a workgroup, and queryForFontFaces requires a
    // workgroup.
    String set = addSet("Set", workgroup).uuid;
    refused(() -> fonts.queryForFontFaces(ADMIN, uuids, set));
  }

  @Test
  public void queryForFontsByComplianceStatusMatchesEveryOption() throws Exception {
    // seats 0 makes the first consume noncompliant.
    fonts.consumeFontLicenseSeats(ADMIN, new String[] {add(entity("Compliance", "seats", "0"))[0].uuid});
    Attribute noncompliant = new Attribute("compliance", "noncompliant");
    assertTrue(fontsWith(noncompliant).contains("Compliance"));
    // The font has seats 0, so requiring seats 1 as well excludes it, because every option has to
    // match.
    assertFalse(fontsWith(noncompliant, new Attribute("seats", "1")).contains("Compliance"));
  }

  @Test
  public void consumeAndReleaseLicenseSeats() throws Exception {
    String[] guids = {add(entity("Seats", "seats", "1"))[0].uuid};
    // With one seat, the first consume stays compliant.
    assertEquals(0, fonts.consumeFontLicenseSeats(ADMIN, guids).length);
    // The second consume makes 2 seats used, so the guid comes back as noncompliant.
    assertArrayEquals(guids, fonts.consumeFontLicenseSeats(ADMIN, guids));
    // One release brings the count back to 1, which is compliant again.
    fonts.releaseFontLicenseSeats(ADMIN, guids);
    assertTrue(fontsWith(new Attribute("compliance", "compliant")).contains("Seats"));
    // An unknown guid fails in the row lookup inside changeSeats.
    refused(() -> fonts.consumeFontLicenseSeats(ADMIN, new String[] {"unknown"}));
  }

  @Test
  public void addSetUnderWorkgroupOrSet() throws Exception {
    // A set can lie inside another set.
    assertNotNull(addSet("Subset", addSet("Set", workgroup)).uuid);
    // An empty name is refused.
    refused(() -> addSet("", workgroup));
    // A blank parent Entity is neither a workgroup nor a set.
    refused(() -> addSet("Set", new Entity()));
  }

  @Test
  public void renameSet() throws Exception {
    Entity set = addSet("Old name", workgroup);
    set.name = "New name";
    fonts.renameSet(ADMIN, set);
    // changeSetType returns the stored set first; here its type is null, and the call is used to
    // read the stored name.
    assertEquals("New name", fonts.changeSetType(ADMIN, set)[0].name);
    set.name = "";
    refused(() -> fonts.renameSet(ADMIN, set));
  }

  @Test
  public void changeSetTypeReachesTheSetsBelow() throws Exception {
    Entity set = addSet("Set", workgroup);
    addSet("Subset", set);
    set.type = "client";
    Entity[] changed = fonts.changeSetType(ADMIN, set);
    // changed[1] is the subset, which comes second in the tree walk.
    assertEquals("Subset client", changed[1].name + " " + changed[1].type);
    // A blank Entity has a null uuid, so the row lookup fails.
    refused(() -> fonts.changeSetType(ADMIN, new Entity()));
  }

  @Test
  public void moveSetsButNotBelowThemselves() throws Exception {
    Entity set = addSet("Set", workgroup);
    Entity subset = addSet("Subset", set);
    Entity other = addSet("Other", workgroup);
    // Set moves under Other and takes its subset along.
    assertEquals(other.uuid, fonts.moveSets(ADMIN, new Entity[] {set}, other)[0].parent);
    // Subset lies below Set, so moving Set into it is refused.
    refused(() -> fonts.moveSets(ADMIN, new Entity[] {set}, subset));
  }

  @Test
  public void copySetsWithSubsetsAndFonts() throws Exception {
    Entity set = addSet("Set", workgroup);
    addSet("Subset", set);
    Entity[] font = add(entity("Copied"));
    fonts.relateFontsToWorkgroup(ADMIN, font, set);
    Entity copy = fonts.copySets(ADMIN, new Entity[] {set}, workgroup)[0];
    assertNotEquals(set.uuid, copy.uuid);
    // The copy gets its own copied subset, found second in its tree.
    assertEquals("Subset", fonts.changeSetType(ADMIN, copy)[1].name);
    // The copy's font list equals the original's; it is read straight from the store.
    assertEquals(Collections.singleton(font[0].uuid), SystemManager.getInstance().table("fontsIn").get(copy.uuid));
    refused(() -> fonts.copySets(ADMIN, new Entity[] {set}, new Entity()));
  }

  @Test
  public void deleteSetsWithTheSetsBelow() throws Exception {
    Entity set = addSet("Set", workgroup);
    Entity subset = addSet("Subset", set);
    fonts.relateFontsToWorkgroup(ADMIN, add(entity("Deleted")), subset);
    // Deleting Set also removes Subset and its font list.
    fonts.deleteSets(ADMIN, new Entity[] {set});
    refused(() -> fonts.renameSet(ADMIN, subset));
    assertNull(SystemManager.getInstance().table("fontsIn").get(subset.uuid));
  }

  @Test
  public void groupsAddListUpdateDelete() throws Exception {
    Group group = uma.addGroup(ADMIN, new Group("Group A"));
    Entity parent = new Entity();
    parent.uuid = group.guid;
    // The new group's guid serves as the parent uuid, because groups are workgroups.
    Entity set = addSet("Set", parent);
    group.name = "Group B";
    uma.updateGroup(ADMIN, group, null, null);
    assertTrue(uma.getGroups(ADMIN).stream().anyMatch(g -> g.name.equals("Group B")));
    uma.deleteGroup(ADMIN, group);
    refused(() -> uma.deleteGroup(ADMIN, group));
    // The set under the deleted group was deleted with it.
    refused(() -> fonts.renameSet(ADMIN, set));
    refused(() -> uma.addGroup(ADMIN, new Group("")));
  }

  @Test
  public void rolesAddListUpdateAndDeleteWhenNoMemberHoldsThem() throws Exception {
    Role role = uma.addRole(ADMIN, new Role("Role A"));
    role.name = "Role B";
    uma.updateRole(ADMIN, role);
    assertTrue(uma.getRoles(ADMIN).stream().anyMatch(r -> r.name.equals("Role B")));
    Group group = uma.addGroup(ADMIN, new Group("Group"));
    String user = uma.addUser(ADMIN, new User("Role user", "r")).guid;
    // The user now holds the role in this group, which blocks deleteRole until the user is
    // removed.
    uma.updateGroup(ADMIN, group, member(user, role.guid), null);
    refused(() -> uma.deleteRole(ADMIN, role));
    uma.updateGroup(ADMIN, group, null, Collections.singleton(user));
    uma.deleteRole(ADMIN, role);
    // The deleted role can no longer be found.
    refused(() -> uma.updateRole(ADMIN, role));
  }

  @Test
  public void usersAddDetailsUpdateDelete() throws Exception {
    User user = uma.addUser(ADMIN, new User("User A", "a"));
    User other = uma.addUser(ADMIN, new User("User B", "b"));
    user.password = "c";
    uma.updateUser(ADMIN, user);
    // updateUserDetails ignores the password, so the stored one stays "c".
    user.password = "not an account change";
    user.email = "c@example.org";
    uma.updateUserDetails(ADMIN, user);
    // Index 1 is used because the result keeps the order of the guids asked for.
    User stored = uma.getDetailsForUsers(ADMIN, new String[] {other.guid, user.guid})[1];
    assertEquals("c c@example.org", stored.password + " " + stored.email);
    assertTrue(uma.getUsers(ADMIN).stream().anyMatch(u -> u.name.equals("User B")));
    uma.deleteUser(ADMIN, user);
    uma.deleteUsers(ADMIN, new User[] {other});
    refused(() -> uma.getUserDetails(ADMIN, other.guid));
    // user is already deleted, so deleteUsers fails on the lookup.
    refused(() -> uma.deleteUsers(ADMIN, new User[] {user}));
  }

  @Test
  public void usersInGroupAndGroupsOfUser() throws Exception {
    String user = uma.addUser(ADMIN, new User("Member", "m")).guid;
    String role = uma.addRole(ADMIN, new Role("Role")).guid;
    Group group = uma.addGroup(ADMIN, new Group("Group"));
    uma.updateGroup(ADMIN, group, member(user, role), null);
    UserInGroupInfo member = uma.getUsersInGroup(ADMIN, group.guid).iterator().next();
    // Joining the two strings lets one assertEquals check both guids.
    assertEquals(user + role, member.userGuid + member.roleGuid);
    UserInGroupInfo2 in = uma.getGroupsForUser(ADMIN, user)[0];
    assertEquals(group.guid + "Group" + role, in.groupGuid + in.groupName + in.roleGuid);
    // A user guid is not a group guid, so the lookup is refused.
    refused(() -> uma.getUsersInGroup(ADMIN, user));
  }

  @Test
  public void wrongCredentialsAreRefusedAndFailedCallsChangeNothing() throws Exception {
    refused(() -> uma.getUsers(new Credentials("admin", "wrong")));
    Group group = uma.addGroup(ADMIN, new Group("Unchanged"));
    group.name = "Changed";
    // The unknown user fails after the rename has happened in memory; the failed call rereads the
    // store, so the old name remains.
    refused(() -> uma.updateGroup(ADMIN, group, member("unknown", null), null));
    assertTrue(uma.getGroups(ADMIN).stream().anyMatch(g -> g.name.equals("Unchanged")));
  }
}
