/**
 * One track entry of an animation, as AnimationLoader reads it; the game keeps no data in it.
 */
public final class Track {
}
