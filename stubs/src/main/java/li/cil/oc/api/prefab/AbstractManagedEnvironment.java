// Stand-in host: OpenComputers' AbstractManagedEnvironment (see README).
package li.cil.oc.api.prefab;

import li.cil.oc.api.network.ManagedEnvironment;
import li.cil.oc.api.network.Message;
import li.cil.oc.api.network.Node;

/** A managed environment holding its node, ignoring what happens on its network. */
public abstract class AbstractManagedEnvironment implements ManagedEnvironment {
    private Node node;

    protected void setNode(Node node) {
        this.node = node;
    }

    @Override
    public Node node() {
        return node;
    }

    @Override
    public void onConnect(Node node) {
    }

    @Override
    public void onDisconnect(Node node) {
    }

    @Override
    public void onMessage(Message message) {
    }
}
