package app.markdown;

import java.util.Collection;

import org.commonmark.node.Node;

/**
 * Handles the markdown nodes of the types it names; NodeDispatcher hands each node to the
 * handler registered for its exact class.
 */
public interface NodeHandler {

    Collection<Class<? extends Node>> getNodeTypes();

    void handle(Node node);
}
