/*
 * Chooses a language and a volume, then restarts and checks that both were kept in the record
 * store.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void languageAndVolumeChosenThroughTheScreensAreKeptAcrossARestart() throws Exception {
        // A new user.home gives the file-based record store an empty home, so the first start
        // finds no saved settings.
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        DCChest game = Phone.start(false, "--rms", "file");
        Phone.until(() -> game.screen() == 8);
        Phone.press(Phone.DOWN);
        assertEquals(1, Engine.getLanguage());
        Phone.to(game, 2, Phone.UP, Phone.FIRE);
        assertEquals("Play with music?", Engine.getText(6));
        Phone.to(game, 36, Phone.FIRE);
        Phone.to(game, 0, Phone.FIRE);
        Phone.to(game, 4, Phone.DOWN, Phone.FIRE);
        Phone.to(game, 7, Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        Phone.to(game, 4, Phone.DOWN, Phone.FIRE);
        Phone.to(game, 0, Phone.SOFT_RIGHT);

        // No key is pressed here: the second start reaches screen 2 with the saved language
        // already in use.
        DCChest again = Phone.start(false, "--rms", "file");
        Phone.until(() -> again.screen() == 2);
        assertEquals("Mit Musik spielen?", Engine.getText(6));
        assertEquals(4, Engine.getVolume());
    }
}
