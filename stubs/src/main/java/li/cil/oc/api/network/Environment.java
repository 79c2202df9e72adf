// Stand-in host: OpenComputers' Environment (see README).
package li.cil.oc.api.network;

/** What owns a node and hears what happens on its network. */
public interface Environment {
    Node node();

    void onConnect(Node node);

    void onDisconnect(Node node);

    void onMessage(Message message);
}
