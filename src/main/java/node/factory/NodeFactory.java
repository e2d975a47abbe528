/*
 * Entry point whose create method returns a new DefaultNodeFactory on each call.
 */
package node.factory;

public abstract class NodeFactory {
	public static NodeFactory create() {
		return new DefaultNodeFactory();
	}
}
