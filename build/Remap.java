// Build tool: rewrites a jar built on the old Android support library to the androidx names (ASM ClassRemapper).
// Usage: java -cp asm.jar:asm-commons.jar build/Remap.java in.jar out.jar
import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Runs as a single pass over the input jar, rewriting support-library type names inside class
 * files to the androidx names through a prefix table, and writing every entry to the output jar.
 */
public class Remap {
    /**
     * Checked in order and the first matching prefix wins, so the RecyclerView and layout manager
     * entries must stay above the general v7 widget entry:
     * android/support/v7/widget/RecyclerView$ViewHolder becomes
     * androidx/recyclerview/widget/RecyclerView$ViewHolder, while
     * android/support/v7/widget/Toolbar becomes androidx/appcompat/widget/Toolbar.
     */
    static final String[][] PREFIXES = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/app/", "androidx/core/app/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/graphics/", "androidx/core/graphics/"},
        {"android/support/v4/util/", "androidx/collection/"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                // Only the matched prefix is replaced and the rest of the internal name is kept; a
                // name matching no prefix comes back unchanged.
                for (String[] p : PREFIXES) if (name.startsWith(p[0])) return p[1] + name.substring(p[0].length());
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            // Each entry is read whole; only .class entries are rewritten, others are copied byte
            // for byte, and every output entry carries only the input entry's name.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flags 0 on reader and writer: frames and stack sizes are not recomputed but
                    // passed through, with their type names remapped.
                    ClassWriter cw = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(cw, remapper), 0);
                    data = cw.toByteArray();
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
