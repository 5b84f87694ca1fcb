// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.MessageConnection, which no registry serves.
// The game only declares a field of this type; no message is ever sent.
package javax.wireless.messaging;

public interface MessageConnection
{
}
