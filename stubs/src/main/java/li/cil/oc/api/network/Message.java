// Stand-in host: OpenComputers' Message (see README).
package li.cil.oc.api.network;

/** A message one node sends to others. */
public record Message(Node source, String name, Object[] data) {
}
