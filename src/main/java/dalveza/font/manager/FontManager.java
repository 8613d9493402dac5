/*
 * Works directly on the shared SystemManager tables fonts, families, familyGroups and fontsIn,
 * which maps a container uuid to a set of font uuids, and reads groups and sets only to check
 * containers. Adding a font files it under a family, named by its family attribute or else its own
 * name, and files that family under a family group; either one is created by name when absent.
 * Methods that change fonts or container contents record this in two fields, and verifyCommit()
 * checks for duplicate names over just those and then clears the record. Seat counts are kept as
 * strings in the font attributes seatsUsed and seats, and compliance is recomputed on each change.
 */
package dalveza.font.manager;

import dalveza.esp.core.manager.SystemManager;
import dalveza.esp.dto.Attribute;
import dalveza.esp.dto.Credentials;
import dalveza.esp.dto.Entity;
import dalveza.esp.exception.EspException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Fonts, their families and family groups, the fonts in workgroups and sets, and licence seats.
 * It keeps no data between calls, only what it changed until verifyCommit() has checked it.
 */
public class FontManager {

  /**
   * Set by addFonts, so that verifyCommit checks every font on the server and not only the changed
   * containers.
   */
  private boolean fontsAdded;
  /**
   * Uuids of containers whose font sets changed since the last verifyCommit.
   */
  private final Set<String> changedContainers = new HashSet<>();

  /**
   * Fetched afresh on each call, so after SystemManager.reload() this manager sees the reread
   * tables and not maps from before.
   */
  private static <V> HashMap<String, V> table(String name) {
    return SystemManager.getInstance().table(name);
  }

  /**
   * The uuids of the fonts in a workgroup or set, which must exist.
   */
  static HashSet<String> fontsIn(String container) throws EspException {
    // A uuid found in neither groups nor sets is refused.
    if (!table("groups").containsKey(container) && !table("sets").containsKey(container)) {
      throw new EspException("no workgroup or set " + container);
    }
    // Only the container has to exist; its fontsIn entry is created empty on first use, so a new
    // workgroup or set starts with no fonts.
    return FontManager.<HashSet<String>>table("fontsIn").computeIfAbsent(container, k -> new HashSet<>());
  }

  public List<Entity> addFonts(Credentials creds, List<Entity> fontsAndData) throws EspException {
    // Each font is checked before it is stored, but fonts earlier in the list are already stored
    // when a later one throws.
    for (Entity font : fontsAndData) {
      UMAManager.named(font.name, "font");
      // Example: a font named "Add C" with no family attribute gets family "Add C" and family
      // group "Add C", while two fonts with family "Add" share one family.
      String family = font.attributes.getOrDefault("family", font.name);
      Entity group = findOrAdd("familyGroups", "familyGroup", font.attributes.getOrDefault("familyGroup", family), null);
      // The family group is resolved first so that a new family can point at it; an existing
      // family keeps its old parent even if this font names a different group.
      font.parent = findOrAdd("families", "family", family, group.uuid).uuid;
      font.uuid = UMAManager.newGuid();
      // Seat counters start at zero and compliant, overwriting whatever values the caller sent.
      font.attributes.put("seatsUsed", "0");
      font.attributes.put("compliance", "compliant");
      table("fonts").put(font.uuid, font);
    }
    fontsAdded = true;
    return fontsAndData;
  }

  /**
   * Matches by exact name in a linear scan and creates a row only when none matches.
   */
  private Entity findOrAdd(String table, String type, String name, String parent) {
    HashMap<String, Entity> rows = table(table);
    for (Entity row : rows.values()) {
      if (row.name.equals(name)) {
        return row;
      }
    }
    Entity row = new Entity();
    row.uuid = UMAManager.newGuid();
    row.type = type;
    row.name = name;
    row.parent = parent;
    rows.put(row.uuid, row);
    return row;
  }

  /**
   * Fails when two fonts on the server (after addFonts) or in a changed container share a name.
   */
  public void verifyCommit() throws EspException {
    // The uuid collections are gathered and the record is cleared before any check, so a failed
    // check does not leave the same changes to be checked again.
    List<Collection<String>> checked = new ArrayList<>();
    if (fontsAdded) {
      checked.add(table("fonts").keySet());
    }
    for (String container : changedContainers) {
      // A container deleted after it was changed has no fontsIn entry and checks as empty.
      checked.add(FontManager.<HashSet<String>>table("fontsIn").getOrDefault(container, new HashSet<>()));
    }
    fontsAdded = false;
    changedContainers.clear();
    for (Collection<String> fonts : checked) {
      Set<String> names = new HashSet<>();
      for (String uuid : fonts) {
        // Relies on each listed uuid having a fonts row; deleting a font from the server also
        // removes it from every fontsIn set.
        String name = FontManager.<Entity>table("fonts").get(uuid).name;
        // Example: two fonts named "A" in one container; the second add returns false and the
        // check fails.
        if (!names.add(name)) {
          throw new EspException("two fonts are named " + name);
        }
      }
    }
  }

