/**
 * The stream an animation was read from, as AnimationLoader keeps it; the game keeps no data in it.
 */
public final class Stream {
}
