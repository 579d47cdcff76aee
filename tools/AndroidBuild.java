/*
 * Build step run by Maven (exec-maven-plugin, Java's single-file launcher) in generate-sources:
 * unpacks the AARs' classes into target/classes (test-only AARs into target/test-classes), rewrites
 * the app's and the libraries' resources into a form Debian's aapt 1 reads, runs aapt once to make
 * jf.dictionary.R, the resource apk and the manifest Robolectric reads, and writes each library's R
 * class from the AAR's own R.txt with the final values of the app's R.txt.
 *
 * Arguments: <target dir> <framework-res.apk> <target sdk>
 */

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * main makes one pass in a fixed order, and all its state lives in static fields that are never
 * reset, so the class serves a single run. Classes are unpacked first. readFramework then fills
 * framework, which rewrite, dropNewFrameworkAttributes and fixValue all consult, so it must run
 * before any resource is rewritten. collectMacros reads every resource folder before the first
 * rewrite, because a file may use a macro defined in another folder. While rewriting, fixValue and
 * the styleable pass add to ids and localAttrs, which main then writes as the last resource
 * folder, 999-compat. aapt is then run over all folders in order, and its R.txt supplies the final
 * values for writeLibraryRs.
 */
public class AndroidBuild {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String AAPT_NS = "http://schemas.android.com/aapt";
    static final Pattern FRAMEWORK_REF = Pattern.compile("([@?])android:([a-z]+)/([A-Za-z0-9_.]+)");
    static final Pattern ID_REF = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    /**
     * Set once by main: target is the absolute target folder and work its android subfolder, which
     * holds every generated file.
     */
    static Path target, work;
    /**
     * Keys of the form type/name, such as attr/theme, for every resource in the framework apk.
     * readFramework fills it and every rewrite step reads it, so it is empty until readFramework
     * has run.
     */
    static Set<String> framework = new HashSet<>();
    /**
     * Macro name to its trimmed text, from every values folder; a name defined twice keeps the
     * value read last.
     */
    static Map<String, String> macros = new HashMap<>();
    /**
     * Every id referenced anywhere, gathered by fixValue; being a TreeSet, it holds each id once
     * and compat.xml lists them sorted.
     */
    static Set<String> ids = new TreeSet<>();
    /**
     * Names of the form android_x that rewrite gives to styleable attributes the framework lacks;
     * each is declared in compat.xml as a float attribute.
     */
    static Set<String> localAttrs = new TreeSet<>();
    /**
     * Count of .class files written by unpackClasses, used only in the closing summary line.
     */
    static int extracted;

