/*
 * Creates, renames, retypes, moves, copies and deletes sets, each an Entity row in the sets table
 * whose parent is a workgroup from the groups table or another set. A set's fonts live in fontsIn
 * under the set's uuid, and the sets below a set are found by following parent links across all
 * sets. The table maps are taken once when the manager is built, so an instance works on the store
 * that was loaded at that time.
 */
package dalveza.font.manager;

import dalveza.esp.core.manager.SystemManager;
import dalveza.esp.dto.Credentials;
import dalveza.esp.dto.Entity;
import dalveza.esp.exception.EspException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Sets of fonts. A set lies in a workgroup or in another set; its type is the set type.
 */
public class SetManager {

  private final SystemManager system = SystemManager.getInstance();
  private final HashMap<String, Entity> sets = system.table("sets");
  private final HashMap<String, HashSet<String>> fontsIn = system.table("fontsIn");

  public Entity addSet(Credentials creds, Entity set) throws EspException {
    UMAManager.named(set.name, "set");
    // Called only for its check: the parent must be a workgroup or a set, and a fontsIn entry is
    // created for it.
    FontManager.fontsIn(set.parent);
    set.uuid = UMAManager.newGuid();
    sets.put(set.uuid, set);
    return set;
  }

  public void renameSet(Credentials creds, Entity set) throws EspException {
    Entity stored = system.row("sets", set.uuid);
    stored.name = UMAManager.named(set.name, "set");
  }

  public Entity[] changeSetType(Credentials creds, Entity set) throws EspException {
    // The type change reaches every set below as well, and the returned array starts with the
    // named set.
    List<Entity> tree = tree(system.row("sets", set.uuid));
    for (Entity each : tree) {
      each.type = set.type;
    }
    return tree.toArray(new Entity[0]);
  }

  private List<Entity> tree(Entity top) {
    List<Entity> tree = new ArrayList<>();
    tree.add(top);
    // Breadth first: the list grows while i walks it, so each set found is scanned for its own
    // children in turn; moveSets refuses any move that would close a cycle, which this walk relies
    // on to end.
    for (int i = 0; i < tree.size(); i++) {
      for (Entity set : sets.values()) {
        if (tree.get(i).uuid.equals(set.parent)) {
          tree.add(set);
        }
      }
    }
    return tree;
  }

  public Entity[] moveSets(Credentials creds, Entity[] sets, Entity parent) throws EspException {
    FontManager.fontsIn(parent.uuid);
    Entity[] moved = new Entity[sets.length];
    for (int i = 0; i < sets.length; i++) {
      moved[i] = system.row("sets", sets[i].uuid);
      // The new parent may be neither the set itself nor any set below it. Example: moving Set
      // into its Subset finds Subset in Set's tree and throws.
      for (Entity below : tree(moved[i])) {
        if (below.uuid.equals(parent.uuid)) {
          throw new EspException("set " + moved[i].name + " cannot move into itself");
        }
      }
      // Sets earlier in the array are already moved when a later one is refused.
      moved[i].parent = parent.uuid;
    }
    return moved;
  }

  public Entity[] copySets(Credentials creds, Entity[] sets, Entity parent) throws EspException {
    FontManager.fontsIn(parent.uuid);
    Entity[] copies = new Entity[sets.length];
    for (int i = 0; i < sets.length; i++) {
      copies[i] = copy(system.row("sets", sets[i].uuid), parent.uuid);
    }
    return copies;
  }

  private Entity copy(Entity set, String parent) {
    Entity copy = new Entity();
    copy.uuid = UMAManager.newGuid();
    copy.type = set.type;
    copy.name = set.name;
    copy.parent = parent;
    copy.attributes = new HashMap<>(set.attributes);
    // The font uuid set is copied, so later changes to the original's fonts do not reach the copy.
    fontsIn.put(copy.uuid, new HashSet<>(fontsIn.getOrDefault(set.uuid, new HashSet<>())));
    // Iterates over a snapshot because the recursive call adds copies to sets while the scan is
    // running.
    for (Entity below : new ArrayList<>(sets.values())) {
      if (set.uuid.equals(below.parent)) {
        copy(below, copy.uuid);
      }
    }
    sets.put(copy.uuid, copy);
    return copy;
  }

  public void deleteSets(Credentials creds, Entity[] sets) throws EspException {
    for (Entity set : sets) {
      // Deletes each set's whole subtree together with its font lists; a set already removed
      // earlier in the same array makes row() throw.
      for (Entity each : tree(system.row("sets", set.uuid))) {
        this.sets.remove(each.uuid);
        fontsIn.remove(each.uuid);
      }
    }
  }
}
