// Stand-in host: OpenComputers' Network (see README).
package li.cil.oc.api;

import li.cil.oc.api.network.Environment;
import li.cil.oc.api.network.Node;
import li.cil.oc.api.network.Visibility;

public final class Network {
    private Network() {
    }

    public static NodeBuilder newNode(Environment host, Visibility reachability) {
        return new NodeBuilder(host, reachability);
    }

    public static final class NodeBuilder {
        private final Environment host;
        private final Visibility reachability;
        private String name;

        private NodeBuilder(Environment host, Visibility reachability) {
            this.host = host;
            this.reachability = reachability;
        }

        /** Makes the node a component with that name. */
        public NodeBuilder withComponent(String name) {
            this.name = name;
            return this;
        }

        public Node create() {
            return new Node(host, reachability, name);
        }
    }
}
