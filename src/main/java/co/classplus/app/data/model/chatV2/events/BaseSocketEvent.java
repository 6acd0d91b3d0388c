package co.classplus.app.data.model.chatV2.events;

/**
 * An event pushed by the server's socket.
 */
public class BaseSocketEvent {
}
