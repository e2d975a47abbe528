/*
 * Package-private NodeFactory subclass with no members of its own; NodeFactory.create returns it.
 */
package node.factory;

class DefaultNodeFactory extends NodeFactory {
}
