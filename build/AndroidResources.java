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
        // The folder beside the AAR, named as the file without ".aar", so lib-1.0.aar unpacks into
        // lib-1.0/. It is returned so main can read the manifest and res/ from it.
        Path dir = aar.resolveSibling(aar.getFileName().toString().replace(".aar", ""));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(aar.toFile())) {
            for (java.util.zip.ZipEntry e : Collections.list(zip.entries())) {
                Path out = dir.resolve(e.getName());
                // A file already on disk is left as it is, so a rerun neither copies over earlier
                // extractions nor rewrites a values file again.
                if (e.isDirectory() || Files.exists(out)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip.getInputStream(e), out);
                // Debian's aapt knows <item type="id">, not the newer <id> tag
                if (e.getName().startsWith("res/values"))
                    Files.writeString(out, Files.readString(out).replaceAll("<id name=", "<item type=\"id\" name="));
            }
        }
        // Only the .class entries of classes.jar are copied out. A class file already in the
        // classes folder is kept, so with main's name-sorted AAR order the first AAR that ships a
        // class wins.
        if (Files.exists(dir.resolve("classes.jar")))
            try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(Files.newInputStream(dir.resolve("classes.jar")))) {
                for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    Path out = classes.resolve(e.getName());
                    if (e.isDirectory() || !e.getName().endsWith(".class") || Files.exists(out)) continue;
                    Files.createDirectories(out.getParent());
                    // Files.copy reads only the current entry here, because ZipInputStream ends
                    // each read at the end of the entry.
                    Files.copy(in, out);
                }
            }
        return dir;
    }

    /**
     * Exchanges the type bytes 0x01 and 0x04 of an id in package 0x7f and keeps the entry index:
     * 0x7f010005 becomes 0x7f040005, and 0x7f040002 becomes 0x7f010002. Any other id, such as
     * 0x7f020001 or a framework 0x0101xxxx id, comes back unchanged, and applying it twice gives
     * back the input.
     */
    static int swap(int id) {
        int type = id >>> 16;
        return type == 0x7f01 ? 0x7f040000 | (id & 0xffff) : type == 0x7f04 ? 0x7f010000 | (id & 0xffff) : id;
    }

    static void value(java.nio.ByteBuffer b, int at) { // a Res_value at 'at': references and attributes
        // Byte 3 of the value is its data type and bytes 4 to 7 are its data. Only types 1, 2, 7
        // and 8 carry a resource id, so a plain integer that merely looks like 0x7f01xxxx is left
        // alone.
        int type = b.get(at + 3) & 0xff;
        if (type == 1 || type == 2 || type == 7 || type == 8) b.putInt(at + 4, swap(b.getInt(at + 4)));
    }

    /** Swaps the type ids 0x01 (attr, as aapt made it) and 0x04 (anim) through a table or binary XML chunk. */
    static void chunk(java.nio.ByteBuffer b, int at) {
        // Every chunk opens with a 2-byte type, a 2-byte header size and a 4-byte total size, read
        // little-endian as swapAttrAnim set up. Children start after the header, and each child's
        // own size at c + 4 steps to the next one.
        int type = b.getShort(at) & 0xffff, header = b.getShort(at + 2) & 0xffff, size = b.getInt(at + 4);
        switch (type) {
            case 0x0002: case 0x0003: // table, XML: walk the children
                for (int c = at + header; c < at + size; c += b.getInt(c + 4)) chunk(b, c);
                break;
            case 0x0200: { // package: type names are typeStrings[id - 1]
                // The package header keeps its type-strings offset at 268, after the 8-byte chunk
                // header, the 4-byte id and the 256-byte name. The string offsets array follows
                // that pool's own header: entry 0 names type 1 and entry 3 (offsets + 12) names
                // type 4, so exchanging those two offsets renames the types to match their swapped
                // ids.
                int pool = at + b.getInt(at + 268), offsets = pool + (b.getShort(pool + 2) & 0xffff);
                int first = b.getInt(offsets);
                b.putInt(offsets, b.getInt(offsets + 12));
                b.putInt(offsets + 12, first);
                // This recursion also reaches the string pools, which the default case passes
                // over, and the type spec and type chunks below.
                for (int c = at + header; c < at + size; c += b.getInt(c + 4)) chunk(b, c);
                break;
            }
            case 0x0202: case 0x0201: { // type spec, type
                // Both chunks hold the type id in the byte at 8, changed 1 to 4 and 4 to 1 just as
                // swap does for whole ids. A spec chunk holds only flags after it, so it stops
                // here.
                int id = b.get(at + 8);
                b.put(at + 8, (byte) (id == 1 ? 4 : id == 4 ? 1 : id));
                if (type == 0x0202) break;
                // The entry count sits at 12 and the start of the entry data at 16. A 4-byte
                // offset per entry follows the header, and -1 marks an entry this configuration
                // lacks.
                int count = b.getInt(at + 12), entries = at + b.getInt(at + 16);
                for (int i = 0; i < count; i++) {
                    int off = b.getInt(at + header + 4 * i);
                    if (off == -1) continue;
                    int e = entries + off, esize = b.getShort(e) & 0xffff;
                    // Flag bit 1 marks a map entry; a plain entry has a single value right after
                    // its header.
                    if ((b.getShort(e + 2) & 1) == 0) { value(b, e + esize); continue; }
                    // A map entry holds its parent id at 8 and its item count at 12. Each 12-byte
                    // map item is a 4-byte name id followed by an 8-byte value, and the parent,
                    // the names and the values are all swapped.
                    b.putInt(e + 8, swap(b.getInt(e + 8)));
                    for (int m = 0, n = b.getInt(e + 12); m < n; m++) {
                        b.putInt(e + esize + 12 * m, swap(b.getInt(e + esize + 12 * m)));
                        value(b, e + esize + 12 * m + 4);
                    }
                }
                break;
            }
            case 0x0180: // XML resource map
                // The resource map lists one 4-byte attribute id per attribute name, from the end
                // of the header to the end of the chunk.
                for (int i = at + header; i < at + size; i += 4) b.putInt(i, swap(b.getInt(i)));
                break;
            case 0x0102: { // XML start element
                // The attribute extension follows the node header, with the attribute start at 8,
                // each attribute's size at 10 and the count at 12. The typed value sits 12 bytes
                // into each attribute, after its namespace, name and raw value.
                int ext = at + header, start = b.getShort(ext + 8) & 0xffff, step = b.getShort(ext + 10) & 0xffff;
                for (int i = 0, n = b.getShort(ext + 12) & 0xffff; i < n; i++) value(b, ext + start + step * i + 12);
                break;
            }
            case 0x0104: // XML CDATA
                // The CDATA extension holds a 4-byte string index and then the typed value.
                value(b, at + header + 4);
                break;
            default:
        }
    }

    /**
     * Rewrites the linked APK entry by entry into resources.tmp, patching the table and compiled
     * XML with chunk. It then replaces the APK and exchanges the same two type ids in the
     * generated R classes, so they agree with the patched table.
     */
    static void swapAttrAnim(Path apk, Path genSrc) throws IOException {
        Path tmp = apk.resolveSibling("resources.tmp");
        try (java.util.zip.ZipFile in = new java.util.zip.ZipFile(apk.toFile());
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(Files.newOutputStream(tmp))) {
            for (java.util.zip.ZipEntry e : Collections.list(in.entries())) {
                byte[] data = in.getInputStream(e).readAllBytes();
                if (e.getName().equals("resources.arsc") || e.getName().endsWith(".xml")) {
                    java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    // Only data that opens with a table (2) or XML (3) chunk is walked. An XML
                    // file kept as text starts with '<' and is copied unchanged.
                    if (b.getShort(0) == 2 || b.getShort(0) == 3) chunk(b, 0);
                }
                java.util.zip.ZipEntry copy = new java.util.zip.ZipEntry(e.getName());
                // ZipOutputStream needs the size and CRC up front for a STORED entry, so both are
                // set from the patched bytes. Every other entry is written with the stream's
                // default, deflate.
                if (e.getMethod() == java.util.zip.ZipEntry.STORED) {
                    java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                    crc.update(data);
                    copy.setMethod(java.util.zip.ZipEntry.STORED);
                    copy.setSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
            }
        }
        // The move comes after the try block, so both zip files are closed first.
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
        try (Stream<Path> files = Files.walk(genSrc)) {
            // The three replacements go through the placeholder 0x7f0x so the second one does not
            // undo the first. For example, 0x7f010003 becomes 0x7f0x0003, 0x7f040002 becomes
            // 0x7f010002, and then 0x7f0x0003 becomes 0x7f040003.
            for (Path r : files.filter(f -> f.toString().endsWith("R.java")).collect(Collectors.toList()))
                Files.writeString(r, Files.readString(r).replace("0x7f01", "0x7f0x").replace("0x7f04", "0x7f01").replace("0x7f0x", "0x7f04"));
        }
    }

    public static void main(String[] args) throws Exception {
        // args[0] is the project folder, and every other path is derived from it.
        Path base = Paths.get(args[0]), target = base.resolve("target"), res = base.resolve("src/main/res");
        Path genRes = target.resolve("generated-res"), genSrc = target.resolve("generated-sources/aapt");
        Map<String, String> ids = new LinkedHashMap<>();
        // Scans R.java in text order. A "class X {" match sets the current type, and each "public
        // static int" field is stored as type/name with its value, decimal or hex, rewritten as
        // eight hex digits. int[] fields do not match, because a space must follow int.
        Matcher f = Pattern.compile("class (\\w+) \\{|public static int (\\w+) ?= ?(\\w+);")
                .matcher(Files.readString(base.resolve("src/main/java/com/example/hmo/bns/R.java")));
        String type = null;
        while (f.find()) {
            if (f.group(1) != null) type = f.group(1);
            else ids.put(type + "/" + f.group(2), String.format("0x%08x", Long.decode(f.group(3))));
        }
        Set<String> defined = new TreeSet<>(), layoutIds = new TreeSet<>();
        try (Stream<Path> files = Files.walk(res)) {
            for (Path p : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // The folder name up to its first '-' gives the type, so values-fr counts as
                // values and drawable-hdpi as drawable.
                String dir = p.getParent().getFileName().toString().split("-")[0], name = p.getFileName().toString();
                if (dir.equals("values")) {
                    // Matches both <item type="T" name="N"> and <tag name="N">. The type is T or
                    // the tag, with string-array and integer-array turned into array and
                    // declare-styleable into styleable. Each hit is stored as type/key|name, where
                    // the key has dots replaced by underscores to match R.java's fields, so <style
                    // name="A.B"> gives style/A_B|A.B.
                    Matcher m = Pattern.compile("<(item type=\"(\\w+)\"|[\\w-]+) name=\"([\\w.]+)\"").matcher(Files.readString(p));
                    while (m.find()) {
                        String t = m.group(2) != null ? m.group(2) : m.group(1).replace("string-array", "array")
                                .replace("integer-array", "array").replace("declare-styleable", "styleable");
                        defined.add(t + "/" + m.group(3).replace('.', '_') + "|" + m.group(3));
                    }
                    if (name.equals("ids.xml")) continue;
                } else {
                    // A file resource is named by its file name up to the first dot, so icon.9.png
                    // counts as drawable/icon. The set keeps one entry for the same file across
                    // several qualifier folders.
                    defined.add(dir + "/" + name.substring(0, name.indexOf('.')) + "|" + name.substring(0, name.indexOf('.')));
                }
                if (dir.equals("layout") || dir.equals("menu")) {
                    Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(Files.readString(p));
                    while (m.find()) layoutIds.add("id/" + m.group(1) + "|" + m.group(1));
                }
            }
        }
        // aapt pins only ids a values file declares: declare those that layouts create with @+id
        StringBuilder declared = new StringBuilder("<resources>\n");
        for (String d : layoutIds)
            if (defined.add(d)) declared.append("<item type=\"id\" name=\"").append(d.split("\\|")[1]).append("\"/>\n");
        Files.createDirectories(genRes.resolve("values"));
        // The file is written even when there are no ids, as a bare resources element.
        Files.writeString(genRes.resolve("values/ids.xml"), declared.append("</resources>\n"));
        StringBuilder pub = new StringBuilder("<resources>\n");
        // defined is a TreeSet, so public.xml lists its entries in sorted order.
        for (String d : defined) {
            String[] kv = d.split("\\|");
            String id = ids.get(kv[0]);
            // Debian's aapt wants attr as the first type (0x01, R.java's anim): anim is pinned at attr's 0x04
            // and the two type ids are swapped in the linked APK below
            if (id != null && kv[0].startsWith("anim/")) id = id.replace("0x7f01", "0x7f04");
            // Only resources that R.java gives an id are pinned. attr entries and anything R.java
            // lacks are left for aapt to number.
            if (id != null && !kv[0].startsWith("attr/")) pub.append("<public type=\"").append(kv[0].split("/")[0]).append("\" name=\"").append(kv[1])
                    .append("\" id=\"").append(id).append("\"/>\n");
        }
        Files.createDirectories(genRes.resolve("values"));
        Files.writeString(genRes.resolve("values/public.xml"), pub.append("</resources>\n"));

        // -m writes R.java under package folders, --auto-add-overlay lets resources found only in
        // later -S folders be added, and -I links against the framework's resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", res.toString(), "-S", genRes.toString()));
        List<String> packages = new ArrayList<>();
        try (Stream<Path> aars = Files.list(target.resolve("aars"))) {
            // Sorting by file name makes the -S order, and which AAR's class is kept, independent
            // of the directory listing.
            for (Path file : aars.filter(a -> a.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                Path aar = unpack(file, target.resolve("classes"));
                Matcher m = Pattern.compile("package=\"([\\w.]+)\"").matcher(Files.readString(aar.resolve("AndroidManifest.xml")));
                // A manifest without package= adds no library package.
                if (m.find()) packages.add(m.group(1));
                if (Files.isDirectory(aar.resolve("res"))) cmd.addAll(List.of("-S", aar.resolve("res").toString()));
            }
        }
        Files.createDirectories(genSrc);
        // --extra-packages has aapt write an R class with the same ids for each library package,
        // and -F names the resource APK.
        cmd.addAll(List.of("-J", genSrc.toString(), "--extra-packages", String.join(":", packages),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A failed link stops the build before anything is patched or configured.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The app's R class is already defined in src/main/java, and public.xml pinned its ids, so
        // aapt's copy is deleted. Only the libraries' R classes remain for swapAttrAnim to patch.
        Files.delete(genSrc.resolve("com/example/hmo/bns/R.java"));
        swapAttrAnim(target.resolve("resources.ap_"), genSrc);
        // Placed under target/classes, so it is on the tests' class path.
        Path config = target.resolve("classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_") + "\nandroid_custom_package=com.example.hmo.bns\n");
    }
}