  public void relateFontsToWorkgroup(Credentials creds, Entity[] fonts, Entity workgroupOrSet) throws EspException {
    HashSet<String> in = fontsIn(workgroupOrSet.uuid);
    for (Entity font : fonts) {
      // Only the font's existence is checked, and a uuid already in the set leaves it unchanged;
      // fonts earlier in the array are already added when a later unknown one throws.
      SystemManager.getInstance().row("fonts", font.uuid);
      in.add(font.uuid);
    }
    changedContainers.add(workgroupOrSet.uuid);
  }

  public List<Entity> removeFontsFromWorkgroup(Credentials creds, Entity[] fonts, Entity workgroupOrSet, Boolean deleteFromServer) throws EspException {
    HashSet<String> in = fontsIn(workgroupOrSet.uuid);
    List<Entity> removed = new ArrayList<>();
    for (Entity font : fonts) {
      // Fonts not in the container, or unknown, are skipped without error, and only fonts with a
      // stored row are returned.
      in.remove(font.uuid);
      Entity stored = FontManager.<Entity>table("fonts").get(font.uuid);
      if (stored != null) {
        removed.add(stored);
      }
      // Null or false keeps the font on the server; only TRUE removes its row and its uuid from
      // every container, including other workgroups and sets.
      if (Boolean.TRUE.equals(deleteFromServer)) {
        table("fonts").remove(font.uuid);
        for (HashSet<String> other : FontManager.<HashSet<String>>table("fontsIn").values()) {
          other.remove(font.uuid);
        }
      }
    }
    changedContainers.add(workgroupOrSet.uuid);
    return removed;
  }

  /**
   * Deletes the families that no font lies in, then the family groups that no family lies in, at
   * most maxDeletions in all (null: no limit).
   */
  public void deleteEmptyFamiliesAndFamilyGroups(Credentials creds, Integer maxDeletions) {
    // Example: maxDeletions 3 with two empty families leaves 1 deletion for family groups; 0 or a
    // negative value deletes nothing.
    int left = maxDeletions == null ? Integer.MAX_VALUE : maxDeletions;
    // Families go first so that a family group emptied by this pass can be deleted in the same
    // call.
    left = deleteEmpty(table("families"), table("fonts"), left);
    deleteEmpty(table("familyGroups"), table("families"), left);
  }

  private int deleteEmpty(HashMap<String, Entity> parents, HashMap<String, Entity> children, int left) {
    // Removing through the values iterator changes the table in place while it is being scanned.
    for (Iterator<Entity> it = parents.values().iterator(); left > 0 && it.hasNext();) {
      String uuid = it.next().uuid;
      // Every child is scanned for each parent, so the cost grows with parents times children.
      if (children.values().stream().noneMatch(child -> uuid.equals(child.parent))) {
        it.remove();
        left--;
      }
    }
    return left;
  }

  public Set<Entity> queryForFontFaces(Credentials creds, String[] fontFaceUuids, String workgroupUuid) throws EspException {
    // Unlike fontsIn(), this requires a workgroup, so a set uuid is refused here.
    SystemManager.getInstance().row("groups", workgroupUuid);
    HashSet<String> in = fontsIn(workgroupUuid);
    Set<Entity> result = new HashSet<>();
    for (String uuid : fontFaceUuids) {
      // Uuids outside the workgroup are dropped without error instead of being refused.
      if (in.contains(uuid)) {
        result.add(FontManager.<Entity>table("fonts").get(uuid));
      }
    }
    return result;
  }

  /**
   * A font matches when the value of every option equals the font's attribute of that name; an
   * absent attribute matches only a null value, and an empty options array matches every font.
   */
  public Collection<Entity> queryForFontsByComplianceStatus(Credentials creds, Attribute[] options) {
    return FontManager.<Entity>table("fonts").values().stream().filter(font -> Arrays.stream(options)
        .allMatch(option -> Objects.equals(option.value, font.attributes.get(option.name)))).collect(Collectors.toList());
  }

  public String[] consumeFontLicenseSeats(Credentials creds, String[] fontGuids) throws EspException {
    List<String> noncompliant = new ArrayList<>();
    for (String guid : fontGuids) {
      // An unknown guid throws from changeSeats after the earlier guids have already been counted.
      if (changeSeats(guid, 1)) {
        noncompliant.add(guid);
      }
    }
    return noncompliant.toArray(new String[0]);
  }

  public void releaseFontLicenseSeats(Credentials creds, String[] fontGuids) throws EspException {
    for (String guid : fontGuids) {
      changeSeats(guid, -1);
    }
  }

  private boolean changeSeats(String guid, int change) throws EspException {
    Entity font = SystemManager.getInstance().row("fonts", guid);
    // Example: seatsUsed "1" with change -1 gives 0, and releasing again stays at 0 because of the
    // floor. A missing or non-numeric seatsUsed makes parseInt throw NumberFormatException.
    int used = Math.max(0, Integer.parseInt(font.attributes.get("seatsUsed")) + change);
    String seats = font.attributes.get("seats");
    // No seats attribute means no limit. Example with seats "1": the first consume makes used 1
    // and compliant, and the second makes 2, noncompliant, so its guid is returned.
    boolean noncompliant = seats != null && used > Integer.parseInt(seats);
    font.attributes.put("seatsUsed", String.valueOf(used));
    font.attributes.put("compliance", noncompliant ? "noncompliant" : "compliant");
    return noncompliant;
  }
}
