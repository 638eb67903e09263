// Build step: writes an R class for each library package (AAR) that has an R.txt, holding that library's symbols
// with the ids that aapt gave them in the app's merged R.txt. Args: APP_R_TXT OUT_DIR AAR_DIR...
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class RGen {
    public static void main(String[] args) throws Exception {
        Map<String, String[]> app = new HashMap<>();
        for (String l : Files.readAllLines(Path.of(args[0]))) {
            String[] p = l.split(" ", 4); // javaType type name value
            app.put(p[1] + " " + p[2], p);
        }
        for (int i = 2; i < args.length; i++) {
            Path dir = Path.of(args[i]), rtxt = dir.resolve("R.txt");
            if (!Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (!m.find()) throw new IllegalStateException("no package in " + dir);
            String pkg = m.group(1);
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String l : Files.readAllLines(rtxt)) {
                String[] lib = l.split(" ", 4);
                if (lib.length < 4) continue;
                String[] p = app.get(lib[1] + " " + lib[2]);
                if (p == null) continue; // gone from the merged set
                types.computeIfAbsent(p[1], t -> new StringBuilder()).append("    public static final ").append(p[0])
                        .append(' ').append(p[2]).append(" = ").append(p[3]).append(";\n");
            }
            StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            types.forEach((t, b) -> java.append("  public static final class ").append(t).append(" {\n").append(b).append("  }\n"));
            Path out = Path.of(args[1], pkg.replace('.', '/'), "R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, java.append("}\n"));
        }
    }
}
