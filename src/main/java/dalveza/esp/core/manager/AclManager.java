package dalveza.esp.core.manager;

/**
 * Access control of the platform; the facades hold one, no rule of it is in force yet.
 */
public class AclManager {
}
