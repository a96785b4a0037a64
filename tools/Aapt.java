// Build step, run by the pom with `java tools/Aapt.java <basedir> <out> <classes> <test-classes>`:
// unpacks the AARs that maven-dependency-plugin listed, puts their classes on the class paths
// and makes R and the resources apk with Debian's aapt.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Unpacks each AAR named in test-aars.txt under out/aar and extracts its classes.jar into the main
 * classes directory (args[2]) when main-aars.txt also lists it, or into the test classes directory
 * (args[3]) otherwise. Main AARs also add their res folder as an -S overlay, and their manifest
 * package goes to --extra-packages so R classes are made for it too. A single aapt run then writes
 * R sources to out/r and resources to resources.ap_, and a nonzero exit fails the build.
 */
public class Aapt {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), out = Paths.get(args[1]);
        List<String> main = list(out.resolve("main-aars.txt"));
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base + "/src/main/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", out + "/r", "-F", out + "/resources.ap_", "-S", base + "/src/main/res"));
        List<String> packages = new ArrayList<>();
        for (String aar : list(out.resolve("test-aars.txt"))) {
            Path file = Paths.get(aar);
            // Names the folder from the Maven repository layout group/artifact/version/file: for
            // .../x/y/lib/1.0/lib-1.0.aar the three getParent calls give "y" and "lib", so the
            // folder is "y.lib".
            Path dir = out.resolve("aar").resolve(file.getParent().getParent().getParent().getFileName()
                    + "." + file.getParent().getParent().getFileName());
            unzip(file, dir);
            Path classes = dir.resolve("classes.jar");
            if (Files.exists(classes)) {
                unzip(classes, Paths.get(main.contains(aar) ? args[2] : args[3]));
            }
            // Test-only AARs stop here: they add classes but no resources or R packages.
            if (!main.contains(aar)) {
                continue;
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                command.add("-S");
                command.add(dir.resolve("res").toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // An absent or empty R.txt means the library declares no resources, so its package
            // gets no R class.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), "UTF-8"));
                // The result of find is not checked, so a manifest without a package attribute
                // makes group(1) throw IllegalStateException.
                m.find();
                packages.add(m.group(1));
            }
        }
        // The -J folder must exist before aapt writes R sources into it.
        Files.createDirectories(out.resolve("r"));
        command.add("--extra-packages");
        // With no packages this passes an empty string as the argument.
        command.add(String.join(":", packages));
        // inheritIO sends aapt's output to the build log.
        int code = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (code != 0) {
            throw new IllegalStateException("aapt failed: " + code);
        }
    }

    /**
     * Entries are split on File.pathSeparator (":" on Unix); an empty or blank file gives an empty
     * list rather than one empty entry.
     */
    static List<String> list(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), "UTF-8").trim();
        return text.isEmpty() ? new ArrayList<>() : Arrays.asList(text.split(File.pathSeparator));
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path target = dir.resolve(e.getName()).normalize();
                if (e.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    // Parent folders are created because a zip may list files without their
                    // directory entries.
                    Files.createDirectories(target.getParent());
                    // Copies only the current entry's bytes, and REPLACE_EXISTING lets a rerun
                    // overwrite earlier output.
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
