/*
 * Holds three Markwon Prop keys for image data: destination text, a flag for whether the
 * replacement text is a link, and size text.
 */
package node.factory;

import io.noties.markwon.Prop;

public abstract class ImageKeys {
	public static final Prop<String> destination = Prop.of("image-destination");
	public static final Prop<Boolean> replacementTextIsLink = Prop.of("image-replacement-text-is-link");
	public static final Prop<String> size = Prop.of("image-size");

}
