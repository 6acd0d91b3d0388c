package co.classplus.app.data.model.jwplayer;

/**
 * One of the organisation's help videos (kept and handed on whole).
 */
public class HelpVideoData {
}
