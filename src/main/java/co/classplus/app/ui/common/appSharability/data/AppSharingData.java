package co.classplus.app.ui.common.appSharability.data;

/**
 * What the share dialog of a list offers, as the server sends it with the list; kept as given.
 */
public class AppSharingData {
}
