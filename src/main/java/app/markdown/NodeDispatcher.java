/*
 * Routes commonmark AST nodes to the handler registered for their exact runtime class; nodes whose
 * class has no handler are skipped.
 */
package app.markdown;

import java.util.HashMap;
import java.util.Map;

import org.commonmark.node.Node;

/**
 * Dispatches AST nodes to registered handlers by exact class.
 */
public class NodeDispatcher {

    private final Map<Class<? extends Node>, NodeHandler> handlers = new HashMap<>(32);

    public void register(NodeHandler handler) {
        for (Class<? extends Node> type : handler.getNodeTypes()) {
            // If two handlers claim one node type, the later registration replaces the earlier
            // one.
            handlers.put(type, handler);
        }
    }

    public void dispatch(Node node) {
        NodeHandler handler = handlers.get(node.getClass());
        if (handler != null) {
            handler.handle(node);
        }
    }
}
