import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void languageAndVolumeChosenThroughTheScreensAreKeptAcrossARestart() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        DCChest game = Phone.start(false, "--rms", "file");
        Phone.until(() -> game.screen() == 8);
        Phone.press(Phone.DOWN);
        assertEquals(1, Engine.getLanguage());
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.until(() -> game.screen() == 2);
        assertEquals("Play with music?", Engine.getText(6));
        Phone.press(Phone.FIRE);
        Phone.until(() -> game.screen() == 36);
        Phone.press(Phone.FIRE);
        Phone.until(() -> game.screen() == 0);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.until(() -> game.screen() == 4);
        Phone.press(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        Phone.until(() -> game.screen() == 7);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.until(() -> game.screen() == 4);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.until(() -> game.screen() == 0);

        DCChest again = Phone.start(false, "--rms", "file");
        Phone.until(() -> again.screen() == 2);
        assertEquals("Mit Musik spielen?", Engine.getText(6));
        assertEquals(4, Engine.getVolume());
    }
}
