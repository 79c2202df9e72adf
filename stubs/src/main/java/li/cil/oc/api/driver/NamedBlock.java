// Stand-in host: OpenComputers' NamedBlock (see README).
package li.cil.oc.api.driver;

/** An environment that names the component of its block. */
public interface NamedBlock {
    String preferredName();

    int priority();
}
