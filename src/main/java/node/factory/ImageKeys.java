package node.factory;

import markdown.Option;

/**
 * Constant keys whose generic type fixes each option's value type: String, Boolean, String.
 */
public abstract class ImageKeys {
	public static final Option<String> destination = Option.b("image-destination");
	public static final Option<Boolean> replacementTextIsLink = Option.b("image-replacement-text-is-link");
	public static final Option<String> size = Option.b("image-size");

}
