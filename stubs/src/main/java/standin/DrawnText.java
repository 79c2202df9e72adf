// Stand-in host: render buffers that keep the text drawn into them, so a frame can be read (see README).
package standin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;

public final class DrawnText implements MultiBufferSource {
    public record Line(String text, int color) {}

    public final List<Line> lines = new ArrayList<>();
}
