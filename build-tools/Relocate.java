// Build tool: copies a jar built for Kotlin's "embeddable" compiler, rewriting the relocated IntelliJ package names in
// its class files' constant pools (org/jetbrains/kotlin/com/intellij/ -> com/intellij/) so that the plain compiler,
// which kotlin-maven-plugin runs, can load it.  Usage: java Relocate.java IN.jar OUT.jar
import java.io.*;
import java.util.zip.*;

public class Relocate {
    /**
     * The slash pair rewrites internal names in descriptors and class references. The dotted pair
     * rewrites names written out in string constants. Both pairs are applied in order to every
     * Utf8 entry.
     */
    static final String[][] NAMES = {{"org/jetbrains/kotlin/com/intellij/", "com/intellij/"},
                                     {"org.jetbrains.kotlin.com.intellij.", "com.intellij."}};

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                // A fresh entry copies only the name, so the stored size and CRC are computed for
                // the rewritten bytes and not taken from the input.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(entry.getName().endsWith(".class") ? rewrite(data) : data);
                out.closeEntry();
            }
        }
    }

    static byte[] rewrite(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Copies the magic number, then the minor and major version, unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The count is one more than the number of entries, because index 0 is unused; that is why
        // the loop starts at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // Tag 1 is Utf8. readUTF and writeUTF use the class file's modified UTF-8 with
                    // a two-byte length, so the new length is written automatically.
                    String text = in.readUTF();
                    for (String[] name : NAMES) text = text.replace(name[0], name[1]);
                    out.writeUTF(text);
                    break;
                // Long and Double occupy two slots, so i skips the next index.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // The size of an unknown tag cannot be known, so parsing cannot continue.
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // The rest of the class refers to constants only by index, and no entries were added or
        // removed, so it is copied verbatim.
        in.transferTo(out);
        return bytes.toByteArray();
    }
}
