// Build step of the Maven build (run by exec-maven-plugin in generate-sources): unpacks the AAR
// dependencies (classes into the class output folders, resources for aapt), jetifies the AARs that
// still use the old support library, compiles the app's resources with Debian's aapt into R and a
// resource package for Robolectric, and writes each library's R from its own R.txt with the app's ids.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * Set once at the start of main and read by unpack, writeR's caller and the other helpers, so
     * main must assign them before any helper runs.
     */
    static Path build, base;

    public static void main(String[] a) throws Exception {
        // Arguments in order: project folder, build output folder, the files listing the runtime
        // and the test classpaths, the framework include passed to aapt with -I, and the app
        // package.
        base = Paths.get(a[0]);
        build = Paths.get(a[1]);
        List<String> runtime = readList(Paths.get(a[2]));
        List<String> test = readList(Paths.get(a[3]));
        // An AAR on both classpaths stays only in the runtime list, so it is unpacked once, into
        // classes.
        test.removeAll(runtime);
        String framework = a[4], appPackage = a[5];
        Path classes = build.resolve("classes"), testClasses = build.resolve("test-classes");
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libRTxt = new LinkedHashMap<>();
        // Only runtime AARs add resource folders and library R.txt files; test AARs give classes
        // alone, and the collections passed for them are thrown away.
        for (String aar : runtime) unpack(Paths.get(aar), classes, resDirs, libRTxt);
        for (String aar : test) unpack(Paths.get(aar), testClasses, new ArrayList<>(), new LinkedHashMap<>());

        Path gen = build.resolve("generated-sources/r"), symbols = build.resolve("r-symbols");
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        // The app's assets and the libraries' (pdfbox-android reads its fonts and glyph lists from them).
        Path assets = build.resolve("merged-assets");
        // Cleared first, so assets removed from a source do not linger from an earlier build.
        deleteTree(assets);
        Files.createDirectories(assets);
        List<Path> assetDirs = new ArrayList<>(List.of(base.resolve("src/main/assets")));
        // Library asset folders come after the app's, in classpath order, inside the folders
        // unpack made under aars.
        for (String aar : runtime) assetDirs.add(build.resolve("aars").resolve(Paths.get(aar).getFileName().toString().replace(".aar", "")).resolve("assets"));
        for (Path dir : assetDirs) {
            if (!Files.isDirectory(dir)) continue;
            try (var s = Files.walk(dir)) {
                for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                    Path t = assets.resolve(dir.relativize(f).toString());
                    Files.createDirectories(t.getParent());
                    // The first folder to supply a relative path wins: the app's own asset beats
                    // any library's with the same path, and earlier AARs beat later ones.
                    if (!Files.exists(t)) Files.copy(f, t);
                }
            }
        }
        // -m with -J writes R.java under package folders in gen, -F writes the packaged resources,
        // and --output-text-symbols writes the R.txt read below.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework, "-J", gen.toString(), "-F", build.resolve("resources.ap_").toString(),
                "-A", assets.toString(), "--output-text-symbols", symbols.toString()));
        // aapt v1 has no "navigation" resource type: the app's res is staged with the graphs as xml,
        // and R.navigation names them.
        Path appRes = build.resolve("app-res");
        deleteTree(appRes);
        List<String> graphs = new ArrayList<>();
        try (var s = Files.walk(base.resolve("src/main/res"))) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                Path rel = base.resolve("src/main/res").relativize(f);
                // For example res/navigation/main_graph.xml is staged as
                // app-res/xml/main_graph.xml and main_graph is recorded for R.navigation.
                if (rel.getName(0).toString().equals("navigation")) {
                    graphs.add(f.getFileName().toString().replace(".xml", ""));
                    rel = Paths.get("xml").resolve(f.getFileName());
                }
                Files.createDirectories(appRes.resolve(rel).getParent());
                // Layouts are rewritten as text so @navigation/x points at the staged @xml/x;
                // every other file is copied byte for byte.
                if (rel.getName(0).toString().startsWith("layout"))
                    Files.writeString(appRes.resolve(rel), Files.readString(f).replace("\"@navigation/", "\"@xml/"));
                else Files.copy(f, appRes.resolve(rel), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The app's folder goes before the libraries', and aapt gives the earlier -S folder
        // priority, so the app can override library resources; --auto-add-overlay lets later
        // folders add resources the app lacks.
        cmd.add("-S"); cmd.add(appRes.toString());
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // inheritIO shows aapt's messages in the build log; a non-zero exit stops the step before
        // any library R is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> ids = new HashMap<>();
        // Each R.txt line holds type, resource class, name and value, e.g. int id main_fab
        // 0x7f080001; the split limit of four keeps an int[] value such as { 0x7f010000,
        // 0x7f010001 } whole, and shorter lines are skipped.
        List<String> appSymbols = Files.readAllLines(symbols.resolve("R.txt"));
        for (String line : appSymbols) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            // Keyed by class and name, e.g. id main_fab, and mapped to the whole app line so
            // writeR can take both type and value from it.
            ids.put(f[1] + " " + f[2], line);
        }
        if (!graphs.isEmpty()) {
            Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
            StringBuilder nav = new StringBuilder("    public static final class navigation {\n");
            // For a graph main_graph this adds public static final int main_graph =
            // R.xml.main_graph;, so R.navigation.main_graph carries the staged xml's id.
            for (String g : graphs) nav.append("        public static final int ").append(g).append(" = R.xml.").append(g).append(";\n");
            String r = Files.readString(appR);
            // aapt has already written this file; the nested class is spliced in just before its
            // final closing brace.
            Files.writeString(appR, r.substring(0, r.lastIndexOf('}')) + nav + "    }\n}\n");
        }
        // The floating action menu classes are compiled with the app and use R in their own
        // package; giving that package the app's R.txt makes writeR copy every app symbol into it.
        libRTxt.put("com.github.ag.floatingactionmenu", symbols.resolve("R.txt"));
        for (Map.Entry<String, Path> e : libRTxt.entrySet()) {
            // aapt already wrote the app package's R, so a library declaring the same package is
            // skipped rather than overwriting it.
            if (e.getKey().equals(appPackage)) continue;
            writeR(gen, e.getKey(), Files.readAllLines(e.getValue()), ids);
        }
    }

    /**
     * Splits the classpath file on the platform path separator and keeps only .aar entries; a
     * missing file gives an empty list, so nothing is unpacked for it.
     */
    static List<String> readList(Path f) throws IOException {
        List<String> out = new ArrayList<>();
        if (!Files.exists(f)) return out;
        for (String s : Files.readString(f).trim().split(File.pathSeparator)) if (s.endsWith(".aar")) out.add(s);
        return out;
    }

    static void unpack(Path aar, Path classesOut, List<Path> resDirs, Map<String, Path> libR) throws Exception {
        // Named after the original AAR even when a jetified copy is what gets extracted, so main
        // finds the assets folder by the same name.
        Path dir = build.resolve("aars").resolve(aar.getFileName().toString().replace(".aar", ""));
        // A jetified copy is written as aars/jetified-<name>.aar and replaces the AAR for every
        // later step.
        if (needsJetifier(aar)) {
            Path out = build.resolve("aars").resolve("jetified-" + aar.getFileName());
            Files.createDirectories(out.getParent());
            Processor proc = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, true, null);
            proc.transform2(Set.of(new FileMapping(aar.toFile(), out.toFile())), true, false);
            aar = out;
        }
        // Cleared so nothing from an earlier unpack mixes with this one.
        deleteTree(dir);
        unzip(aar, dir);
        // classes.jar and the libs jars all go into the one class folder; a later jar replaces
        // same-named entries.
        for (Path jar : jars(dir)) unzip(jar, classesOut);
        Path res = dir.resolve("res");
        // Resources are patched in place before aapt reads them.
        if (Files.isDirectory(res)) { fixResources(res); resDirs.add(res); }
        String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        // A library counts only when its manifest names a package and it ships R.txt; the package
        // is the key, so two AARs with the same package keep the later R.txt.
        if (m.find() && Files.exists(dir.resolve("R.txt"))) libR.put(m.group(1), dir.resolve("R.txt"));
    }

    /**
     * False if classes.jar is absent or any of its entries, wherever it stands, lies under
     * androidx/; otherwise true when some class file mentions android/support/.
     */
    static boolean needsJetifier(Path aar) throws IOException {
        boolean support = false;
        try (ZipFile z = new ZipFile(aar.toFile())) {
            ZipEntry e = z.getEntry("classes.jar");
            if (e == null) return false;
            try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) {
                for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                    if (c.getName().startsWith("androidx/")) return false;
                    // ISO-8859-1 maps each byte to one char, so the text search matches the name's
                    // bytes anywhere in the class file.
                    if (c.getName().endsWith(".class")
                            && new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("android/support/")) support = true;
                }
            }
        }
        return support;
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) out.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) try (DirectoryStream<Path> s = Files.newDirectoryStream(libs, "*.jar")) { s.forEach(out::add); }
        return out;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Normalising before startsWith means a name such as ../x is caught and skipped
                // instead of being written outside the folder.
                Path t = to.resolve(n).normalize();
                if (!t.startsWith(to) || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
                if (e.isDirectory()) { Files.createDirectories(t); continue; }
                Files.createDirectories(t.getParent());
                // REPLACE_EXISTING lets re-runs and later jars overwrite files already there.
                Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // aapt v1 refuses three forms that newer AAR resources use; rewrite them to what it reads.
    static void fixResources(Path res) throws IOException {
        // For example <id name="x"/> becomes <item type="id" name="x"/>, and <attr
        // format="reference" name="android:textAppearance"/> loses its format in either attribute
        // order.
        try (var files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                String s = Files.readString(f), o = s;
                // The folder name decides the rules, so qualified folders such as values-v21 or
                // layout-land are covered.
                String folder = f.getParent().getFileName().toString();
                if (folder.startsWith("values")) {
                    s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    s = s.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
                } else if (folder.startsWith("layout")) {
                    // Only quoted references change, e.g. android:layout_below="@id/title" becomes
                    // "@+id/title", which declares the id if no values file does.
                    s = s.replace("\"@id/", "\"@+id/");
                }
                // Unchanged files are left untouched on disk.
                if (!s.equals(o)) Files.writeString(f, s);
            }
        }
    }

    /**
     * Builds a library's R from the names in its own R.txt but with the app's values, since aapt
     * numbered every resource in one table; a name the app table lacks is dropped.
     */
    static void writeR(Path gen, String pkg, List<String> libSymbols, Map<String, String> ids) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : libSymbols) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String app = ids.get(f[1] + " " + f[2]);
            if (app == null) continue;
            String[] v = app.split(" ", 4);
            // The app's outer braces are stripped and the list trimmed, then rewrapped as { ... }
            // so the field reads as an array initializer.
            String value = v[0].equals("int[]") ? "{ " + v[3].replaceAll("^\\{|\\}$", "").trim() + " }" : v[3];
            // Type comes from the app line and name from the library line; the TreeMap sorts the
            // nested classes by name.
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("    public static ").append(v[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            out.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        out.append("}\n");
        // Overwrites any earlier R for the package.
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, out.toString());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        // Reverse path order puts children before their parents, so each folder is empty when it
        // is deleted.
        try (var s = Files.walk(dir)) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
    }
}
