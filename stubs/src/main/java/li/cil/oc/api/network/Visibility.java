// Stand-in host: OpenComputers' Visibility (see README).
package li.cil.oc.api.network;

public enum Visibility {
    None, Neighbors, Network
}
