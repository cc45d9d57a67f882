// Build helper run by the pom (java tools/BuildHelper.java BASEDIR TARGET FRAMEWORK_RES EXTRA_PACKAGES):
// unpacks the AARs Maven resolved, gathers their classes per scope, mends what aapt 10 rejects in their
// values, runs aapt for R and the resource package, and writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * All helpers resolve their paths against the static base and target, so main must assign both
 * from its arguments before it calls any of them.
 */
public class BuildHelper {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        String frameworkRes = args[2];
        Set<String> extra = new LinkedHashSet<>();
        // EXTRA_PACKAGES may be split by commas or whitespace, and empty pieces are skipped; the
        // linked set keeps first-seen order and drops repeats, so "a, b,a" yields a:b.
        for (String p : args[3].split("[,\\s]+")) if (!p.isEmpty()) extra.add(p);

        // Each list file holds paths that Maven resolved; a missing file gives an empty list, so
        // that scope adds nothing.
        List<Path> compileAars = aars("aars-compile.txt");
        List<Path> testAars = aars("aars-test.txt");
        Map<Path, Path> unpacked = new LinkedHashMap<>();
        // Test AARs are unpacked first, then only those compile AARs not already in the map, so an
        // AAR on both lists is unpacked once and both gatherClasses calls find its folder.
        for (Path aar : testAars) unpacked.put(aar, unpack(aar));
        for (Path aar : compileAars) if (!unpacked.containsKey(aar)) unpacked.put(aar, unpack(aar));
        gatherClasses(compileAars, unpacked, target.resolve("aar-classes/compile"));
        gatherClasses(testAars, unpacked, target.resolve("aar-classes/test"));

