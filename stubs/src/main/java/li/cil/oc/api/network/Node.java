// Stand-in host: OpenComputers' Node (see README).
package li.cil.oc.api.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A point in a network. Every node starts alone in its own network; connect merges two networks,
 * remove takes a node out of its network. All nodes of a network reach each other, except those
 * whose visibility is None.
 */
public final class Node {
    private final Environment host;
    private final Visibility reachability;
    private final String name;
    private Set<Node> network = new CopyOnWriteArraySet<>(List.of(this));

    public Node(Environment host, Visibility reachability, String name) {
        this.host = host;
        this.reachability = reachability;
        this.name = name;
    }

    public Environment host() {
        return host;
    }

    public Visibility reachability() {
        return reachability;
    }

    /** The component name, or null for a node that is not a component. */
    public String name() {
        return name;
    }

    /**
     * Joins the other node's network into this one. Each joining node's host hears onConnect for
     * every node of the merged network (itself included), and every earlier host hears onConnect
     * for each joining node.
     */
    public void connect(Node other) {
        if (other.network == network) return;
        List<Node> before = new ArrayList<>(network);
        List<Node> joining = new ArrayList<>(other.network);
        for (Node node : joining) {
            node.network = network;
            network.add(node);
        }
        for (Node node : joining) {
            for (Node earlier : before) earlier.host.onConnect(node);
            for (Node member : network) node.host.onConnect(member);
        }
    }

    /**
     * Leaves the network. The remaining hosts hear onDisconnect for this node; this node's host
     * hears it for itself and for every remaining node.
     */
    public void remove() {
        if (network.size() == 1) return;
        network.remove(this);
        List<Node> rest = new ArrayList<>(network);
        network = new CopyOnWriteArraySet<>(List.of(this));
        for (Node node : rest) node.host.onDisconnect(this);
        host.onDisconnect(this);
        for (Node node : rest) host.onDisconnect(node);
    }

    /** The other nodes of this network that this node reaches. */
    public List<Node> reachableNodes() {
        List<Node> result = new ArrayList<>();
        for (Node node : network) {
            if (node != this && node.reachability != Visibility.None) result.add(node);
        }
        return result;
    }

    /** Hands a message with that name and data to the host of every reachable node. */
    public void sendToReachable(String name, Object... data) {
        Message message = new Message(this, name, data);
        for (Node node : reachableNodes()) node.host.onMessage(message);
    }
}
