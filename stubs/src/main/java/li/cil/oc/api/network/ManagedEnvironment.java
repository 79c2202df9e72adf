// Stand-in host: OpenComputers' ManagedEnvironment (see README).
package li.cil.oc.api.network;

/** An environment a driver creates for a block. */
public interface ManagedEnvironment extends Environment {
}
