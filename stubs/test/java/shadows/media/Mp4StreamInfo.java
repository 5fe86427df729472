// Stand-in for what a phone's media player learns of a stream: Robolectric's MediaPlayer plays
// only a source whose media info is registered, and reports an error for any other. This provider
// gives a source the duration of the mp4 it names, a file on the device or an http address (the
// backend replacement's streams), fetched whole; a source that is no readable mp4 gets none, and
// the player reports its error as before.
package shadows.media;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Mp4StreamInfo implements ShadowMediaPlayer.MediaInfoProvider {

    @Override
    public ShadowMediaPlayer.MediaInfo get(DataSource source) {
        String uri = ReflectionHelpers.getField(source, "dataSource");
        File file = null;
        try {
            // An http or https source is downloaded whole into a temp file to read its duration,
            // where a device's MediaPlayer streams it; a failed download gives null.
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                file = File.createTempFile("stream", ".mp4");
                try (InputStream in = new URL(uri).openStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            try (IsoFile mp4 = new IsoFile(file != null ? file.getPath() : uri.replaceFirst("^file://", ""))) {
                MovieHeaderBox header = mp4.getMovieBox().getMovieHeaderBox();
                return new ShadowMediaPlayer.MediaInfo((int) (header.getDuration() * 1000 / header.getTimescale()), 0);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }
}
