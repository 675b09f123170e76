// Build step (run by pom.xml before compiling): puts the AARs' classes in target/classes, pins the app's resources to R.java's ids in a generated
// public.xml, links them with the libraries' res into the resource APK that Robolectric reads (Debian's
// aapt), writes the libraries' R classes, and tells Robolectric where the APK and manifest are.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

public class AndroidResources {
    /** Unpacks an AAR: its classes go where javac and the tests find them (Maven puts no AAR on a class
     *  path), its manifest and res/ into a folder of its own. */
    static Path unpack(Path aar, Path classes) throws IOException {
        Path dir = aar.resolveSibling(aar.getFileName().toString().replace(".aar", ""));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(aar.toFile())) {
            for (java.util.zip.ZipEntry e : Collections.list(zip.entries())) {
                Path out = dir.resolve(e.getName());
                if (e.isDirectory() || Files.exists(out)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip.getInputStream(e), out);
                // Debian's aapt knows <item type="id">, not the newer <id> tag
                if (e.getName().startsWith("res/values"))
                    Files.writeString(out, Files.readString(out).replaceAll("<id name=", "<item type=\"id\" name="));
            }
        }
        if (Files.exists(dir.resolve("classes.jar")))
            try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(Files.newInputStream(dir.resolve("classes.jar")))) {
                for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    Path out = classes.resolve(e.getName());
                    if (e.isDirectory() || !e.getName().endsWith(".class") || Files.exists(out)) continue;
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out);
                }
            }
        return dir;
    }

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = base.resolve("target"), res = base.resolve("src/main/res");
        Path genRes = target.resolve("generated-res"), genSrc = target.resolve("generated-sources/aapt");
        Map<String, String> ids = new LinkedHashMap<>();
        Matcher f = Pattern.compile("class (\\w+) \\{|public static int (\\w+) ?= ?(\\w+);")
                .matcher(Files.readString(base.resolve("src/main/java/com/example/hmo/bns/R.java")));
        String type = null;
        while (f.find()) {
            if (f.group(1) != null) type = f.group(1);
            else ids.put(type + "/" + f.group(2), String.format("0x%08x", Long.decode(f.group(3))));
        }
        Set<String> defined = new TreeSet<>();
        try (Stream<Path> files = Files.walk(res)) {
            for (Path p : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String dir = p.getParent().getFileName().toString().split("-")[0], name = p.getFileName().toString();
                if (dir.equals("values")) {
                    Matcher m = Pattern.compile("<(item type=\"(\\w+)\"|[\\w-]+) name=\"([\\w.]+)\"").matcher(Files.readString(p));
                    while (m.find()) {
                        String t = m.group(2) != null ? m.group(2) : m.group(1).replace("string-array", "array")
                                .replace("integer-array", "array").replace("declare-styleable", "styleable");
                        defined.add(t + "/" + m.group(3).replace('.', '_') + "|" + m.group(3));
                    }
                    if (name.equals("ids.xml")) continue;
                } else {
                    defined.add(dir + "/" + name.substring(0, name.indexOf('.')) + "|" + name.substring(0, name.indexOf('.')));
                }
                if (dir.equals("layout") || dir.equals("menu")) {
                    Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(Files.readString(p));
                    while (m.find()) defined.add("id/" + m.group(1) + "|" + m.group(1));
                }
            }
        }
        StringBuilder pub = new StringBuilder("<resources>\n");
        for (String d : defined) {
            String[] kv = d.split("\\|");
            String id = ids.get(kv[0]);
            // Debian's aapt wants attr as the first type: attr and anim can't keep R.java's type ids here
            if (id != null && !kv[0].startsWith("attr/") && !kv[0].startsWith("anim/")) pub.append("<public type=\"").append(kv[0].split("/")[0]).append("\" name=\"").append(kv[1])
                    .append("\" id=\"").append(id).append("\"/>\n");
        }
        Files.createDirectories(genRes.resolve("values"));
        Files.writeString(genRes.resolve("values/public.xml"), pub.append("</resources>\n"));

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", res.toString(), "-S", genRes.toString()));
        List<String> packages = new ArrayList<>();
        try (Stream<Path> aars = Files.list(target.resolve("aars"))) {
            for (Path file : aars.filter(a -> a.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                Path aar = unpack(file, target.resolve("classes"));
                Matcher m = Pattern.compile("package=\"([\\w.]+)\"").matcher(Files.readString(aar.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
                if (Files.isDirectory(aar.resolve("res"))) cmd.addAll(List.of("-S", aar.resolve("res").toString()));
            }
        }
        Files.createDirectories(genSrc);
        cmd.addAll(List.of("-J", genSrc.toString(), "--extra-packages", String.join(":", packages),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Files.delete(genSrc.resolve("com/example/hmo/bns/R.java"));
        Path config = target.resolve("classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_") + "\nandroid_custom_package=com.example.hmo.bns\n");
    }
}
