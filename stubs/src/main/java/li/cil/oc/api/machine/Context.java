// Stand-in host: OpenComputers' Context (see README).
package li.cil.oc.api.machine;

/** The machine a callback runs for. */
public interface Context {
}
