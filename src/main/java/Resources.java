/**
 * Reads the art resources into animation data.
 */
public final class Resources {

    public static AnimationLoader load(int id, boolean compact) {
        AnimationLoader loader = new AnimationLoader(true);
        byte[] data = Engine.loadResource(id);
        // A missing resource still gives a loader, one with no chunks read.
        if (data != null) {
            loader.readChunks(data, 0, compact, true);
        }
        return loader;
    }
}
