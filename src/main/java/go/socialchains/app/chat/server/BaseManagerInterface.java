/*
 * Declares no methods; it only gives implementers a shared type.
 */
package go.socialchains.app.chat.server;

public interface BaseManagerInterface {
}
