package co.classplus.app.data.model.chatV2.events;

/**
 * A socket event for the whole app rather than one chat.
 */
public class GlobalSocketEvent extends BaseSocketEvent {
}