        // -m writes R.java into folders named after its package under the -J directory, and -f
        // lets aapt overwrite an existing resources.ap_.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString()));
        List<Path> resDirs = new ArrayList<>();
        // With several -S folders, aapt lets the first match win, so app resources override stub
        // resources (taken in folder-name order), and those override AAR resources.
        resDirs.add(base.resolve("src/main/res"));
        Path stubs = base.resolve("stubs");
        if (Files.isDirectory(stubs)) try (Stream<Path> s = Files.list(stubs)) {
            s.sorted().map(d -> d.resolve("res")).filter(Files::isDirectory).forEach(resDirs::add);
        }
        for (Path aar : compileAars) {
            Path dir = unpacked.get(aar);
            Path res = dir.resolve("res");
            // An AAR whose res folder is absent or empty adds no -S; every other AAR's resources
            // go through mendRes first.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) resDirs.add(mendRes(res, dir.resolve("res-mended")));
            String pkg = manifestPackage(dir);
            // A package joins --extra-packages only when the AAR's classes refer to its own R, so
            // aapt also writes an R class under that package with the same ids.
            if (pkg != null && usesOwnR(dir, pkg)) extra.add(pkg);
        }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        Path gen = target.resolve("generated-sources/r");
        // The folder is wiped before aapt runs, so R classes for packages that are no longer
        // extras do not linger from an earlier run.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path ap = target.resolve("resources/resources.ap_");
        Files.createDirectories(ap.getParent());
        cmd.addAll(Arrays.asList("-I", frameworkRes, "-J", gen.toString(), "-F", ap.toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // This package is never passed as an extra, even if an AAR manifest declares it or it is
        // given in EXTRA_PACKAGES.
        extra.remove("com.valtabex.android.haotiku");
        if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A failed aapt run throws here, so test_config.properties is written only after the
        // resource package has been built.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Under test-classes the file lands on the test classpath at
        // com/android/tools/test_config.properties, where Robolectric looks for the manifest,
        // resource package and R package.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.write(cfg, Arrays.asList(
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml"),
                "android_resource_apk=" + ap,
                "android_custom_package=com.valtabex.android.haotiku"), StandardCharsets.UTF_8);
    }

    /**
     * The file is one line split by File.pathSeparator, and only entries ending in .aar are kept:
     * "a.jar:b.aar" gives [b.aar]. The trim stops a trailing newline from sticking to the last
     * path.
     */
    static List<Path> aars(String file) throws IOException {
        Path f = target.resolve(file);
        if (!Files.exists(f)) return new ArrayList<>();
        String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8).trim();
        List<Path> out = new ArrayList<>();
        for (String s : text.split(File.pathSeparator)) if (s.endsWith(".aar")) out.add(Paths.get(s));
        return out;
    }

    /**
     * The folder is the file name minus .aar, so core-1.0.aar unpacks to target/aars/core-1.0. The
     * .done stamp is written only after a full unzip, so a run that stopped midway leaves no stamp
     * and the folder is wiped and unpacked again.
     */
    static Path unpack(Path aar) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aars").resolve(name);
        Path stamp = dir.resolve(".done");
        if (Files.exists(stamp)) return dir;
        deleteTree(dir);
        unzip(aar, dir, e -> true);
        Files.write(stamp, new byte[0]);
        return dir;
    }

    static void gatherClasses(List<Path> aars, Map<Path, Path> unpacked, Path out) throws IOException {
        deleteTree(out);
        Files.createDirectories(out);
        for (Path aar : aars) {
            Path dir = unpacked.get(aar);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
                s.filter(j -> j.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
            for (Path jar : jars) unzip(jar, out, e -> !e.startsWith("META-INF/") || e.startsWith("META-INF/services/") || e.endsWith(".kotlin_module"));
        }
    }

    static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable[\\s\\S]*?</declare-styleable>");
    static final Pattern ATTR = Pattern.compile("<attr\\b[^>]*>");

    /**
     * Copies res into out, rewriting only XML files directly inside values* folders: a bare <id
     * name="x"/> becomes <item type="id" name="x"/>, and each declare-styleable goes through
     * dropAndroidFormats. Other files are copied unchanged. A res-mended.done stamp next to out
     * makes later runs reuse it.
     */
    static Path mendRes(Path res, Path out) throws IOException {
        Path stamp = out.resolveSibling("res-mended.done");
        if (Files.exists(stamp)) return out;
        deleteTree(out);
        try (Stream<Path> s = Files.walk(res)) {
            // Files.walk visits each directory before its contents, so the directory is created
            // before any file is written into it.
            for (Path f : (Iterable<Path>) s::iterator) {
                Path dest = out.resolve(res.relativize(f).toString());
                if (Files.isDirectory(f)) { Files.createDirectories(dest); continue; }
                if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) {
                    String x = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
                    x = ID.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    Matcher m = STYLEABLE.matcher(x);
                    StringBuffer sb = new StringBuffer();
                    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(dropAndroidFormats(m.group())));
                    m.appendTail(sb);
                    Files.write(dest, sb.toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Files.write(stamp, new byte[0]);
        return out;
    }

    /**
     * Within one declare-styleable block, removes the format attribute only from opening attr tags
     * named android:*. <attr name="android:textSize" format="dimension"/> becomes <attr
     * name="android:textSize"/>, while <attr name="max" format="integer"/> is unchanged.
     */
    static String dropAndroidFormats(String styleable) {
        Matcher a = ATTR.matcher(styleable);
        StringBuffer sb = new StringBuffer();
        while (a.find()) {
            String tag = a.group();
            if (tag.contains("name=\"android:")) tag = tag.replaceAll("\\s+format=\"[^\"]*\"", "");
            a.appendReplacement(sb, Matcher.quoteReplacement(tag));
        }
        a.appendTail(sb);
        return sb.toString();
    }

    /**
     * Returns the first package="..." value found anywhere in the AAR manifest, or null when there
     * is no manifest or no match.
     */
    static String manifestPackage(Path dir) throws IOException {
        Path m = dir.resolve("AndroidManifest.xml");
        if (!Files.exists(m)) return null;
        Matcher x = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(m), StandardCharsets.UTF_8));
        return x.find() ? x.group(1) : null;
    }

    /**
     * Returns false at once when R.txt is missing or empty or when there is no classes.jar.
     * Otherwise it scans each .class entry's bytes for the internal name prefix, so a.b becomes
     * "a/b/R$", which matches references such as a/b/R$id. It stops at the first hit.
     */
    static boolean usesOwnR(Path dir, String pkg) throws IOException {
        Path rtxt = dir.resolve("R.txt");
        if (!Files.exists(rtxt) || Files.size(rtxt) == 0 || !Files.exists(dir.resolve("classes.jar"))) return false;
        byte[] needle = (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.UTF_8);
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(dir.resolve("classes.jar")))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (!e.getName().endsWith(".class")) continue;
                // readAllBytes on a ZipInputStream reads only the current entry, so each class is
                // searched on its own.
                if (indexOf(z.readAllBytes(), needle) >= 0) return true;
            }
        }
        return false;
    }

    /**
     * A plain byte search that returns the first offset or -1. A needle longer than hay never
     * enters the loop, and an empty needle matches at 0.
     */
    static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    interface Filter { boolean keep(String entry); }

    /**
     * Entries may arrive without their directory entries, so each file's parent is created first.
     * Existing files are replaced, which lets later jars overwrite earlier ones in the same tree.
     */
    static void unzip(Path zip, Path out, Filter filter) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (!filter.keep(e.getName())) continue;
                Path dest = out.resolve(e.getName()).normalize();
                // After normalize, a name such as ../x resolves outside out, and such entries are
                // skipped.
                if (!dest.startsWith(out)) continue;
                if (e.isDirectory()) { Files.createDirectories(dest); continue; }
                Files.createDirectories(dest.getParent());
                Files.copy(z, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Reverse order puts each path after everything beneath it, so files and subfolders are
     * deleted before their folder. The paths are collected into a list before any deletion, and a
     * missing path is a no-op.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