    public static void main(String[] args) throws Exception {
        // args[0] is the build's target folder, and its parent is taken as the project root.
        target = Paths.get(args[0]).toAbsolutePath();
        String frameworkApk = args[1];
        String targetSdk = args[2];
        work = target.resolve("android");
        Path project = target.getParent();

        List<Path> mainAars = readList(work.resolve("aar-main.txt"));
        // Copied into a mutable list because readList may return an immutable one; an AAR on both
        // lists is removed here, so its classes go only to target/classes.
        List<Path> testAars = new ArrayList<>(readList(work.resolve("aar-test.txt")));
        testAars.removeAll(mainAars);

        unpackClasses(mainAars, target.resolve("classes"), work.resolve("unpacked-main.txt"));
        unpackClasses(testAars, target.resolve("test-classes"), work.resolve("unpacked-test.txt"));

        javaView(project.resolve("src/main/java"), work.resolve("java-view"));
        // Must come before any rewrite: with framework empty, every android: attribute and
        // reference would count as unknown and be dropped or replaced.
        readFramework(frameworkApk);
        Path resWork = work.resolve("res");
        // Cleared so that files from a previous run, or from an AAR no longer listed, don't reach
        // aapt.
        deleteTree(resWork);
        Path assets = work.resolve("assets");
        deleteTree(assets);
        Files.createDirectories(assets);

        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libraryRTxt = new LinkedHashMap<>();
        Map<String, String> libraryPackage = new LinkedHashMap<>();
        Path appRes = project.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            // The numeric prefixes order the folders: the app is 000, the AARs follow from 001 in
            // list order, and the compat folder is 999.
            Path dest = resWork.resolve("000-app");
            copyTree(appRes, dest);
            resDirs.add(dest);
        }
        // App assets are copied before any AAR's, and an AAR asset is written only where no file
        // exists yet, so on a shared path the app wins, then the earlier AAR.
        if (Files.isDirectory(project.resolve("src/main/assets"))) copyTree(project.resolve("src/main/assets"), assets);
        int n = 1;
        for (Path aar : mainAars) {
            // For example, a first AAR named core-1.0.aar gets the folder 001-core-1.0.
            String name = String.format("%03d-%s", n++, aar.getFileName().toString().replace(".aar", ""));
            Path dest = resWork.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                boolean hasRes = false;
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.isDirectory()) continue;
                    String en = e.getName();
                    if (en.startsWith("res/")) {
                        // res/x is written to dest/x, dropping the four-character res/ prefix;
                        // assets/ below drops seven characters the same way.
                        write(zip, e, dest.resolve(en.substring(4)));
                        hasRes = true;
                    } else if (en.startsWith("assets/")) {
                        Path out = assets.resolve(en.substring(7));
                        if (!Files.exists(out)) write(zip, e, out);
                    } else if (en.equals("R.txt")) {
                        // Stored as rtxt/<folder name>.txt and keyed by the same folder name as
                        // the package below, which is how writeLibraryRs pairs a library's symbols
                        // with its package.
                        write(zip, e, work.resolve("rtxt").resolve(name + ".txt"));
                        libraryRTxt.put(name, work.resolve("rtxt").resolve(name + ".txt"));
                    } else if (en.equals("AndroidManifest.xml")) {
                        String manifest = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        // Takes the first package attribute in the manifest text; with none, the
                        // AAR gets no entry in libraryPackage and writeLibraryRs skips it.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find()) libraryPackage.put(name, m.group(1));
                    }
                }
                // An AAR without res/ is left out of resDirs, so aapt is never handed a folder
                // that was not created.
                if (hasRes) resDirs.add(dest);
            }
        }

        // Macros first (they are used across files), then every XML file.
        for (Path dir : resDirs) collectMacros(dir);
        for (Path dir : resDirs) {
            try (Stream<Path> s = Files.walk(dir)) {
                // The file list is taken before any rewrite runs, so the extra files that
                // inlineAaptAttrs writes into sibling folders are not walked again; they get their
                // own dropNewFrameworkAttributes and fixText there.
                for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) rewrite(f);
            }
        }
        // Written only after every file is rewritten, since ids and localAttrs are complete only
        // then; it goes last in resDirs and is never rewritten itself.
        Path compat = resWork.resolve("999-compat/values");
        Files.createDirectories(compat);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        for (String a : localAttrs) sb.append("  <attr name=\"").append(a).append("\" format=\"float\"/>\n");
        sb.append("</resources>\n");
        Files.writeString(compat.resolve("compat.xml"), sb.toString());
        // compat is the values folder, so its parent 999-compat is the resource root passed to
        // aapt.
        resDirs.add(compat.getParent());

        // The manifest: aapt wants a file named AndroidManifest.xml.
        Files.copy(project.resolve("src/main/AndroidManifest.xml"), work.resolve("AndroidManifest.xml"),
                StandardCopyOption.REPLACE_EXISTING);
        Path rOut = target.resolve("generated-sources/r");
        // Cleared so that an R class of a library dropped since the last run doesn't stay among
        // the generated sources.
        deleteTree(rOut);
        Files.createDirectories(rOut);
        // -m with -J writes jf.dictionary.R into package folders under rOut, --output-text-symbols
        // puts R.txt into work for writeLibraryRs, and -F writes the packaged resources to
        // resources.ap_.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "--no-version-vectors", "--min-sdk-version", "21", "--target-sdk-version", targetSdk,
                "-M", work.resolve("AndroidManifest.xml").toString(), "-I", frameworkApk, "-m",
                "-J", rOut.toString(), "--output-text-symbols", work.toString(),
                "-F", work.resolve("resources.ap_").toString(), "-A", assets.toString()));
        // Each resource root is passed with -S in resDirs order: the app, the AARs, then compat.
        for (Path d : resDirs) {
            cmd.add("-S");
            cmd.add(d.toString());
        }
        // inheritIO shows aapt's messages in the build output; a non-zero exit stops the build
        // before any library R is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        writeLibraryRs(libraryRTxt, libraryPackage, work.resolve("R.txt"), rOut);
        System.out.println("AndroidBuild: " + mainAars.size() + " AARs, " + extracted + " classes unpacked, "
                + resDirs.size() + " resource folders");
    }

    /**
     * The file holds one line of paths joined by the platform path separator, for example
     * a.aar:b.aar on Linux; a missing or blank file gives an empty, immutable list.
     */
    static List<Path> readList(Path file) throws IOException {
        if (!Files.exists(file)) return List.of();
        String s = Files.readString(file).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    // ---- classes ----

    static void unpackClasses(List<Path> aars, Path into, Path record) throws IOException {
        if (Files.exists(record)) {
            for (String f : Files.readAllLines(record)) Files.deleteIfExists(into.resolve(f));
        }
        List<String> written = new ArrayList<>();
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String en = e.getName();
                    if (en.equals("classes.jar") || (en.startsWith("libs/") && en.endsWith(".jar"))) {
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                            // The nested jar is read as a stream: Files.copy reads the current
                            // entry to its end, and getNextEntry moves on to the next one.
                            for (ZipEntry je; (je = jar.getNextEntry()) != null; ) {
                                String jn = je.getName();
                                if (je.isDirectory() || skipped(jn)) continue;
                                Path out = into.resolve(jn);
                                Files.createDirectories(out.getParent());
                                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                                // Every copied name is recorded, resources as well as classes, so
                                // the next run removes them too.
                                written.add(jn);
                                if (jn.endsWith(".class")) extracted++;
                            }
                        }
                    }
                }
            }
        }
        Files.createDirectories(record.getParent());
        Files.write(record, written);
    }

    /**
     * Keeps each jar's own metadata out of the merged classes folder: its manifest, its signature
     * files, its multi-release copies under META-INF/versions and its module descriptors.
     */
    static boolean skipped(String name) {
        return name.equals("META-INF/MANIFEST.MF") || name.startsWith("META-INF/versions/")
                || name.endsWith("module-info.class")
                || (name.startsWith("META-INF/") && name.matches(".*\\.(SF|RSA|DSA|EC)$"));
    }

    /** The Java sources alone, as links, for kotlinc: it compiles every .kt file under a source root it is given. */
    static void javaView(Path src, Path view) throws IOException {
        // Rebuilt on each run so a deleted source loses its link; deleteTree removes the links
        // without touching the files they point to.
        deleteTree(view);
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
                // The path relative to src keeps the package folders, so the view mirrors the
                // source tree.
                Path link = view.resolve(src.relativize(p).toString());
                Files.createDirectories(link.getParent());
                Files.createSymbolicLink(link, p.toAbsolutePath());
            }
        }
    }

    // ---- resources ----

    static void readFramework(String apk) throws Exception {
        // A line of the form spec resource 0x… android:attr/theme: adds attr/theme. Stderr is
        // merged into the same stream so that one reader drains both.
        Process p = new ProcessBuilder("aapt", "dump", "resources", apk).redirectErrorStream(true).start();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/([A-Za-z0-9_.]+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (m.find()) framework.add(m.group(1) + "/" + m.group(2));
            }
        }
        p.waitFor();
    }

    static void collectMacros(Path dir) throws Exception {
        try (Stream<Path> s = Files.walk(dir)) {
            // Only XML files whose folder name starts with values are read, such as values or
            // values-v21, and each macro element records its trimmed text under its name
            // attribute.
            for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Document doc = parse(f);
                NodeList list = doc.getElementsByTagName("macro");
                for (int i = 0; i < list.getLength(); i++) {
                    Element e = (Element) list.item(i);
                    macros.put(e.getAttribute("name"), e.getTextContent().trim());
                }
            }
        }
    }

    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace-aware, so getElementsByTagNameNS finds aapt:attr and getNamespaceURI can pick
        // out android: attributes.
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(f.toFile());
    }

    static void rewrite(Path f) throws Exception {
        Document doc = parse(f);
        Element root = doc.getDocumentElement();
        // Files in a values folder are rewritten element by element. Any other XML, such as a
        // layout or a drawable, has its inline aapt:attr content moved out and its unknown
        // android: attributes dropped.
        boolean values = f.getParent().getFileName().toString().startsWith("values");
        if (values) {
            // children returns a list taken up front, so removing or replacing children of root
            // doesn't upset the loop.
            for (Element e : children(root)) {
                switch (e.getTagName()) {
                    case "macro":
                        // aapt 1 has no macro resource; collectMacros has already read the value,
                        // and fixText inlines it at each use.
                        root.removeChild(e);
                        break;
                    case "id":
                        // For example, <id name="a"/> becomes <item name="a" type="id"/>.
                        root.replaceChild(renamed(doc, e, "id"), e);
                        break;
                    case "dimen":
                        // A percentage dimen such as 50% becomes <item type="dimen"
                        // format="fraction">50%</item>; other dimens are left as they are.
                        if (e.getTextContent().trim().endsWith("%")) {
                            Element item = renamed(doc, e, "dimen");
                            item.setAttribute("format", "fraction");
                            root.replaceChild(item, e);
                        }
                        break;
                    case "declare-styleable":
                        for (Element a : children(e)) {
                            String name = a.getAttribute("name");
                            if (!name.startsWith("android:")) continue;
                            // A styleable entry for android:x only refers to the framework
                            // attribute, so its format and its enum or flag children are cleared.
                            // If aapt's framework has no attr/x, the entry is renamed android_x
                            // and declared later in compat.xml.
                            a.removeAttribute("format");
                            while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                            if (!framework.contains("attr/" + name.substring(8))) {
                                String local = "android_" + name.substring(8);
                                a.setAttribute("name", local);
                                localAttrs.add(local);
                            }
                        }
                        break;
                    case "style":
                        for (Element item : children(e)) {
                            String name = item.getAttribute("name");
                            // A style item that sets a framework attribute missing from aapt's
                            // framework is removed, item and value alike.
                            if (name.startsWith("android:") && !framework.contains("attr/" + name.substring(8))) {
                                e.removeChild(item);
                            }
                        }
                        break;
                    default:
                }
            }
        } else {
            // inlineAaptAttrs runs first, so the inline content has already left the document when
            // dropNewFrameworkAttributes walks what is left.
            inlineAaptAttrs(doc, f);
            dropNewFrameworkAttributes(root);
        }
        // Runs on every file, values or not, rewriting references and collecting ids.
        fixText(root);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer t = tf.newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        // The file is overwritten in place with the serialised DOM.
        try (Writer w = Files.newBufferedWriter(f)) {
            t.transform(new DOMSource(doc), new StreamResult(w));
        }
    }

    static Element renamed(Document doc, Element e, String type) {
        // Builds an item element with e's attributes and type set to the given type. appendChild
        // moves each child out of e, so the loop ends once e is empty; e itself is left for the
        // caller to replace.
        Element item = doc.createElement("item");
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) item.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        item.setAttribute("type", type);
        while (e.getFirstChild() != null) item.appendChild(e.getFirstChild());
        return item;
    }

    static List<Element> children(Element e) {
        // Only element children, in document order, in a new list that later removals don't
        // change.
        List<Element> out = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) out.add((Element) c);
        }
        return out;
    }

    /** Writes each inline {@code <aapt:attr>} out as a resource file of its own and points the attribute at it. */
    static void inlineAaptAttrs(Document doc, Path f) throws Exception {
        NodeList list = doc.getElementsByTagNameNS(AAPT_NS, "attr");
        List<Element> found = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) found.add((Element) list.item(i));
        // getElementsByTagNameNS returns document order, outer before inner. Once reversed, an
        // inner aapt:attr has already been replaced by a reference when its outer one's content is
        // copied out.
        Collections.reverse(found); // innermost first
        int n = 0;
        for (Element attr : found) {
            // The first element child is taken as the inline resource.
            Element content = children(attr).get(0);
            // The type picks the folder and the reference: animator tags go to animator,
            // pathInterpolator to interpolator, a color under an attribute whose name ends in
            // Color to color, and everything else to drawable.
            String type = switch (content.getTagName()) {
                case "objectAnimator", "animator", "set", "propertyValuesHolder" -> "animator";
                case "pathInterpolator" -> "interpolator";
                case "color", "gradient" -> attr.getAttribute("name").endsWith("Color") ? "color" : "drawable";
                default -> "drawable";
            };
            // A gradient is always a drawable, whatever the attribute's name, overriding the
            // choice above.
            if (content.getTagName().equals("gradient")) type = "drawable";
            String base = f.getFileName().toString().replace(".xml", "");
            // Names count up within each file: the first two inline resources of ic_star.xml
            // become ic_star_aapt_0 and ic_star_aapt_1.
            String name = base + "_aapt_" + n++;
            Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Node copy = out.importNode(content, true);
            out.appendChild(copy);
            // The content leaves the document before rewrite's own dropNewFrameworkAttributes and
            // fixText run, so it is cleaned here.
            dropNewFrameworkAttributes((Element) copy);
            fixText(copy);
            ((Element) copy).setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", ANDROID_NS);
            // The qualifiers of the file's folder are kept: animator content taken from
            // drawable-v24/ic.xml is written to animator-v24.
            Path folder = f.getParent().getParent().resolve(qualified(type, f.getParent().getFileName().toString()));
            Files.createDirectories(folder);
            Transformer t = TransformerFactory.newInstance().newTransformer();
            try (Writer w = Files.newBufferedWriter(folder.resolve(name + ".xml"))) {
                t.transform(new DOMSource(out), new StreamResult(w));
            }
            Element parent = (Element) attr.getParentNode();
            String attrName = attr.getAttribute("name");
            // The parent gets an attribute pointing at the new file, such as @drawable/ic_aapt_0,
            // in place of the removed aapt:attr element.
            if (attrName.startsWith("android:")) {
                parent.setAttributeNS(ANDROID_NS, attrName, "@" + type + "/" + name);
            } else {
                parent.setAttribute(attrName, "@" + type + "/" + name);
            }
            parent.removeChild(attr);
        }
    }

    static String qualified(String type, String folder) {
        // Everything from the first dash on is carried over: animator with drawable-night-v24
        // gives animator-night-v24, and color with layout gives color.
        int dash = folder.indexOf('-');
        return dash < 0 ? type : type + folder.substring(dash);
    }

    static void dropNewFrameworkAttributes(Element e) {
        // Removes, at every depth, each attribute in the android namespace whose attr/<local name>
        // is missing from aapt's framework. The map is walked backwards because removing a node
        // shifts the later indexes.
        NamedNodeMap attrs = e.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (ANDROID_NS.equals(a.getNamespaceURI()) && !framework.contains("attr/" + a.getLocalName())) {
                e.removeAttributeNode(a);
            }
        }
        for (Element c : children(e)) dropNewFrameworkAttributes(c);
    }

    /** Macros inlined, framework resources newer than aapt's replaced, every id declared up front. */
    static void fixText(Node node) {
        // Attribute values and text nodes are both passed through fixValue, and then every child
        // is handled in turn; comments are left alone.
        if (node instanceof Element) {
            Element e = (Element) node;
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                a.setValue(fixValue(a.getValue()));
            }
        } else if (node instanceof Text) {
            node.setNodeValue(fixValue(node.getNodeValue()));
        }
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) fixText(c);
    }

    static String fixValue(String v) {
        // Each step runs only if its marker text appears, so most values pass through unchanged.
        if (v.contains("@macro/")) {
            Matcher m = MACRO_REF.matcher(v);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
            m.appendTail(sb);
            v = sb.toString();
        }
        if (v.contains("android:")) {
            Matcher m = FRAMEWORK_REF.matcher(v);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String key = m.group(2) + "/" + m.group(3);
                // A reference aapt's framework knows is kept. Otherwise it is replaced by type: a
                // color gets a fixed colour from systemColor, a dimen 0dp, an integer 0, a bool
                // false, and anything else, attr included, @null.
                String r = framework.contains(key) ? m.group() : switch (m.group(2)) {
                    case "color" -> systemColor(m.group(3));
                    case "dimen" -> "0dp";
                    case "integer" -> "0";
                    case "bool" -> "false";
                    default -> "@null";
                };
                m.appendReplacement(sb, Matcher.quoteReplacement(r));
            }
            m.appendTail(sb);
            v = sb.toString();
        }
        if (v.contains("id/")) {
            Matcher m = ID_REF.matcher(v);
            while (m.find()) {
                // @+id/title and @id/title both add title; a match that directly follows a colon
                // is not collected.
                if (m.start() == 0 || v.charAt(m.start() - 1) != ':') ids.add(m.group(1));
            }
        }
        return v;
    }

    /**
     * Matches palette entries such as system_accent1_600 or system_neutral2_100: group 1 is the
     * family, group 2 its number and group 3 the tone.
     */
    static final Pattern SYSTEM_TONE = Pattern.compile("system_(accent|neutral)([1234])_(\\d+)");
    /**
     * Matches role colours such as system_on_primary_container_light: group 1 is the role and
     * group 2 is light or dark.
     */
    static final Pattern SYSTEM_ROLE = Pattern.compile("system_([a-z_]+)_(light|dark)");
    /** The light scheme's palette tone of each colour role (accent4 stands for the error palette); dark takes 1000 - tone. */
    static final Map<String, String> ROLES = new HashMap<>();
    static {
        // Each palette gives four roles; primary, for example, maps to accent1_600, on_primary to
        // accent1_0, primary_container to accent1_100 and on_primary_container to accent1_900.
        String[] palettes = {"primary:accent1", "secondary:accent2", "tertiary:accent3", "error:accent4"};
        for (String p : palettes) {
            String role = p.split(":")[0], palette = p.split(":")[1];
            ROLES.put(role, palette + "_600");
            ROLES.put("on_" + role, palette + "_0");
            ROLES.put(role + "_container", palette + "_100");
            ROLES.put("on_" + role + "_container", palette + "_900");
        }
        for (String surface : new String[] {"background", "surface", "surface_bright", "surface_container_lowest"}) {
            ROLES.put(surface, "neutral1_10");
        }
        ROLES.put("surface_container_low", "neutral1_50");
        ROLES.put("surface_container", "neutral1_100");
        ROLES.put("surface_container_high", "neutral1_100");
        ROLES.put("surface_container_highest", "neutral1_200");
        ROLES.put("surface_dim", "neutral1_200");
        ROLES.put("surface_variant", "neutral2_100");
        ROLES.put("on_background", "neutral1_900");
        ROLES.put("on_surface", "neutral1_900");
        ROLES.put("on_surface_variant", "neutral2_700");
        ROLES.put("outline", "neutral2_500");
        ROLES.put("outline_variant", "neutral2_200");
    }

    /**
     * A fixed colour for a dynamic-colour palette entry newer than aapt: grey for the neutral
     * palettes, blue, teal and purple for the accents, at the entry's tone (0 white, 1000 black).
     */
    static String systemColor(String name) {
        Matcher role = SYSTEM_ROLE.matcher(name);
        if (role.matches() && ROLES.containsKey(role.group(1))) {
            String[] tone = ROLES.get(role.group(1)).split("_");
            int t = Integer.parseInt(tone[1]);
            // A known role becomes a palette entry: system_primary_dark maps to accent1_600 and,
            // being dark, to system_accent1_400.
            name = "system_" + tone[0] + "_" + (role.group(2).equals("light") ? t : 1000 - t);
        }
        Matcher m = SYSTEM_TONE.matcher(name);
        // Anything else, such as an unknown role, falls back to black.
        if (!m.matches()) return "@android:color/black";
        // Lightness falls as the tone rises, so tone 400 gives 0.6. Saturation is 0.04 for
        // neutral1, 0.1 for neutral2 and 0.55 for the accents; hue is 220 for the neutrals, and
        // 220, 180, 280 and 5 for accent1 to accent4.
        float light = 1f - Integer.parseInt(m.group(3)) / 1000f;
        float sat = m.group(1).equals("neutral") ? (m.group(2).equals("1") ? 0.04f : 0.1f) : 0.55f;
        float hue = m.group(1).equals("neutral") ? 220f : new float[] {220f, 180f, 280f, 5f}[m.group(2).charAt(0) - '1'];
        // The usual HSL-to-RGB step: c is the chroma, x the middle component and base the amount
        // added to all three. For system_accent1_400, c = 0.44, x ≈ 0.147 and base = 0.38, which
        // gives #6186d1.
        float c = (1f - Math.abs(2f * light - 1f)) * sat, x = c * (1f - Math.abs((hue / 60f) % 2f - 1f)), base = light - c / 2f;
        float[] rgb = hue < 60 ? new float[] {c, x, 0} : hue < 120 ? new float[] {x, c, 0} : hue < 180 ? new float[] {0, c, x}
                : hue < 240 ? new float[] {0, x, c} : hue < 300 ? new float[] {x, 0, c} : new float[] {c, 0, x};
        return String.format("#%02x%02x%02x", Math.round((rgb[0] + base) * 255), Math.round((rgb[1] + base) * 255),
                Math.round((rgb[2] + base) * 255));
    }

    // ---- library R classes ----

    static void writeLibraryRs(Map<String, Path> rTxt, Map<String, String> packages, Path appRTxt, Path rOut)
            throws IOException {
        // Maps class and name in the app's R.txt, such as drawable ic_x, to the value aapt gave
        // it. Lines have the form type class name value and are split into at most four parts, so
        // an int[] value in braces stays whole.
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(appRTxt)) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) values.put(parts[1] + " " + parts[2], parts[3]);
        }
        Map<String, Map<String, Map<String, String>>> byPackage = new TreeMap<>();
        for (Map.Entry<String, Path> e : rTxt.entrySet()) {
            String pkg = packages.get(e.getKey());
            // No class is written for an AAR whose package was not found, or that shares the app's
            // package, whose R aapt has already generated.
            if (pkg == null || pkg.equals("jf.dictionary")) continue;
            // Two AARs with the same package share one R class, and the TreeMaps sort packages,
            // classes and fields.
            Map<String, Map<String, String>> types = byPackage.computeIfAbsent(pkg, k -> new TreeMap<>());
            for (String line : Files.readAllLines(e.getValue())) {
                String[] parts = line.split(" ", 4);
                if (parts.length < 4) continue;
                // The app's final value is used, and the library's own value only when the app's
                // R.txt has no such entry.
                String value = values.getOrDefault(parts[1] + " " + parts[2], parts[3]);
                // An int[] value { a, b } becomes new int[] { a, b }; an empty { } first becomes
                // new int[] { } and then new int[] {}.
                String decl = parts[0].equals("int[]")
                        ? "public static final int[] " + parts[2] + " = " + value.replace("{", "new int[] {").replace("{ }", "{}")
                        : "public static final int " + parts[2] + " = " + value;
                types.computeIfAbsent(parts[1], k -> new TreeMap<>()).put(parts[2], decl + ";");
            }
        }
        for (Map.Entry<String, Map<String, Map<String, String>>> e : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Map<String, String>> t : e.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String decl : t.getValue().values()) sb.append("    ").append(decl).append('\n');
                sb.append("  }\n");
            }
            sb.append("}\n");
            // The package androidx.core, for example, is written to androidx/core/R.java under
            // rOut.
            Path out = rOut.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
        }
    }

    // ---- files ----

    static void write(ZipFile zip, ZipEntry e, Path out) throws IOException {
        // Parent folders are created as needed, and an existing file is replaced.
        Files.createDirectories(out.getParent());
        try (InputStream in = zip.getInputStream(e)) {
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            // Files.walk lists a folder before its contents, so each folder exists before any file
            // is copied into it.
            for (Path p : s.collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        // A missing folder is not an error.
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // In reverse order each path comes before the folder that holds it, so every folder is
            // empty when it is deleted. Files.walk doesn't follow links, so for java-view only the
            // links are removed, not the files they point to.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
