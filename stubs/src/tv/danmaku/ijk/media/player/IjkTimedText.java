/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkTimedText: a subtitle line. The stand-in
 * player decodes nothing, so it never hands one out.
 */
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
    private final String text;

    public IjkTimedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
