/*
 * Read-only action contract: target, payload, a JSONObject form from toJson, and five accessors
 * typed b_2.
 */
package app.layout;

import org.json.JSONObject;

import J6.b_2;

public interface ScreenAction {
    Target getTarget();

    Payload getPayload();

    JSONObject toJson();

    b_2 getLabel();

    b_2 getIcon();

    b_2 getHint();

    b_2 getUrl();

    b_2 isEnabled();
}
